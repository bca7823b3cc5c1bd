package com.jalledex.castontvfree;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
