package com.britetor.app.model;

/**
 * A caller's entity for the table t_user.
 */
public class TUser {
	private Integer id;

	private String userName;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
