/*
 * Unchecked data-access error. The two-argument form appends the cause's message after a newline
 * and keeps the cause.
 */
package com.britetor.commons.exception;

public class DataAccessException extends NestedRuntimeException {
	public DataAccessException(String msg){
		super(msg);
	}

	public DataAccessException(String msg, Throwable ex){
		super(new StringBuffer(String.valueOf(msg))
					.append("\n")
					.append(ex.getMessage())
					.toString(), ex);
	}
}
