package com.lorvimex.androidplugin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
