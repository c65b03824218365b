package com.ObroRia.Activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
