/*
 * Renders the dictionary JSP tags on a mock page and compares the HTML they write, then checks
 * dict.tld against the tag classes. Each render returns everything written to the page's response
 * so far, so a test that renders twice on one page expects the earlier output as a prefix. Values
 * come from group demo, whose sex category holds 1 Male, 2 Female and 3 Other.
 */
package com.britetor.commons.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.jsp.tagext.Tag;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DictTagsTest {

	private MockPageContext page = new MockPageContext();

	/**
	 * The tags must write everything in doStartTag and doEndTag, skipping any body; flushing makes
	 * the buffered output visible in the mock response.
	 */
	private String render(Tag tag) throws Exception {
		tag.setPageContext(page);
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
		page.getOut().flush();
		return ((MockHttpServletResponse) page.getResponse()).getContentAsString();
	}

	@Test
	public void selectRendersOneCategoryWithTheSelectedItem() throws Exception {
		Map user = new HashMap();
		user.put("sex", "2");
		page.setAttribute("user", user);
		DictSelect select = new DictSelect();
		select.setGroup("demo");
		select.setCateId("sex");
		select.setName("user");
		select.setProperty("sex");
		select.setStyleName("sex");
		select.setOnchange("go()");
		select.setStyleClass("pick");
		select.setDisabled("true");
		select.setNullOption("true");
		select.setNullLabel("--");
		// styleName gives the select its name, and disabled adds a bare attribute followed by two
		// spaces. The user bean's sex property of 2 marks Female selected, and the empty option
		// comes first with nullLabel as its text.
		assertEquals("<select name=\"sex\" disabled  onchange=\"go()\" class=\"pick\">\n"
				+ "\t<option value=\"\">--</option>\n"
				+ "\t<option value=\"1\">Male</option>\n"
				+ "\t<option value=\"2\" selected>Female</option>\n"
				+ "\t<option value=\"3\">Other</option>\n"
				+ "</select>\n", render(select));

		select = new DictSelect();
		select.setGroup("demo");
		select.setCateId("sex");
		select.setNoselect("2,3");
		select.setDisplayCode("true");
		// noselect 2,3 leaves only key 1, and displayCode puts the key before the label; with no
		// name set, the name attribute is empty. Only the end is compared because the first select
		// is still in the response.
		assertTrue(render(select).endsWith("<select name=\"\">\n\t<option value=\"1\">1 Male</option>\n</select>\n"));
	}

	@Test
	public void selectNamesItselfAndSelectsFromAPlainPageAttribute() throws Exception {
		page.setAttribute("sexKey", "2");
		String options = "\t<option value=\"1\">Male</option>\n"
				+ "\t<option value=\"2\" selected>Female</option>\n"
				+ "\t<option value=\"3\">Other</option>\n"
				+ "</select>\n";
		DictSelect select = new DictSelect();
		select.setGroup("demo");
		select.setCateId("sex");
		select.setName("sexKey");
		// With only name set, it names the select, and the page attribute sexKey holding 2 selects
		// Female.
		assertEquals("<select name=\"sexKey\">\n" + options, render(select));

		select = new DictSelect();
		select.setGroup("demo");
		select.setCateId("sex");
		select.setProperty("sexKey");
		// With only property set, the select is named after it and the same page attribute still
		// selects 2. The expected text repeats because the first render is still in the response.
		assertEquals("<select name=\"sexKey\">\n" + options + "<select name=\"sexKey\">\n" + options, render(select));
	}

	@Test
	public void selectLeavesOutNoselectKeysAndPreselectsTheEmptyOption() throws Exception {
		DictSelect select = new DictSelect();
		select.setGroup("demo");
		select.setCateId("sex");
		select.setNoselect("1,3");
		select.setNullOption("TRUE");
		select.setNullValue("0");
		// With no current value, the empty option valued 0 is marked selected; noselect 1,3 leaves
		// only Female, and TRUE is accepted for nullOption.
		assertEquals("<select name=\"\">\n"
				+ "\t<option value=\"0\" selected>" + "</option>\n"
				+ "\t<option value=\"2\">Female</option>\n"
				+ "</select>\n", render(select));
	}

	@Test
	public void writeShowsTheLabelOfThePageAttributeKey() throws Exception {
		page.setAttribute("sexKey", "1");
		DictWrite write = new DictWrite();
		write.setGroup("demo");
		write.setCateId("sex");
		write.setName("sexKey");
		// The page attribute's key 1 is written as its label.
		assertEquals("Male", render(write));

		Map user = new HashMap();
		user.put("sex", "3");
		page.setAttribute("user", user);
		write = new DictWrite();
		write.setGroup("demo");
		write.setCateId("sex");
		write.setName("user");
		write.setProperty("sex");
		// The bean's sex property of 3 adds Other after the earlier Male.
		assertEquals("MaleOther", render(write));

		write = new DictWrite();
		write.setName("missing");
		write.setDefaultValue("n/a");
		// A missing attribute, with no group or category set, falls back to defaultValue.
		assertEquals("MaleOthern/a", render(write));

		write = new DictWrite();
		write.setName("missing");
		write.setProperty("sex");
		// A missing attribute with a property but no default adds nothing, so the text is
		// unchanged.
		assertEquals("MaleOthern/a", render(write));
	}

	@Test
	public void tldRegistersEachTagWithEveryAttributeItHasASetterFor() throws Exception {
		// The path is relative, so the test must run from the project root.
		Document tld = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/dict.tld"));
		NodeList tags = tld.getElementsByTagName("tag");
		Set classes = new TreeSet();
		for (int i = 0; i < tags.getLength(); i++) {
			Element tag = (Element) tags.item(i);
			Class c = Class.forName(tag.getElementsByTagName("tag-class").item(0).getTextContent());
			assertTrue(Tag.class.isAssignableFrom(c));
			classes.add(c.getSimpleName());
			Set declared = new TreeSet();
			NodeList attributes = tag.getElementsByTagName("attribute");
			for (int j = 0; j < attributes.getLength(); j++) {
				declared.add(((Element) attributes.item(j)).getElementsByTagName("name").item(0).getTextContent());
			}
			Set setters = new TreeSet();
			PropertyDescriptor[] properties = Introspector.getBeanInfo(c).getPropertyDescriptors();
			for (int j = 0; j < properties.length; j++) {
				// Only writable properties of type String are compared, so a setter taking another
				// type is not expected in the tld.
				if (properties[j].getWriteMethod() != null && properties[j].getPropertyType() == String.class) {
					setters.add(properties[j].getName());
				}
			}
			// Declared attributes and String setters must match exactly, in both directions.
			assertEquals(c.getName(), setters, declared);
		}
		// The TreeSet sorts the simple names, so exactly these three tag classes must be
		// registered.
		assertEquals("[Dict2, DictSelect, DictWrite]", classes.toString());
	}
}
