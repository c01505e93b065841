/*
 * Checks that SqlResultSet copies a JDBC result into memory when constructed and keeps the column
 * count even when no rows remain. It also checks that a failure met while reading rows is reported
 * as a DataAccessException.
 */
package com.britetor.commons.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.britetor.commons.exception.DataAccessException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

public class SqlResultSetTest {

	@Test
	public void cachesRowsAndReadsCellsByIndexOrName() throws Exception {
		Connection c = DBConnection.getConnection();
		try {
			SqlResultSet srs = new SqlResultSet(c.createStatement().executeQuery(
					"select cast(x as int) n, 'r' || x s, cast(x as double) d from system_range(1, 3) order by x"));
			assertEquals(3, srs.getRowCount());
			assertEquals(3, srs.getColumnCount());
			// Row and column indexes start at 0, and names match the upper-case labels, so row 2
			// of column N is 3.
			assertEquals(1, srs.getInt(0, 0));
			assertEquals(3, srs.getInt(2, "N"));
			assertEquals("r2", srs.getString(1, 1));
			assertEquals("r3", srs.getString(2, "S"));
			assertEquals(2.0, srs.getDouble(1, "D"), 0);
		} finally {
			c.close();
		}
	}

	@Test
	public void emptyForwardOnlyResultKeepsItsColumns() throws Exception {
		Connection c = DBConnection.getConnection();
		try {
			// The cursor is moved past the end before wrapping, so only the metadata can supply
			// the two columns.
			ResultSet rs = c.createStatement().executeQuery("select 1 a, 2 b from dual where 1=0");
			assertTrue(!rs.next());
			SqlResultSet srs = new SqlResultSet(rs);
			assertEquals(0, srs.getRowCount());
			assertEquals(2, srs.getColumnCount());
		} finally {
			c.close();
		}
	}

	@Test
	public void errorWhileReadingRowsIsNotAnEmptyResult() throws Exception {
		// With lazy execution H2 computes rows as they are fetched, so the division by zero at x=2
		// only occurs while the constructor reads rows.
		Connection c = DriverManager.getConnection("jdbc:h2:mem:lazy;LAZY_QUERY_EXECUTION=TRUE", "sa", "");
		try {
			new SqlResultSet(c.createStatement().executeQuery("select 1 / (x - 2) from system_range(1, 3)"));
			fail();
		} catch (DataAccessException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Division by zero"));
		} finally {
			c.close();
		}
	}
}
