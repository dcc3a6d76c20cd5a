/*
 * Stand-in for the xUtils 2 HTTP library: holds the request methods.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
