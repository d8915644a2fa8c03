// Stand-in for the Google Maps API's LocationSource (play-services-maps, not served here); only its
// listener type is used. Called members only.
package com.google.android.gms.maps;

import android.location.Location;

/**
 * Lacks activate and deactivate, which the real interface declares.
 */
public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
