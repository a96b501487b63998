package com.google.android.gms.games;

import android.content.Context;

/** Stand-in for the Play Games SDK (games v2 is not served). */
public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    /**
     * Does nothing here, unlike Play Games, which sets up its SDK.
     */
    public static void initialize(Context context) {
    }
}
