/*
 * Converts a Kelvin temperature to a whole-number Celsius or Fahrenheit string, depending on the
 * stored preference. The preferences handle is static and is set only by the constructor, so a
 * TemperatureHelper must be created before the static formatTemperature is called. Every instance
 * overwrites the shared handle.
 */
package uk.co.lanvino.besun.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TemperatureHelper {

    private Context context;
    /**
     * Static and shared by all instances, so the last constructor call decides which preferences
     * formatTemperature reads.
     */
    private static SharedPreferences pref;

    public TemperatureHelper(Context ctx){
        context = ctx;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }


    public static String formatTemperature(double temperature){

        String temperatureFormatted;

        // Default is "celcius", spelled as the comparison below expects; any other stored value
        // gives Fahrenheit.
        String temperaturePref = pref.getString("preferences.temperature", "celcius");

        if("celcius".equals(temperaturePref)){
            // Input is in Kelvin: 293.15 becomes 20.0 and is shown as "20° C", with %.0f rounding
            // to a whole degree.
            double celsius = temperature - 273.15;
            temperatureFormatted = String.format("%.0f", celsius )+ "° C";
        }else{
            // The Kelvin-to-Fahrenheit formula: 1.8 × 293.15 − 459.67 = 68, shown as "68° F".
            double fahrenheit = (1.8 * temperature) - 459.67;
            temperatureFormatted = String.format("%.0f", fahrenheit) + "° F";
        }

       return temperatureFormatted;
    }




}
