/*
 * Checks the two SQL dialects through DialectFactory. It covers choosing a dialect by type name,
 * rewriting length functions, converting values to and from JDBC types, and naming a sequence. It
 * also builds SQL Server paging SQL, which the last test runs against an H2 database in SQL Server
 * mode.
 */
package com.britetor.commons.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.britetor.commons.db.Dialect.Dialect;
import com.britetor.commons.db.Dialect.DialectFactory;
import com.britetor.commons.db.Dialect.OracleDialect;
import com.britetor.commons.db.Dialect.SqlServerDialect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import org.junit.Test;

public class DialectTest {

	@Test
	public void factoryChoosesByTypeIgnoringCase() {
		assertTrue(DialectFactory.getDialect("Oracle") instanceof OracleDialect);
		assertTrue(DialectFactory.getDialect("SQLSERVER") instanceof SqlServerDialect);
		// Unknown and null types give null rather than a default dialect.
		assertNull(DialectFactory.getDialect("mysql"));
		assertNull(DialectFactory.getDialect(null));
	}

	@Test
	public void rewritesLengthFunctionOnlyAfterASpace() {
		Dialect oracle = DialectFactory.getDialect("oracle");
		// Only len( after a space becomes length(. An existing length( is left alone, and a
		// leading len( with nothing before it stays as is.
		assertEquals("select length(a), length(b) from t", oracle.getRealSql("select len(a), length(b) from t"));
		assertEquals("len(a)", oracle.getRealSql("len(a)"));
		assertEquals("select len(a) from t", DialectFactory.getDialect("sqlserver").getRealSql("select length(a) from t"));
	}

	@Test
	public void convertsValues() {
		Date d = new Date(1234567890123L);
		Dialect oracle = DialectFactory.getDialect("oracle");
		assertEquals(new Timestamp(d.getTime()), oracle.toSqlObject(d));
		assertEquals("x", oracle.toSqlObject("x"));
		assertEquals("x", oracle.toJavaObject("x"));

		Dialect sqlServer = DialectFactory.getDialect("sqlserver");
		assertEquals(new Timestamp(d.getTime()), sqlServer.toSqlObject(d));
		// SQL Server turns an empty string into null, while Oracle passes strings through
		// unchanged.
		assertNull(sqlServer.toSqlObject(""));
		Object back = sqlServer.toJavaObject(new Timestamp(d.getTime()));
		assertEquals(Date.class, back.getClass());
		// A Timestamp comes back as a plain java.util.Date for the same instant, so it equals the
		// original Date.
		assertEquals(d, back);
		assertEquals(Date.class, sqlServer.toJavaObject(new java.sql.Date(d.getTime())).getClass());
	}

	@Test
	public void namesTheSequenceOnOracleOnly() {
		assertEquals("select seq_t_user.nextval from dual", DialectFactory.getDialect("oracle").getSequenceNextValString("t_user"));
		// SQL Server has no sequence string, so callers get null there.
		assertNull(DialectFactory.getDialect("sqlserver").getSequenceNextValString("t_user"));
	}

	@Test
	public void sqlServerPagesWithTopOnAnIdColumn() throws Exception {
		Dialect d = DialectFactory.getDialect("sqlserver");
		// TOP is placed after SELECT, or after DISTINCT when present, keeping the SQL's letter
		// case and leading space; offset 0 needs nothing more.
		assertEquals("select distinct top 5 a from t", d.getLimitString("select distinct a from t", 0, 5));
		assertEquals("SELECT DISTINCT top 5 a FROM t", d.getLimitString("SELECT DISTINCT a FROM t", 0, 5));
		assertEquals(" select top 5 a from t", d.getLimitString(" select a from t", 0, 5));
		Connection c = DriverManager.getConnection("jdbc:h2:mem:sqlserver;MODE=MSSQLServer", "sa", "");
		try {
			Statement s = c.createStatement();
			s.execute("create table t (id int, a varchar(9))");
			// Rows go in with descending ids, so ascending results show that paging orders by id,
			// not by insert order.
			s.execute("insert into t values (5,'e'),(4,'d'),(3,'c'),(2,'b'),(1,'a')");
			// Rows with a other than 'a' are ids 2 to 5, and skipping two leaves 4 and 5.
			assertRows(s.executeQuery(d.getLimitString("select id from t where a <> 'a'", 2, 2)), 4, 5);
			// Offset 3 over ids 1 to 5 leaves only 4 and 5, although five rows were asked for.
			assertRows(s.executeQuery(d.getLimitString("select id from t", 3, 5)), 4, 5);
			// Ordering by a puts ids 1, 2, 3 first, so offset 1 with count 2 gives 2 and 3.
			assertRows(s.executeQuery(d.getLimitString("SELECT id FROM t ORDER BY a", 1, 2)), 2, 3);
		} finally {
			c.close();
		}
	}

	/**
	 * Expects ids first to last, one per row and in order, then no further row.
	 */
	private void assertRows(ResultSet rs, int first, int last) throws Exception {
		for (int id = first; id <= last; id++) {
			assertTrue(rs.next());
			assertEquals(id, rs.getInt(1));
		}
		assertTrue(!rs.next());
	}
}
