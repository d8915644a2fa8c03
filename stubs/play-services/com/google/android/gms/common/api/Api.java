// Stand-in for Google Play services' Api token (play-services-base): names an API that a
// GoogleApiClient is built with. Called members only.
package com.google.android.gms.common.api;

/**
 * Not generic here, unlike the real Api<O>.
 */
public final class Api {
}
