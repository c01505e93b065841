package com.britetor.commons.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.britetor.app.model.TUser;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class DBManagerDaoImpleTest {

	private static final String USERS = "com.britetor.app.model.t_user";

	private DBManager dao;

	@Before
	public void setUp() {
		dao = new DBManagerDaoImple();
		dao.update("delete from " + USERS);
		assertEquals(3, new DBManagerJdbcImpl().update("insert into t_user (id, user_name) values (?, ?), (?, ?), (?, ?)",
				new Object[] { 1, "ann", 2, "bob", 3, "cid" }));
	}

	@Test
	public void batchesAreCommittedOnANewManager() {
		assertArrayEquals(new int[] { 1, 1 }, new DBManagerDaoImple().executeBatch(
				"delete from " + USERS + " where id=?", new Object[][] { { 1 }, { 3 } }));
		assertArrayEquals(new int[] { 1 }, new DBManagerDaoImple().executeBatch(
				new String[] { "update t_user set user_name='zoe' where id=2" }));
		List users = new DBManagerDaoImple().excuteQuery("select * from " + USERS);
		assertEquals(1, users.size());
		assertEquals("zoe", ((TUser) users.get(0)).getUserName());
	}
}
