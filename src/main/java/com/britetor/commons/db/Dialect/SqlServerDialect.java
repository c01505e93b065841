package com.britetor.commons.db.Dialect;

import java.sql.Timestamp;

public class SqlServerDialect implements Dialect {

	/**
	 * @param sql  原sql
	 * @param offset 查询的头偏移量 0-9
	 * @param limit  查询的长度
	 */
	public String getLimitString(String sql, int offset, int limit) {
		StringBuffer pagingSelect = new StringBuffer();
		if(offset==0){
			// First page only needs TOP: "select a from t" becomes "select top 10 a from t".
			pagingSelect.append(sql)
				.insert(getAfterSelectInsertPoint(sql), 
						new StringBuffer(" top ")
							.append(limit)
							.toString());
		}else{
			 // Later pages are taken in id order, so the caller's own trailing order by is left out.
			 int orderBy = sql.toLowerCase().lastIndexOf(" order by ");
			 if(orderBy > 0){
				sql = sql.substring(0, orderBy);
			 }
			 pagingSelect.append(sql);
			 pagingSelect.insert(getAfterSelectInsertPoint(sql), 
					 	new StringBuffer(" top ")
							.append(limit)
							.toString());
			 // Later pages need an id column and order rows by it. They take limit rows whose id
			 // is above the largest of the first offset ids. "where 1=1" lets " and" follow when
			 // the query has no where clause.
			 if(sql.toLowerCase().indexOf("where") < 0){
				pagingSelect.append(" where 1=1");
			 }
			 pagingSelect.append(" and id > (select max(id) from (");
			 pagingSelect.append("select top ");
			 pagingSelect.append(offset);
			 pagingSelect.append(" id from ");
			 // The subquery reuses the text after the first "from", in any case.
			 pagingSelect.append(sql.substring(sql.toLowerCase().indexOf("from")+4));
			 pagingSelect.append(" order by id ) as T ) order by id");
		}
		return pagingSelect.toString();
	}
	
	private static int getAfterSelectInsertPoint(String sql) {
		// 15 is the length of "select distinct" and 6 the length of "select", counted from the
		// first "select" in any case, after any leading whitespace.
		int start = sql.toLowerCase().indexOf("select");
		return sql.toLowerCase().startsWith("select distinct", start)? start + 15 : start + 6;
	}

	public String getRealSql(String sql) {
		return sql.replaceAll(" length\\(", " len(");
	}

	public String getSequenceNextValString(String tableName) {
		// This dialect has no sequences and returns null.
		return null;
	}

	public Object toJavaObject(Object sqlObject) {
		if(sqlObject instanceof java.sql.Date ){
			return new java.util.Date( ((java.sql.Date)sqlObject).getTime() );
		} else if(sqlObject instanceof Timestamp ){
			return new java.util.Date( ((Timestamp)sqlObject).getTime() );
		}  else {
			return sqlObject;
		}
	}

	public Object toSqlObject(Object javaObject) {
		if(javaObject instanceof java.util.Date){
			return new Timestamp( ((java.util.Date)javaObject).getTime());
		} else if(javaObject instanceof String && javaObject.equals("") ){
			return null;
		}
		else {
			return javaObject;
		} 
	}

}
