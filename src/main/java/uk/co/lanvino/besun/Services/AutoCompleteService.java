/*
 * Looks up cities whose names match typed letters, for autocomplete. Each request runs on the
 * IntentService worker thread: it reads the letters from the CITY_LETTERS extra, fetches the raw
 * match-list JSON through WeatherParser, and broadcasts it under CITY_NAMES with the RESULT action
 * for any registered receiver.
 */
package uk.co.lanvino.besun.Services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.net.MalformedURLException;

public class AutoCompleteService extends IntentService {


    static final String TAG = "Check Service Status";
    public static final String CITY_NAMES = "cityNames";
    public static final String CITY_LETTERS = "cityLetters";

    public static final String COUNTRIES = "countries";
    public AutoCompleteService() {
        super("AutoCompleteService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(TAG, "Service Autocomplete started");

        // Stays empty if the URL is malformed, so the broadcast is still sent, carrying an empty
        // string.
        String cityDetailJsonString ="";

        String cityLetters = intent.getExtras().getString(CITY_LETTERS);

        WeatherParser parser = new WeatherParser(getApplicationContext());

        try {

            cityDetailJsonString = parser.getCityListJson(cityLetters);


        } catch (MalformedURLException e) {

            e.printStackTrace();
        }

        Intent in = new Intent();
        in.setAction("uk.co.lanvino.besun.intent.action.RESULT");
        in.putExtra(CITY_NAMES, cityDetailJsonString);


        sendBroadcast(in);

    }
}
