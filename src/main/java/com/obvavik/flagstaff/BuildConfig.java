package com.obvavik.flagstaff;

/**
 * The build's settings that MainApplication.getBuildConfigValue reads by reflection. This is a
 * debug build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
