package com.britetor.commons.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Test;

public class DBConnectionTest {

	@Test
	public void poolIsBuiltFromTheSettings() throws Exception {
		BasicDataSource ds = (BasicDataSource) DBConnection.dataSource;
		assertEquals("org.h2.Driver", ds.getDriverClassName());
		assertTrue(ds.getUrl().startsWith("jdbc:h2:mem:test;MODE=Oracle"));
		assertEquals(7, ds.getMaxActive());
		assertEquals(3, ds.getMaxIdle());
		assertEquals(5000, ds.getMaxWait());
		assertEquals("select 1 from dual", ds.getValidationQuery());
		Connection c = DBConnection.getConnection();
		try {
			ResultSet rs = c.createStatement().executeQuery(ds.getValidationQuery());
			assertTrue(rs.next());
			assertEquals(1, ds.getNumActive());
		} finally {
			c.close();
		}
		assertEquals(0, ds.getNumActive());
	}
}
