package com.example.com.common.internet;

/**
 * One row of the file_download table.
 */
public class AjaxFileEntity {
	private String file_path;
	private String downlength;
	private String url;
	private String length;
	private int isfinish;

	public String getFile_path() {
		return file_path;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public void setDownlength(String downlength) {
		this.downlength = downlength;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public int getIsfinish() {
		return isfinish;
	}

	public void setIsfinish(int isfinish) {
		this.isfinish = isfinish;
	}
}
