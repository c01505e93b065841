package com.britetor.commons.db;

import com.britetor.commons.exception.DataAccessException;

import java.util.List;
import java.util.Map;

/**
 * This is the top level interface for the Data Access Object.
 */
public interface DBManager {

	/**
	 * Executes supplied query statement and return results as list.
	 * 
	 * @param selectQuery
	 *            <code>String</code> SQL query
	 * @return <code>java.util.List</code> of converted bean object of passed
	 *         Bean Name in <code>selectQuery</code>
	 */
	public List excuteQuery(String selectQuery) throws DataAccessException;

	/**
	 * Executes supplied query statement and return results as list with the
	 * <code>startRow</code> and size of the returned list eaqual to
	 * <code>rowCount</code>.
	 * 
	 * @param selectQuery
	 *            <code>String</code> SQL query
	 * @param startRow
	 *            <code>int</code>
	 * @param rowCount
	 *            <code>int</code>
	 * @return <code>java.util.List</code> of converted bean object of passed
	 *         Bean Name in <code>selectQuery</code>
	 */
	public List excuteQuery(String selectQuery, int startRow, int rowCount)
			throws DataAccessException;

	/**
	 * Executes supplied query statement and return results as list.
	 * 
	 * @param selectQuery
	 *            <code>String</code> SQL query
	 * @param param
	 *            <code>Object</code> a parametter.
	 * @return <code>java.util.List</code> of converted bean object of passed
	 *         Bean Name in <code>selectQuery</code>
	 */
	public List excuteQuery(String selectQuery, Object param)
			throws DataAccessException;

	/**
	 * Executes supplied query statement and return results as list.
	 * 
	 * @param selectQuery
	 *            <code>String</code> SQL query
	 * @param params
	 *            <code>Object[]</code> parameters array, returned by
	 *            <code>getParameterArray()</code> from bean object passed
	 *            through <code>java.util.List parameters</code>.
	 * @return <code>java.util.List</code> of converted bean object of passed
	 *         Bean Name in <code>selectQuery</code>
	 */
	public List excuteQuery(String selectQuery, Object[] params)
			throws DataAccessException;

	/**
	 * Executes supplied query statement and return results as list.
	 * 
	 * @param selectQuery
	 *            <code>String</code> SQL query
	 * @param params
	 *            <code>Map</code> parameters contains pairs
	 *            <code>java.lang.String</code> paramereer name,
	 *            <code>java.lang.Object</code> value.
	 * @return <code>java.util.List</code> of converted bean object of passed
	 *         Bean Name in <code>selectQuery</code>
	 */
	public List excuteQuery(String selectQuery, Map params)
			throws DataAccessException;

	/**
	 * Executes supplied query statement and return a <code>java.util.List
	 * </code> consisting of an array of results of each row.
	 * 
	 * @param selectQuery
	 *            <code>String</code> SQLs select query
	 * @return <code>java.util.List</code> containing array of objects of result
	 *         set corresponding to <code>selectQuery</code>
	 */
	public List excuteQueryAsArray(String selectQuery)
			throws DataAccessException;

	/**
	 * Executes supplied query statement and return a <code>java.util.List
	 * </code> consisting of an array of results of each row. A set of
	 * parameters will be replaced the '?' place holder of the prepared
	 * statement.
	 * 
	 * @param selectQuery
	 *            <code>String</code> SQLs select query
	 * @param params
	 *            <code>Object[]</code> parameter array consisting of values
	 *            (class<code>Object</code>) to be set in prepared
	 *            statement.
	 * @return <code>java.util.List</code> containing array of objects of result
	 *         set corresponding to <code>selectQuery</code>
	 */
	public List excuteQueryAsArray(String selectQuery, Object[] params)
			throws DataAccessException;

	/**
	 * Executes supplied query statement and return a <code>java.util.List
	 * </code> consisting of an array of results of each row. A set of
	 * parameters will be replaced the '?' place holder of the prepared
	 * statement.
	 * 
	 * @param selectQuery
	 *            <code>String</code> SQLs select query
	 * @param params
	 *            <code>Map</code> parameters contains pairs
	 *            <code>java.lang.String</code> paramereer name,
	 *            <code>java.lang.Object</code> value.
	 * @return <code>java.util.List</code> containing array of objects of result
	 *         set corresponding to <code>selectQuery</code>
	 */
	public List excuteQueryAsArray(String selectQuery, Map params)
			throws DataAccessException;

	/**
	 * Executes supplied query statement and return a <code>java.util.Map</code>
	 * consisting values (table column) and values.
	 * 
	 * @param selectQuery
	 *            <code>String</code> select query
	 * @return <code>java.util.Map</code> consisting <code>java.lang.String
	 *         </code> keys and <code>java.lang.Object</code> value of result
	 *         set corresponding to <code>selectQuery</code>
	 */
	public Map excuteQueryAsMap(String selectQuery) throws DataAccessException;

	/**
	 * Executes supplied query statement and return a <code>java.util.Map</code>
	 * consisting column name and value.
	 * 
	 * @param selectQuery
	 *            <code>String</code> select query
	 * @param params
	 *            <code>Object[]</code> parameters array, returned by
	 *            <code>getParameterArray(java.util.List)</code> from bean
	 *            object passed through <code>java.util.List parameters</code>.
	 * @return <code>java.util.Map</code> consisting <code>java.lang.String
	 * 		</code> keys and <code>java.lang.Object</code> value of result
	 *         set corresponding to <code>selectQuery</code>
	 */
	public Map excuteQueryAsMap(String selectQuery, Object[] params)
			throws DataAccessException;

	/**
	 * Executes supplied query statement and return a <code>java.util.Map</code>
	 * consisting column name and value.
	 * 
	 * @param selectQuery
	 *            <code>String</code> select query
	 * @param params
	 *            <code>Map</code> parameters contains pairs
	 *            <code>java.lang.String</code> paramereer name,
	 *            <code>java.lang.Object</code> value.
	 * @return <code>java.util.Map</code> consisting <code>java.lang.String
	 * 		</code> keys and <code>java.lang.Object</code> value of result
	 *         set corresponding to <code>selectQuery</code>
	 */
	public Map excuteQueryAsMap(String selectQuery, Map params)
			throws DataAccessException;

	/**
	 * <p>
	 * Executes a SQL <code>updateSQL</code> statement that may return multiple
	 * results.
	 * 
	 * @param updateSQL
	 *            <code>String</code> updateSQL
	 * @return <code>int</code> update count if any, else -1 is returned.
	 */
	public int update(String updateSQL) throws DataAccessException;

	/**
	 * <p>
	 * Executes a SQL <code>updateSQL</code> statement with some parameter
	 * <code>params</code>consisting place holder
	 * '?' that may return multiple results.
	 * 
	 * @param updateSQL
	 *            <code>String</code> udateSQL.
	 * @return <code>int</code> update count if any, else -1 is returned.
	 */
	public int update(String updateSQL, Object[] params)
			throws DataAccessException;

	/**
	 * <p>
	 * Updates the table <code>tableName</code>, setting the columns in
	 * <code>columnValue</code> on the rows that match every column in
	 * <code>conditionMap</code>.
	 * 
	 * @param tableName
	 *            <code>String</code> table name.
	 * @param columnValue
	 *            <code>Map</code> column name to new value.
	 * @param conditionMap
	 *            <code>Map</code> column name to value, joined with and.
	 * @return <code>int</code> update count if any, else -1 is returned.
	 */
	public int update(String tableName, Map columnValue, Map conditionMap)
			throws DataAccessException;

	/**
	 * <p>
	 * Inserts <code>obj</code> as a row of the table <code>tableName</code>,
	 * taking an empty <code>keyColumnName</code> from the dialect's sequence.
	 * 
	 * @param tableName
	 *            <code>String</code> table name.
	 * @param obj
	 *            Object the row's values.
	 * @param keyColumnName
	 *            key Column Name.
	 * @return <code>int</code> number of rows inserted
	 */
	public int insert(String tableName, Object obj, String keyColumnName)
			throws DataAccessException;

	/**
	 * <p>
	 * Executes the SQL statements in <code>updateSQL</code> as a batch.
	 * 
	 * @param updateSQL
	 *            <code>String[]</code> SQL statements.
	 * @return <code>int[]</code> number of rows affected by each statement
	 */
	public int[] executeBatch(String[] updateSQL) throws DataAccessException;

	/**
	 * <p>
	 * Executes a SQL <code>updateSQL</code> statement with values in
	 * <code>paramArray</code>.
	 * 
	 * @param updateSQL
	 *            <code>String</code> update SQL.
	 * @param paramArray
	 *            <code>Object[][]</code> List of <code>Object[]</code>
	 * @return <code>int[]</code> number of rows affected by each statement
	 */
	public int[] executeBatch(String updateSQL, Object[][] paramArray)
			throws DataAccessException;

	/**
	 * <p>
	 * Executes a SQL <code>querySQL</code> statement that may query a table for
	 * a single specified column value.
	 * 
	 * @param querySQL
	 *            <code>String</code> query SQL.
	 * @return <code>Object</code> value of the first row and first column of
	 *         result set.
	 */
	public Object querySingle(String querySQL) throws DataAccessException;

	/**
	 * <p>
	 * Executes a SQL <code>querySQL</code> statement that may query a table for
	 * a single specified column value.
	 * 
	 * @param querySQL
	 *            <code>String</code> query SQL.
	 * @param params
	 *            <code>Object[]</code> array containing values to be set
	 *            prepared statement.
	 * @return <code>Object</code> values of specific columnName.
	 */
	public Object querySingle(String querySQL, Object[] params)
			throws DataAccessException;

	/**
	 * <p>
	 * Queries the first row of the table <code>tableName</code> that matches
	 * every column in <code>conditionMap</code>.
	 * 
	 * @param tableName
	 *            <code>String</code> table name.
	 * @param conditionMap
	 *            <code>Map</code> containing values with key
	 *            <code>java.lang.String</code> column name , value
	 *            <code>java.lang.Object</code> value associated to column
	 *            name.
	 * @return <code>Object</code> the first row.
	 */
	public Object querySingle(String tableName, Map conditionMap)
			throws DataAccessException;

	/**
	 * <p>
	 * Queries the row of the table <code>tableName</code> whose column
	 * <code>keyName</code> equals <code>keyValue</code>.
	 * 
	 * @param tableName
	 *            <code>String</code> table name.
	 * @param keyName
	 *            <code>String</code> key column name.
	 * @param keyValue
	 *            <code>int</code> key value.
	 * @return <code>Object</code> the row.
	 */
	public Object querySingle(String tableName, String keyName,
			int keyValue) throws DataAccessException;

	/**
	 * <p>
	 * Executes a SQL <code>querySQL</code> statement that may query a table for
	 * a single specified column value.
	 * 
	 * @param querySQL
	 *            <code>String</code> single SQL.
	 * @return <code>String</code> specific columnName value.
	 */
	public String querySingleValue(String querySQL) throws DataAccessException;
}
