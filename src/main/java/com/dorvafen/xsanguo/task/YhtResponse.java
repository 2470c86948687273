package com.dorvafen.xsanguo.task;

/**
 * The yht version check answer: isupdate 0 none, 1 forced, 2 optional; updateurl the download.
 */
public class YhtResponse {
	private int status;
	private String message;
	private int isupdate;
	private String updateurl;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getIsupdate() {
		return isupdate;
	}

	public void setIsupdate(int isupdate) {
		this.isupdate = isupdate;
	}

	public String getUpdateurl() {
		return updateurl;
	}

	public void setUpdateurl(String updateurl) {
		this.updateurl = updateurl;
	}
}
