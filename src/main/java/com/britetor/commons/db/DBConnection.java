/*
 * Builds one Apache DBCP BasicDataSource when the class loads, using the driver, URL, credentials
 * and pool limits read through PropertiesUtils, and hands out pooled connections from it.
 * BaseDbManager calls getConnection whenever it needs a connection. The singleton instance holds
 * no state, and all work goes through the static data source.
 */
package com.britetor.commons.db;

import com.britetor.commons.CommDefine;
import com.britetor.commons.lang.PropertiesUtils;

import java.sql.Connection;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * 数据库连接类。
 */
public class DBConnection {

	/** 日志 **/
	private static Logger logger = Logger.getLogger(DBConnection.class);

	/** 本类的单件实例 **/
	private static DBConnection instance;

	/** 数据库链接源 **/
	static DataSource dataSource = null;

	/** 加载数据库驱动并初始化数据源 **/
	static {
		// The driver is registered through both the jdbc.drivers system property and
		// Class.forName. A missing class is only logged, and the data source is still built.
		System.setProperty("jdbc.drivers", PropertiesUtils
				.get(CommDefine.DB_DRIVER));
		try {
			Class.forName(PropertiesUtils.get(CommDefine.DB_DRIVER));
		} catch (ClassNotFoundException e) {
			logger.warn("无法加载数据库驱动", e.getCause());
		}
		dataSource = setupDataSource(PropertiesUtils.get(CommDefine.DB_DRIVER),
				PropertiesUtils.get(CommDefine.DB_USER),
				PropertiesUtils.get(CommDefine.DB_PASSWORD),
				PropertiesUtils.get(CommDefine.DB_URL));
	}

	/**
	 * 获取单件实例
	 */
	public static synchronized DBConnection getInstance() {
		if (instance == null) {
			instance = new DBConnection();
		}
		return instance;
	}

	/**
	 * Memo:构造函数
	 */
	private DBConnection() {
		super();
	}

	/**
	 * @param sDrvName
	 *            要创建连接驱动程序的名字
	 * @param sUserName
	 *            用户名.
	 * @param sPwd
	 *            密码.
	 * @param connectURI
	 *            链接的URL
	 */
	public static DataSource setupDataSource(String sDrvName, String sUserName,
			String sPwd, String connectURI) {
		BasicDataSource ds = new BasicDataSource();
		ds.setDriverClassName(sDrvName);
		ds.setUsername(sUserName);
		ds.setPassword(sPwd);
		ds.setUrl(connectURI);
		// maxActive, maxIdle and maxWait must be present integers; parseInt throws
		// NumberFormatException on null or text, which aborts class initialization.
		ds.setMaxActive(Integer.parseInt(PropertiesUtils
				.get(CommDefine.DB_MAX_ACTIVE)));
		ds.setMaxIdle(Integer.parseInt(PropertiesUtils
				.get(CommDefine.DB_MAX_IDLE)));
		ds.setMaxWait(Integer.parseInt(PropertiesUtils
				.get(CommDefine.DB_MAX_WAIT)));
		ds.setValidationQuery(PropertiesUtils
				.get(CommDefine.DB_TEST_QUERY));
		// The validation query checks connections when they are returned and while they are idle,
		// not when they are borrowed.
		ds.setTestOnReturn(true);
		ds.setTestWhileIdle(true);
		return ds;
	}

	/**
	 * 新建与数据库的连接。
	 * 
	 * @return 新建的数据库连接
	 * @throws Exception
	 */
	public static synchronized Connection getConnection() throws Exception {
		// The method is static synchronized, so callers borrow connections one at a time, and each
		// call returns a separate connection.
		return dataSource.getConnection();
	}
}
