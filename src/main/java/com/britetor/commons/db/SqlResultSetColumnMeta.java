package com.britetor.commons.db;

/**
 * Describes one cached column. SqlResultSet sets the index to the 0-based position in its row
 * arrays, not to the 1-based JDBC number.
 */
public interface SqlResultSetColumnMeta {

	/**
	 * .获得列数据的类型
	 * 
	 * @return
	 */

	public abstract String getColumnClassName();

	/**
	 * .根据参数设置列数据类型
	 * 
	 * @param columnClassName
	 */

	public abstract void setColumnClassName(String columnClassName);

	/**
	 * . 获得该列在ResultSet中的序列号
	 * 
	 * @return
	 */

	public abstract int getColumnIndex();

	/**
	 * .根据参数设置列的序列号
	 * 
	 * @param columnIndex
	 */

	public abstract void setColumnIndex(int columnIndex);

	/**
	 * .获得列名
	 * 
	 * @return
	 */

	public abstract String getColumnName();

	/**
	 * .根据参数设置列名
	 * 
	 * @param columnName
	 */

	public abstract void setColumnName(String columnName);

}
