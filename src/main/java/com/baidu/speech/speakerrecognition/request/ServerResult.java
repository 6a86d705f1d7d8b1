package com.baidu.speech.speakerrecognition.request;

/**
 * parameters from server
 *
 */
public class ServerResult {
	/**
	 * error taking value from response
	 */
	public Integer errNo;
	
	/**
	 * indexes taking value from response
	 */
	public Integer index;
	
	/**
	 * Global index of the request
	 */
	public Integer globalIndex;
	/**
	 * serial number
	 */
	public String serialNumber;
	
	/**
	 * md5 string from response
	 */
	public String md5;
	
	/**
	 * error message from server
	 */
	public String errorMessage;
	
	/**
	 * recognized string from response
	 */
	public String recogStr;
}
