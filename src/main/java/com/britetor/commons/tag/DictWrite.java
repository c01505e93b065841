/*
 * Writes the display text of a single dictionary entry as plain text when the tag closes. doEndTag
 * reads a page-scope attribute under name and takes the key either from that attribute or from its
 * Map entry for property. It looks the key up with DictUtils.getDictItem(group, cateId, key) and
 * writes the item's value. defaultValue is written only when no key is found; a key with no
 * matching item writes nothing.
 */
package com.britetor.commons.tag;

import com.britetor.commons.lang.DictItem;
import com.britetor.commons.lang.DictUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <b>描述：</b>
 * <p>
 * 目录输出
 * </p>
 * <br>
 * <b>功能：</b>
 * <p>
 * 目录输出
 * </p>
 */
public class DictWrite extends BodyTagSupport {

	private String group;

	private String cateId;

	private String name;

	private String property;

	// 没有字典值时默认显示的值
	private String defaultValue;

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the property.
	 */
	public String getProperty() {
		return property;
	}

	/**
	 * @param property
	 *            The property to set.
	 */
	public void setProperty(String property) {
		this.property = property;
	}

	public int doEndTag() throws JspException {

		JspWriter out = pageContext.getOut();
		StringBuffer stringbuffer = new StringBuffer("");

		Object obj = null;

		// Missing group and cateId fall back to "0" and "000"; the fallbacks are stored in the
		// fields, so they stay for later uses of this instance.
		if (group == null) {
			group = "0";
		}

		if (cateId == null) {
			cateId = "000";
		}

		// With property set, the attribute under name must be a Map; any other type leaves
		// strProperty empty and falls through to defaultValue. The entry must be a String or the
		// cast throws ClassCastException.
		if (!"".equals(property) && property != null) {
			obj = pageContext.getAttribute(name);
			if (obj != null) {

				String strProperty = "";

				if (property != null && !property.equals("")
						&& obj instanceof Map) {
					strProperty = (String) ((Map) obj).get(property);
				}
				if (strProperty != null && !"".equals(strProperty)) {
					DictItem propertyItem = DictUtils.getDictItem(group, cateId,
							strProperty);
					stringbuffer.append((propertyItem != null) ? propertyItem
							.getValue() : "");
				} else if (defaultValue != null && !"".equals(defaultValue)) {
					stringbuffer.append(defaultValue);
				}
			} else if (defaultValue != null && !"".equals(defaultValue)) {
				stringbuffer.append(defaultValue);
			}
		} else {
			// Without property, the attribute itself is the key and must be a String.
			obj = pageContext.getAttribute(name);
			if (null != obj) {

				DictItem item = DictUtils.getDictItem(group, cateId, (String) obj);

				stringbuffer.append((item != null) ? item.getValue() : "");
			} else if (defaultValue != null && !defaultValue.equals("")) {
				stringbuffer.append(defaultValue);
			}
		}
		try {
			out.write(stringbuffer.toString());
		} catch (IOException e) {
			throw new JspException(e);
		}
		return EVAL_PAGE;
	}

	/**
	 * The body is never evaluated; output is produced only in doEndTag.
	 */
	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}

}
