package com.brarozo.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
