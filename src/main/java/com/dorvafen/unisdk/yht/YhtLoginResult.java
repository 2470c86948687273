/*
 * Holds the fields of the yht login verification answer as strings set one by one. Status,
 * message, username, token, time and channel_username can be read back. Srvlist, rolebasic,
 * activation and expansion have only setters, so they are stored but not readable from outside the
 * object.
 */
package com.dorvafen.unisdk.yht;

/**
 * Answer of the yht login verification (type 2).
 */
public class YhtLoginResult {
	private String status;
	private String message;
	private String username;
	private String token;
	/**
	 * Kept exactly as set; nothing here parses it into a number or date.
	 */
	private String time;
	private String srvlist;
	private String rolebasic;
	private String activation;
	private String expansion;
	private String channel_username;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setSrvlist(String srvlist) {
		this.srvlist = srvlist;
	}

	public void setRolebasic(String rolebasic) {
		this.rolebasic = rolebasic;
	}

	public void setActivation(String activation) {
		this.activation = activation;
	}

	public void setExpansion(String expansion) {
		this.expansion = expansion;
	}

	public String getChannel_username() {
		return channel_username;
	}

	public void setChannel_username(String channel_username) {
		this.channel_username = channel_username;
	}
}
