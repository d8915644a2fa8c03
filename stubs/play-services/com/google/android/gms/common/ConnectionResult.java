// Stand-in for Google Play services' ConnectionResult (play-services-base), which the Play services
// app hands to a failed connection; no machine here has that app. Called members only.
package com.google.android.gms.common;

/**
 * Has no members here; the real ConnectionResult carries an error code and a resolution.
 */
public class ConnectionResult {
}
