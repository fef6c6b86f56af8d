package com.example.com.common.internet;

import java.io.Serializable;

/**
 * Result of a request or a download; it is Serializable because the download service broadcasts
 * it in an Intent extra.
 */
public class ResponseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;
	// 200 when finished, 0 for a download progress report
	private int status;
	private int percent;
	// the body of the answer, or the saved file's path for a download
	private String content;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentAsString() {
		return content;
	}
}
