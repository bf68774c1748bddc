// Stand-in for Google Play services' Api (a device service that is not here): names an API that
// GoogleApiClient.Builder.addApi is given.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
