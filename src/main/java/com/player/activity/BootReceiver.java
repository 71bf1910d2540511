/*
 * On boot completion, and only if the start-at-power-on setting is on, launches the player screen.
 */
package com.player.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import setting.MySettings;

/**
 * 开机自启：开启时启动播放界面。
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && MySettings.get().isStartAtPowerOn()) {
            // A receiver has no activity task, so FLAG_ACTIVITY_NEW_TASK is required to start one.
            context.startActivity(new Intent(context, PlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
