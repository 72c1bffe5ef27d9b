package com.pelvevan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
