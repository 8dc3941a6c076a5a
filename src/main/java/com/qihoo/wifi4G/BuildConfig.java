package com.qihoo.wifi4G;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
