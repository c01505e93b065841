/*
 * Exercises the bean-mapping DAO, which takes SQL that names tables by a package-qualified name
 * and returns TUser beans from excuteQuery. Each test starts from three rows seeded in setUp. The
 * tests cover the query, update, insert and batch forms, the refusal of unqualified SQL and of map
 * parameters with no matching key, and error messages that quote the SQL with the prefix removed.
 */
package com.britetor.commons.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.britetor.app.model.TUser;
import com.britetor.commons.exception.DataAccessException;
import com.britetor.commons.lang.PropertiesUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class DBManagerDaoImpleTest {

	/**
	 * Package-qualified name of t_user whose prefix is the package of TUser, the bean type the
	 * query results come back as.
	 */
	private static final String USERS = "com.britetor.app.model.t_user";

	private DBManager dao;

	@Before
	public void setUp() {
		dao = new DBManagerDaoImple();
		// The delete goes through the DAO and so needs the qualified name. The seeding insert goes
		// through the plain JDBC manager with the bare table and a three-row VALUES list, which
		// returns 3.
		dao.update("delete from " + USERS);
		assertEquals(3, new DBManagerJdbcImpl().update("insert into t_user (id, user_name) values (?, ?), (?, ?), (?, ?)",
				new Object[] { 1, "ann", 2, "bob", 3, "cid" }));
	}

	/**
	 * Joins the user names with commas in list order, so beans for ann, bob and cid give
	 * "ann,bob,cid" with no trailing comma.
	 */
	private void assertNames(List users, String names) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < users.size(); i++) {
			sb.append(((TUser) users.get(i)).getUserName()).append(i + 1 < users.size() ? "," : "");
		}
		assertEquals(names, sb.toString());
	}

	@Test
	public void queriesIntoBeansInEveryForm() {
		List users = new DBManagerDaoImple().excuteQuery("select * from " + USERS + " order by id");
		assertNames(users, "ann,bob,cid");
		assertEquals(Integer.valueOf(3), ((TUser) users.get(2)).getId());
		assertNames(new DBManagerDaoImple().excuteQuery("select * from " + USERS + " where id=?", (Object) 2), "bob");
		assertNames(new DBManagerDaoImple().excuteQuery("select * from " + USERS + " where id>? order by id", new Object[] { 1 }), "bob,cid");
		Map params = new HashMap();
		params.put("user_name", "cid");
		assertNames(new DBManagerDaoImple().excuteQuery("select * from " + USERS + " where user_name=?", params), "cid");
		// The map may hold extra keys; only ID is named before the ?, so ID=3 finds cid.
		params.put("ID", 3);
		assertNames(new DBManagerDaoImple().excuteQuery("select * from " + USERS + " where ID = ?", params), "cid");
		// Offset 1 and count 2 skip ann and return the next two rows, bob and cid.
		assertNames(new DBManagerDaoImple().excuteQuery("select * from " + USERS + " order by id", 1, 2), "bob,cid");
	}

	@Test
	public void arrayMapSingleAndUpdateFormsTakePackageQualifiedSql() {
		Map params = new HashMap();
		params.put("id", 2);
		assertEquals("bob", dao.excuteQueryAsArray("select user_name from " + USERS + " where id=?", params).get(0));
		assertEquals("ann", ((Object[]) dao.excuteQueryAsArray("select id, user_name from " + USERS + " order by id").get(0))[1]);
		assertEquals(1, dao.excuteQueryAsArray("select * from " + USERS + " where id=?", new Object[] { 3 }).size());
		assertTrue(dao.excuteQueryAsMap("select user_name, id from " + USERS + " where id=?", params).containsKey("bob"));
		assertEquals(3, dao.excuteQueryAsMap("select user_name, id from " + USERS).size());
		assertEquals(1, dao.excuteQueryAsMap("select user_name, id from " + USERS + " where id=?", new Object[] { 1 }).size());
		// The statement is accepted with the outer table bare and only the subquery qualified, and
		// it renames ann to amy.
		assertEquals(1, dao.update("update t_user set user_name=? where id in (select id from " + USERS + " where id=?)", new Object[] { "amy", 1 }));
		assertEquals("amy", ((Map) dao.querySingle("select * from " + USERS + " where id=?", new Object[] { 1 })).get("user_name"));
		// The table-name forms take the bare name. Setting id=2 where id=2 touches one row and
		// leaves bob unchanged, as the next check shows.
		assertEquals(1, dao.update("t_user", params, params));
		assertEquals("bob", ((Map) dao.querySingle("t_user", params)).get("user_name"));
		assertEquals("cid", ((Map) dao.querySingle("t_user", "id", 3)).get("user_name"));
		// The single value comes back as a String, so count(*) over the three seeded rows reads
		// "3".
		assertEquals("3", dao.querySingleValue("select count(*) from " + USERS));
		assertEquals("cid", ((Map) dao.querySingle("select * from " + USERS + " where id=3")).get("user_name"));
	}

	@Test
	public void statementPathsTakeTheDialectRewrite() {
		// Under the Oracle dialect len( is rewritten to length(, so the length of "ann" comes back
		// as 3.
		assertEquals(3, ((Number) dao.excuteQueryAsArray("select len(user_name) from " + USERS + " where id=1").get(0)).intValue());
	}

	@Test
	public void sqlMustNameThePackageAndEveryMapParameter() {
		try {
			dao.excuteQuery("select * from t_user");
			fail();
		} catch (DataAccessException e) {
			// The refusal is a DataAccessException whose message contains a select on a table name
			// starting with com.
			assertTrue(e.getMessage(), e.getMessage().contains("select * from com."));
		}
		try {
			dao.excuteQuery("select * from " + USERS + " where user_name=?", new HashMap());
			fail();
		} catch (DataAccessException e) {
			// An empty map cannot supply the parameter named by the column before =?, and the
			// message names it after an arrow.
			assertTrue(e.getMessage(), e.getMessage().contains("->user_name"));
		}
	}

	@Test
	public void failingStatementEndsInDataAccessExceptionNamingTheSql() {
		try {
			dao.excuteQuery("select no_such_column from " + USERS);
			fail();
		} catch (DataAccessException e) {
			// The message starts with the SQL as run, with the package prefix removed, followed by
			// a newline.
			assertTrue(e.getMessage(), e.getMessage().startsWith("select no_such_column from t_user\n"));
		}
		try {
			dao.update("update t_user set no_such_column=1 where id in (select id from " + USERS + ")");
			fail();
		} catch (DataAccessException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("no_such_column"));
		}
	}

	@Test
	public void insertsBeanTakingTheKeyFromTheSequence() {
		TUser dan = new TUser();
		dan.setUserName("dan");
		// insert is given the table, the bean and the key column, with id left null in the bean.
		// The stored id is expected to be at least 100, well above the seeded 1 to 3.
		assertEquals(1, new DBManagerDaoImple().insert("t_user", dan, "id"));
		List users = dao.excuteQuery("select * from " + USERS + " where user_name=?", (Object) "dan");
		assertEquals(1, users.size());
		assertTrue(((TUser) users.get(0)).getId().intValue() >= 100);
		assertEquals("dan", ((TUser) users.get(0)).getUserName());
	}

	@Test
	public void insertLeavesAnEmptyKeyToTheDatabaseOnSqlServer() {
		// The type setting is shared, so the finally block must put oracle back or later tests
		// would run with the SQL Server dialect.
		PropertiesUtils.put("type", "sqlserver");
		try {
			new DBManagerJdbcImpl().update("create table if not exists t_member (id int generated by default as identity primary key, user_name varchar(50))");
			TUser eve = new TUser();
			eve.setUserName("eve");
			// With SQL Server the key is left to the identity column, and the follow-up only
			// checks that eve got a non-null id.
			assertEquals(1, new DBManagerDaoImple().insert("t_member", eve, "id"));
			assertEquals("eve", new DBManagerJdbcImpl().querySingleValue("select user_name from t_member where id is not null"));
		} finally {
			PropertiesUtils.put("type", "oracle");
		}
	}

	@Test
	public void batchesAreCommittedOnANewManager() {
		// Each inner array is one parameter set, so deleting ids 1 and 3 gives one count per row,
		// [1, 1]. The results are read through fresh managers, so the batch must have been
		// committed.
		assertArrayEquals(new int[] { 1, 1 }, new DBManagerDaoImple().executeBatch(
				"delete from " + USERS + " where id=?", new Object[][] { { 1 }, { 3 } }));
		// The string-array form takes bare SQL; renaming bob leaves one row, zoe.
		assertArrayEquals(new int[] { 1 }, new DBManagerDaoImple().executeBatch(
				new String[] { "update t_user set user_name='zoe' where id=2" }));
		List users = new DBManagerDaoImple().excuteQuery("select * from " + USERS);
		assertEquals(1, users.size());
		assertEquals("zoe", ((TUser) users.get(0)).getUserName());
	}
}
