package com.telrovik.shenxian.cyx;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
