/*
 * Gets the device's last known location through Google Play services and hands it to one listener.
 * The constructor builds and connects a GoogleApiClient. When the connection succeeds, onConnected
 * reads the fused last location, caches it for getUserLastLatLon and forwards it to the listener
 * set by addOnLocationListener. That listener therefore has to be set before the connection
 * completes. A suspended or failed connection only shows a toast.
 */
package uk.co.lanvino.besun.Services;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;

public class LocationService
        implements GoogleApiClient.ConnectionCallbacks ,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.maps.LocationSource.OnLocationChangedListener{

    private GoogleApiClient client;
    private Context context;
    private Location location;
    private LocationSource.OnLocationChangedListener locationListener;

    public LocationService(Context context){

        this.context = context;
        client =  getGoogleAPIBuilder(this);
        client.connect();

    }

    /**
     * Returns null until onConnected has run, because the field starts unset.
     */
    public Location getUserLastLatLon(){

        return location;
    }

    /**
     * Also stores the new client in the field. The given callbacks receive connection events,
     * while connection failures always go to this object.
     */
    public GoogleApiClient getGoogleAPIBuilder(GoogleApiClient.ConnectionCallbacks connectionCallbacksListener){

        client =  new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(connectionCallbacksListener)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        return client;

    }

    @Override
    public void onConnected(Bundle bundle) {

        Log.d(LocationService.class.getSimpleName(), "CONNECTED TO GOOGLE PLAY");
        location = LocationServices.FusedLocationApi.getLastLocation(
                client);

        // Calls the listener without a null check, so addOnLocationListener must already have been
        // called.
        locationListener.onLocationChanged(location);



    }

    @Override
    public void onConnectionSuspended(int i) {

        Toast.makeText(context, "GOOGLE PLAY CONNECTION SUSPENDED", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Toast.makeText(context, "COULDN'T CONNECT TO GOOGLE PLAY SERVICES", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationChanged(Location location) {




    }


    public void addOnLocationListener(LocationSource.OnLocationChangedListener onLocationChangedListener){

        locationListener = onLocationChangedListener;



    }



}
