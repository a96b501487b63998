package com.google.android.gms.internal.play_billing;

/** Stand-in for Play Billing's internal preconditions. */
public final class zzbe {
    private zzbe() {
    }

    /** Throws a NullPointerException with the message when the value is null. */
    public static <T> T zzc(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
