/*
 * Lets the user build, reorder and trim a list of saved cities, with search suggestions fetched in
 * the background. Typing three or more characters starts AutoCompleteService with the box's text;
 * its reply comes back as a broadcast that AutoCompleteListReceiver, registered in onCreate and
 * unregistered in onDestroy, parses into autoCompleteResult and shows in the suggestion list.
 * Tapping a suggestion fetches that city's weather through WeatherParser, whose callback appends
 * it to cityListArray. Adds, drag reorders and deletes of cityListArray are each written back
 * through UserPreferences.updateSavedCities. The menu flips the static editMode flag that row code
 * reads when deciding whether to show delete icons.
 */
package uk.co.lanvino.besun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.LocationSource;
import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import uk.co.lanvino.besun.Services.AutoCompleteService;
import uk.co.lanvino.besun.Services.LocationService;
import uk.co.lanvino.besun.Services.WeatherParser;
import uk.co.lanvino.besun.Settings.UserPreferences;
import uk.co.lanvino.besun.Settings.UserPreferencesActivity;
import uk.co.lanvino.besun.adapters.AutoCompleteAdapter;
import uk.co.lanvino.besun.adapters.RecyclerAdapter;
import uk.co.lanvino.besun.model.CityList;
import uk.co.lanvino.besun.model.WeatherWrapper;

public class CityManagerActivity extends AppCompatActivity implements TextWatcher {


    private EditText searchCity;
    /**
     * Holds the latest suggestions and stays null until the first broadcast arrives, which is why
     * onTextChanged checks for null before clearing it; click positions in the suggestion list
     * index into this list.
     */
    private ArrayList<WeatherWrapper> autoCompleteResult;
    private AutoCompleteAdapter autoCompleteAdapter;
    /**
     * Saved cities in display order, loaded once in onCreate; the same list object is handed to
     * RecyclerAdapter and rewritten to preferences after each add, move or delete, so its order is
     * the persisted order.
     */
    private ArrayList<WeatherWrapper> cityListArray;
    private int selectedID = -1;
    private RecyclerAdapter adapter;
    private AutoCompleteListReceiver receiver;
    RecyclerView recyclerView;
    /**
     * Static, so the flag outlives this activity instance and is read directly by row code such as
     * CityMangerAdapter.getView; toggled by the action_delete menu item.
     */
    public static boolean editMode = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_manager);
        getWindow().setBackgroundDrawableResource(R.drawable.bgneutral);
        cityListArray = UserPreferences.getSavedCities(CityManagerActivity.this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.toolbar_title);
        // The toolbar title is hidden so the search box, made visible below, takes its place.
        title.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        searchCity = toolbar.findViewById(R.id.search_city);
        searchCity.addTextChangedListener(this);
        searchCity.setVisibility(View.VISIBLE);
        ListView autoCompleteList = findViewById(R.id.autoCompelteList);
        autoCompleteAdapter = new AutoCompleteAdapter(this);
        autoCompleteList.setAdapter(autoCompleteAdapter);
        // Only broadcasts with the RESPONSE action reach this receiver, and it lives from here
        // until onDestroy, so suggestions arrive only while this activity exists.
        receiver = new AutoCompleteListReceiver();
        IntentFilter filter = new IntentFilter(AutoCompleteListReceiver.RESPONSE);
        registerReceiver(receiver, filter);
        autoCompleteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Compares ids, not names, against every saved city; the loop has no early exit,
                // so all entries are scanned even after a match.
                boolean cityExist = false;
                for (WeatherWrapper weatherWrapper : cityListArray) {

                    if (weatherWrapper.getId() == autoCompleteResult.get(position).getId()) {

                        cityExist = true;
                    }
                }

                if (!cityExist) {

                    final WeatherParser parser = new WeatherParser(CityManagerActivity.this);

                    // UnknownHostException shows a toast; the other three exceptions are only
                    // printed to the stack trace with no message to the user.
                    try {
                        parser.getWeatherById(autoCompleteResult.get(position).getId());
                    } catch (MalformedURLException e) {

                        e.printStackTrace();
                    } catch (ExecutionException e) {

                        e.printStackTrace();
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    } catch (UnknownHostException ex) {
                        Toast.makeText(getApplicationContext(), "Could not retrieve data, Check your Internet Connection", Toast.LENGTH_SHORT).show();
                    }

                    // The callback appends the city, saves the list, clears the suggestions and
                    // empties the search box. A failed fetch (null) only shows a toast.
                    parser.setOnTaskCompleted(new OnTaskCompleted() {
                        @Override
                        public void onTaskCompleted(WeatherWrapper wrapper) {

                            if (wrapper == null) {
                                Toast.makeText(getApplicationContext(), "Could not retrieve data, Check your Internet Connection", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            cityListArray.add(wrapper);

                            UserPreferences.updateSavedCities(CityManagerActivity.this, cityListArray);
                            autoCompleteResult.clear();
                            autoCompleteAdapter.refresh(autoCompleteResult);
                            searchCity.setText("");
                            searchCity.requestFocus(0);
                            // The new city is always the last element, so for a list that grew
                            // from 3 to 4 entries this reports an insert at position 3.
                            adapter.notifyItemInserted(cityListArray.size() - 1);
                        }
                    });

                    InputMethodManager inputManager =
                            (InputMethodManager) CityManagerActivity
                                    .this
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);

                    // Hides the soft keyboard so the saved list is visible again after picking a
                    // new city.
                    inputManager.hideSoftInputFromWindow(searchCity.getWindowToken(), 0);
                } else {

                    // A duplicate id only reports the city by the suggestion's name and resets the
                    // search; nothing is fetched or saved.
                    Toast toast = Toast.makeText(CityManagerActivity.this, "City " + autoCompleteResult.get(position).getName() + " is already added", Toast.LENGTH_LONG);
                    toast.show();
                    autoCompleteResult.clear();
                    autoCompleteAdapter.refresh(autoCompleteResult);
                    searchCity.setText("");
                }

                // Runs after both branches, so the keyboard is dismissed whether the city was new
                // or already saved.
                InputMethodManager inputManager =
                        (InputMethodManager) CityManagerActivity
                                .this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(searchCity.getWindowToken(), 0);
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        adapter = new RecyclerAdapter(this, cityListArray);
        recyclerView.setAdapter(adapter);
        // Default item animations are turned off; moves are reported with notifyDataSetChanged,
        // which redraws every row at once.
        recyclerView.setItemAnimator(null);
        // This one DragSortRecycler instance is registered below as item decoration, touch
        // listener and scroll listener together.
        DragSortRecycler dragSortRecycler = new DragSortRecycler();
        dragSortRecycler.setLeftDragArea(200);
        dragSortRecycler.setFloatingAlpha(1F);

        LinearLayoutManager layoutManager = new org.solovyev.android.views.llm.LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dragSortRecycler);
        recyclerView.addOnItemTouchListener(dragSortRecycler);
        recyclerView.setOnScrollListener(dragSortRecycler.getScrollListener());

        dragSortRecycler.setOnItemMovedListener(new DragSortRecycler.OnItemMovedListener() {
            @Override
            public void onItemMoved(int oldPos, int newPos) {
                // Removes then reinserts: moving from 0 to 2 in [A, B, C, D] gives [B, C, D] after
                // the removal and [B, C, A, D] after the insert, and the new order is saved at
                // once on each move.
                WeatherWrapper weatherWrapper = cityListArray.get(oldPos);
                cityListArray.remove(oldPos);
                cityListArray.add(newPos, weatherWrapper);
                UserPreferences.updateSavedCities(CityManagerActivity.this,cityListArray);
                adapter.notifyDataSetChanged();
            }
        });



        toolbar.findViewById(R.id.toolbar_arrow_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }


    @Override
    public void onResume(){
        // Rebinds every row each time the activity returns to the foreground, for example when
        // coming back from the settings screen opened from the menu.
        recyclerView.getAdapter().notifyDataSetChanged();
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; skipping it would leak the receiver, which
        // holds a reference to this activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_city_manager, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Settings returns true without calling super; every other item, including action_delete
        // after its toggle, returns whatever super reports.
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.action_settings) {

            Intent in = new Intent(this, UserPreferencesActivity.class);
            startActivity(in);
        } else {

            if (id == R.id.action_delete) {


              // Each tap flips editMode and switches the icon between the edit and done drawables
              // to match the new state.
              if (editMode){

                  editMode = false;
                  item.setIcon(R.drawable.ic_mode_edit_white_24dp);
                  adapter.notifyDataSetChanged();
              }
              else {
                  editMode = true;
                  item.setIcon(R.drawable.ic_done_white_24dp);
                  adapter.notifyDataSetChanged();
              }


                adapter.notifyDataSetChanged();

            }

            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


        // Three characters or more start a lookup, so "Lon" queries while "Lo" clears the
        // suggestions; every further keystroke starts the service again.
        if (s.length() > 2) {

            Intent in = new Intent(Intent.ACTION_SYNC, null, this, AutoCompleteService.class);
            // Passes the box's full text; the parser encodes it for the request URL.
            in.putExtra("cityLetters", searchCity.getText().toString());
            startService(in);
        } else if (autoCompleteResult != null)

        {
            autoCompleteResult.clear();
            autoCompleteAdapter.refresh(autoCompleteResult);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Non-static inner class, so it writes this activity's fields directly; registered without a
     * handler, onReceive runs on the main thread, which lets it touch the adapter and search box.
     */
    public class AutoCompleteListReceiver extends BroadcastReceiver {
        public static final String RESPONSE = "uk.co.lanvino.besun.intent.action.RESULT";

        @Override
        public void onReceive(Context context, Intent intent) {

            // The service sends its reply as a JSON string under the cityNames extra, decoded here
            // into a CityList.
            String jsonString = intent.getStringExtra("cityNames");
            Gson gson = new Gson();
            CityList cityList = gson.fromJson(jsonString, CityList.class);

            // A null parse result becomes an empty list, so the clear calls elsewhere never meet
            // null once a broadcast has arrived.
            if (cityList != null) {

                autoCompleteResult = (ArrayList<WeatherWrapper>) cityList.getList();
            } else {

                autoCompleteResult = new ArrayList<>();
            }

            // A reply can arrive after the user has deleted back to two characters or fewer; such
            // late results are stored but not displayed.
            if (cityList != null && searchCity.getText().length() > 2) {

                // An empty list, or a first entry with a blank name or id 0, counts as no match,
                // and the adapter is refreshed with null instead of the list.
                if (cityList.getCount() > 0 && !"".equals(cityList.getList().get(0).getName()) && cityList.getList().get(0).getId() != 0) {
                    autoCompleteAdapter.refresh(cityList.getList());
                } else {

                    autoCompleteAdapter.refresh(null);
                }
            }
        }

    }

    /**
     * BaseAdapter that renders cityListArray from the enclosing activity; row 0 is the
     * current-location entry and is never removed, while other rows show a delete icon only in
     * edit mode.
     */
    private class CityMangerAdapter extends BaseAdapter {
        /**
         * Keeps the last view bound to each position; each view's tag holds its Y offset at bind
         * time.
         */
        private Map<Integer, View> map = new HashMap<>();

        public CityMangerAdapter() {
        }

        @Override
        public int getCount() {
            return cityListArray.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given and inflates city_manager_item only otherwise, so the
            // listener, icon and visibility are set again on every bind below.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) CityManagerActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.city_manager_item, null);
            }

            view.setTag(view.getY());
            map.put(position, view);
            final TextView cityName = view.findViewById(R.id.city_name_manager);
            TextView countryName = view.findViewById(R.id.country_name);
            ImageView trash = view.findViewById(R.id.trash);

            trash.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    delete(position);
                    return;
                }
            });

            // Row 0 always shows the location icon, even outside edit mode, and tapping it
            // refreshes that entry instead of deleting it.
            if (position == 0) {
                trash.setVisibility(View.VISIBLE);
                trash.setBackgroundResource(R.drawable.ic_my_location_white_24dp);
            }
            else{
                if(CityManagerActivity.editMode){

                    trash.setBackgroundResource(R.drawable.ic_delete_white_24dp);
                    trash.setVisibility(View.VISIBLE);
                }
                else
                    trash.setVisibility(View.GONE);


            }

            cityName.setText(cityListArray.get(position).getName());
            // Builds a Locale from just the stored country code to get its display name, so "GB"
            // shows as United Kingdom under an English default locale.
            String country = new Locale("", cityListArray.get(position).getSys().getCountry()).getDisplayCountry();
            countryName.setText(country);
            return view;
        }


        public void refresh() {

            this.notifyDataSetChanged();
        }

        /**
         * Positions other than 0 are removed and the list saved; position 0 is instead re-fetched
         * from the device's current location.
         */
        public void delete(int position) {

            if (position != 0) {

                cityListArray.remove(position);
                UserPreferences.updateSavedCities(CityManagerActivity.this, cityListArray);
                this.notifyDataSetChanged();
            } else {
                LocationService locationService = new LocationService(CityManagerActivity.this);
                locationService.addOnLocationListener(new LocationSource.OnLocationChangedListener() {
                    @Override
                    public void onLocationChanged(Location location) {

                        if (location != null) {

                            WeatherParser parser = new WeatherParser(CityManagerActivity.this);
                            WeatherWrapper locationWrapper = new WeatherWrapper();
                            try {
                                locationWrapper = parser.getWeatherByLocation(location);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // The first slot is replaced only when the result has a positive id;
                            // otherwise the saved list is left untouched and no toast appears.
                            if(locationWrapper.getId() > 0){

                                cityListArray.remove(0);
                                cityListArray.add(0, locationWrapper);
                                UserPreferences.updateSavedCities(CityManagerActivity.this, cityListArray);
                                CityMangerAdapter.this.notifyDataSetChanged();
                                Toast.makeText(CityManagerActivity.this, "Location updated", Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                });
            }
        }
    }
}
