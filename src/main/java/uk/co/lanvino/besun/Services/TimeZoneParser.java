/*
 * Looks up the time zone offsets for a location from a time zone web API. getTimeZoneIdForLocation
 * builds the request from latitude, longitude and the current time in seconds. It runs the request
 * on a TimeZoneTask and blocks on get() until the background download and Gson parsing finish.
 * getDstOffset wraps that call and turns any exception into a null result.
 */
package uk.co.lanvino.besun.Services;

import android.location.Location;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

import uk.co.lanvino.besun.model.TimeZoneWrapper;

public class TimeZoneParser {

    private final String TIMEZONE_API_KEY = "YOUR_TIMEZONE_API_KEY";
    private final String TIMEZONE_BASE_URL = "https://maps.googleapis.com/maps/api/timezone/json?location=";

    public TimeZoneParser() {

    }

    public TimeZoneWrapper getTimeZoneIdForLocation(Location location) throws MalformedURLException, ExecutionException, InterruptedException {


        // The timestamp is in Unix seconds, for example 1700000000123 ms / 1000 = 1700000000.
        URL url = new URL(TIMEZONE_BASE_URL + location.getLatitude() + "," +
                                                                location.getLongitude() +
                                                               "&timestamp=" + System.currentTimeMillis() / 1000 +
                                                               "&key=" + TIMEZONE_API_KEY);


        TimeZoneTask task = new TimeZoneTask();
        task.execute(url);
        // get() waits for doInBackground to finish and returns its parsed result, so the caller
        // stays blocked for the whole request.
        return task.get();

    }

    public Integer getDstOffset(Location location) {

        TimeZoneWrapper wrapper = null;
        try {
            wrapper = getTimeZoneIdForLocation(location);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        // Null when an exception was caught or the reply parsed to null; otherwise the
        // daylight-saving offset from the reply.
        return wrapper == null ? null : wrapper.getDstOffset();

    }

    private String getJsonResponse(URL url) {

        StringBuffer sb = new StringBuffer();

        try {

            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");

            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            String data = "";

            // readLine strips line breaks, so the lines are joined directly, which JSON does not
            // mind.
            while ((data = br.readLine()) != null) {

                sb.append(data);
            }
            br.close();

        } catch (IOException e) {
            // On an I/O failure, whatever text was read so far is returned, possibly an empty
            // string.
            e.printStackTrace();
        }

        return sb.toString();

    }


    /**
     * Downloads and parses on AsyncTask's background thread; the result is collected only through
     * get(), not onPostExecute.
     */
    private class TimeZoneTask extends AsyncTask<URL, Void, TimeZoneWrapper> {


        @Override
        protected TimeZoneWrapper doInBackground(URL... params) {


            String jsonString = getJsonResponse(params[0]);

            Gson gson = new Gson();

            return gson.fromJson(jsonString, TimeZoneWrapper.class);
        }


    }
}
