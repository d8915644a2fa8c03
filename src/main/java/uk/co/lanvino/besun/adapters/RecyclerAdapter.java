/*
 * Drives the city manager list. Each saved WeatherWrapper becomes a row with city, country,
 * current temperature and a background picked by weather condition and by whether the city is
 * between sunrise and sunset. Row 0 shows a location icon and cannot be deleted from here. Other
 * rows show a delete icon only while CityManagerActivity.editMode is set. Deleting removes the
 * city from the list shared with the adapter's creator, saves that list through UserPreferences
 * and redraws. Tapping a row's image starts MainActivity for a result, with the row index in the
 * "position" extra.
 */
package uk.co.lanvino.besun.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Locale;

import uk.co.lanvino.besun.CityManagerActivity;
import uk.co.lanvino.besun.ItemClickListener;
import uk.co.lanvino.besun.MainActivity;
import uk.co.lanvino.besun.R;
import uk.co.lanvino.besun.Settings.UserPreferences;
import uk.co.lanvino.besun.helpers.AnimationHelper;
import uk.co.lanvino.besun.helpers.ImageResourceHelper;
import uk.co.lanvino.besun.helpers.TemperatureHelper;
import uk.co.lanvino.besun.model.WeatherWrapper;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.CustomViewHolder> implements ItemClickListener {
    /**
     * This is the same list object the caller passed in, so removals here change it for the caller
     * too.
     */
    private ArrayList<WeatherWrapper> cityList;
    private Context context;
    private ItemClickListener clickListener;

    /**
     * context is cast to Activity when a row image is tapped, so it must be one.
     */
    public RecyclerAdapter(Context context, ArrayList<WeatherWrapper> cityList) {
        this.context = context;
        this.cityList = cityList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.city_manager_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        holder.cityName.setText(cityList.get(position).getName());

        new TemperatureHelper(context);
        String country = new Locale("", cityList.get(position).getSys().getCountry()).getDisplayCountry();
        holder.countryName.setText(country);
        String temperature = TemperatureHelper.formatTemperature(cityList.get(position).getMain().getTemp());
        holder.temperature.setText(temperature);
        // The icon slot serves as a location marker on row 0 and as a delete button elsewhere. Its
        // click handler skips row 0, so on that row the icon only marks location.
        if (position == 0) {
            holder.trash.setVisibility(View.VISIBLE);
            holder.trash.setBackgroundResource(R.drawable.ic_my_location_white_24dp);
        } else if (CityManagerActivity.editMode) {
            holder.trash.setVisibility(View.VISIBLE);
            holder.trash.setBackgroundResource(R.drawable.ic_delete_white_24dp);
        } else {
            holder.trash.setVisibility(View.GONE);
        }

        //get the sunset time to work out if it is daytime or night
        // Seconds to milliseconds, for example 1500000000 becomes 1500000000000.
        Time sunsetTime = new Time(cityList.get(position).getSys().getSunset() * 1000L);
        //sunrise time
        Time sunriseTime = new Time(cityList.get(position).getSys().getSunrise() * 1000L);
        //get the current time
        Time currentTime = new Time(System.currentTimeMillis());
        // It counts as day only when now lies strictly between sunrise and sunset. For example,
        // sunrise 06:00 and sunset 20:00 with now 12:00 gives DAY. Before sunrise, after sunset,
        // or when the stored times belong to an earlier day, the NIGHT image is used.
        if (currentTime.after(sunriseTime) && currentTime.before(sunsetTime)) {
            Drawable icon = ContextCompat.getDrawable(context,
                    ImageResourceHelper.getImageBackground(cityList.get(position).getWeather()[0].getId(), ImageResourceHelper.ImageType.DAY));
            holder.imageManager.setImageDrawable(icon);
        } else {
            Drawable icon = ContextCompat.getDrawable(context,
                    ImageResourceHelper.getImageBackground(cityList.get(position).getWeather()[0].getId(), ImageResourceHelper.ImageType.NIGHT));
            holder.imageManager.setImageDrawable(icon);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Starts MainActivity with request code 0, so the result returns to the hosting activity's
     * onActivityResult.
     */
    @Override
    public boolean onItemClick(int position) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("position", position);
        ((Activity) context).startActivityForResult(intent, 0);
        return true;
    }
    @Override
    public void onViewAttachedToWindow(CustomViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        new AnimationHelper(context);
    }

    @Override
    public int getItemCount() {
        return cityList.size();
    }

    /**
     * Non-static, so its click handlers can call the adapter's onItemClick and
     * deleteItemAtPosition directly.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView cityName;
        TextView countryName;
        TextView temperature;
        ImageView imageManager;
        ImageView trash;
        public CustomViewHolder(View itemView) {
            super(itemView);
            cityName = itemView.findViewById(R.id.city_name_manager);
            countryName = itemView.findViewById(R.id.country_name);
            temperature = itemView.findViewById(R.id.temperature_manager);
            imageManager = itemView.findViewById(R.id.image_manager);
            trash = itemView.findViewById(R.id.trash);

            trash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than fixed when the holder is
                    // created, because rows shift after deletions.
                    if (getAdapterPosition() != 0) {
                        deleteItemAtPosition(getAdapterPosition());
                    }
                }
            });

            imageManager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(getAdapterPosition());
                }
            });
            imageManager.setAlpha(0.8f);
        }
    }
    /**
     * Removes the city from the shared list, writes the whole shortened list to preferences, then
     * notifies. Every row after the removed position moves up by one.
     */
    private void deleteItemAtPosition(int position) {
        cityList.remove(position);
        UserPreferences.updateSavedCities(context, cityList);
        notifyItemRangeChanged(position, cityList.size());
        notifyDataSetChanged();
    }
}
