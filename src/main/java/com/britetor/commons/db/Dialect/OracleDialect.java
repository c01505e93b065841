/*
 * Oracle dialect: it wraps a query in rownum subqueries for paging, builds sequence lookups with a
 * seq_ prefix, rewrites len( as length(, reads CLOB values into strings and turns dates into
 * timestamps.
 */
package com.britetor.commons.db.Dialect;

import java.io.BufferedReader;
import java.sql.Timestamp;
import java.util.Date;

import oracle.sql.CLOB;

/**
 * 实现Oracle数据库的分页功能
 */
public class OracleDialect implements Dialect {
	/**
	 * 用rownum将原sql包装为分页子查询
	 * 用于实现从offset处获取length条记录
	 * @param sql ：原sql
	 * @param offset 查询的头偏移量 0-9
	 * @param length 长度 10
	 * @return 返回新的sql
	 */
	public String getLimitString(String sql, int offset, int length){
		StringBuffer pagingSelect = new StringBuffer( sql.length()+100 );
		// With offset 0 one wrapper is enough. Otherwise the inner alias rownum_ is needed because
		// rownum is assigned before the outer filter runs. Example: offset 20, length 10 keeps
		// inner rownum <= 30 and then rownum_ > 20, which gives rows 21 to 30.
		if (offset!= 0) {
			pagingSelect.append("select * from ( select row_.*, rownum rownum_ from ( ");
		}
		else {
			pagingSelect.append("select * from ( ");
		}
		pagingSelect.append(sql);
		if (offset!= 0) {
			pagingSelect.append(" ) row_ where rownum <= ");
			pagingSelect.append(offset + length);
			pagingSelect.append(") where rownum_ > ");
			pagingSelect.append(offset);
		}
		else {
			pagingSelect.append(" ) where rownum <= ");
			pagingSelect.append(length);
		}
		
		return pagingSelect.toString();
	}
	
	public String getSequenceNextValString(String tableName){
		// Example: table "user" gives "select seq_user.nextval from dual".
		return new StringBuffer("select seq_")
				.append(tableName)
				.append(".nextval from dual")
				.toString();
	}
	
	public String getRealSql(String sql){
		// Only a len( preceded by a space is rewritten, so one at the very start or right after
		// "(" stays as it is.
		return sql.replaceAll(" len\\(", " length(");
	}
	
	public Object toJavaObject(Object sqlObject){
		// Reads the CLOB line by line. readLine drops line terminators, so the lines come back
		// joined, and a read error is thrown.
		if(sqlObject instanceof CLOB ){
			CLOB clob = (CLOB)sqlObject;
			StringBuffer sb = new StringBuffer();
			BufferedReader br = null;
			try{
				br = new BufferedReader(clob.getCharacterStream());
				String sl = null;
				while( (sl=br.readLine()) != null){
					sb.append(sl);
				}
			} catch(Exception ex) {
				throw new RuntimeException(ex);
			} finally {
				// Close errors are swallowed, so they cannot replace the string read so far or the
				// read error already thrown.
				try{
					if( clob.isOpen() ){
						clob.close();
					}
					if(br!=null){
						br.close();
					}
				}catch(Exception ex2){}
			}
			return sb.toString();
		} 
		return sqlObject;
	}
	
	public Object toSqlObject(Object javaObject){
		// java.sql.Date and other Date subclasses match too and become a Timestamp with the same
		// milliseconds.
		if(javaObject instanceof Date){
			return new Timestamp(((Date)javaObject).getTime());
		} else {
			return javaObject;
		}
	}
	
}
