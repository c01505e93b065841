/*
 * Runs SQL through JDBC and turns the results into plain Java collections: lists of row maps keyed
 * by lower-cased column names, lists of arrays or single values, key-to-value maps, single rows
 * and single values. It also handles updates, map-driven inserts and batches. Most methods follow
 * the same path: getRealSql rewrites the SQL, a statement is obtained from the base class, it
 * runs, the ResultSet is converted while still open, and close() runs in a finally block. The
 * statement, result set and column metadata live in instance fields, so each call replaces the
 * previous call's state and calls on one instance must not overlap. SQLException is rethrown as a
 * RuntimeException, usually with the SQL appended, and column values pass through the configured
 * Dialect before being returned.
 */
package com.britetor.commons.db;

import com.britetor.commons.CommDefine;
import com.britetor.commons.db.Dialect.Dialect;
import com.britetor.commons.db.Dialect.DialectFactory;
import com.britetor.commons.lang.PropertiesUtils;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DBManagerJdbcImpl extends BaseDbManager implements DBManager {
	private static Logger logger = Logger.getLogger(DBManagerJdbcImpl.class);

	/**
	 * Finds placeholders written as name = ?, capturing the word before the equals sign; for
	 * "where t.id = ? and status=?" it yields id then status, since the dot is not a word
	 * character. Placeholders in other forms, such as x > ? or in (?), are not matched and get no
	 * value from the Map-based methods.
	 */
	private static Pattern paramPattern = Pattern
			.compile("\\b(\\w+)\\s*=\\s*\\?");
	/**
	 * Column name to 1-based column index, filled by loadColumnMete for each result set this
	 * instance reads.
	 */
	private Map columnMeteMap = new HashMap();

	/**
	 * Metadata for the columns of the result set being converted, rebuilt by loadColumnMete; the
	 * converters size each row from its length.
	 */
	private SqlResultSetColumnMeta[] columnMete;
	/**
	 * Chosen once from the configured database type; converts column values and supplies the
	 * sequence SQL used by insert.
	 */
	private Dialect dialect;
	/**
	 * Holds the list returned by the last list-returning query; each such call replaces it.
	 */
	private List sqlRs = new ArrayList();

	public DBManagerJdbcImpl() {
		dialect = DialectFactory.getDialect(PropertiesUtils.get(CommDefine.DB_TYPE));
	}

	/**
	 * 执行查询方法
	 * @param sql 执行的SQL语句
	 * @return 结果列表，每行为一个Map
	 */
	public List excuteQuery(String sql) {
		sql = getRealSql(sql);
		try {
			stmt = getStatement();
			logger.debug(sql);
			rs = stmt.executeQuery(sql);
			// The rows are converted before the finally block runs close(), so callers receive
			// plain collections rather than the ResultSet.
			sqlRs = resultSetToList(rs);
		} catch (SQLException e) {
			// Only the message and the cause of the SQLException are kept, with the SQL appended
			// to the message for diagnosis.
			throw new RuntimeException(e.getMessage()+":\n"+sql, e.getCause());
		} finally {
			close();
		}
		return sqlRs;
	}
	/**
	 * 执行查询方法，带一个参数
	 * @param sql
	 * @param param
	 * @return 
	 */
	public List excuteQuery(String sql, Object param) {
		sql = getRealSql(sql);
		try {
			logger.debug(sql);
			// The single value is wrapped in an array so that it binds to the first placeholder.
			pstmt = getPrepareStatement(sql, new Object[] { param });
			rs = pstmt.executeQuery();
			sqlRs = resultSetToList(rs);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage()+"\n"+sql, e.getCause());
		} finally {
			close();
		}
		return sqlRs;
	}

	/**
	 * 执行查询方法，带多个参数，并按顺序绑定
	 * @param sql
	 * @param params
	 * @return 
	 */
	public List excuteQuery(String sql, Object[] params) {
		sql = getRealSql(sql);
		try {
			logger.debug(sql);
			pstmt = getPrepareStatement(sql, params);
			rs = pstmt.executeQuery();
			sqlRs = resultSetToList(rs);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage()+"\n"+sql, e.getCause());
		} finally {
			close();
		}
		return sqlRs;
	}
	
	/**
	 * 执行查询方法，数组列表
	 * @param sql
	 * @return 
	 */
	public List excuteQueryAsArray(String sql) {
		sql = getRealSql(sql);
		try {
			logger.debug(sql);
			stmt = getStatement();
			rs = stmt.executeQuery(sql);
			// Single-column results come back as a list of bare values, not one-element arrays;
			// see resultSetToArray.
			sqlRs = resultSetToArray(rs);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage()+"\n"+sql, e.getCause());
		} finally {
			close();
		}
		return sqlRs;
	}

	/**
	 * 执行查询方法，带多个参数，并按顺序绑定，数组列表
	 * @param sql
	 * @param params
	 * @return 
	 */
	public List excuteQueryAsArray(String sql, Object[] params) {
		sql = getRealSql(sql);
		try {
			logger.debug(sql);
			pstmt = getPrepareStatement(sql, params);
			rs = pstmt.executeQuery();
			sqlRs = resultSetToArray(rs);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage()+"\n"+sql, e.getCause());
		} finally {
			close();
		}
		return sqlRs;
	}

	/**
	 * 执行查询方法，分页查询
	 * 
	 * @param sql
	 *            执行的SQL语句
	 * @param offset
	 *            数据开始标识
	 * @param length
	 *            取得的记录数
	 * @return
	 */
	public List excuteQuery(String sql, int offset, int length) {
		sql = getRealSql(sql);
		// The dialect is looked up again from the same property instead of reusing the field;
		// getLimitString then rewrites the SQL to return length rows starting at offset.
		Dialect dialect = DialectFactory.getDialect(PropertiesUtils
				.get(CommDefine.DB_TYPE));
		sql = dialect.getLimitString(sql, offset, length);
		try {
			logger.debug(sql);
			stmt = getStatement();
			rs = stmt.executeQuery(sql);
			sqlRs = resultSetToList(rs);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage()+"\n"+sql, e.getCause());
		} finally {
			close();
		}
		return sqlRs;
	}

	/**
	 * 执行更新方法
	 * 
	 * @param sql
	 *            执行的SQL语句
	 * @return int 影响行数
	 */
	public int update(String sql) {
		sql = getRealSql(sql);
		int i = -1;
		try {
			logger.debug(sql);
			stmt = getStatement();
			i = stmt.executeUpdate(sql);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage()+"\n"+sql, e.getCause());
		} finally {
			close();
		}
		return i;
	}

	/**
	 * 执行更新方法,带有参数
	 * @param sql
	 * @param params
	 * @return int
	 */
	public int update(String sql, Object[] params) {
		sql = getRealSql(sql);
		int i = -1;
		try {
			logger.debug(sql);
			pstmt = getPrepareStatement(sql, params);
			i = pstmt.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage()+"\n"+sql, e.getCause());
		} finally {
			close();
		}
		return i;
	}

	/**
	 * 用键值对直接更新表数据 <br>
	 * 参数 值columnValue 和条件conditionMap不能为空
	 * 
	 * @param tableName
	 *            要更新的表名
	 * @param columnValue
	 *            要更新的值组
	 * @param conditionMap
	 *            查询的条件，只支持以and连接的等值条件，即xxx=?&#160;and&#160;xxx=?
	 * @return int
	 */
	public int update(String tableName, Map columnValue, Map conditionMap) {
		StringBuffer sqlBuffer = new StringBuffer("update ");
		String setValuesStr = "";
		String setWhereStr = "";
		sqlBuffer.append(tableName);
		if (columnValue != null) {
			sqlBuffer.append(" set ");
			Set keySet = columnValue.keySet();
			Iterator keyIt = keySet.iterator();
			// join puts "=?," between the keys and the trailing "=?" closes the last one, so keys
			// a and b give "a=?,b=?".
			setValuesStr = StringUtils.join(keyIt, "=?,") + "=?";
			sqlBuffer.append(setValuesStr);
		}
		if (conditionMap != null) {
			sqlBuffer.append(" where ");
			Set keySet = conditionMap.keySet();
			Iterator keyIt = keySet.iterator();
			// Conditions are joined with and, so keys c and d give "c=? and d=?"; only equality
			// conditions can be expressed.
			setWhereStr = StringUtils.join(keyIt, "=? and ") + "=?";
			sqlBuffer.append(setWhereStr);
		}

		int i = -1;
		// The parameters are the update values followed by the condition values. This matches the
		// placeholder order because each map's values() iterates in the same order as its
		// keySet().
		List paramList = new ArrayList(columnValue.values());
		// addAll returns true only when conditionMap has at least one entry, so with an empty
		// condition map nothing is executed and -1 is returned.
		if (paramList.addAll(conditionMap.values())) {
			String sql = sqlBuffer.toString();
			try {
				logger.debug(sql);
				pstmt = getPrepareStatement(sql, paramList
						.toArray(new Object[paramList.size()]));
				i = pstmt.executeUpdate();
			} catch (SQLException e) {
				// Unlike the other methods, this one keeps the whole SQLException as the cause.
				throw new RuntimeException(e.getMessage() + "\n" + sql, e);
			} finally {
				close();
			}
		}
		return i;
	}
	
	/**
	 * 用键值对表示的值并附带一句sql条件语句直接更新表数据.
	 * 参数 值columnValue不能为空
	 * @param tableName 要更新的表名
	 * @param columnValue 要更新的值组
	 * @param condition 更新的条件
	 * &nbsp;（不包含where）
	 * @return int 
	 */
	public int update(String tableName, Map columnValue,String condition) {
		StringBuffer sqlBuffer = new StringBuffer("update ");
		String setValuesStr = "";
		sqlBuffer.append(tableName);
		if (columnValue != null) {
			sqlBuffer.append(" set ");
			Set keySet = columnValue.keySet();
			Iterator keyIt = keySet.iterator();
			setValuesStr = StringUtils.join(keyIt, "=?,") + "=?";
			sqlBuffer.append(setValuesStr);
		}
		if (condition != null) {
			sqlBuffer.append(" where ");
			// Only the set values are bound, so the condition text must not contain ? placeholders
			// of its own.
			sqlBuffer.append(condition);
		}
		int i = -1;
		List paramList = new ArrayList(columnValue.values());
		String sql = sqlBuffer.toString();
		try {
			logger.debug(sql);
			pstmt = getPrepareStatement(sql, paramList
					.toArray(new Object[paramList.size()]));
			i = pstmt.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage() + "\n" + sql, e.getCause());
		} finally {
			close();
		}
		return i;
	}
	
	/**
	 * 用键值对方式插入
	 * @param tableName 表名
	 * @param obj 插入的对象
	 * @param keyColumnName 插入时要生成的主键值字段名
	 * @return 影响行数
	 */
	public int insert(String tableName, Object obj, String keyColumnName) {
		String sql = null;
		// Only Map objects are supported; null or any other type returns -1 without touching the
		// database.
		if(obj==null||!(obj instanceof Map)){
			return -1;
		}
		// The values are copied so that a generated key can be added without changing the caller's
		// map.
		Map columnMap = new HashMap();
		Map objMap = (Map)obj;
		Iterator keyIterator = objMap.keySet().iterator();
		while(keyIterator.hasNext()){
			Object key = keyIterator.next();
			columnMap.put(key, objMap.get(key));
		}

		int i = -1;
		try {
			// A key is generated only when a key column is named and its value is missing or an
			// empty string.
			if((keyColumnName!=null) && (objMap.get(keyColumnName)==null || "".equals(objMap.get(keyColumnName)))){
				String nextValString = dialect.getSequenceNextValString(tableName);
				// When the dialect gives no sequence SQL for this table, the key column is simply
				// left out of the insert.
				if(nextValString!=null){
					// querySingleValue ends with close() in its own finally, so it runs before the
					// insert statement is prepared; the key is stored as the String read from its
					// first column.
					columnMap.put(keyColumnName,querySingleValue(nextValString));
				}
			}
			Collection collection = columnMap.values();
			String[] columnValueArray = new String[collection.size()];
			// One ? per column, so three columns give "?,?,?" once joined.
			Arrays.fill(columnValueArray, "?");
			// Names and values come from the same HashMap, so their orders match even though that
			// order is not predictable.
			String columnName = StringUtils.join(columnMap.keySet().iterator(), ",");
			String columnValue = StringUtils.join(columnValueArray,",");
			sql = new StringBuffer("insert into ")
			.append(tableName)
			.append(" (")
			.append(columnName)
			.append(") values(")
			.append(columnValue)
			.append(")").toString();
			pstmt = getPrepareStatement(sql, new ArrayList(collection));
			// Logged at warn level, unlike the debug logging elsewhere.
			logger.warn(sql);
			i = pstmt.executeUpdate();
		}catch (SQLException e) {
			throw new RuntimeException(e.getMessage() + "\n" + sql, e.getCause());
		} finally {
			close();
		}
		return i;
	}

	/**
	 * 批量更新数据
	 * 
	 * @param sqls
	 * @return int[]
	 */
	public int[] executeBatch(String[] sqls) {
		int[] re = ArrayUtils.EMPTY_INT_ARRAY;
		try {
			stmt = getStatement();
			// Auto-commit is turned off so that the whole batch is committed together by
			// conn.commit().
			conn.setAutoCommit(false);
			for (int i = 0; i < sqls.length; i++) {
				// The logged statement is the text before getRealSql rewrites it.
				logger.debug(sqls[i]);
				stmt.addBatch(getRealSql(sqls[i]));
			}
			re = stmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			// All the statements are joined with ; in the error log; the thrown exception carries
			// no SQL.
			logger.error("执行事务出错.\n"+StringUtils.join(sqls, ";"));
			throw new RuntimeException(e.getMessage(), e.getCause());
		} finally {
			close();
		}
		return re;
	}

	/**
	 * 批量更新数据
	 * 
	 * @param sql
	 * @param params
	 * @return int[]
	 */
	public int[] executeBatch(String sql, Object[][] params) {
		sql = getRealSql(sql);
		// One update count per parameter row; r[i] belongs to params[i].
		int[] r = new int[params.length];
		try {
			getConnection().setAutoCommit(false);
			logger.debug(sql);
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				// Each row binds its values to placeholders 1..n in order and runs at once with
				// executeUpdate rather than being added to a JDBC batch. All rows share one
				// transaction, which is committed after the loop.
				for (int j = 0; j < params[i].length; j++) {
					pstmt.setObject(j + 1, params[i][j]);
				}
				r[i] = pstmt.executeUpdate();
			}
			conn.commit();
		} catch (SQLException e) {
			logger.error("执行事务出错.\n"+sql);
			throw new RuntimeException(e.getMessage()+"\n"+sql, e.getCause());
		} finally {
			close();
		}
		return r;
	}

	/**
	 * 返回查询的第一条记录，类型为java.util.Map <br>
	 * 如果查询没有结果则返回一个空Map
	 * @param sql
	 * @return
	 */
	public Object querySingle(String sql) {
		sql = getRealSql(sql);
		// The empty string is replaced by a Map on success, and on failure the method throws, so
		// callers get a Map that is empty when there is no row.
		Object r = "";
		try {
			logger.debug(sql);
			stmt = getStatement();
			rs = stmt.executeQuery(sql);
			r = resultSetFirstToObject(rs);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage()+"\n"+sql, e.getCause());
		} finally {
			close();
		}
		return r;
	}

	/**
	 * 根据表名，与查询条件查询一条记录，返回的对象类型为Map
	 * 
	 * @param tableName
	 *            表名
	 * @param conditionMap
	 *            查询条件
	 * @return
	 */
	public Object querySingle(String tableName, Map conditionMap) {
		StringBuffer sql = new StringBuffer("select * from ")
				.append(tableName);
		Map map = null;
		String setWhereStr = "";
		// With a null condition map no query runs and null is returned, whereas
		// querySingle(String) returns an empty Map when nothing matches.
		if (conditionMap != null) {
			Set keySet = conditionMap.keySet();
			Iterator keyIt = keySet.iterator();
			sql.append(" where ");
			setWhereStr = StringUtils.join(keyIt, "=? and ") + "=?";
			sql.append(setWhereStr);
			Collection values = conditionMap.values();
			//将条件值转为参数数组
			Object[] params = values.toArray(new Object[values.size()]);
			try {
				logger.debug(sql.toString());
				pstmt = getPrepareStatement(sql.toString(), params);
				rs = pstmt.executeQuery();
				map = (Map) resultSetFirstToObject(rs);
			} catch (SQLException e) {
				throw new RuntimeException(e.getMessage()+"\n"+sql.toString(), e.getCause());
			} finally {
				close();
			}
		}
		return map;
	}
	/**
	 * 根据sql执行查询，带参数查询 返回对象类型为Object，查询语句包含 ？作为查询参数
	 * 
	 * @param sql
	 *            查询语句
	 * @param params
	 *            查询条件
	 * @return
	 */
	public Object querySingle(String sql, Object[] params) {
		sql = getRealSql(sql);
		Object o = null;
		try {
			logger.debug(sql);
			pstmt = getPrepareStatement(sql, params);
			rs = pstmt.executeQuery();
			o = resultSetFirstToObject(rs);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage()+"\n"+sql, e.getCause());
		} finally {
			close();
		}
		return o;
	}
	/**
	 * 获取单条记录
	 * 
	 * @param tableName
	 * @param keyName
	 * @param keyValue
	 * @return Object<map>
	 */
	public Object querySingle(String tableName, String keyName, int keyValue) {
		Object o = null;
		// keyValue is an int concatenated straight into the SQL; for table t, key id and value 5
		// the SQL is "select * from t where id=5".
		String sql = new StringBuffer("select * from ").append(tableName)
				.append(" where ").append(keyName).append("=").append(keyValue)
				.toString();
		try {
			logger.debug(sql);
			stmt = getStatement();
			rs = stmt.executeQuery(sql);
			o = resultSetFirstToObject(rs);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage()+"\n"+sql, e.getCause());
		} finally {
			close();
		}
		return o;
	}

	/**
	 * 执行查询快捷方法,返回结果第一行第一列的值
	 * 
	 * @param sql
	 * @return String
	 */
	public String querySingleValue(String sql) {
		sql = getRealSql(sql);
		// Stays "" when the query returns no rows; a SQL NULL in the first column makes getString
		// return null.
		String s = "";
		try {
			logger.debug(sql);
			stmt = getStatement();
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				s = rs.getString(1);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage()+"\n"+sql, e.getCause());
		} finally {
			close();
		}
		return s;
	}

	/**
	 * Rebuilds the column metadata for rs; JDBC numbers columns from 1, so column i lands in
	 * columnMete[i - 1].
	 */
	private void loadColumnMete(ResultSet rs) throws SQLException {
		ResultSetMetaData rsmd = rs.getMetaData(); //得到sql元数据
		int cols = rsmd.getColumnCount(); //得到返回记录集的列数
		columnMete = new SqlResultSetColumnMeta[cols];
		//将列数据写入数据内
		for (int i = 1; i <= cols; i++) {
			columnMete[i - 1] = new ColumnMete(i, rsmd.getColumnName(i), rsmd
					.getColumnClassName(i)); 
			//建立列名与列索引键指对
			columnMeteMap.put(rsmd.getColumnName(i), new Integer(i));
		}
	}

	//将输入的ResultSet结果集转化为List
	private List resultSetToList(ResultSet rs) throws SQLException {
		loadColumnMete(rs);
		List list = new ArrayList();
		Map row;
		while (rs.next()) {
			//将行数据转换为map，添加到list中
			row = new LinkedHashMap(columnMete.length);
			//将每一行的数据加入 row中
			for (int i = 0; i < columnMete.length; i++) {
				Object colVal = rs.getObject(i + 1);
				if(colVal instanceof java.sql.Date){
					// java.sql.Date values are read again as a Timestamp so that any time of day
					// stored in the column is kept before the dialect converts it.
					colVal = rs.getTimestamp(i+1);
				}
				// Keys are lower-cased column names; if two columns share a name, the later column
				// overwrites the earlier one in the row map.
				row.put(columnMete[i].getColumnName().toLowerCase(),dialect.toJavaObject(colVal));
			}
			//row中的数据添加到list中
			list.add(row);
		}
		
		return list;
	}
	
	private List resultSetToArray(ResultSet rs) throws SQLException {
		loadColumnMete(rs);
		//行记录列表
		List list = new ArrayList();
		//列数>1时每行为Object[]，否则直接添加该列的值
		while (rs.next()) {
			// With one column each row is added as the bare value, so "select name from t" gives a
			// list of names; with more columns each row is an Object[] in column order. Unlike
			// resultSetToList, Date values are not read again as Timestamp.
			if(columnMete.length>1){
				//每一行的元素列表
				Object[] row = new Object[columnMete.length];
				//将每一行的数据加入 row中
				for (int i = 0; i < columnMete.length; i++) {
					row[i] = dialect.toJavaObject(rs.getObject(i + 1));
				}
				//row中的数据添加到list中
				list.add(row);
			}else{
				list.add(dialect.toJavaObject(rs.getObject(1)));
			}
		}
		
		return list;
	}

	//将ResultSet转换为map
	private Map resultSetToMap(ResultSet rs) throws SQLException {
		loadColumnMete(rs);
		Map map = new LinkedHashMap();
		//第一列作为键（字串），第二列作为值
		while (rs.next()) {
			// Column 1, lower-cased, becomes the key and column 2 the value. A later row with the
			// same key replaces the earlier value, and a result with fewer than two columns fails
			// at getObject(2).
			map.put(StringUtils.lowerCase(rs.getString(1)), 
					dialect.toJavaObject(rs.getObject(2)));
		}
		
		return map;
	}

	//结果集的第一条记录（没有这条记录返回的map也是空者的）,返回单个对象（即一个map）
	private Object resultSetFirstToObject(ResultSet rs) throws SQLException {
		loadColumnMete(rs);
		Map map = new LinkedHashMap(columnMete.length);
		// Only the first row is read; with no rows the map stays empty rather than null.
		if (rs.next()) {
			for (int i = 0; i < columnMete.length; i++) {
				map.put(columnMete[i].getColumnName().toLowerCase(),
						dialect.toJavaObject(rs.getObject(i + 1)));
			}
			return map;
		} else {
			return map;
		}
	}

	/**
	 * Builds the positional parameter array by name: each name = ? match, in text order, looks up
	 * its value in params. A missing or null value throws before any SQL runs, and a name used
	 * twice is bound twice. For "where id = ? and type = ?" with {id=1, type=2} the array is [1,
	 * 2].
	 */
	public List excuteQuery(String sql, Map params) {
		sql = getRealSql(sql);
		if (params != null) {
			List paramList = new ArrayList();
			Matcher m = paramPattern.matcher(sql);
			while (m.find()) {
				if (params.get(m.group(1)) == null) {
					throw new RuntimeException("SQL执行需要参数，但方法没有传入参数->" + m.group(1)+"\n"+sql);
				} else {
					paramList.add(params.get(m.group(1)));
				}
			}
			Object[] curParams = paramList.toArray(new Object[paramList.size()]);
			return excuteQuery(sql,curParams);
		} else {
			// With no map the SQL runs as a plain statement, so it must contain no placeholders.
			return excuteQuery(sql);
		}
	}
	
	/**
	 * Uses the same name-to-position binding as excuteQuery(String, Map) but returns
	 * array-or-value rows.
	 */
	public List excuteQueryAsArray(String sql, Map params) {
		sql = getRealSql(sql);
		if (params != null) {
			List paramList = new ArrayList();
			Matcher m = paramPattern.matcher(sql);
			while (m.find()) {
				if (params.get(m.group(1)) == null) {
					throw new RuntimeException("SQL执行需要参数，但方法没有传入参数->" + m.group(1)+"\n"+sql);
				} else {
					paramList.add(params.get(m.group(1)));
				}
			}
			Object[] curParams = paramList.toArray(new Object[paramList.size()]);
			return excuteQueryAsArray(sql,curParams);
		} else {
			return excuteQueryAsArray(sql);
		}
	}
	
	/**
	 * Meant for two-column queries: each row becomes one key/value entry of the returned map.
	 */
	public Map excuteQueryAsMap(String sql) {
		sql = getRealSql(sql);
		Map map = null;
		try {
			logger.debug(sql);
			stmt = getStatement();
			rs = stmt.executeQuery(sql);
			map = resultSetToMap(rs);
		} catch (SQLException e) {
			logger.error("执行查询出错.\n"+sql);
			throw new RuntimeException(e.getMessage()+"\n"+sql, e.getCause());
		} finally {
			close();
		}
		return map;
	}

	public Map excuteQueryAsMap(String sql, Object[] params) {
		sql = getRealSql(sql);
		Map map = null;
		try {
			logger.debug(sql);
			pstmt = getPrepareStatement(sql, params);
			rs = pstmt.executeQuery();
			map = resultSetToMap(rs);
		} catch (SQLException e) {
			logger.error("执行查询出错.\n"+sql);
			throw new RuntimeException(e.getMessage()+"\n"+sql, e.getCause());
		} finally {
			close();
		}
		return map;
	}

	/**
	 * Uses the same name binding as excuteQuery(String, Map); a null params map runs the SQL
	 * without parameters.
	 */
	public Map excuteQueryAsMap(String sql, Map params) {
		sql = getRealSql(sql);
		if (params != null) {
			List paramList = new ArrayList();
			Matcher m = paramPattern.matcher(sql);
			while (m.find()) {
				if (params.get(m.group(1)) == null) {
					throw new RuntimeException("SQL执行需要参数，但方法没有传入参数->" + m.group(1)+"\n"+sql);
				} else {
					paramList.add(params.get(m.group(1)));
				}
			}
			Object[] curParams = paramList.toArray(new Object[paramList.size()]);
			return excuteQueryAsMap(sql,curParams);
		} else {
			return excuteQueryAsMap(sql);
		}
	}

	/**
	 * Holds a column's position, name and Java class name as reported by ResultSetMetaData;
	 * loadColumnMete creates one per column.
	 */
	class ColumnMete implements SqlResultSetColumnMeta {
		private int columnIndex; //列索引
		private String columnName; //列名称
		private String columnClassName; // 列对应的数据类型

		/**
		 * Default values for a column not yet filled in: index -1, empty name and class
		 * java.lang.Object.
		 */
		public ColumnMete(){
			columnIndex = -1;
			columnName = "";
			columnClassName = Object.class.getName();
		}
		public ColumnMete(int index, String name, String type) {
			columnIndex = index;
			columnName = name;
			columnClassName = type;
		}

		public String getColumnClassName() {
			return columnClassName;
		}

		public void setColumnClassName(String columnClassName) {
			this.columnClassName = columnClassName;
		}

		public int getColumnIndex() {
			return columnIndex;
		}

		public void setColumnIndex(int columnIndex) {
			this.columnIndex = columnIndex;
		}

		public String getColumnName() {
			return columnName;
		}

		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}

	}
}
