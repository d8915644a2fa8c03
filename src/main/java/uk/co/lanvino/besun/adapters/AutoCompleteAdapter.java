/*
 * Feeds a dropdown of city suggestions. refresh swaps in a new list of WeatherWrapper results and
 * notifies, and getView renders each one as a city name plus a country name derived from its
 * country code. Rows are inflated once and then reused through a ViewHolder kept in the view's
 * tag.
 */
package uk.co.lanvino.besun.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.lanvino.besun.R;
import uk.co.lanvino.besun.model.WeatherWrapper;

public class AutoCompleteAdapter extends BaseAdapter {
    private List<WeatherWrapper> list = new ArrayList<>();
    private Context context;

    public AutoCompleteAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // refresh may set the list to null, and a count of zero then keeps getView from being
        // asked for rows.
        return list != null ? list.size() : 0;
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
        View rowView = convertView;
        ViewHolder viewHolder = null;

        // Only a fresh inflation builds a holder, because a recycled convertView already carries
        // one in its tag. The line after the block reads the holder in both cases.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.autocomplete_item, null);

            viewHolder = new ViewHolder();
            viewHolder.cityName = rowView.findViewById(R.id.city_name);
            viewHolder.countryName = rowView.findViewById(R.id.country_name);
            rowView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) rowView.getTag();
        viewHolder.cityName.setText(list.get(position).getName());
        // A Locale with an empty language and the stored code as its country turns the code into a
        // name in the device language. For example, "GB" becomes "United Kingdom" on an English
        // device.
        String country = new Locale("", list.get(position).getSys().getCountry()).getDisplayCountry();
        viewHolder.countryName.setText(country);
        return rowView;
    }

    public void refresh(List<WeatherWrapper> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public TextView cityName;
        public TextView countryName;
    }
}
