/*
 * Checks the shared connection pool and where its settings come from. One test reads the static
 * pool in DBConnection and asserts the driver, URL prefix, limits and validation query it was
 * built with. It then checks that one borrowed connection sets the active count to 1 and that
 * closing it brings the count back to 0. The other test loads PropertiesUtils in a separate class
 * loader whose classpath folder has spaces in its path, and expects the setting written there to
 * be read.
 */
package com.britetor.commons.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.britetor.commons.lang.PropertiesUtils;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;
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

	@Test
	public void settingsAreReadFromAClasspathFolderWithASpaceInItsPath() throws Exception {
		File folder = new File(Files.createTempDirectory("class path").toFile(), "web app");
		folder.mkdir();
		FileWriter w = new FileWriter(new File(folder, "app.properties"));
		w.write("type=sqlserver\n");
		w.close();
		// With a null parent the class is defined anew rather than reused from the test's loader.
		// The temporary folder is first in the URL list, so its app.properties is found ahead of
		// any other.
		URLClassLoader loader = new URLClassLoader(new URL[] { folder.toURI().toURL(),
				PropertiesUtils.class.getProtectionDomain().getCodeSource().getLocation(),
				Logger.class.getProtectionDomain().getCodeSource().getLocation() }, null);
		Class utils = Class.forName(PropertiesUtils.class.getName(), true, loader);
		assertEquals("sqlserver", utils.getMethod("get", String.class).invoke(null, "type"));
	}
}
