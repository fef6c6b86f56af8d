/*
 * Callback contract that receives a ResponseEntity when an asynchronous request reports its
 * result.
 */
package com.example.com.common.internet;

public interface AjaxCallBack {
	public void callBack(ResponseEntity status);

}
