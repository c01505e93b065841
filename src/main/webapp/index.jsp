<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="dict" uri="/WEB-INF/dict.tld" %>
<% pageContext.setAttribute("sexKey", "1"); %>
<html>
<body>
	<dict:select group="demo" cateId="sex" styleName="sex" nullOption="true" nullLabel="--" />
	<p><dict:write group="demo" cateId="sex" name="sexKey" /></p>
	<dict:dict2>Dict2</dict:dict2>
</body>
</html>
