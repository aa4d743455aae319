/*
 * Stand-in for the QuickSDK channel SDK, which no registry serves: a plain replacement that lets
 * the game shell run. It works on what it is given and signs nobody in with a real channel.
 */
package com.quicksdk.entity;

public class UserInfo {
	private final String uid;
	private final String userName;
	private final String token;

	public UserInfo(String uid, String userName, String token) {
		this.uid = uid;
		this.userName = userName;
		this.token = token;
	}

	public String getUID() { return uid; }
	public String getUserName() { return userName; }
	public String getToken() { return token; }
}
