package com.growthpush.handler;

import android.content.Context;
import android.content.Intent;

/** Stand-in for Growth Push's receive handler (the SDK is not served): the push SDK hands it each push. */
public abstract class BaseReceiveHandler {
    private Callback callback;

    public abstract void onReceive(Context context, Intent intent);

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** What a handler does when a push is opened; nothing by default. */
    public static class Callback {
    }
}
