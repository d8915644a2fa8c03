/*
 * Keeps the user's saved city list in the app's private SharedPreferences as one JSON string under
 * KEY_CITY_LIST. getSavedCities reads it and parses it with Gson, and updateSavedCities serialises
 * the whole list and writes it back. Callers therefore change a list they got from the first and
 * pass it to the second.
 */
package uk.co.lanvino.besun.Settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import uk.co.lanvino.besun.model.WeatherWrapper;

public final class UserPreferences {
    public static final String PREF_NAME = "uk.co.lanvino.besun.preferences";
    public static final String KEY_CITY_LIST = "preferences.citylist";
    public static final String KEY_NOTIFICATIONS = "preferences.notifications";
    public static final String KEY_NOTIFICATION_SOUND = "preferences.notification.sound";
    public static final String KEY_TEMP_UNITS = "preferences.temperature";
    public static final String WIND_SPEED_UNITS = "preferences.wind.units";

    public UserPreferences() {
    }

    public static ArrayList<WeatherWrapper> getSavedCities(Context context) {
        Gson gson = new Gson();
        // When the key is absent, the default "null" comes back and the check below turns it into
        // an empty list. Gson also writes a null list as "null", so saving null reads back empty.
        String listJsonString = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_CITY_LIST, "null");
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds WeatherWrapper
        // elements rather than untyped maps.
        Type type = new TypeToken<ArrayList<WeatherWrapper>>() {
        }.getType();
        ArrayList<WeatherWrapper> list;
        if ("null".equals(listJsonString)) {
            list = new ArrayList<>();
        } else {
            list = gson.fromJson(listJsonString, type);
        }
        return list;

    }

    public static void updateSavedCities(Context context, ArrayList<WeatherWrapper> listToUpdate) {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<WeatherWrapper>>() {
        }.getType();
        String listJsonString = gson.toJson(listToUpdate, type);
        SharedPreferences editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // commit writes before returning, so a getSavedCities call straight after sees the new
        // list.
        editor.edit().putString(KEY_CITY_LIST, listJsonString).commit();
    }
}
