/*
 * Builds one weather page from the WeatherWrapper stored in its arguments. newInstance packs that
 * wrapper into a Bundle, so the data survives when the system re-creates the fragment.
 * onCreateView reads the wrapper back and fills the text fields. It chooses day or night images by
 * comparing the current time with sunrise and sunset, spins the wind image at a rate set by wind
 * speed, and feeds the wrapper's forecast to a grid. getCityId reads the same argument later, so
 * the fragment must have been created through newInstance.
 */
package uk.co.lanvino.besun.fragments;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.sql.Time;

import uk.co.lanvino.besun.R;
import uk.co.lanvino.besun.WindDirectionView;
import uk.co.lanvino.besun.adapters.ForecastAdapter;
import uk.co.lanvino.besun.helpers.DateHelper;
import uk.co.lanvino.besun.helpers.ImageResourceHelper;
import uk.co.lanvino.besun.helpers.TemperatureHelper;
import uk.co.lanvino.besun.helpers.WindHelper;
import uk.co.lanvino.besun.model.ForecastWrapper;
import uk.co.lanvino.besun.model.WeatherWrapper;

public class PageFragment extends Fragment {

   /**
    * Set in onCreate from the arguments; onCreateView reads its own copy from the arguments rather
    * than this field.
    */
   private WeatherWrapper weatherWrapper;
    private String mParam2;

    private static final String ARG_PARAM2 = "param2";
    private static final String WEATHERWRAPPER_KEY = "wKey";
    private static final String FORECASTWRAPPER_KEY = "fKey";


    /**
     * Root of the inflated layout; every view lookup in onCreateView goes through it, and it is
     * the value returned to the fragment manager.
     */
    private ViewGroup viewRoot;

    /**
     * Both wrappers must be Serializable to go into the Bundle; the keys used here are the ones
     * onCreate, onCreateView and getCityId read back.
     */
    public static PageFragment newInstance(WeatherWrapper wrapper, ForecastWrapper fWrapper){
        PageFragment f = new PageFragment();
        Bundle args = new Bundle();
        args.putSerializable(WEATHERWRAPPER_KEY, wrapper );
        args.putSerializable(FORECASTWRAPPER_KEY, fWrapper );
        f.setArguments(args);
        return f;
    }

    public PageFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            weatherWrapper = (WeatherWrapper) getArguments().getSerializable(WEATHERWRAPPER_KEY);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for the page fragment
        viewRoot = (ViewGroup) inflater.inflate(R.layout.fragment_page, container,false);

        final TextView temperatureText = viewRoot.findViewById(R.id.temperature);
        final TextView lastUpdate = viewRoot.findViewById(R.id.last_update_message);
        final TextView cityName = viewRoot.findViewById(R.id.city_name);
        final TextView pressure = viewRoot.findViewById(R.id.pressure);
        final ImageView weatherBackground = viewRoot.findViewById(R.id.weather_background);
        final ImageView weatherIcon = viewRoot.findViewById(R.id.weather_icon);

        // If the fragment was made without arguments, getArguments() is null and this line throws;
        // if the key is missing, wrapper is null and the page stays as the bare layout.
        WeatherWrapper wrapper = (WeatherWrapper) getArguments().getSerializable(WEATHERWRAPPER_KEY);

        if(wrapper != null){
            // The first entry of the weather array drives the icon, background and condition text,
            // so the array must hold at least one element.
            final int wId = wrapper.getWeather()[0].getId();

            TemperatureHelper t = new TemperatureHelper(getActivity());
            String temperature = t.formatTemperature(wrapper.getMain().getTemp());

            temperatureText.setText(temperature);

            // The timestamp is in seconds, and the 1000L makes the multiplication long arithmetic,
            // so the millisecond value does not wrap around int range.
            lastUpdate.setText("Last update: " + new DateHelper(wrapper.getDt() * 1000L).formatDateToString());

            cityName.setText(wrapper.getName());

            pressure.setText(String.format("%.1f",wrapper.getMain().getPressure()) + " hPa");



            // Sunrise and sunset are second timestamps turned into millisecond instants, so they
            // compare directly with System.currentTimeMillis().
            Time sunrise = new Time (wrapper.getSys().getSunrise() * 1000L);
            Log.d("Sunrise Time", sunrise.toString());
            Time sunset = new Time (wrapper.getSys().getSunset() * 1000L);


            Time dateNow = new Time(System.currentTimeMillis());


            ImageResourceHelper.ImageType type;


            // before/after compare whole instants, not only the clock time. Both checks are
            // strict, so the instant exactly at sunrise or sunset counts as night, and so does any
            // time on a different day from the sunrise/sunset pair.
            if(dateNow.before(sunset) && dateNow.after(sunrise)){
                //is Day
               type = ImageResourceHelper.ImageType.DAY;
            } else{
                //is Night
                type = ImageResourceHelper.ImageType.NIGHT;

            }

            // Looks up the same weather id as wId; the helper maps id plus day/night to a drawable
            // resource, and unmatched ids fall back to a neutral background.
            weatherBackground.setImageDrawable(ContextCompat.getDrawable(getActivity(), ImageResourceHelper.getImageBackground(wrapper.getWeather()[0].getId(),type)));
            weatherIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(),ImageResourceHelper.getImageIcon(wId,type)));


            TextView condition = viewRoot.findViewById(R.id.condition_name);
            condition.setText(wrapper.getWeather()[0].getDescription());


            //SPIINNING WIND IAMGES

            RotateAnimation rotateAnimation = new RotateAnimation(0f,359f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
            // The pivot at half width and half height makes the image turn about its own centre,
            // and the linear interpolator keeps the speed even through each turn.
            rotateAnimation.setInterpolator(getActivity(),android.R.anim.linear_interpolator);


            // This is the period of one turn in ms. For example, 2 m/s gives 3000 - 600 = 2400, 5
            // gives 1500, 7 gives 2000 - 700 = 1300, and from 10 it is fixed at 700.
            double windSpeed = wrapper.getWind().getSpeed();
            // Faster wind gives a shorter rotation period
            if(windSpeed < 0.1){
                // Calm or negative readings give a zero-length animation, so no visible spinning.
                rotateAnimation.setDuration(0);
            }else if((windSpeed >= 0.1) && (windSpeed <=5)){
                    // At exactly 5 this branch gives 1500, the same as the next formula gives just
                    // above 5, so the period does not jump at that boundary.
                    rotateAnimation.setDuration(3000 - (int)(windSpeed*300));

              }else if(windSpeed > 5 && windSpeed < 10){
                // Just under 10, for example 9.9, this gives 2000 - 990 = 1010 ms, and the period
                // then drops to the fixed 700 ms.
                rotateAnimation.setDuration(2000 - (int)(windSpeed*100));
              }else if(windSpeed >= 10){
                rotateAnimation.setDuration(700);
            }
            // Repeats without end, so the spin lasts as long as the view is shown.
            rotateAnimation.setRepeatCount(ValueAnimator.INFINITE);

            ImageView image = viewRoot.findViewById(R.id.wind_image);
            image.setAnimation(rotateAnimation);

            rotateAnimation.start();


            TextView wind = viewRoot.findViewById(R.id.wind_value);
            TextView windDirection = viewRoot.findViewById(R.id.wind_direction_value);
            WindHelper windHelper= new WindHelper(getActivity());

            // formatWind takes speed in metres per second and converts it to the unit chosen in
            // preferences.
            wind.setText(windHelper.formatWind(windSpeed));
            windDirection.setText(windHelper.getWindDirection(wrapper.getWind().getDeg()));

            WindDirectionView view = viewRoot.findViewById(R.id.wind_direction_view);
            // The same degree value feeds both the compass text and the direction view, so they
            // always show the same bearing.
            view.setWindDirection(wrapper.getWind().getDeg());
            view.setAnimate(true);



            TextView humidity = viewRoot.findViewById(R.id.humidity);
            humidity.setText(String.valueOf(wrapper.getMain().getHumidity()) + " %");

            // The grid takes its forecast from the weather wrapper itself, not from the separate
            // forecast argument given to newInstance.
            ForecastWrapper forecastWrapper = wrapper.getForecast();

            ForecastAdapter adapter = new ForecastAdapter(getActivity(), forecastWrapper);

            GridView gridView = viewRoot.findViewById(R.id.forecast_grid);
            gridView.setAdapter(adapter);




        }

        // Returned even when no wrapper was found, leaving the layout's default contents.
        return viewRoot;
    }


    /**
     * Throws if the fragment has no arguments or no stored WeatherWrapper, because both are
     * dereferenced without a check.
     */
    public int getCityId(){
        WeatherWrapper cityWrapper = (WeatherWrapper) getArguments().getSerializable(WEATHERWRAPPER_KEY);
        return cityWrapper.getId();
    }

}
