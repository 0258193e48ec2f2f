package com.eldevan.healthalarm;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
