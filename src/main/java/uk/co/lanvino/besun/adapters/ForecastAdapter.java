/*
 * Shows a fixed strip of three daily forecast rows from a ForecastWrapper, each with a
 * temperature, a weekday name and a weather icon. getView reads forecast entries 1 to 3, leaving
 * entry 0 out, and formats them through the date, temperature and image helpers.
 */
package uk.co.lanvino.besun.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.lanvino.besun.R;
import uk.co.lanvino.besun.helpers.DateHelper;
import uk.co.lanvino.besun.helpers.ImageResourceHelper;
import uk.co.lanvino.besun.helpers.TemperatureHelper;
import uk.co.lanvino.besun.model.ForecastWrapper;

public class ForecastAdapter extends BaseAdapter {
    private Context context;
    private ForecastWrapper wrapper;

    public ForecastAdapter(Context context, ForecastWrapper wrapper) {
        this.context = context;
        this.wrapper = wrapper;
    }

    @Override
    public int getCount() {
        // The count is fixed rather than taken from the forecast list. Positions 0, 1 and 2 read
        // list indices 1, 2 and 3.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater layoutInflater;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.forecast_item, null);
        }

        TextView forecastTemperature = view.findViewById(R.id.forecast_temperature);
        TextView forecastDay = view.findViewById(R.id.forecast_day);
        ImageView forecastIcon = view.findViewById(R.id.forecast_icon);
        view.setOnClickListener(null);

        // Without forecast data, the views keep whatever the layout or a recycled row left in
        // them.
        if (wrapper != null && wrapper.getList() != null) {
            // dt is scaled by 1000 in long arithmetic, for example 1500000000 becomes
            // 1500000000000, before DateHelper derives the weekday from it.
            DateHelper dateHelper = new DateHelper(wrapper.getList()[position + 1].getDt() * 1000L);
            String temperature = TemperatureHelper.formatTemperature(wrapper.getList()[position + 1].getTemp().getDay());
            forecastTemperature.setText(temperature);
            forecastDay.setText(dateHelper.getDayOfWeek());
            // The id of the first weather condition picks the icon.
            forecastIcon.setImageResource(ImageResourceHelper.getSimpleIcon(wrapper.getList()[position + 1].getWeather()[0].getId()));
        }
        return view;
    }
}
