/*
 * Stand-in for the xUtils 2 HTTP library: the answer handed to onSuccess.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public T result;
}
