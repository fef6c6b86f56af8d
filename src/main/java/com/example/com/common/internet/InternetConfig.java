package com.example.com.common.internet;

/**
 * Settings of a request: the Content-Type of a posted body.
 */
public class InternetConfig {
	private String content_type_web = "application/x-www-form-urlencoded";

	public String getContent_type_web() {
		return content_type_web;
	}

	public void setContent_type_web(String content_type_web) {
		this.content_type_web = content_type_web;
	}
}
