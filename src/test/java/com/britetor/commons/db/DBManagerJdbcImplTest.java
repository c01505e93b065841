/*
 * Exercises the plain JDBC manager. It returns rows as maps keyed by lower-case column name, as
 * arrays or as single values. It binds parameters from a single object, an array, or a map looked
 * up by the column name before each ?. setUp reseeds ids 1 to 3 as ann, bob and cid. Paging is
 * checked under both dialects; for SQL Server the test switches the shared type setting and the H2
 * mode, then restores both.
 */
package com.britetor.commons.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.britetor.commons.lang.PropertiesUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class DBManagerJdbcImplTest {

	private DBManager db;

	@Before
	public void setUp() {
		db = new DBManagerJdbcImpl();
		db.update("delete from t_user");
		// A multi-row VALUES list with six positional parameters inserts all three users in one
		// statement, so the count is 3.
		assertEquals(3, db.update("insert into t_user (id, user_name) values (?, ?), (?, ?), (?, ?)",
				new Object[] { 1, "ann", 2, "bob", 3, "cid" }));
	}

	/**
	 * Builds a one-entry map, used both for named parameters and for column values.
	 */
	private Map map(Object k1, Object v1) {
		Map m = new HashMap();
		m.put(k1, v1);
		return m;
	}

	@Test
	public void queriesRowsAsMapsInEveryForm() {
		List rows = db.excuteQuery("select id, user_name from t_user order by id");
		assertEquals(3, rows.size());
		assertEquals("ann", ((Map) rows.get(0)).get("user_name"));
		// The cast makes the call bind to the overload that takes a single Object parameter.
		assertEquals("bob", ((Map) db.excuteQuery("select * from t_user where id=?", (Object) 2).get(0)).get("user_name"));
		assertEquals(2, db.excuteQuery("select * from t_user where id>? and id<?", new Object[] { 1, 4 }).size());
		rows = db.excuteQuery("select * from t_user where user_name=?", map("user_name", "cid"));
		assertEquals(1, rows.size());
		assertEquals(3, ((Number) ((Map) rows.get(0)).get("id")).intValue());
		Map named = map("ID", 2);
		named.put("USER_NAME", "bob");
		// The map keys here are the upper-case column names and the spacing around = differs, yet
		// both parameters bind and only bob matches.
		assertEquals(1, db.excuteQuery("select * from t_user where ID = ? and USER_NAME =?", named).size());
	}

	@Test
	public void namedParameterMissingFromTheMapIsRefusedWithItsName() {
		try {
			db.excuteQuery("select * from t_user where user_name=?", map("id", 1));
			fail();
		} catch (RuntimeException e) {
			// The missing key is named after an arrow in the message, here ->user_name.
			assertTrue(e.getMessage(), e.getMessage().contains("->user_name"));
		}
		try {
			// The two-column map form resolves map parameters too, and an empty map fails naming
			// ->id.
			db.excuteQueryAsMap("select id, user_name from t_user where id=?", new HashMap());
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("->id"));
		}
	}

	@Test
	public void failingStatementNamesTheSql() {
		try {
			db.excuteQuery("select no_such_column from t_user");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("select no_such_column from t_user"));
		}
	}

	@Test
	public void pagesThroughTheOracleDialect() {
		// Offset 1 with count 2 returns the second and third rows by id, bob and cid; offset 0
		// with count 1 returns ann alone.
		List page = db.excuteQuery("select * from t_user order by id", 1, 2);
		assertEquals(2, page.size());
		assertEquals("bob", ((Map) page.get(0)).get("user_name"));
		assertEquals("cid", ((Map) page.get(1)).get("user_name"));
		page = db.excuteQuery("select * from t_user order by id", 0, 1);
		assertEquals(1, page.size());
		assertEquals("ann", ((Map) page.get(0)).get("user_name"));
	}

	@Test
	public void pagesThroughTheSqlServerDialect() {
		// The type setting is shared, so the manager created next uses the SQL Server dialect, and
		// the database is switched to its SQL Server mode for the generated SQL.
		PropertiesUtils.put("type", "sqlserver");
		try {
			DBManager sqlServer = new DBManagerJdbcImpl();
			sqlServer.update("set mode MSSQLServer");
			// No ORDER BY is given; the SQL Server dialect pages on the id column, so offset 1
			// still yields bob first.
			List page = sqlServer.excuteQuery("select id, user_name from t_user", 1, 2);
			assertEquals(2, page.size());
			assertEquals("bob", ((Map) page.get(0)).get("user_name"));
			assertEquals("ann", ((Map) sqlServer.excuteQuery("select id, user_name from t_user", 0, 1).get(0)).get("user_name"));
		} finally {
			// Both the setting and the database mode are put back so later tests run under Oracle
			// again.
			PropertiesUtils.put("type", "oracle");
			db.update("set mode Oracle");
		}
	}

	@Test
	public void queriesRowsAsArrays() {
		List rows = db.excuteQueryAsArray("select id, user_name from t_user order by id");
		assertEquals(3, rows.size());
		// Rows with several columns come back as Object arrays in select order.
		assertEquals("ann", ((Object[]) rows.get(0))[1]);
		// A one-column row comes back as the bare value, not as a one-element array.
		assertEquals("bob", db.excuteQueryAsArray("select user_name from t_user where id=?", new Object[] { 2 }).get(0));
		assertEquals("cid", db.excuteQueryAsArray("select user_name from t_user where id=?", map("id", 3)).get(0));
	}

	@Test
	public void queriesTwoColumnsAsKeyValueMap() {
		// The first column becomes the key and the second the value, so bob maps to 2.
		Map m = db.excuteQueryAsMap("select user_name, id from t_user");
		assertEquals(3, m.size());
		assertEquals(2, ((Number) m.get("bob")).intValue());
		assertEquals(1, db.excuteQueryAsMap("select user_name, id from t_user where id=?", new Object[] { 1 }).size());
		assertTrue(db.excuteQueryAsMap("select user_name, id from t_user where id=?", map("id", 3)).containsKey("cid"));
	}

	@Test
	public void updatesBySql() {
		assertEquals(1, db.update("update t_user set user_name='zed' where id=1"));
		assertEquals(2, db.update("update t_user set user_name=? where id>?", new Object[] { "yan", 1 }));
		assertEquals("zed", db.querySingleValue("select user_name from t_user where id=1"));
		assertEquals("yan", db.querySingleValue("select user_name from t_user where id=3"));
	}

	@Test
	public void updatesTableFromMaps() {
		assertEquals(1, db.update("t_user", map("user_name", "amy"), map("id", 1)));
		// The overload taking a literal WHERE string is not on the DBManager interface, hence the
		// cast; it renames ids 2 and 3.
		assertEquals(2, ((DBManagerJdbcImpl) db).update("t_user", map("user_name", "x"), "id > 1"));
		assertEquals("amy", db.querySingleValue("select user_name from t_user where id=1"));
		assertEquals("x", db.querySingleValue("select user_name from t_user where id=2"));
	}

	@Test
	public void insertsMapTakingTheKeyFromTheSequence() {
		Map row = map("user_name", "dan");
		// With id set to an empty string, the key is expected from the sequence, so the stored id
		// must be at least 100.
		row.put("id", "");
		assertEquals(1, db.insert("t_user", row, "id"));
		String id = db.querySingleValue("select id from t_user where user_name='dan'");
		assertTrue(id, Integer.parseInt(id) >= 100);
		// A map with the id already set also inserts one row, while a value that is not a map
		// returns -1 instead of throwing.
		assertEquals(1, db.insert("t_user", map("id", 9), "id"));
		assertEquals(-1, db.insert("t_user", "not a map", "id"));
	}

	@Test
	public void batchesAreCommittedOnANewManager() {
		// Each call uses a new manager and a third one reads the results, so both batches must
		// have been committed. Two inserts, one delete and one rename leave four rows.
		assertArrayEquals(new int[] { 1, 1 }, new DBManagerJdbcImpl().executeBatch(
				"insert into t_user (id, user_name) values (?, ?)", new Object[][] { { 4, "dan" }, { 5, "eve" } }));
		assertArrayEquals(new int[] { 1, 1 }, new DBManagerJdbcImpl().executeBatch(
				new String[] { "delete from t_user where id=1", "update t_user set user_name='zoe' where id=2" }));
		DBManager reader = new DBManagerJdbcImpl();
		assertEquals("4", reader.querySingleValue("select count(*) from t_user"));
		assertEquals("eve", reader.querySingleValue("select user_name from t_user where id=5"));
		assertEquals("zoe", reader.querySingleValue("select user_name from t_user where id=2"));
	}

	@Test
	public void readsOneRowOrValue() {
		assertEquals("ann", ((Map) db.querySingle("select * from t_user order by id")).get("user_name"));
		assertEquals("bob", ((Map) db.querySingle("select * from t_user where id=?", new Object[] { 2 })).get("user_name"));
		assertEquals("cid", ((Map) db.querySingle("t_user", map("id", 3))).get("user_name"));
		assertEquals("ann", ((Map) db.querySingle("t_user", "id", 1)).get("user_name"));
		// No matching row gives an empty map, not null.
		assertTrue(((Map) db.querySingle("select * from t_user where id=42")).isEmpty());
		// querySingleValue returns text, so count(*) reads "3".
		assertEquals("3", db.querySingleValue("select count(*) from t_user"));
	}
}
