/*
 * Renders an HTML select element from one dictionary category when the tag closes. The setters
 * store tag attributes, trimming most of them and upper-casing the on/off flags so that doEndTag
 * can compare them with "TRUE". doEndTag builds the opening select from whichever attributes are
 * set. It then loads the category map through DictUtils.getDictItem(group, cateId) and picks the
 * preselected key from page-scope attributes or defaultItemId. Last it writes an optional blank
 * option, then one option per item in ascending key order. The body is skipped, so all output
 * happens at the end tag.
 */
package com.britetor.commons.tag;

import com.britetor.commons.lang.DictItem;
import com.britetor.commons.lang.DictUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringUtils;

public class DictSelect extends BodyTagSupport {
	// 目录分组
	private String group;

	// 目录编号
	private String cateId;

	// 默认选中值
	private String defaultItemId;

	// 绑定的Form属性支持.property
	private String property;

	// 绑定的Form属性支持.name
	private String name;

	// 绑定的Form属性支持.field
	private String field;

	// 绑定的Form属性支持.flag
	private String flag;

	// select 标记的 size 属性
	private String size;

	// select 标记的 multiple 属性
	private String multiple;

	// select 标记的 disabled 属性
	private String disabled;

	// select 标记的 tabindex 属性
	private String tabindex;

	// select 标记的 onfocus 属性
	private String onfocus;

	// select 标记的 onblur 属性
	private String onblur;

	// select 标记的 onchange 属性
	private String onchange;

	// select 标记的 onclick 属性
	private String onclick;

	// select 标记的 ondblclick 属性
	private String ondblclick;

	// select 标记的 onkeydown 属性
	private String onkeydown;

	// select 标记的 onkeypress 属性
	private String onkeypress;

	// select 标记的 onkeyup 属性
	private String onkeyup;

	// select 标记的 onmousedown 属性
	private String onmousedown;

	// select 标记的 onmousemove 属性
	private String onmousemove;

	// select 标记的 onmouseout 属性
	private String onmouseout;

	// select 标记的 onmouseover 属性
	private String onmouseover;

	// select 标记的 onmouseup 属性
	private String onmouseup;

	// 是否显示代码编号
	private String displayCode;

	// 有独立字段的Name
	private String styleName;

	// 有_code编号的项不显示哪些项
	private String noselect;

	// 是否出现空值选项
	private String nullOption;

	// 空值Label
	private String nullLabel;

	// 空值Value
	private String nullValue;

	// CSS 样式
	private String styleClass;

	// ID
	private String styleId;

	/**
	 * Empty strings mark an attribute as unset so doEndTag leaves it out of the markup. The flags
	 * start as "false", so multiple, disabled, the code prefix and the blank option are off by
	 * default. noselect is left null, which excludes no items.
	 */
	public DictSelect() {
		super();
		group = "0";
		cateId = "";
		defaultItemId = "";
		nullOption = "false";
		nullLabel = "";
		nullValue = "";
		displayCode = "false";
		name = "";
		property = "";
		size = "";
		multiple = "false";
		disabled = "false";
		tabindex = "";
		onfocus = "";
		onblur = "";
		onchange = "";
		onclick = "";
		ondblclick = "";
		onkeydown = "";
		onkeypress = "";
		onkeyup = "";
		onmousedown = "";
		onmousemove = "";
		onmouseout = "";
		onmouseover = "";
		onmouseup = "";
		styleClass = "";
		styleId = "";
		styleName = "";
		field = "";
		flag = "";
	}

	public String getCateId() {
		return cateId;
	}

	public void setCateId(String catalogId) {
		this.cateId = catalogId;
	}

	public String getGroup() {
		return group;
	}

	/**
	 * The trimmed group is paired with cateId to pick the category that doEndTag loads; a null
	 * value throws NullPointerException, as with every setter here that calls trim or toUpperCase.
	 */
	public void setGroup(String value) {
		this.group = value.trim();
	}

	public String getDefaultItemId() {
		return defaultItemId;
	}

	/**
	 * It stays the preselected key unless doEndTag finds a page attribute under name, or property
	 * is non-empty, in either of which cases it is replaced.
	 */
	public void setDefaultItemId(String value) {
		this.defaultItemId = value.trim();
	}

	public String getNullOption() {
		return nullOption;
	}

	/**
	 * Upper-cased and trimmed, so " true " and "TRUE" both turn on the blank option in doEndTag.
	 */
	public void setNullOption(String value) {
		this.nullOption = value.toUpperCase().trim();
	}

	public String getDisplayCode() {
		return displayCode;
	}

	/**
	 * Upper-cased and trimmed because doEndTag compares it with "TRUE" exactly; when on, each
	 * label is prefixed with its key and a space.
	 */
	public void setDisplayCode(String value) {
		this.displayCode = value.toUpperCase().trim();
	}

	public String getNullLabel() {
		return nullLabel;
	}

	public void setNullLabel(String value) {
		this.nullLabel = value.trim();
	}

	public String getNullValue() {
		return nullValue;
	}

	public void setNullValue(String value) {
		this.nullValue = value.trim();
	}

	public String getName() {
		return name;
	}

	/**
	 * name is the page-scope attribute doEndTag reads the selected value from, and it is also the
	 * select's name attribute unless styleName is set.
	 */
	public void setName(String name) {
		this.name = name.trim();
	}

	public String getProperty() {
		return property;
	}

	/**
	 * property either names a Map entry inside the attribute under name, or, when name is empty or
	 * has no attribute, names a page attribute whose value becomes the selected key, falling back
	 * to the property string itself; with name empty it also supplies the select's name.
	 */
	public void setProperty(String property) {
		this.property = property.trim();
	}

	public void setSize(String value) {
		this.size = value;
	}

	public void setMultiple(String value) {
		this.multiple = value.toUpperCase().trim();
	}

	/**
	 * Upper-cased but not trimmed, so only a value that is exactly "true", in any case and with no
	 * surrounding spaces, turns disabled on.
	 */
	public void setDisabled(String value) {
		this.disabled = value.toUpperCase();
	}

	public void setTabindex(String value) {
		this.tabindex = value.trim();
	}

	public void setOnfocus(String value) {
		this.onfocus = value.trim();
	}

	public void setOnblur(String value) {
		this.onblur = value.trim();
	}

	public void setOnchange(String value) {
		this.onchange = value.trim();
	}

	public void setOnclick(String value) {
		this.onclick = value.trim();
	}

	public void setOndblclick(String value) {
		this.ondblclick = value.trim();
	}

	public void setOnkeydown(String value) {
		this.onkeydown = value.trim();
	}

	public void setOnkeypress(String value) {
		this.onkeypress = value.trim();
	}

	public void setOnkeyup(String value) {
		this.onkeyup = value.trim();
	}

	public void setOnmousedown(String value) {
		this.onmousedown = value.trim();
	}

	public void setOnmousemove(String value) {
		this.onmousemove = value.trim();
	}

	public void setOnmouseout(String value) {
		this.onmouseout = value.trim();
	}

	public void setOnmouseover(String value) {
		this.onmouseover = value.trim();
	}

	public void setOnmouseup(String value) {
		this.onmouseup = value.trim();
	}

	public String getSize() {
		return size;
	}

	public String getMultiple() {
		return multiple;
	}

	public String getDisabled() {
		return disabled;
	}

	public String getTabindex() {
		return tabindex;
	}

	public String getOnfocus() {
		return onfocus;
	}

	public String getOnblur() {
		return onblur;
	}

	public String getOnchange() {
		return onchange;
	}

	public String getOnclick() {
		return onclick;
	}

	public String getOndblclick() {
		return ondblclick;
	}

	public String getOnkeydown() {
		return onkeydown;
	}

	public String getOnkeypress() {
		return onkeypress;
	}

	public String getOnkeyup() {
		return onkeyup;
	}

	public String getOnmousedown() {
		return onmousedown;
	}

	public String getOnmousemove() {
		return onmousemove;
	}

	public String getOnmouseout() {
		return onmouseout;
	}

	public String getOnmouseover() {
		return onmouseover;
	}

	public String getOnmouseup() {
		return onmouseup;
	}

	public String getNoselect() {
		return noselect;
	}

	/**
	 * Wrapped in commas so doEndTag can match whole keys with indexOf: "01,02" becomes ",01,02,",
	 * which contains ",02," but not ",2,". Spaces inside the list are kept, so "01, 02" would not
	 * exclude key "02".
	 */
	public void setNoselect(String value) {
		this.noselect = new StringBuffer(",").append(value.trim()).append(",")
				.toString();
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String value) {
		this.styleClass = value;
	}

	public String getStyleId() {
		return styleId;
	}

	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}

	public String getStyleName() {
		return styleName;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	/**
	 * @return 返回 field。
	 */
	public String getField() {
		return field;
	}

	/**
	 * @param value
	 *            要设置的 field。
	 */
	public void setField(String value) {
		this.field = value.trim();
	}

	/**
	 * @return 返回 flag。
	 */
	public String getFlag() {
		return flag;
	}

	/**
	 * @param value
	 *            要设置的 flag。
	 */
	public void setFlag(String value) {
		this.flag = value.trim();
	}

	/**
	 * Skipping the body leaves all output to doEndTag.
	 */
	public int doStartTag() {
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		JspWriter out = pageContext.getOut();

		// strTemp gathers the option elements separately so the blank option can be written ahead
		// of them once hasSelected is known.
		StringBuffer stringbuffer = new StringBuffer();
		String strTemp = "";
		String strCode = "";
		boolean hasSelected = false;

		if (name == null) {
			name = property;
		}
		stringbuffer = new StringBuffer("<select");
		// A styleName that is set replaces name in the name attribute; without either, the
		// property names the field.
		if (StringUtils.isEmpty(styleName))
			stringbuffer.append(" name=\"" + (StringUtils.isEmpty(name) ? property : name) + "\"");
		else
			stringbuffer.append(" name=\"" + styleName + "\"");

		if (multiple.equals("TRUE"))
			stringbuffer.append(" multiple ");

		if (disabled.equals("TRUE"))
			stringbuffer.append(" disabled ");

		if (size != "") {
			stringbuffer.append(" size=\"");
			stringbuffer.append(size);
			stringbuffer.append("\"");
		}

		if (tabindex != "") {
			stringbuffer.append(" tabindex=\"");
			stringbuffer.append(tabindex);
			stringbuffer.append("\"");
		}

		if (onfocus != "") {
			stringbuffer.append(" onfocus=\"");
			stringbuffer.append(onfocus);
			stringbuffer.append("\"");
		}

		if (onblur != "") {
			stringbuffer.append(" onblur=\"");
			stringbuffer.append(onblur);
			stringbuffer.append("\"");
		}

		if (onchange != "") {
			stringbuffer.append(" onchange=\"");
			stringbuffer.append(onchange);
			stringbuffer.append("\"");
		}

		if (onclick != "") {
			stringbuffer.append(" onclick=\"");
			stringbuffer.append(onclick);
			stringbuffer.append("\"");
		}

		if (ondblclick != "") {
			stringbuffer.append(" ondblclick=\"");
			stringbuffer.append(ondblclick);
			stringbuffer.append("\"");
		}

		if (onkeydown != "") {
			stringbuffer.append(" onkeydown=\"");
			stringbuffer.append(onkeydown);
			stringbuffer.append("\"");
		}

		if (onkeypress != "") {
			stringbuffer.append(" onkeypress=\"");
			stringbuffer.append(onkeypress);
			stringbuffer.append("\"");
		}

		if (onkeyup != "") {
			stringbuffer.append(" onkeyup=\"");
			stringbuffer.append(onkeyup);
			stringbuffer.append("\"");
		}

		if (onmousedown != "") {
			stringbuffer.append(" onmousedown=\"");
			stringbuffer.append(onmousedown);
			stringbuffer.append("\"");
		}

		if (onmousemove != "") {
			stringbuffer.append(" onmousemove=\"");
			stringbuffer.append(onmousemove);
			stringbuffer.append("\"");
		}

		if (onmouseout != "") {
			stringbuffer.append(" onmouseout=\"");
			stringbuffer.append(onmouseout);
			stringbuffer.append("\"");
		}

		if (onmouseover != "") {
			stringbuffer.append(" onmouseover=\"");
			stringbuffer.append(onmouseover);
			stringbuffer.append("\"");
		}

		if (onmouseup != "") {
			stringbuffer.append(" onmouseup=\"");
			stringbuffer.append(onmouseup);
			stringbuffer.append("\"");
		}

		if (styleClass != "") {
			stringbuffer.append(" class=\"");
			stringbuffer.append(styleClass);
			stringbuffer.append("\"");
		}

		// styleId becomes the element's id, and field and flag below are written as extra
		// attributes of those same names on the select.
		if (styleId != "") {
			stringbuffer.append(" id=\"");
			stringbuffer.append(styleId);
			stringbuffer.append("\"");
		}

		if (field != "") {
			stringbuffer.append(" field=\"");
			stringbuffer.append(field);
			stringbuffer.append("\"");
		}
		if (flag != "") {
			stringbuffer.append(" flag=\"");
			stringbuffer.append(flag);
			stringbuffer.append("\"");
		}

		stringbuffer.append(">\n");

		// The category map's values are DictItem objects; a null map yields a select holding at
		// most the blank option, and the selected key is then never worked out.
		HashMap itemDict = (HashMap) DictUtils.getDictItem(group, cateId);
		if (itemDict != null) {
			// 首先确定默认选中值
			if (!StringUtils.isEmpty(name)
					&& pageContext.getAttribute(name) != null) {
				// Only page scope is read. Without property, the attribute under name is itself
				// the selected key; otherwise it must be a Map whose entry for property is used,
				// and that entry must be a String.
				if (StringUtils.isEmpty(property))
					defaultItemId = pageContext.getAttribute(name)
							.toString();
				else
					defaultItemId = (String) ((Map) pageContext
							.getAttribute(name)).get(property);
			} else if (!StringUtils.isEmpty(property)) {
				// When no page attribute is named by property, the property string itself is taken
				// as the selected key.
				if (pageContext.getAttribute(property) != null)
					defaultItemId = pageContext.getAttribute(property)
							.toString();
				else
					defaultItemId = property;
			}

			// Keys are sorted in natural order, so they must be mutually comparable. The loop then
			// walks them from last to first, prepending each option to strTemp, so the result
			// lists options in ascending key order: with keys 01, 02, 03, strTemp becomes 03, then
			// 02 03, then 01 02 03.
			Object tmp[] = itemDict.keySet().toArray();
			Arrays.sort(tmp);
			for (int j = itemDict.size(); j > 0; j--) {
				DictItem dictItem = (DictItem) itemDict.get(tmp[j - 1]);
				// With displayCode on, key 01 with value Red is shown as "01 Red"; otherwise just
				// "Red".
				strCode = displayCode.equals("TRUE") ? dictItem.getKey() + " " : "";
				// A null noselect excludes nothing; otherwise the trimmed key, wrapped in commas,
				// must not occur in the comma-wrapped list. Excluded items can never be marked
				// selected.
				if (noselect == null
						|| noselect.indexOf(new StringBuffer(",").append(
								dictItem.getKey().trim()).append(",")
								.toString()) < 0) {
					// Only an exact, case-sensitive match with defaultItemId marks the option
					// selected and records the match in hasSelected.
					if (dictItem.getKey().equals(defaultItemId)) {
						hasSelected = true;
						strTemp = new StringBuffer("\t<option value=\"").append(
								dictItem.getKey()).append("\" selected>")
								.append(strCode).append(dictItem.getValue())
								.append("</option>\n").append(strTemp)
								.toString();
					} else
						strTemp = new StringBuffer("\t<option value=\"").append(
								dictItem.getKey()).append("\">").append(
								strCode).append(dictItem.getValue()).append(
								"</option>\n").append(strTemp).toString();
				}
			}
		}

		// The blank option is written before the items and is marked selected only when no item
		// matched, so a selected key that matches nothing leaves the blank option chosen.
		if (nullOption.equalsIgnoreCase("TRUE")) {
			if (hasSelected == false)
				stringbuffer.append("\t<option value=\"" + this.nullValue
						+ "\" selected>");
			else
				stringbuffer.append("\t<option value=\"" + this.nullValue
						+ "\">");
			stringbuffer.append(this.nullLabel);
			stringbuffer.append("</option>\n");
		}
		stringbuffer.append(strTemp);
		stringbuffer.append("</select>\n");

		// A failed write ends the page with a JspException.
		try {
			out.write(stringbuffer.toString());
		} catch (Exception e) {
			throw new JspException(e);
		}
		// EVAL_PAGE lets the rest of the JSP page run after the select is written.
		return EVAL_PAGE;
	}

	/**
	 * Nothing is reset here, so fields set by the setters, and defaultItemId as replaced by
	 * doEndTag, keep their values on this instance.
	 */
	public void release() {
	}
}
