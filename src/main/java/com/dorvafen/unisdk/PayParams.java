/*
 * Plain holder for a pay request handed to IPay.pay. Setters store values unchecked; int fields
 * default to 0 and strings to null. Getters exist only for productId, serverId, serverName,
 * roleId, roleName and extension, so productName, sdkUserID, price, buyNum, coinNum, roleLevel and
 * vip can be set but not read back through this class.
 */
package com.dorvafen.unisdk;

/**
 * Pay request from the game (showPayUI).
 */
public class PayParams {
	private String productId;
	private String productName;
	private String sdkUserID;
	/**
	 * Stored as given, with no sign or range check; its unit is not defined here.
	 */
	private int price;
	private int buyNum;
	private int coinNum;
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	private int roleLevel;
	private String vip;
	/**
	 * Passed through as an opaque string; nothing here parses it.
	 */
	private String extension;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setSdkUserID(String sdkUserID) {
		this.sdkUserID = sdkUserID;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
}
