package com.garteno.apparatus.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host setting: lets the real TabHost run, so each tab's activity starts as on a device. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
