package com.google.android.gms.common.api;

/** Stand-in for a Google Play services API's key, as handed to {@link GoogleApiClient.Builder#addApi}. */
public final class Api<O> {
    public Api(String name) {
    }
}
