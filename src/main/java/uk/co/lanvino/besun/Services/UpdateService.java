/*
 * Refreshes the weather of every saved city in the background, then publishes the results.
 * onStartCommand starts a worker thread that reads the city-list JSON from a private preferences
 * file and asks WeatherParser for each city by id. Each request finishes asynchronously and calls
 * onTaskCompleted, which swaps the fresh data into list and counts the replies. When every city
 * has answered, the service broadcasts a stopped status, saves the list, notifies about the first
 * city, refreshes the home-screen widgets and stops. With no stored list, the thread broadcasts
 * stopped and stops at once.
 */
package uk.co.lanvino.besun.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import uk.co.lanvino.besun.MainActivity;
import uk.co.lanvino.besun.OnTaskCompleted;
import uk.co.lanvino.besun.R;
import uk.co.lanvino.besun.Settings.UserPreferences;
import uk.co.lanvino.besun.helpers.ImageResourceHelper;
import uk.co.lanvino.besun.helpers.TemperatureHelper;
import uk.co.lanvino.besun.model.WeatherWrapper;
import uk.co.lanvino.besun.widget.WidgetProvider;

public class UpdateService extends Service implements OnTaskCompleted {

    private final String TAG = UpdateService.class.getSimpleName();
    private NotificationCompat.Builder mBuilder;
    private NotificationManager manager;
    /**
     * The saved cities, decoded on the worker thread and updated in place by onTaskCompleted; its
     * size is the number of replies awaited.
     */
    private ArrayList<WeatherWrapper> list;
    private WeatherParser parser;
    private String date;
    SharedPreferences pref;
    /**
     * The city the notification describes: the first entry of list, set again once all replies are
     * in.
     */
    WeatherWrapper savedWrapper;
    /**
     * Kept so buildNotification can read the DoNotNotify extra of the request that started this
     * run.
     */
    private Intent startIntent;
    /**
     * Counts every callback, including null results, so a run can finish even when a city's reply
     * fails to parse.
     */
    int numberOfCitiesUpdated =0;


    /**
     * Set to true once a worker thread begins; while true, later start requests do not launch
     * another thread. Only onCreate sets it back to false.
     */
    private boolean isServiceRunning = false;



    public UpdateService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        mBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.notification_template_icon_bg)
                        .setContentTitle("Proba notyfikacji, pogoda");


        // Default preferences hold the notification and unit settings; the city list lives in the
        // separate named file read in onStartCommand.
        pref = PreferenceManager.getDefaultSharedPreferences(this);


        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        parser = new WeatherParser(getApplicationContext());
        // Routes each weather request's result back to onTaskCompleted.
        parser.setOnTaskCompleted(this);
        isServiceRunning = false;
        Log.d(TAG, "Update Service BE SUNNY created");


    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {


        // Only warns the user; the worker thread checks again and sends no requests while offline.
        if (!isNetworkOnline()) {
            Toast.makeText(this, "UPDATE FAILED - NO INTERNET CONNECTION", Toast.LENGTH_SHORT).show();

        }


        Thread newThread = new Thread(new Runnable() {
            @Override
            public void run() {


                isServiceRunning = true;

                if (isNetworkOnline()) {


                    Gson gson = new Gson();

                    Type type = new TypeToken<ArrayList<WeatherWrapper>>(){}.getType();

                    // The string "null" is the default that marks an absent list, and it is
                    // compared as text below.
                    String cityList = getSharedPreferences("uk.co.lanvino.besun.preferences", MODE_PRIVATE).getString("preferences.citylist", "null");


                    if (!"null".equals(cityList)) {

                        list = gson.fromJson(cityList, type);

                        // Holds the stored data for now; replaced by the refreshed first city when
                        // all replies have arrived.
                        savedWrapper = list.get(0);
                        startIntent = intent;



                        for (WeatherWrapper obj : list) {

                            try {
                                // Only starts the request; the result arrives later in
                                // onTaskCompleted, so this loop does not wait.
                                parser.getWeatherById(obj.getId());


                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (UnknownHostException ex) {

                                Toast.makeText(getApplicationContext(), "Could not retrieve data. Check Your Internet Connection", Toast.LENGTH_SHORT).show();

                            }

                        }

                    }



                }

                // nothing to update: report the update as done and stop
                if (list == null) {
                    // Reached when offline or when no list is stored, so receivers still learn
                    // that the update ended, even though no request was sent.
                    sendBroadcast(new Intent("uk.co.lanvino.besun.SERVICE_STATUS").putExtra("serviceStatus", "stopped"));
                    stopSelf();
                }
            }


        });




        // Skips starting a second worker while one has already marked itself running.
        if (!isServiceRunning) {


            newThread.start();
        }

        // If the process is killed, the system does not restart the service until another start
        // request arrives.
        return START_NOT_STICKY;
    }

    /**
     * Title is the city name plus the formatted temperature, the info line is the weather
     * description in upper case, and the icons depend on day or night. The notification is posted
     * only when notifications are enabled and the start intent lacks DoNotNotify=true.
     */
    private void buildNotification(Intent intent) {


        boolean showNotification = pref.getBoolean("preferences.notifications", false);
        boolean doNotNotify = intent.getBooleanExtra("DoNotNotify", false);
        boolean sound = pref.getBoolean("preferences.notification.sound", false);
        String units = pref.getString("preferences.temperature", "celcius");


        Log.d(TAG, String.valueOf(showNotification) + " " + units);


        date = new Date(System.currentTimeMillis()).toString();


        TemperatureHelper temperatureHelper = new TemperatureHelper(this);

        mBuilder.setContentTitle(savedWrapper.getName() + " " + temperatureHelper.formatTemperature(savedWrapper.getMain().getTemp()));
        mBuilder.setContentInfo(savedWrapper.getWeather()[0].getDescription().toUpperCase());

        Bitmap bm;
        int smallSign;

        // Day means the observation time lies strictly between sunrise and sunset; with sunrise
        // 1000 and sunset 5000, dt 3000 is day but dt 5000 is night.
        if (savedWrapper.getDt() < savedWrapper.getSys().getSunset() && savedWrapper.getDt() > savedWrapper.getSys().getSunrise()) {

            bm = BitmapFactory.decodeResource(getResources(), ImageResourceHelper.getImageIcon(savedWrapper.getWeather()[0].getId(), ImageResourceHelper.ImageType.DAY));

            smallSign = ImageResourceHelper.getImageIcon(savedWrapper.getWeather()[0].getId(), ImageResourceHelper.ImageType.DAY);


        } else {

            bm = BitmapFactory.decodeResource(getResources(), ImageResourceHelper.getImageIcon(savedWrapper.getWeather()[0].getId(), ImageResourceHelper.ImageType.NIGHT));
            smallSign = ImageResourceHelper.getImageIcon(savedWrapper.getWeather()[0].getId(), ImageResourceHelper.ImageType.NIGHT);


        }

        mBuilder.setSmallIcon(smallSign);
        mBuilder.setLargeIcon(bm);
        mBuilder.setTicker("Be Sun Weather updated");
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mBuilder.setOngoing(false);

        Intent startAppIntent = new Intent(this, MainActivity.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 1, so a tap
        // always opens MainActivity with this intent.
        PendingIntent pIntent = PendingIntent.getActivity(this, 1, startAppIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        mBuilder.setContentIntent(pIntent);

        mBuilder.setAutoCancel(true);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (sound) {

            mBuilder.setSound(notificationSound);
        }


        if (showNotification && !doNotNotify) {

            // The fixed id 1000 makes each update replace the previous notification instead of
            // adding another.
            manager.notify(1000, mBuilder.build());
        }




    }

    /**
     * Online means the mobile network, or failing that Wi-Fi, reports CONNECTED; any exception
     * while checking counts as offline.
     */
    private boolean isNetworkOnline() {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {


                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {

                    status = true;

                }
            }
        } catch (Exception e) {

            status = false;
        }

        return status;
    }

    @Override
    public void onTaskCompleted(WeatherWrapper wrapper) {

        if (wrapper != null) {

            // Puts the fresh wrapper at the index of the entry with the same id, keeping the
            // user's city order.
            for (int i = 0; i < list.size(); i++) {

                if (list.get(i).getId() == wrapper.getId()) {
                    list.remove(i);
                    list.add(i, wrapper);
                }

            }

        }
        // Counted even for a null wrapper, so a failed city does not hold up completion.
        numberOfCitiesUpdated +=1;

        // With three cities, the third callback brings the count to 3 and triggers the save,
        // notification and widget refresh.
        if (numberOfCitiesUpdated == list.size()) {



            Intent in = new Intent();
            in.setAction("uk.co.lanvino.besun.SERVICE_STATUS");
            in.putExtra("serviceStatus", "stopped");

            sendBroadcast(in);

            UserPreferences.updateSavedCities(this, list);

            // Read again after the replacements, so the notification shows the refreshed first
            // city.
            savedWrapper = list.get(0);
            buildNotification(startIntent);

            //update the widget
            Intent widgetIntent = new Intent(this, WidgetProvider.class);

            widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            // Addresses every placed WidgetProvider instance so each one redraws from the saved
            // cities.
            int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));

            widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

            sendBroadcast(widgetIntent);


            this.stopSelf();

        }

    }
}
