// Stand-in for the outside share SDK's entry point: the share stand-in needs no set-up, so both calls hold nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
