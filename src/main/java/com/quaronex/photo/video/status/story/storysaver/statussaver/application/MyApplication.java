/*
 * Application subclass that turns on multidex, keeps itself in the static appContext for code
 * without a Context, and initializes AppUtils at process start.
 */
package com.quaronex.photo.video.status.story.storysaver.statussaver.application;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.quaronex.photo.video.status.story.storysaver.statussaver.extras.AppUtils;

public class MyApplication extends MultiDexApplication {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        appContext = this;
        new AppUtils(this).init();
    }
}
