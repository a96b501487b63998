package com.google.android.gms.auth.api.signin;

/** Stand-in for Google sign-in's options. */
public class GoogleSignInOptions {
    private GoogleSignInOptions() {
    }

    public static final class Builder {
        /**
         * Records nothing here; in Play services this asks for the account's id in the sign-in
         * result.
         */
        public Builder requestId() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
