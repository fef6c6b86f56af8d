package com.garteno.apparatus.utils;

/**
 * Server addresses and the values every request carries.
 */
public class HttpUtils {
	// session id the server gave at registration (createsession)
	public static String SessionId = "";
	// the device model, set by MainApplication
	public static String PhoneBuild;
	// "wifi" or "mobile", set by BaseActivity.netmanager
	public static String ISWIFI = "";

	public static final String GETNEWSLIST = "http://wcf.newsportal.example/mobilenews/News.GetList";
	public static final String GETNEWSDETAIL = "http://wcf.newsportal.example/mobilenews/News.GetById";
}
