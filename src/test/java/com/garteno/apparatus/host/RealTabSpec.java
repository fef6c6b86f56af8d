package com.garteno.apparatus.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host setting: lets the real TabHost.TabSpec run beside the real TabHost. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
