package com.baidu.speech.speakerrecognition.request;

/**
 * Store global parameters 
 *
 */
public class RequestParams {
	/**
	 * product id 
	 */
	public String product;
	
	/**
	 * user sent with the first request
	 */
	public String user;
	
	/**
	 * session id, sent only when not in speaker mode
	 */
	public String sessionId;

	/**
	 * global id
	 */
	public String globalId;
	
	/**
	 * prefix of the global id, not used in speaker mode
	 */
	public int globalPrefix = 0;
	
	/**
	 * request index
	 */
	public int index = 0;
	
	/**
	 * total items
	 */
	public int num;
	
	/**
	 * Parameters for uploading
	 */
	public String text;
	/**
	 * parameter for uploading
	 */
	public byte[] audioData = new byte[0];
	
	/**
	 * if using speaker mode
	 */
	public boolean useSpeakerMode = false;
	
	/**
	 * md5 type sent in speaker mode
	 */
	public int md5Type;
}
