/*
 * Formats wind speed and direction for display. formatWind converts a metres-per-second value to
 * the unit stored in preferences, defaulting to mph. getWindDirection maps a bearing in degrees to
 * one of 16 compass points.
 */
package uk.co.lanvino.besun.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WindHelper {

    private SharedPreferences pref;


    public WindHelper(Context context){

        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }


    /**
     * Function that fomats wind based on SharedPreferences
     * @param windSpeed wind speed recalculatet in metres per second mps
     * @return String with formatted wind info
     */
    public String formatWind(double windSpeed){
        // When the stored unit is none of mph, mps or kph, no branch runs and the raw number is
        // returned without a unit.
        String windSpeedPref = pref.getString("preferences.wind.units","mph");

        String formattedWindSpeed = String.valueOf(windSpeed);

        if(windSpeedPref.equals("mph")){

            // Converts metres per second to miles per hour: 10 m/s gives 22.37, shown as "22.4
            // mph"; String.format uses the default locale, so the decimal separator may be a
            // comma.
            double countedWind = windSpeed * 2.237;

            formattedWindSpeed = String.format("%.1f",countedWind) + " mph" ;

        } else if(windSpeedPref.equals("mps")){
            formattedWindSpeed = String.format("%.1f", windSpeed) + " mps" ;

        }else if(windSpeedPref.equals("kph")){
            // 1 m/s is 3.6 km/h, so 10 m/s gives "36.0 kph".
            double countedWind = windSpeed * 3.6;
            formattedWindSpeed = String.format("%.1f", countedWind)  + " kph" ;

        }



        return formattedWindSpeed;

    }

    /**
     *Function that accepts wind degrees and returns wind direction
     * @param windDeg value of wind degrees
     * @return String with wind direction
     */
    public String getWindDirection(double windDeg){
        // Returned for bearings outside every range, such as negative values or values of 360.10
        // and above.
        String windDirection = "UNKNOWN";


        // Each compass point covers 22.5 degrees centred on a multiple of 22.5. North wraps across
        // 0, so both the top of the scale and the start of it map to "N". For example, 45 falls
        // between 33.75 and 56.26 and gives "NE".
        if((windDeg > 348.74 && windDeg < 360.10) || (windDeg < 11.26 && (windDeg) >=0)){
            windDirection = "N";
        }else  if(windDeg > 11.25 && windDeg < 33.76){
            windDirection = "NNE";
        }else  if(windDeg > 33.75 && windDeg < 56.26){
            windDirection = "NE";
        }else  if(windDeg > 56.25 && windDeg < 78.76){
            windDirection = "ENE";
        }else  if(windDeg > 78.5 && windDeg < 101.26){
            windDirection = "E";
        }else  if(windDeg > 101.25 && windDeg < 123.76){
            windDirection = "ESE";
        }else  if(windDeg > 123.75 && windDeg < 146.26){
            windDirection = "SE";
        }else  if(windDeg > 146.25&& windDeg < 168.76){
            windDirection = "SSE";
        }else  if(windDeg > 168.75 && windDeg < 191.26){
            windDirection = "S";
        }else  if(windDeg > 191.25 && windDeg < 213.76){
            windDirection = "SSW";
        }else  if(windDeg > 213.75 && windDeg < 236.26){
            windDirection = "SW";
        }else  if(windDeg > 236.25 && windDeg < 258.76){
            windDirection = "WSW";
        }else  if(windDeg > 258.75 && windDeg < 281.26){
            windDirection = "W";
        }else  if(windDeg > 281.25 && windDeg < 303.76){
            windDirection = "WNW";
        }else  if(windDeg > 303.75 && windDeg < 326.26){
            windDirection = "NW";
        }else  if(windDeg > 326.25 && windDeg < 348.75){
            windDirection = "NNW";
        }

        return windDirection;
    }
}
