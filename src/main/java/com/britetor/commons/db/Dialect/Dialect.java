package com.britetor.commons.db.Dialect;

/**
 * One implementation per database type, chosen through DialectFactory. offset is the number of
 * rows to skip and length is the number of rows to return.
 */
public interface Dialect {
	/**
	 * 将原sql改写为分页查询
	 * 用于实现从offset处获取length条记录
	 * @param sql ：原sql
	 * @param offset 查询的头偏移量 0-9
	 * @param length 长度 10
	 * @return 返回新的sql
	 */
	public String getLimitString(String sql, int offset, int length);
	
	/**
	 * 获取序列的下一个值
	 * @param tableName 使用该序列的表名
	 * @return
	 */
	public String getSequenceNextValString(String tableName);
	
	/**
	 * 转换sql（需要注意特殊的语法，比如len函数与length函数的不同）
	 * @param sql
	 * @return
	 */
	public String getRealSql(String sql);
	
	/**
	 * 转换成Java对象
	 * @param sqlObject
	 * @return
	 */
	public Object toJavaObject(Object sqlObject);
	
	/**
	 * 转换成数据库对象
	 * @param javaObject
	 * @return
	 */
	public Object toSqlObject(Object javaObject);
}
