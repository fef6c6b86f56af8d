package com.garteno.apparatus;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
