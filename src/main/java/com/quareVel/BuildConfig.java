package com.quareVel;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
