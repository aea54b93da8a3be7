/*
 * Application subclass run at process start: it calls ADRTLogCatReader.onContext before the
 * framework's onCreate, then initialises Utils with itself.
 */
package com.priviria.kit.base;

import adrt.ADRTLogCatReader;

import android.app.Application;

import com.priviria.kit.utils.Utils;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate();
        Utils.init(this);
    }
}
