// Stand-in for Google Play services' fused location provider (play-services-location): answers from
// the positions that Android's own LocationManager knows. Called members only.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * A class here; in Play services, FusedLocationProviderApi is an interface.
 */
public class FusedLocationProviderApi {

    /**
     * The newest last known position over all of LocationManager's providers, or null when none
     * has one.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
