/*
 * Picks a SQL dialect by case-insensitive type name, "oracle" or "sqlserver"; any other name, null
 * included, gets null.
 */
package com.britetor.commons.db.Dialect;

public class DialectFactory {
	public static Dialect getDialect(String databaseType){
		if("oracle".equalsIgnoreCase(databaseType)){
			return new OracleDialect();
		} else if("sqlserver".equalsIgnoreCase(databaseType)){
			return new SqlServerDialect();
		} else{
			return null;
		}
	}
}
