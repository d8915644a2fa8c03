/*
 * Runs the main weather screen. It loads the saved cities through UserPreferences into cityList
 * and shows one SlideAdapter page per city in a ViewPager, keeping the toolbar title and
 * PagerIndicator in step with the selected page. With no saved cities, onCreate asks
 * LocationService for the device location, fetches that place's weather with WeatherParser, and
 * appends and saves the result. onResume reloads the list, rebuilds the adapter and reschedules
 * the repeating UpdateService alarm. The refresh menu item runs UpdateService once and reloads
 * when its status broadcast arrives, and a "position" extra on the launching Intent picks the page
 * shown.
 */
package uk.co.lanvino.besun;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.LocationSource;

import java.util.ArrayList;

import uk.co.lanvino.besun.Services.AutoCompleteService;
import uk.co.lanvino.besun.Services.LocationService;
import uk.co.lanvino.besun.Services.UpdateService;
import uk.co.lanvino.besun.Services.WeatherParser;
import uk.co.lanvino.besun.Settings.UserPreferences;
import uk.co.lanvino.besun.Settings.UserPreferencesActivity;
import uk.co.lanvino.besun.adapters.AutoCompleteAdapter;
import uk.co.lanvino.besun.adapters.SlideAdapter;
import uk.co.lanvino.besun.helpers.AnimationHelper;
import uk.co.lanvino.besun.model.WeatherWrapper;

public class MainActivity extends AppCompatActivity {

    private SlideAdapter pagerAdapter;
    /**
     * Saved cities, one per page. This same list object is handed to SlideAdapter, and the whole
     * list is replaced in onResume and after a refresh.
     */
    public ArrayList<WeatherWrapper> cityList;
    private PagerIndicator indicator;
    private int currentPage;
    /**
     * Default shared preferences, read in onResume for the update period.
     */
    private SharedPreferences preferences;
    private TextView toolbarTitle;
    private AutoCompleteAdapter autoCompleteAdapter;
    private ViewPager viewPager;
    private ArrayList<WeatherWrapper> autoCompleteResult;
    private EditText searchCity;
    private AutoCompleteService autoCompleteService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // readAgain is true, so defaults from R.xml.preferences are applied to unset keys on every
        // create, while keys the user already set keep their values.
        PreferenceManager.setDefaultValues(this, R.xml.preferences,true);
        preferences= PreferenceManager.getDefaultSharedPreferences(this);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        cityList = UserPreferences.getSavedCities(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("BeSun - World Weather");
        toolbarTitle=findViewById(R.id.toolbar_title);
        ImageButton arrow = findViewById(R.id.toolbar_arrow_back);
        arrow.setVisibility(View.GONE);
        setSupportActionBar(toolbar);

        /*Set Indicator Bar*/
        indicator = findViewById(R.id.pageIndicator);
        indicator.setBackgroundColor(getResources().getColor(R.color.transparent));
        // The dot count starts at the saved city count; onPageSelected and onResume later pass
        // fresh counts through updateIndicator.
        indicator.setPageCount(cityList.size());

        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new SlideAdapter(getSupportFragmentManager(),this,cityList);

        // Parallax moves the view with id weather_background inside each page, and the 10-pixel
        // border narrows pages that are off centre.
        ParallaxTransformer transformer=new ParallaxTransformer(R.id.weather_background);
        transformer.setBorder(10);

        viewPager.setPageTransformer(false, transformer);
        // Retains one page on either side of the current page.
        viewPager.setOffscreenPageLimit(1);

        /*Change Indicator icons onPageSelected*/
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPage=position;
            }

            @Override
            public void onPageSelected(int position) {
                // Redraws the dots with the dot at the selected position filled.
                indicator.updateIndicator(pagerAdapter.getCount(),position);

                // The title reads "Name, Country", e.g. "London, GB" for a city whose
                // getSys().getCountry() is "GB".
                if(cityList.get(position)!=null) {
                    toolbarTitle.setText(cityList.get(position).getName() + ", "
                            + cityList.get(position).getSys().getCountry());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        /*No saved cities: add the weather for the current location*/
        if(cityList.size()==0 || cityList==null) {
            // Only reached when nothing is saved, so the first located weather becomes the first
            // page.
            LocationService locationService = new LocationService(MainActivity.this);

            locationService.addOnLocationListener(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Null locations are ignored, so no request is made until a real location
                    // arrives.
                    if (location != null) {

                        Toast.makeText(MainActivity.this, "Location Updated", Toast.LENGTH_SHORT).show();
                        WeatherParser parser = new WeatherParser(MainActivity.this);

                        try {
                            // If starting the request throws, only a toast is shown and the list
                            // stays empty.
                            parser.getWeatherByLocation(location);
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "Could not retrieve data. Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                        parser.setOnTaskCompleted(new OnTaskCompleted() {
                            @Override
                            public void onTaskCompleted(WeatherWrapper wrapper) {
                                // Appends the city, refreshes the pages and saves the full list,
                                // so the city is loaded from UserPreferences on the next create or
                                // resume.
                                if (wrapper != null) {
                                    cityList.add(wrapper);
                                    pagerAdapter.notifyDataSetChanged();
                                    UserPreferences.updateSavedCities(MainActivity.this, cityList);
                                } else {
                                    Toast.makeText(MainActivity.this, "Wrapper IS NULL", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            });
        }

        // The adapter is attached after the location listener is set up; a city the callback
        // appends later reaches the pager through notifyDataSetChanged.
        viewPager.setAdapter(pagerAdapter);

        // The title is set from the first page only when that city has a non-empty name; otherwise
        // the title text is left as it is.
        if(cityList.size()>0 && cityList.get(0)!=null && !cityList.get(0).getName().equals("")) {
            toolbarTitle.setText(cityList.get(0).getName() + ", " + cityList.get(0).getSys().getCountry());
        }

        /*Show fade out footer once*/
        final TextView footer=findViewById(R.id.footer_openweathermap);
        // Both resource animations run as one set that shares an interpolator. When the set ends
        // the footer is removed from layout, so it only shows while the screen first opens.
        AnimationSet aSet = new AnimationSet(true);
        aSet.addAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_in));
        aSet.addAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_out));

        aSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                footer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        footer.startAnimation(aSet);

        /*Select page from the intent extra if present */
        Intent intent = getIntent();
        if(intent!=null){

            // Defaults to 0, the first page, when no extra is present.
            final int position = intent.getIntExtra("position", 0);

            Runnable runnable= new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(position, true);
                }
            };

            // The selection is posted to run 100 ms later, after onCreate returns. onResume reads
            // the same Intent and schedules the selection again at 1000 ms.
            viewPager.postDelayed(runnable,100);

            Log.d("POSITION",String.valueOf(position));


        }

    }

    @Override
    public void onStart(){
        super.onStart();

    }

    @Override
    protected void onResume() {

         /*Get updated city list, if changed update list and notify adapter*/
        cityList = UserPreferences.getSavedCities(MainActivity.this);

        // A fresh adapter over the new list replaces the old one, and setAdapter below recreates
        // the pages from it.
        pagerAdapter=new SlideAdapter(getSupportFragmentManager(),this,cityList);
        pagerAdapter.notifyDataSetChanged();

         /*Reset viewpager on resume*/
        viewPager.destroyDrawingCache();
        viewPager.setAdapter(pagerAdapter);

        if(cityList.size()>0 && cityList.get(0)!=null ) {
            toolbarTitle.setText(cityList.get(0).getName() + ", " + cityList.get(0).getSys().getCountry());
        }

        // The dots reset to the first page to match the rebuilt pager, which starts at item 0.
        indicator.updateIndicator(cityList.size(), 0);

        /* Update triggered alarm with update period if changed*/
        int updatePeriod = Integer.parseInt(preferences.getString("preferences.update", "0"));

        AlarmManager aM = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent in = new Intent(this, UpdateService.class);
        // Request code 0 with an identical Intent matches the PendingIntent from earlier resumes,
        // so cancel removes the old alarm before a new one is set and repeated resumes do not add
        // alarms.
        PendingIntent pIn = PendingIntent.getService(this, 0, in, 0);

        aM.cancel(pIn);

        //Alarm is set only if the period is not negative
        if(updatePeriod>-1){
            // Example: 30 gives 30*1000*60 = 1,800,000 ms. The service first runs about 30 minutes
            // from now and then roughly every 30 minutes, waking the device, with inexact timing.
            aM.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                    + updatePeriod * 1000 * 60 , updatePeriod * 1000 * 60 , pIn);
        }

        /*Select page from the intent extra if present */
        Intent intent = getIntent();

        if(intent!=null){

            final int pagePosition = intent.getIntExtra("position", 0);

            Runnable runnable= new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(pagePosition, true);
                }
            };

            // Applied 1000 ms later, after the pager has the new adapter; every resume re-applies
            // the same extra.
            viewPager.postDelayed(runnable,1000);

            Log.d("POSITION",String.valueOf(pagePosition));


        }

        // super.onResume is called last, after the pager and alarm are reset.
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data Intent leaves the pager unchanged.
        if(data!=null) {
            final int pagePosition = data.getIntExtra("position", 0);

            Runnable runnable= new Runnable() {
                @Override
                public void run() {
                    // Jumps to the returned position without animation 10 ms after the result
                    // arrives, then asks the adapter to refresh.
                    viewPager.setCurrentItem(pagePosition, false);

                    pagerAdapter.notifyDataSetChanged();
                    viewPager.destroyDrawingCache();


                }
            };
            viewPager.postDelayed(runnable,10);
            Log.d("POSITION",String.valueOf(pagePosition));

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Settings consumes the event and returns true; the other items fall through to the
        // superclass return value.
        if (id == R.id.action_settings) {
            //opens activity with users preferences.
            Intent in = new Intent(this, UserPreferencesActivity.class);
            startActivity(in);
            return true;

        }else if( id == R.id.action_edit){
            Intent intent = new Intent(this,CityManagerActivity.class);
            startActivity(intent);

        }

        else if (id == R.id.action_refresh){

           /*Start once updateService and register broadcast*/
            final Intent intent = new Intent(this,UpdateService.class);

            intent.putExtra("DoNotNotify",true);

            // Runs UpdateService once with "DoNotNotify" set to true, separately from the
            // repeating alarm set in onResume, whose Intent carries no extras.
            startService(intent);

            // The receiver below listens for this action, which ends the refresh.
            IntentFilter filter = new IntentFilter("uk.co.lanvino.besun.SERVICE_STATUS");

            // The button stays disabled and spinning until the broadcast arrives, so a second tap
            // does not start another refresh while one is running.
            final ActionMenuItemView button = findViewById(R.id.action_refresh);
            button.setClickable(false);
            button.setEnabled(false);
            button.setAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_popup_enter));
            AnimationHelper.animateRotate(button);

            // When the update is reported done, the saved cities are reloaded and a new adapter is
            // set. The button is re-enabled one second later. The receiver unregisters itself.
            final BroadcastReceiver r = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {
                    unregisterReceiver(this);
                    Toast.makeText(MainActivity.this, "UPDATE COMPLETED", Toast.LENGTH_SHORT).show();
                    cityList = UserPreferences.getSavedCities(MainActivity.this);

                    // The dots reset to page 0 because the new adapter starts at the first page.
                    indicator.updateIndicator(cityList.size(), 0);

                    pagerAdapter=new SlideAdapter(getSupportFragmentManager(),MainActivity.this,cityList);

                    viewPager.setAdapter(pagerAdapter);

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            button.setClickable(true);
                            button.setEnabled(true);

                        }
                    };

                    viewPager.postDelayed(runnable, 1000);
                }
            };

            registerReceiver(r, filter);

        }else if(id== R.id.action_about){
            Intent intent = new Intent(this,AboutActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }



}
