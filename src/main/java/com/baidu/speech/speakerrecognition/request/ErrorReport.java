package com.baidu.speech.speakerrecognition.request;

/**
 * store error codes
 * 
 */
public class ErrorReport {

	/**
	 * error code from server (success is 0);
	 */
	public int errNo;
	
	/**
	 * recognize string;
	 */
	public String recogStr;
	
	/**
	 * upload group, taken from the request's global prefix;
	 */
	public int groupIndex;
	
	/**
	 * http status code;
	 */
	public int statusCode;
	/**
	 * error string
	 */
	public String errorText;
}
