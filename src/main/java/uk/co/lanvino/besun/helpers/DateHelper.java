/*
 * Wraps an epoch time in milliseconds and renders it as a Date, a formatted date-time string, or a
 * short weekday name. Every method builds a fresh Date from the stored value, and the formatting
 * uses the device's default locale and time zone.
 */
package uk.co.lanvino.besun.helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {

    long timeInMillis;
    private String[] weekDays = {"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};

    public DateHelper(long timeInMillis){
        this.timeInMillis = timeInMillis;
    }


    public Date getDate(){
        return new Date(timeInMillis);
    }

    public String formatDateToString(){

        Date date = new Date(timeInMillis);

        // hh with a gives a 12-hour clock with an AM/PM marker; month names follow the default
        // locale.
        SimpleDateFormat  dateFormat= new SimpleDateFormat("dd MMM yyyy hh:mm a");
        return dateFormat.format(date);
    }

    public String getDateToString(){


        Date date = new Date(timeInMillis);


        return date.toString();
    }


    public String getDayOfWeek(){

        Date date = new Date(timeInMillis);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weekDays
        // 0 to 6, with 1 mapping to "Sun".
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        return weekDays[dayOfWeek-1];
    }


}
