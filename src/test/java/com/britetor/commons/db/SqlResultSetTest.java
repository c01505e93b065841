package com.britetor.commons.db;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;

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
			assertEquals(1, srs.getInt(0, 0));
			assertEquals(3, srs.getInt(2, "N"));
			assertEquals("r2", srs.getString(1, 1));
			assertEquals("r3", srs.getString(2, "S"));
			assertEquals(2.0, srs.getDouble(1, "D"), 0);
		} finally {
			c.close();
		}
	}
}
