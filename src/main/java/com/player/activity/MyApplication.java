/*
 * Runs before any activity: keeps the application instance and creates the shared toast helper
 * that the player screen uses when loading sources.
 */
package com.player.activity;

import android.app.Application;

import b.b.k.AppToast;

/**
 * 应用入口：保存实例，初始化提示工具。
 */
public class MyApplication extends Application {
    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppToast.instance = new AppToast(this);
    }
}
