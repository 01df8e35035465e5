package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's HttpException: a request that failed or was answered with an error status.
 */
public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
