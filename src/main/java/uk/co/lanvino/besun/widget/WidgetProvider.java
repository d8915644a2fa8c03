/*
 * Fills every instance of the home-screen widget with the first saved city's name, temperature and
 * condition icon. The saved list is read again on each update. Day or night is decided once from
 * that city's sunrise and sunset, and every widget id then receives an identical set of views.
 */
package uk.co.lanvino.besun.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import java.util.ArrayList;

import uk.co.lanvino.besun.R;
import uk.co.lanvino.besun.Settings.UserPreferences;
import uk.co.lanvino.besun.helpers.ImageResourceHelper;
import uk.co.lanvino.besun.helpers.TemperatureHelper;
import uk.co.lanvino.besun.model.WeatherWrapper;

/**
 * Home-screen widget showing the first saved city. UpdateService sends ACTION_APPWIDGET_UPDATE
 * after each update.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ArrayList<WeatherWrapper> cityList = UserPreferences.getSavedCities(context);
        // With no saved city, the widgets keep whatever they showed before.
        if (cityList.size() == 0) {
            return;
        }
        WeatherWrapper wrapper = cityList.get(0);

        // The constructed object is discarded. It is created only so that it exists before the
        // static formatTemperature call below, which is the same order the helper tests use.
        new TemperatureHelper(context);
        // Day strictly between sunrise and sunset, as on the pages.
        long now = System.currentTimeMillis();
        // Sunrise and sunset are in epoch seconds, hence the multiplication by 1000; for example,
        // a sunrise of 1000 s becomes 1,000,000 ms. A time exactly at either edge counts as night.
        ImageResourceHelper.ImageType type = now > wrapper.getSys().getSunrise() * 1000L && now < wrapper.getSys().getSunset() * 1000L
                ? ImageResourceHelper.ImageType.DAY : ImageResourceHelper.ImageType.NIGHT;

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            views.setTextViewText(R.id.widget_city, wrapper.getName());
            views.setTextViewText(R.id.widget_temperature, TemperatureHelper.formatTemperature(wrapper.getMain().getTemp()));
            // Only the first condition's id picks the icon.
            views.setImageViewResource(R.id.widget_icon, ImageResourceHelper.getImageIcon(wrapper.getWeather()[0].getId(), type));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
