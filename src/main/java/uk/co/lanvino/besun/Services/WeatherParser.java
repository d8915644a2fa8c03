/*
 * Builds weather API requests and turns the replies into model objects. getCityListJson returns
 * raw search JSON on the calling thread. getWeatherById runs a WeatherTask and reports through the
 * registered OnTaskCompleted listener, while getWeatherByLocation and getForecastById block on
 * get() for their result. getJsonResponse does the HTTP reading. For current-weather replies, it
 * also fetches the daily forecast of the same city and splices it into the weather JSON, so one
 * WeatherWrapper carries both.
 */
package uk.co.lanvino.besun.Services;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;

import uk.co.lanvino.besun.OnTaskCompleted;
import uk.co.lanvino.besun.model.ForecastWrapper;
import uk.co.lanvino.besun.model.WeatherWrapper;

public class WeatherParser implements OnTaskCompleted {

    private final String API_URL = "http://api.openweathermap.org/data/2.5/";
    private final String API_KEY = "YOUR_OPENWEATHERMAP_API_KEY";
    private Context context;
    /**
     * Receives every WeatherTask result in onPostExecute; it must be set before a getWeatherById
     * reply arrives.
     */
    public OnTaskCompleted onTaskCompleted;
    public SharedPreferences preferences;


    public WeatherParser(Context context) {

        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

    }


    public void setOnTaskCompleted(OnTaskCompleted listener) {

        this.onTaskCompleted = listener;
    }


    /**
     * Does network I/O on the calling thread, so Android requires callers to already be off the
     * main thread.
     */
    public String getCityListJson(String cityName) throws MalformedURLException {

        /*
            [Base] + find?q=typed any letters + type=like + APPID=[secret_key]
         */

        URL url = new URL(API_URL + "find?q=" +
                Uri.encode(cityName) +
                "&type=like&APPID=" + API_KEY
        );

        Log.d("CityList url", url.toString().replace(API_KEY, "***"));


        return getJsonResponse(url);

    }

    /**
     * Returns at once; the parsed result reaches onTaskCompleted on the main thread after the
     * background download.
     */
    public void getWeatherById(int cityId) throws UnknownHostException, MalformedURLException, ExecutionException, InterruptedException {

        URL url = new URL(API_URL + "weather?id=" + String.valueOf(cityId) + "&APPID=" + API_KEY);


        WeatherTask task = new WeatherTask();

        Log.d("URL_REQUEST", url.toString().replace(API_KEY, "***"));

        task.execute(url);


    }

    public WeatherWrapper getWeatherByLocation(Location location) throws MalformedURLException, ExecutionException, InterruptedException {

        String lat = String.valueOf(location.getLatitude());
        String lon = String.valueOf(location.getLongitude());

        URL url = new URL(API_URL + "weather?lat=" + lat + "&lon=" + lon + "&APPID=" + API_KEY);

        WeatherTask task = new WeatherTask();
        Log.d("URL_REQUEST_LOCATION", url.toString().replace(API_KEY, "***"));

        task.execute(url);
        // Blocks the caller until the background download and parse return the wrapper.
        return task.get();

    }

    public ForecastWrapper getForecastById(int cityId) throws MalformedURLException, ExecutionException, InterruptedException {

        URL url = new URL(API_URL + "forecast/daily?id=" + String.valueOf(cityId) + "&APPID=" + API_KEY);

        ForecastTask task = new ForecastTask();
        task.execute(url);

        return task.get();
    }

    /**
     * Returns the raw body for any path other than /weather. For /weather, it returns the weather
     * object with a forecast member added. Returns null after any I/O error, including one during
     * the forecast request.
     */
    private String getJsonResponse(URL url) {

        BufferedReader br;
        String jsonResponse = null;

        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");

            urlConnection.connect();

            br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            String data = "";

            StringBuffer sb = new StringBuffer();

            while ((data = br.readLine()) != null) {

                sb.append(data);

            }
            br.close();

            // only a weather reply gets its forecast merged in
            if (!url.getPath().endsWith("/weather")) {
                return sb.toString();
            }

            Gson gson = new Gson();
            WeatherWrapper wrapper = gson.fromJson(sb.toString(), WeatherWrapper.class);
            // The id comes from the parsed reply, so location lookups can fetch the forecast too.
            String id = String.valueOf(wrapper.getId());


            // merge the forecast response into the weather object as a "forecast" field
            sb.deleteCharAt(sb.length() - 1);
            sb.append(",\"forecast\":");


            URL forecastUrl = new URL(API_URL + "forecast/daily?id=" + id + "&APPID="+API_KEY);


            HttpURLConnection forecastConn = (HttpURLConnection) forecastUrl.openConnection();


            forecastConn.setRequestMethod("GET");

            forecastConn.connect();

            BufferedReader forecastBr = new BufferedReader(new InputStreamReader(forecastConn.getInputStream()));


            String dataForecast;

            while ((dataForecast = forecastBr.readLine()) != null) {

                sb.append(dataForecast);

            }
            forecastBr.close();

            // Restores the outer closing brace removed above.
            sb.append("}");


            jsonResponse = sb.toString();


            Log.d("FULL JSON STRING", jsonResponse);

            return jsonResponse;

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Still null here only when an IOException was caught.
        return jsonResponse;

    }

    /**
     * Does nothing; WeatherTask results go to the onTaskCompleted field, not to this method.
     */
    @Override
    public void onTaskCompleted(WeatherWrapper wrapper) {


    }


    /**
     * Its result is read only through get() in getForecastById.
     */
    private class ForecastTask extends AsyncTask<URL, Void, ForecastWrapper> {

        @Override
        protected void onPostExecute(ForecastWrapper forecastWrapper) {
            super.onPostExecute(forecastWrapper);
        }

        @Override
        protected ForecastWrapper doInBackground(URL... params) {

            Gson gson = new Gson();

            // The forecast/daily path does not end in /weather, so getJsonResponse returns the
            // reply without merging.
            ForecastWrapper wrapper = gson.fromJson(getJsonResponse(params[0]), ForecastWrapper.class);
            Log.d("URL_FORECAST", params[0].toString().replace(API_KEY, "***"));
            return wrapper;
        }


    }

    private class WeatherTask extends AsyncTask<URL, Void, WeatherWrapper> {


        @Override
        protected void onPostExecute(WeatherWrapper weatherWrapper) {
            super.onPostExecute(weatherWrapper);

            // Runs on the main thread once doInBackground returns; a null wrapper is passed on
            // too.
            onTaskCompleted.onTaskCompleted(weatherWrapper);

        }

        @Override
        protected WeatherWrapper doInBackground(URL... params) {

            Gson gson = new Gson();

            // For weather URLs, the JSON already contains the merged forecast member.
            return gson.fromJson(getJsonResponse(params[0]), WeatherWrapper.class);
        }
    }
}
