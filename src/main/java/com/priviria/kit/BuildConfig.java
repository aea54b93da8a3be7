package com.priviria.kit;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
