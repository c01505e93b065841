/*
 * Runs SQL that names its table as a package-qualified entity ("from com.app.entity.t_sys_test"),
 * rewrites it to the bare table name and turns the results into entity beans, value arrays,
 * two-column maps or a first-row map. Entity queries first resolve the bean class from the
 * qualified name; every SQL path except the table-name builders and the batch array then goes
 * through coverSql; statements, result sets and close() come from BaseDbManager. Each conversion
 * reloads column metadata from the ResultSet and passes every value through the configured
 * Dialect. Results and lookup state live in instance fields that each call overwrites.
 * Map-parameter variants turn named "col=?" placeholders into a positional array.
 */
package com.britetor.commons.db;

import com.britetor.commons.CommDefine;
import com.britetor.commons.db.Dialect.Dialect;
import com.britetor.commons.db.Dialect.DialectFactory;
import com.britetor.commons.exception.DataAccessException;
import com.britetor.commons.lang.PropertiesUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 数据操作的实现(以详细实体为单位
 * 如：select * from com.***.entity.t_sys_test,返回时会放回一个list<t_sys_test>)
 */
public class DBManagerDaoImple extends BaseDbManager implements DBManager
{
	private static Logger logger = Logger.getLogger(DBManagerDaoImple.class);

	/**
	 * Group 3 is the package and group 4 the table, because the greedy [\w.]+ backtracks to the
	 * last dot: "from com.app.entity.t_sys_test" gives "com.app.entity" and "t_sys_test". The
	 * match is case-sensitive and needs at least one space after "from".
	 */
	public static Pattern tablePattern = Pattern.compile("\\b(from)\\s* \\b(([\\w.]+)\\.(\\w+))");
	
	/**
	 * Captures the column name before each "col = ?" placeholder, so "where id = ? and name=?"
	 * yields id, then name; placeholders written another way (such as "in (?)" or "> ?") are not
	 * captured.
	 */
	private static Pattern paramPattern = Pattern.compile("\\b(\\w+)\\s*=\\s*\\?");
	
	/**
	 * Column name to 1-based index, filled by loadColumnMete and never cleared, so it keeps names
	 * from earlier queries too.
	 */
	private Map columnMeteMap = new HashMap();
	
	/**
	 * Rebuilt for every result set; its length is the column count the converters loop over.
	 */
	private SqlResultSetColumnMeta[] columnMete;

	/**
	 * Chosen once from the configured DB type and used to convert every fetched value.
	 */
	private Dialect dialect;
	
	/**
	 * Bare table name taken by the last setPackageNameAndTableName call.
	 */
	private String tableName;
	
	/**
	 * Holds the last list result; each list query replaces it and returns the same reference.
	 */
	private List sqlRs = new ArrayList();
	
	/**
	 * Fully qualified bean class name that resultSetToList instantiates per row; it is only set by
	 * setPackageNameAndTableName.
	 */
	private String entity;

	public DBManagerDaoImple() {
		dialect = DialectFactory.getDialect(PropertiesUtils.get(CommDefine.DB_TYPE));
	}
	
	@Override
	public List excuteQuery(String sql) throws DataAccessException 
	{
		// Runs before the try, so a bad table reference or missing entity class fails before any
		// statement is opened.
		setPackageNameAndTableName(sql);
		
		try {
			sql = coverSql(sql);
			stmt = getStatement();
			rs = stmt.executeQuery(sql);
			sqlRs = resultSetToList(rs);
		} catch (SQLException e) {
			logger.error(new StringBuffer("执行查询出错.\n").append(sql).append("\n").toString());
			throw new DataAccessException(sql,e);
		} finally {
			close();
		}
		return sqlRs;
	}

	
	@Override
	public List excuteQuery(String sql, Object param)
			throws DataAccessException {
		setPackageNameAndTableName(sql);
		sql = coverSql(sql);
		
		try {
			// A single value is wrapped as a one-element array and bound to the first placeholder.
			pstmt = getPrepareStatement(sql, new Object[]{param});
			rs = pstmt.executeQuery();
			sqlRs = resultSetToList(rs);
		} catch (SQLException e) {
			logger.error(new StringBuffer("执行查询出错.\n").append(sql).append("\n").toString());
			throw new DataAccessException(sql, e);
		} finally {
			close();
		}
		return sqlRs;
	}

	@Override
	public List excuteQuery(String sql, int offset, int length)
			throws DataAccessException {
		setPackageNameAndTableName(sql);
		sql = coverSql(sql);
		// A local Dialect shadows the field and is read again from configuration on each call.
		Dialect dialect = DialectFactory.getDialect( PropertiesUtils.get(CommDefine.DB_TYPE) );
		// The dialect wraps the already rewritten SQL with its paging syntax for offset and
		// length.
		sql = dialect.getLimitString(sql, offset, length);
		try {
			stmt = getStatement();
			rs = stmt.executeQuery(sql);
			sqlRs = resultSetToList(rs);
		} catch (SQLException e) {
			logger.error(new StringBuffer("执行查询出错.\n").append(sql).append("\n").toString());
			throw new DataAccessException(sql, e);
		} finally {
			close();
		}
		return sqlRs;
	}


	@Override
	public List excuteQuery(String sql, Object[] params)
			throws DataAccessException 
	{
		setPackageNameAndTableName(sql);
		sql = coverSql(sql);
		
		try 
		{
			pstmt = getPrepareStatement(sql, params);
			rs = pstmt.executeQuery();
			sqlRs = resultSetToList(rs);
		} catch (SQLException e) {
			logger.error(new StringBuffer("执行查询出错.\n").append(sql).append("\n").toString());
			throw new DataAccessException(sql, e);
		} finally {
			close();
		}
		return sqlRs;
	}

	/**
	 * A null map runs the SQL unbound; otherwise values are ordered by the placeholders, e.g.
	 * "where id = ? and type=?" with {id:1, type:"a"} binds [1, "a"].
	 */
	@Override
	public List excuteQuery(String sql, Map params) throws DataAccessException {
		if(params != null)
		{
			Object curParams[];
			List paramList = new ArrayList();
			Matcher m = paramPattern.matcher(sql);
			while(m.find())
			{
				// A missing key and a null value both abort, so a null can't be bound this way; a
				// name that appears twice is looked up and bound twice.
				if (params.get(m.group(1)) == null) {
					throw new DataAccessException(new StringBuffer("SQL执行需要参数，但方法没有传入参数->").append(m.group(1)).append("\n").append(sql).toString());
				}
				paramList.add(params.get(m.group(1)));
			}
			curParams = paramList.toArray( new Object[paramList.size()] );
			return excuteQuery(sql, curParams);
		}
		return excuteQuery(sql);
	}

	/**
	 * No entity class is resolved here, yet coverSql still requires a package-qualified table
	 * after "from".
	 */
	@Override
	public List excuteQueryAsArray(String sql) throws DataAccessException {
		sql = coverSql(sql);
		
		try 
		{
			stmt = getStatement();
			rs = stmt.executeQuery(sql);
			sqlRs = resultSetToArray(rs);
		}catch(SQLException e)
		{
			logger.error(new StringBuffer("执行查询出错.\n").append(sql).append("\n").toString());
			throw new DataAccessException(sql, e);
		}
		finally{
			close();
		}
		return sqlRs;
	}

	@Override
	public List excuteQueryAsArray(String sql, Object[] params)
			throws DataAccessException {
		sql = coverSql(sql);
		try 
		{
			pstmt = getPrepareStatement(sql, params);
			rs = pstmt.executeQuery();
			sqlRs = resultSetToArray(rs);
		} catch (SQLException e) {
			logger.error(new StringBuffer("执行查询出错.\n").append(sql).append("\n").toString());
			throw new DataAccessException(sql, e);
		} finally {
			close();
		}
		return sqlRs;
	}

	@Override
	public List excuteQueryAsArray(String sql, Map params)
			throws DataAccessException {
		if(params != null)
		{
			Object curParams[];
			List paramList = new ArrayList();
			Matcher m = paramPattern.matcher(sql);
			while(m.find())
			{
				if (params.get(m.group(1)) == null) {
					throw new DataAccessException(new StringBuffer("SQL执行需要参数，但方法没有传入参数->").append(m.group(1)).append("\n").append(sql).toString());
				}
				paramList.add(params.get(m.group(1)));
			}
			curParams = paramList.toArray( new Object[paramList.size()] );
			return excuteQueryAsArray(sql, curParams);
		}
		return excuteQueryAsArray(sql);
	}

	/**
	 * The query must return at least two columns: column 1 becomes the key and column 2 the value.
	 */
	@Override
	public Map excuteQueryAsMap(String sql) throws DataAccessException {
		sql = coverSql(sql);
		
		Map map = null;
		try {
			stmt = getStatement();
			rs = stmt.executeQuery(sql);
			map = resultSetToMap(rs);
		} catch (SQLException e) {
			logger.error(new StringBuffer("执行查询出错.\n").append(sql).toString());
			throw new DataAccessException(new StringBuffer("查询数据失败.\n")
					.append(e.getMessage()).toString(),e);
		} finally {
			close();
		}
		return map;
	}

	@Override
	public Map excuteQueryAsMap(String sql, Object[] params)
			throws DataAccessException {
		sql = coverSql(sql);
		Map map = null;
		try 
		{
			pstmt = getPrepareStatement(sql,params);
			rs = pstmt.executeQuery();
			map = resultSetToMap( rs );
		}catch(SQLException e)
		{
			logger.error(new StringBuffer("执行查询出错.\n").append(sql).toString());
			throw new DataAccessException(new StringBuffer("查询数据失败.\n")
					.append(e.getMessage()).toString(),e);
		}finally{
			close();
		}
		return map;
	}
	
	@Override
	public Map excuteQueryAsMap(String sql, Map params) throws DataAccessException {
		if(params != null)
		{
			Object curParams[];
			List paramList = new ArrayList();
			Matcher m = paramPattern.matcher(sql);
			while(m.find())
			{
				if (params.get(m.group(1)) == null) {
					throw new DataAccessException(new StringBuffer("SQL执行需要参数，但方法没有传入参数->").append(m.group(1)).append("\n").append(sql).toString());
				}
				paramList.add(params.get(m.group(1)));
			}
			curParams = paramList.toArray( new Object[paramList.size()] );
			return excuteQueryAsMap(sql, curParams);
		}
		return excuteQueryAsMap(sql);
	}

	@Override
	public int update(String sql) throws DataAccessException 
	{
		// coverSql requires a "from pkg.table" clause, so only SQL containing one gets past this
		// step.
		sql = coverSql(sql);
		
		int i = -1;
		try 
		{
			stmt = getStatement();
			i = stmt.executeUpdate(sql);
		}catch(SQLException e)
		{
			logger.error(new StringBuffer("更新数据出错.\n").append(sql).append("\n").toString());
			throw new DataAccessException(sql,e);
		}finally{
			close();
		}
		return i;
	}

	@Override
	public int update(String sql, Object[] params) throws DataAccessException 
	{
		sql = coverSql(sql);
		
		int i = -1;
		try 
		{
			pstmt = getPrepareStatement(sql,params);
			i = pstmt.executeUpdate();
		}catch(SQLException e)
		{
			logger.error(new StringBuffer("更新数据出错.\n").append(sql).append("\n").toString());
			throw new DataAccessException(sql,e);
		}finally{
			close();
		}
		return i;
	}

	/**
	 * Builds the statement from plain column names without coverSql, so tableName is used as
	 * given.
	 */
	@Override
	public int update(String tableName, Map columnValue, Map conditionMap) throws DataAccessException {
		StringBuffer sqlBuffer = new StringBuffer("update ");
		String setValuesStr = "";
		String setWhereStr = "";
		sqlBuffer.append(tableName);
		if(columnValue != null)					//set 字段条件集合
		{
			sqlBuffer.append(" set ");
			Iterator keyIt = columnValue.keySet().iterator();
			// Keys {name, age} give "name=?,age=?"; the values are later read from the same map in
			// the same iteration order, keeping placeholders and parameters aligned.
			setValuesStr = StringUtils.join(keyIt,"=?,") + "=?";
			sqlBuffer.append(setValuesStr);
		}
		if(conditionMap != null)					//where 字段条件集合
		{
			sqlBuffer.append(" where ");
			Iterator keyIt = conditionMap.keySet().iterator();
			setWhereStr = StringUtils.join(keyIt,"=? and ") + "=?";
			sqlBuffer.append(setWhereStr);
		}
		
		// Parameters are the set values followed by the where values, matching the order of the
		// placeholders built above; both maps are read here.
		List paramList = new ArrayList(columnValue.values());		//得到set中的参数values
		// addAll returns false for an empty condition map, which skips execution and returns -1.
		if(paramList.addAll(conditionMap.values()))
		{
			try 
 			{
 				String sql = sqlBuffer.toString();
 				pstmt = getPrepareStatement(sql, paramList.toArray(new Object[paramList.size()]));
 				return pstmt.executeUpdate();
 			} catch (SQLException e) {
 				throw new DataAccessException(new StringBuffer("不能操作结果集.\n")
 						.append( e.getMessage() ).toString(),e);
 			}finally{
 				close();
 			}
		}
		return -1;
	}

	/**
	 * Bean properties become column values and insertion is handed to DBManagerJdbcImpl, whose
	 * result is returned unchanged.
	 */
	@Override
	public int insert(String tableName, Object o,String keyColumnName) throws DataAccessException {
		Map columnMap = new HashMap();
		try {
			Map propertyMap = PropertyUtils.describe(o);
			// describe() includes the "class" property from getClass(), which is not a column.
			propertyMap.remove("class");
			Iterator keyIt = propertyMap.keySet().iterator();
			while(keyIt.hasNext())
			{
				//实体属性转换为字段 testId --> test_id
				String property = (String) keyIt.next();
				if(propertyMap.get(property)!=null)
					columnMap.put(property.replaceAll("([A-Z])", "_$1").toLowerCase(), propertyMap.get(property));
			}
		} catch (Exception e) {
			throw new DataAccessException(new StringBuffer("不能读取实体属性.\n").append(tableName).toString(), e);
		}
		return new DBManagerJdbcImpl().insert(tableName, columnMap, keyColumnName);
	}

	@Override
	public int[] executeBatch(String[] sqls) throws DataAccessException 
	{
		int[] re = ArrayUtils.EMPTY_INT_ARRAY;
		try 
		{
			stmt = getStatement();
			// Auto-commit is turned off so the whole batch is committed once after executeBatch
			// succeeds.
			conn.setAutoCommit(false);
			for(int i = 0; i < sqls.length; i++)
			{
				// Each statement passes through getRealSql only, not coverSql, so plain table
				// names are expected here.
				stmt.addBatch(getRealSql(sqls[i]));
			}
			re = stmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			logger.error(new StringBuffer("执行事务出错.\n").append(StringUtils.join(sqls, ";")).toString());
			throw new DataAccessException(new StringBuffer("执行更新出错.\n")
					.append(e.getMessage()).toString(),e);
		}finally{
			close();
		}
		return re;
	}

	/**
	 * Runs one prepared statement once per row of params, all inside one transaction committed at
	 * the end.
	 */
	public int[] executeBatch(String sql, Object[][] params) throws DataAccessException
	{
		sql = coverSql(sql);
		int[] r = new int[params.length];
		try 
		{
			getConnection().setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			for(int i = 0; i < params.length; i++)
			{
				for(int j = 0; j < params[i].length; j++)
				{
					// Parameters bind by position; under JDBC a parameter not set for a row keeps
					// the previous row's value.
					pstmt.setObject(j+1, params[i][j]);
				}
				// r[i] holds the update count of row i, so the result has one entry per parameter
				// row.
				r[i] = pstmt.executeUpdate();
			}
			conn.commit();
		} catch (SQLException e) {
			logger.error(new StringBuffer("执行事务出错.\n").append(sql).toString());
			throw new DataAccessException(sql,e);
		}finally
		{
			close();
		}
		return r;
	}

	@Override
	public Object querySingle(String sql) throws DataAccessException {
		sql = coverSql(sql);
		// The initial "" is replaced by resultSetFirstToObject, which returns a map even when no
		// row matches.
		Object r = "";
		try 
		{
			stmt = getStatement();
			rs = stmt.executeQuery(sql);
			r = resultSetFirstToObject(rs);
		} catch (SQLException e) {
			logger.error(new StringBuffer("执行查询出错.\n").append(sql).toString());
			throw new DataAccessException(new StringBuffer("执行更新出错.\n")
					.append(e.getMessage()).toString(), e);
		} finally {
			close();
		}
		return r;
	}

	@Override
	public Object querySingle(String sql, Object[] params)
			throws DataAccessException 
	{
		sql = coverSql(sql);
		
		Object o = null;
		try 
		{
			pstmt = getPrepareStatement(sql, params);
			rs = pstmt.executeQuery();
			o= resultSetFirstToObject(rs);
		} catch (SQLException e) {
			logger.error(new StringBuffer("执行查询出错.\n").append(sql).toString());
			throw new DataAccessException(new StringBuffer("查询数据失败.\n")
					.append(e.getMessage()).toString(),e);
		} finally {
			close();
		}
		return o;
	}
	
	@Override
	public Object querySingle(String tableName, Map conditionMap)
			throws DataAccessException {
		StringBuffer sql = new StringBuffer("select * from ");
		sql.append(tableName);
		Map map = null;
		// With a null condition map no query runs and null is returned; the where clause pairs
		// keys and values like update().
		if(conditionMap != null)
		{
			Iterator keyIt = conditionMap.keySet().iterator();
			sql.append(" where ");
			String setWhereStr = StringUtils.join(keyIt,"=? and ") + "=?";
			sql.append(setWhereStr);
			Collection values = conditionMap.values();
			Object[] params = values.toArray(new Object[values.size()]);
			try {
				pstmt = getPrepareStatement(sql.toString(), params);
				rs = pstmt.executeQuery();
				// The cast works because resultSetFirstToObject always returns a Map.
				map =(Map)resultSetFirstToObject(rs);
			} catch (SQLException e) {
				logger.error(new StringBuffer("执行查询出错.\n").append(sql).toString());
				throw new DataAccessException(new StringBuffer("查询数据失败.\n")
						.append(e.getMessage()).toString(),e);
			} finally {
				close();
			}
		}
		return map;
	}

	@Override
	public Object querySingle(String table, String keyName, int keyValue)
	throws DataAccessException 
	{
		Object o = null;
		// The key is appended as a literal, e.g. table "t_user", keyName "id", keyValue 7 gives
		// "select * from t_user where id=7".
		String sql = new StringBuffer("select * from ").append(table)
		.append(" where ").append(keyName).append("=").append(keyValue).toString();
		try 
		{
			stmt = getStatement();
			rs = stmt.executeQuery(sql);
			o = resultSetFirstToObject(rs);
		} catch (SQLException e) {
			logger.error(new StringBuffer("执行查询出错.\n").append(sql).toString());
			throw new DataAccessException(new StringBuffer("查询数据失败.\n")
					.append(sql).toString(),e);
		} finally {
			close();
		}
		return o;
	}

	@Override
	public String querySingleValue(String sql) throws DataAccessException {
		sql = coverSql(sql);
		String s = "";
		try 
		{
			stmt = getStatement();
			rs = stmt.executeQuery(sql);
			if(rs.next())
			{
				// Under JDBC a SQL NULL here yields null, while no row at all leaves the ""
				// default.
				s = rs.getString(1);		//返回查询的第一个字段的值
			}
		} catch (SQLException e) {
			logger.error(new StringBuffer("执行查询出错.\n").append(sql).toString());
			throw new DataAccessException(new StringBuffer("查询数据失败.\n")
					.append(e.getMessage()).toString(),e);
		} finally {
			close();
		}
		return s;
	}
	
	/**
	 * Must run before any row is read, because the converters size their loops from columnMete.
	 */
	private void loadColumnMete(ResultSet rs) throws SQLException {
		ResultSetMetaData rsmd = rs.getMetaData();
		int cols = rsmd.getColumnCount();
		columnMete = new SqlResultSetColumnMeta[cols];
		for (int i = 1; i <= cols; ++i) {
			columnMete[i - 1] = new ColumnMete(i, rsmd.getColumnName(i), rsmd.getColumnClassName(i));
			// A duplicate column name overwrites the earlier index in the map.
			columnMeteMap.put(rsmd.getColumnName(i), new Integer(i));
		}
	}
	
	/**
	 * sql结果集处理(返回一个list集合)
	 * @param rs sql操作类
	 * @return
	 * @throws SQLException
	 */
	private List resultSetToList(ResultSet rs) throws SQLException
	{
		// Requires entity to have been set by setPackageNameAndTableName for this same query.
		loadColumnMete(rs);
		List list = new ArrayList();
		while(rs.next())
		{
			Object o;
			try {
				// A new bean is created for each row, so the entity class needs an accessible
				// no-argument constructor.
				o = Class.forName(entity).newInstance();
				for(int i = 0; i < columnMete.length; i++)
				{
					// Column "TEST_ID" sets property "testId" with the dialect-converted value.
					BeanUtils.setProperty(o, formatToJavaProperty(columnMete[i].getColumnName()), dialect.toJavaObject(rs.getObject(i+1)));
				}
				list.add(o);
			} catch (Exception e) {
				// Any reflection or conversion failure is rethrown as SQLException, which the
				// caller wraps in DataAccessException.
				throw new SQLException(e.getMessage(), e);
			}
		}
		return list;
	}
	
	/**
	 * 字符串转换字段规则
	 * test_id --> testId
	 * @param str
	 * @return
	 */
	private String formatToJavaProperty(String str)
	{
		// Lowercases, splits on "_" and capitalizes every word after the first: "T_SYS_TEST"
		// becomes "tSysTest".
		str = str.toLowerCase();
		String[] word = str.split("_");
		for(int i = 1; i < word.length; i++)
		{
			word[i] = StringUtils.capitalize(word[i]);
		}
		return StringUtils.join(word);
	}
	
	private String formatToJavaObjectName(String str)
	{
		// Same split, but the first word is also capitalized: "t_sys_test" becomes "TSysTest", the
		// class name appended to the package.
		str = str.toLowerCase();
		String[] word = str.split("_");
		for(int i = 0; i < word.length; i++)
		{
			word[i] = StringUtils.capitalize(word[i]);
		}
		return StringUtils.join(word);
	}
	
	/**
	 * 获取sql语句中表格所关联到的实体类的包名
	 * @param sql
	 */
	private void setPackageNameAndTableName(String sql)
	{
		Matcher m = tablePattern.matcher(sql);		//com.***.t_test
		// groupCount() reports the pattern's four groups, so success rests on find().
		if(m.find() && m.groupCount() > 3)
		{
			String packageName = m.group(3);
			tableName = m.group(4);

			try {
				entity = new StringBuffer(packageName).append(".")
					.append(formatToJavaObjectName(tableName)).toString();
				// Loads the class only to confirm it exists; a missing class is reported with its
				// derived name.
				Class.forName(entity);
			} catch (ClassNotFoundException e) {
				throw new DataAccessException(new StringBuffer("实体类").append(entity)
						.append("不存在").toString());
			}
		}
		else
		{
			throw new DataAccessException("sql语句格式不正确，正确格式：select * from com.***.***.t_sys_test");
		}
	}
	
	/**
	 * 将sql语句处理成一般的查询语句
	 * @param sql
	 * @return
	 */
	private String coverSql(String sql)
	{
		// getRealSql runs first, and the pattern is matched on its output rather than on the
		// caller's string.
		sql = getRealSql(sql);
		Matcher m = tablePattern.matcher(sql);
		if(m.find() && m.groupCount() > 3)
		{
			// Only the first qualified name is replaced: "select * from com.app.entity.t_sys_test
			// where id=1" becomes "select * from t_sys_test where id=1".
			return m.replaceFirst(new StringBuffer("from ").append(m.group(4)).toString());
		}
		else
		{
			throw new DataAccessException("sql语句格式不正确，正确格式：select * from com.***.***.t_sys_test");
		}
	}
	
	/**
	 * sql结果集（一维数组）
	 * @param rs sql操作对象
	 * @return
	 * @throws SQLException
	 */
	private List resultSetToArray(ResultSet rs) throws SQLException
	{
		loadColumnMete( rs );
		List list = new ArrayList();
		while(rs.next())
		{
			Object row[];
			// Multi-column results give one Object[] per row, while a single column gives a flat
			// list of values, so callers must expect either shape.
			if(columnMete.length > 1)			//表字段超过1个的结果集
			{
				row = new Object[columnMete.length];
				for(int i = 0; i < columnMete.length; i++)
				{
					row[i] = dialect.toJavaObject(rs.getObject(i+1));	//加入了数据类型转换
				}
				list.add(row);
			}else								//表字段只有一个结果集
			{
				list.add( dialect.toJavaObject( rs.getObject(1) ) );
			}
		}
		return list;
	}
	
	/**
	 * sql结果集map
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	private Map resultSetToMap(ResultSet rs) throws SQLException
	{
		loadColumnMete(rs);
		Map map = new HashMap();
		while(rs.next())
		{
			// Keys are lowercased and a repeated key keeps the last row's value; columns after the
			// second are ignored.
			map.put(StringUtils.lowerCase(rs.getString(1)), dialect.toJavaObject( rs.getObject(2) ));
		}
		return map;
	}
	
	/**
	 * 返回第一条记录，包装成Map
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	private Object resultSetFirstToObject(ResultSet rs) throws SQLException
	{
		loadColumnMete(rs);
		// LinkedHashMap keeps the select-list order; keys are lowercased column names and only the
		// first row is read.
		Map map = new LinkedHashMap();
		if(rs.next())
		{
			for(int i = 0; i < columnMete.length; i++)
			{
				map.put(columnMete[i].getColumnName().toLowerCase(), dialect.toJavaObject(rs.getObject(i+1)));
			}
			return map;
		}else	//结果集是空的情况下
		{
			return map;
		}
	}
	
	/**
	 * Holds one column's 1-based index, name and Java class name as read from ResultSetMetaData.
	 */
	class ColumnMete implements SqlResultSetColumnMeta {

		/**
		 * The defaults (-1, "", Object) stand only when the no-argument constructor is used.
		 */
		private int columnIndex = -1;

		private String columnName = "";

		private String columnClassName = Object.class.getName();

		public ColumnMete() {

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
