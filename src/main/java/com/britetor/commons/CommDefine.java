/*
 * Holds the property keys that the database classes pass to PropertiesUtils.get to read driver,
 * login, pool and statement settings, plus keys for report and upload paths and a model package
 * name.
 */
package com.britetor.commons;

/**
 * 常量定义类 服务器配置
 * 
 */
public class CommDefine {
	public static final String WEB_CONTEXT_PATH = "";

	public static final String DB_DRIVER = "driver"; // 配置数据库Driver
	public static final String DB_URL = "url"; // 配置数据库url
	public static final String DB_USER = "user"; // 配置数据库用户名
	public static final String DB_PASSWORD = "pwd"; // 配置数据库密码
	public static final String DB_TYPE = "type"; // 配置数据库类型
	/**
	 * Read by BaseDbManager's constructor; when the key is missing the value is null and no row
	 * cap is set on statements.
	 */
	public static final String DB_MAX_ROWS = "db.maxRows"; // 配置数据库maxRows
	public static final String DB_FETCH_SIZE = "db.fetchSize"; // 配置数据库FetchSize
	public static final String DB_EXCUTE_TIME_OUT = "db.timeOut"; // 配置数据库SQL执行超时时间
	/**
	 * Parsed with Integer.parseInt in DBConnection.setupDataSource, so a missing or non-numeric
	 * value fails class loading there.
	 */
	public static final String DB_MAX_ACTIVE = "maxActive"; // 配置数据库最大Active连接数
	public static final String DB_MAX_IDLE = "maxIdle"; // 配置数据库最大Idle连接数
	public static final String DB_MAX_WAIT = "maxWait"; // 配置数据库最大等待连接时间
	public static final String DB_TEST_QUERY = "db.testQuery"; // 配置连接检测的SQL

	public static final String REPORT_PATH="report.path";
	public static final String REPORT_IMG_PATH="report.imagepath";
	public static final String REPORT_HEADER="report.header";
	public static final String REPORT_FOOTER="report.footer";
	public static final String UPLOAD_PATH="uploadPath";
	public static final String UPLOAD_TMP_PATH="uploadTmpPath";
	public static final String POJO_PACKAGE="com.britetor.app.model";
}
