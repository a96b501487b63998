package com.growthpush.handler;

import android.content.Context;
import android.content.Intent;

/** Stand-in for Growth Push's handler that only shows each push as a notification. */
public abstract class OnlyNotificationReceiveHandler extends BaseReceiveHandler {
    @Override
    public void onReceive(Context context, Intent intent) {
        addNotification(context, intent);
    }

    protected abstract void addNotification(Context context, Intent intent);
}
