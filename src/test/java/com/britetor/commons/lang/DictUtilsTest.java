/*
 * Checks DictUtils lookups on the dictionary table for group demo and on entries loaded from a
 * properties file, plus its current-time helpers.
 */
package com.britetor.commons.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.Test;

public class DictUtilsTest {

	@Test
	public void loadsTheDictionaryTableByGroupCateAndKey() {
		// A group.cate path returns a map of items keyed by item key, a full group.cate.key path
		// returns the value text, and a lone group gives "".
		Map sex = (Map) DictUtils.getDictItem("demo.sex");
		assertEquals(3, sex.size());
		assertEquals("Female", ((DictItem) sex.get("2")).getValue());
		assertEquals("Male", DictUtils.getDictItem("demo.sex.1"));
		assertEquals("", DictUtils.getDictItem("demo"));
		assertEquals("High", DictUtils.getDictItem("demo", "level", "a").getValue());
		// A group's count is its categories (demo has exactly sex and level); a category's count
		// is its items.
		assertEquals(2, DictUtils.getCount("demo"));
		assertEquals(3, DictUtils.getCount("demo", "sex"));
		assertTrue(DictUtils.getDictItem("nogroup", "sex").isEmpty());
		// An unknown group gives an empty map, but an unknown category in a known group gives
		// null.
		assertNull(DictUtils.getDictItem("demo", "nocate"));
	}

	@Test
	public void loadsEntriesFromAPropertiesFile() throws Exception {
		File file = File.createTempFile("dict", ".properties");
		FileWriter w = new FileWriter(file);
		// The line without dots is skipped, and the file's entries are added alongside the
		// table's, since demo.sex keeps its count of 3.
		w.write("file.color.r=Red\nfile.size.s=Small\nfile.color.g=Green\nnotarule=x\n");
		w.close();
		DictUtils.loadDictForProperties(file.getAbsolutePath());
		assertEquals("Red", DictUtils.getDictItem("file.color.r"));
		assertEquals("Small", DictUtils.getDictItem("file", "size", "s").getValue());
		assertEquals("Green", ((DictItem) DictUtils.getDictItem("file", "color").get("g")).getValue());
		assertEquals(2, DictUtils.getCount("file"));
		assertEquals(2, DictUtils.getCount("file", "color"));
		assertEquals(3, DictUtils.getCount("demo", "sex"));
	}

	@Test
	public void tellsTheTime() {
		long before = System.currentTimeMillis();
		assertTrue(DictUtils.getNow().getTime() >= before);
		// getNow with a pattern returns the current time formatted as text.
		assertEquals(new SimpleDateFormat("yyyy").format(new java.util.Date()), DictUtils.getNow("yyyy"));
	}
}
