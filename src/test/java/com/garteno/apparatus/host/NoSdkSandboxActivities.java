package com.garteno.apparatus.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host setting: child activities (TabHost, ActivityGroup) start through LocalActivityManager,
 * which on SDK 35 asks the SDK sandbox about each intent; the host has no sandbox.
 */
@Implements(className = "com.android.sdksandbox.flags.Flags", isInAndroidSdk = false)
public class NoSdkSandboxActivities {
	@Implementation
	protected static boolean sandboxActivitySdkBasedContext() {
		return false;
	}
}
