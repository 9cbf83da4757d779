package com.selnovia.download;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
