/*
 * Setter-only holder for a share request passed to IShare.share or shareTo. Values are stored as
 * given, and unset fields stay null, because nothing here checks that the required title and
 * content were set.
 */
package com.dorvafen.unisdk;

/**
 * Share request from the game (share/shareTo); title and content are required.
 */
public class ShareParams {
	private String title;
	private String content;
	private String transaction;
	private String url;
	private String imgUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
