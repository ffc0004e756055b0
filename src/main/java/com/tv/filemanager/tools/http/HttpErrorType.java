/*
 * Names three kinds of HTTP failure for callers to report.
 */
package com.tv.filemanager.tools.http;

public enum HttpErrorType {

	HTTP_REQUEST_ERROR,
	HTTP_DATA_PARSER_ERROR,
	HTTP_SERVER_TOGGLE_OFF;
}
