package com.britetor.commons.db;

import com.britetor.commons.exception.DataAccessException;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 该类在内存中缓存一个ResultSet的内容
 * 
 */
public class SqlResultSet {

	private static Logger logger = Logger.getLogger(SqlResultSet.class);
	/**
	 * 结果集的表头
	 */

	private SqlResultSetColumnMeta[] columnMete;
	/**
	 * 结果集元数据表头
	 */

	private Map columnMeteMap;
	/**
	 * 结果集数据
	 */

	private Object[][] datas;

	/**
	 * Starts with no rows and no columns, so getRowCount and getColumnCount are 0 even when loading
	 * stops early.
	 */
	public SqlResultSet() {
		this.columnMeteMap = new HashMap();
		this.columnMete = new SqlResultSetColumnMeta[0];
		this.datas = new Object[0][0];
	}

	/**
	 * 根据传入的一个ResultSet,以它的MetaDate创建Column数组, 并将ResultSet中所有的记录转存到Object二维数组中
	 * 
	 * @param rs
	 */
	public SqlResultSet(ResultSet rs) {
		// Runs the default constructor first, so the name map and the empty row array exist even
		// if a later step returns early.
		this();
		try {
			// Rewinds a scrollable cursor that has already been read, so every row gets copied. A
			// forward-only cursor, an empty one included, is read from where it stands. If the cursor
			// cannot be repositioned, loading stops with no rows and no columns.
			if (!rs.isBeforeFirst() && rs.getType() != ResultSet.TYPE_FORWARD_ONLY)
				rs.beforeFirst();
		} catch (SQLException e) {
			logger.warn("", e.getCause());
			return;
		}
		// 加载表头信息
		try {
			loadColumnMete(rs);
		} catch (Exception e) {
			logger.error("\u52a0\u8f7dResultSetMeteDate\u65f6\u51fa\u9519.", e.getCause());
			return;
		}
		// 加载记录数据
		try {
			// Rows go into a list because the row count is only known once the cursor reaches its
			// end.
			List list = new ArrayList();
			int rowCount = 0;
			while (rs.next()) {
				Object[] row = new Object[columnMete.length];
				for (int i = 0; i < columnMete.length; i++) {
					// JDBC的列序号从1开始
					row[i] = rs.getObject(i + 1);
				}
				list.add(row);
				rowCount++;
			}
			// The target array has exactly rowCount slots, so toArray fills and returns that same
			// array. For example, 3 rows of 2 columns give a 3x2 array.
			this.datas = (Object[][]) list.toArray(new Object[rowCount][columnMete.length]);
		} catch (SQLException e) {
			logger.error("\u8bfb\u53d6ResultSet\u65f6\u51fa\u9519.", e);
			throw new DataAccessException("\u8bfb\u53d6ResultSet\u65f6\u51fa\u9519.", e);
		} finally {
			try {
				// Closes the ResultSet whether reading succeeded or failed, but only once the
				// column metadata has loaded.
				rs.close();
			} catch (SQLException e) {
				logger.error("\u65e0\u6cd5\u5173\u95edResultSet.", e.getCause());
			}
			rs = null;
		}
	}

	/**
	 * 该方法用于读取ResultSet的MetaDate
	 * 
	 * @param rs
	 * @throws SQLException
	 */
	private void loadColumnMete(ResultSet rs) throws SQLException {
		ResultSetMetaData rsmd = rs.getMetaData();
		int cols = rsmd.getColumnCount();
		this.columnMete = new SqlResultSetColumnMeta[cols];
		for (int i = 0; i < cols; i++) {
			// The stored index is 0-based and matches the row arrays. JDBC calls use i + 1.
			columnMete[i] = new ColumnMete(i, rsmd.getColumnName(i + 1), rsmd.getColumnClassName(i + 1));
			// When two columns share a name, the later one overwrites the earlier, so lookup by
			// name finds the last. Names match case-sensitively, as the driver reports them.
			this.columnMeteMap.put(rsmd.getColumnName(i + 1), new Integer(i));
		}
	}

	/**
	 * 根据行,列获得用数字类型的列号表示的整型值
	 * 
	 * @param rowIndex
	 * @param colIndex
	 * @return
	 */
	public int getInt(int rowIndex, int colIndex) {
		// The cell must hold exactly the wrapper type cast here. Another numeric type throws
		// ClassCastException, and a SQL NULL throws NullPointerException.
		return ((Integer) datas[rowIndex][colIndex]).intValue();
	}

	/**
	 * 根据行,列获得用数字类型的列号表示的双精度浮点型值
	 * 
	 * @param rowIndex
	 * @param colIndex
	 * @return
	 */
	public double getDouble(int rowIndex, int colIndex) {
		return ((Double) datas[rowIndex][colIndex]).doubleValue();
	}

	/**
	 * 根据行,列获得用数字类型的列号表示的浮点型值
	 * 
	 * @param rowIndex
	 * @param colIndex
	 * @return
	 */
	public float getFloat(int rowIndex, int colIndex) {
		return ((Float) datas[rowIndex][colIndex]).floatValue();
	}

	/**
	 * 根据行,列获得用数字类型的列号表示的字符型值
	 * 
	 * @param rowIndex
	 * @param colIndex
	 * @return
	 */
	public String getString(int rowIndex, int colIndex) {
		return (String) datas[rowIndex][colIndex];
	}

	/**
	 * 根据行,列获得用数字类型的列号表示的java.sql.Date型值
	 * 
	 * @param rowIndex
	 * @param colIndex
	 * @return
	 */
	public Date getDate(int rowIndex, int colIndex) {
		return (Date) datas[rowIndex][colIndex];
	}

	/**
	 * 根据行,列获得用列的名字表示的整型值
	 * 
	 * @param rowIndex
	 * @param columnName
	 * @return
	 */
	public int getInt(int rowIndex, String columnName) {
		// The name must be a column of the result. An unknown name gives a null index and a
		// NullPointerException.
		int columnIndex = ((Integer) columnMeteMap.get(columnName)).intValue();
		return getInt(rowIndex, columnIndex);
	}

	/**
	 * 根据行,列获得用列的名字表示的双精度浮点型值
	 * 
	 * @param rowIndex
	 * @param columnName
	 * @return
	 */
	public double getDouble(int rowIndex, String columnName) {
		int columnIndex = ((Integer) columnMeteMap.get(columnName)).intValue();
		return getDouble(rowIndex, columnIndex);
	}

	/**
	 * 根据行,列获得用列的名字表示的浮点型值
	 * 
	 * @param rowIndex
	 * @param columnName
	 * @return
	 */
	public float getFloat(int rowIndex, String columnName) {
		int columnIndex = ((Integer) columnMeteMap.get(columnName)).intValue();
		return getFloat(rowIndex, columnIndex);
	}

	/**
	 * 根据行,列获得用列的名字表示的字符型值
	 * 
	 * @param rowIndex
	 * @param columnName
	 * @return
	 */
	public String getString(int rowIndex, String columnName) {
		int columnIndex = ((Integer) columnMeteMap.get(columnName)).intValue();
		return getString(rowIndex, columnIndex);
	}

	/**
	 * 根据行,列获得用列的名字表示的java.sql.Date型值
	 * 
	 * @param rowIndex
	 * @param columnName
	 * @return
	 */
	public Date getDate(int rowIndex, String columnName) {
		int columnIndex = ((Integer) columnMeteMap.get(columnName)).intValue();
		return getDate(rowIndex, columnIndex);
	}

	/**
	 * .获得结果的行数
	 * 
	 * @return
	 */
	public int getRowCount() {
		return this.datas.length;
	}

	/**
	 * .获得结果的列数
	 * 
	 * @return
	 */
	public int getColumnCount() {
		return this.columnMete.length;
	}

	/**
	 * ResultSet的列信息
	 */
	class ColumnMete implements SqlResultSetColumnMeta {
		/**
		 * 本列在ResultSet中的序号
		 */
		private int columnIndex;
		/**
		 * 列名
		 */
		private String columnName;
		/**
		 * 列类型
		 */

		private String columnClassName;

		/**
		 * 构造一个默认的列实例
		 * 
		 */
		public ColumnMete() {
			this.columnIndex = -1;
			this.columnName = "";
			this.columnClassName = Object.class.getName();
		}

		/**
		 * 构造一个具体化的列实例
		 * 
		 * @param index
		 *            列在ResultSet中的序列号
		 * @param name
		 *            列名
		 * @param type
		 *            列数据类型
		 */
		public ColumnMete(int index, String name, String type) {
			this.columnIndex = index;
			this.columnName = name;
			this.columnClassName = type;
		}

		/**
		 * .获得列数据的类型
		 */
		public String getColumnClassName() {
			return columnClassName;
		}

		/**
		 * .根据参数设置列数据类型
		 */
		public void setColumnClassName(String columnClassName) {
			this.columnClassName = columnClassName;
		}

		/**
		 * .获得该列在ResultSet中的序列号
		 */
		public int getColumnIndex() {
			return columnIndex;
		}

		/**
		 * .根据参数设置列的序列号
		 */
		public void setColumnIndex(int columnIndex) {
			this.columnIndex = columnIndex;
		}

		/**
		 * .获得列名
		 */
		public String getColumnName() {
			return columnName;
		}

		/**
		 * 根据参数设置列名
		 */
		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}
	}
}
