// Stand-in for Google Play services' LocationServices (play-services-location), whose fused
// provider lives in the Play services app that no machine here has. Called members only.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
