/*
 * Base for data-access classes that keep one pooled connection, plus the statement and result set
 * opened on it, as instance fields. getConnection borrows a connection from DBConnection lazily.
 * getStatement and the getPrepareStatement overloads create statements on that connection, apply
 * the configured fetch size and row cap, and bind parameters after converting each one through the
 * dialect. SQL is rewritten by the dialect chosen from the configured database type before it is
 * prepared. Subclasses call close when done; close releases the result set, the statements and
 * then the connection, and nulls each field so the next call opens a fresh connection.
 */
package com.britetor.commons.db;

import com.britetor.commons.CommDefine;
import com.britetor.commons.db.Dialect.Dialect;
import com.britetor.commons.db.Dialect.DialectFactory;
import com.britetor.commons.exception.DataAccessException;
import com.britetor.commons.lang.PropertiesUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 数据库访问管理的基类。
 */
public abstract class BaseDbManager {

	/** 当前所持有的数据库连接 **/
	protected Connection conn;

	/** 当前使用的Statement **/
	protected Statement stmt;

	/** 当前使用的PreparedStatement **/
	protected PreparedStatement pstmt;

	/** 当前所持有的数据库连接中获取的数据集 **/
	protected ResultSet rs;

	/** 查询分页时数据集取数量 **/
	protected String fetchSize;

	/** 查询分页时最大行数 **/
	protected String rowSize;

	/** 对应的方言类实例 **/
	private static final Dialect dialect = DialectFactory
			.getDialect(PropertiesUtils.get(CommDefine.DB_TYPE));

	/**
	 * Both settings are kept as strings and parsed on every statement creation, so a non-numeric
	 * value fails there with NumberFormatException.
	 */
	public BaseDbManager() {
		fetchSize = PropertiesUtils.get(CommDefine.DB_FETCH_SIZE);
		rowSize = PropertiesUtils.get(CommDefine.DB_MAX_ROWS);
	}

	/**
	 * 获取 Connection，当连接没有初始化，会先初始化连接资源
	 */
	protected synchronized Connection getConnection() {
		// One connection per instance is reused by every statement until close nulls the field.
		if (conn == null) {
			initConnection();
		}
		return conn;
	}

	/**
	 * 获取一个Statement
	 * 
	 * @throws SQLException
	 */
	protected Statement getStatement() throws SQLException {
		try {
			stmt = this.getConnection().createStatement();
			if (fetchSize != null) {
				stmt.setFetchSize(Integer.parseInt(fetchSize));
			}
			if (rowSize != null) {
				stmt.setMaxRows(Integer.parseInt(rowSize));
			}
		} catch (SQLException sqlex) {
			throw sqlex;
		} finally {
			// 获取失败时关闭连接资源
			if (stmt == null && conn != null) {
				this.close();
			}
		}
		return stmt;
	}

	/**
	 * 获取一个PreparedStatement
	 * 
	 * @throws SQLException
	 */
	protected PreparedStatement getPrepareStatement(String sql, Object[] params)
			throws SQLException {
		try {
			pstmt = getConnection().prepareStatement(this.getRealSql(sql));
			if (fetchSize != null) {
				pstmt.setFetchSize(Integer.parseInt(fetchSize));
			}
			if (rowSize != null) {
				pstmt.setMaxRows(Integer.parseInt(rowSize));
			}
			// params must not be null and is changed in place: each element is replaced by the
			// dialect's converted value, and params[0] binds the first '?' because JDBC indices
			// start at 1.
			for (int i = 0; i < params.length; i++) {
				params[i] = dialect.toSqlObject(params[i]);
				pstmt.setObject(i + 1, params[i]);
			}
		} catch (SQLException sqlex) {
			throw sqlex;
		} finally {
			// 获取失败时关闭连接资源
			if (pstmt == null && conn != null) {
				close();
			}
		}
		return pstmt;
	}

	/**
	 * 获取一个PreparedStatement
	 * 
	 * @throws SQLException
	 */
	protected PreparedStatement getPrepareStatement(String strSql, List params)
			throws SQLException {
		Object paramsOb[];
		// A null or empty list becomes an empty array, so the array overload binds nothing.
		if ((params != null) && (params.size() > 0)) {
			paramsOb = params.toArray(new Object[params.size()]);
		} else {
			paramsOb = new Object[0];
		}
		strSql = this.getRealSql(strSql);
		pstmt = getPrepareStatement(strSql, paramsOb);
		// These settings were already applied by the array overload; they are set again here on
		// the same statement.
		if (fetchSize != null) {
			pstmt.setFetchSize(Integer.parseInt(fetchSize));
		}
		if (rowSize != null) {
			pstmt.setMaxRows(Integer.parseInt(rowSize));
		}
		return pstmt;
	}

	/**
	 * 获取方言解析后的SQL
	 */
	protected String getRealSql(String sql) {
		// DB_TYPE is read on every call, and a RuntimeException is thrown when it is unset or no
		// dialect matches. The static dialect used for parameter conversion was resolved once from
		// the same key.
		String dbType = PropertiesUtils.get(CommDefine.DB_TYPE);
		if (StringUtils.isEmpty(dbType)) {
			throw new RuntimeException("没有配置DB_TYPE");
		}
		Dialect d = DialectFactory.getDialect(dbType);
		if (d == null) {
			throw new RuntimeException("无法初始化数据库方言");
		}
		return d.getRealSql(sql);
	}

	/**
	 * 初始化连接。
	 * 
	 * @throws com.britetor.commons.exception.DataAccessException
	 */
	private void initConnection() {
		try {
			// Any failure from the pool, including a null data source, is wrapped as
			// DataAccessException.
			conn = DBConnection.getConnection();
		} catch (Exception e) {
			throw new DataAccessException("无法获取Connection.", e);
		}
	}

	/**
	 * 关闭所持有的数据库连接资源。
	 * 
	 * @throws com.britetor.commons.exception.DataAccessException
	 */
	protected void close() {

		// A failure at any step throws at once, so the later resources are not closed in that
		// call, though the failed field is still nulled by its finally.
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException sqle) {
				throw new DataAccessException("无法关闭ResultSet.", sqle);
			} finally {
				rs = null;
			}
		}

		if (stmt != null) {
			try {
				stmt.clearBatch();
				stmt.close();
			} catch (SQLException sqle) {
				throw new DataAccessException("无法关闭Statement.", sqle);
			} finally {
				stmt = null;
			}
		}

		if (pstmt != null) {
			try {
				pstmt.clearParameters();
				pstmt.clearBatch();
				pstmt.close();
			} catch (Exception e) {
				throw new DataAccessException("无法关闭Statement.", e);
			} finally {
				pstmt = null;
			}
		}

		if (conn != null) {
			try {
				// For a DBCP pooled connection, close returns it to the pool.
				if (!conn.isClosed()) {
					conn.close();
				}
			} catch (Exception se) {
				throw new DataAccessException("无法关闭数据库链接.", se);
			} finally {
				conn = null;
			}

		}
	}

}
