package com.android.hiparker.lierda_light;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
