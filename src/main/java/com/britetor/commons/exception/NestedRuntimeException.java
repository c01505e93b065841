/*
 * Runtime exception whose two constructors pass the message, and optionally a cause, straight to
 * RuntimeException.
 */
package com.britetor.commons.exception;

/**
 * 未检查异常的基类，可带一个原因异常
 */
public class NestedRuntimeException extends RuntimeException {
	public NestedRuntimeException(String msg){
		super(msg);
	}

	public NestedRuntimeException(String msg, Throwable ex){
		super(msg, ex);
	}
}
