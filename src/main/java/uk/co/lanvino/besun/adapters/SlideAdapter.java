/*
 * Supplies one PageFragment per WeatherWrapper to a pager and records each created page in a
 * static map keyed by position, so other code can reach live pages. refresh swaps in a new list
 * and makes every existing page report POSITION_NONE. The pager then destroys those pages and
 * calls getItem again for each index.
 */
package uk.co.lanvino.besun.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.lanvino.besun.Services.WeatherParser;
import uk.co.lanvino.besun.fragments.PageFragment;
import uk.co.lanvino.besun.model.WeatherWrapper;

public class SlideAdapter extends FragmentStatePagerAdapter {
    private Context context;
    /**
     * Static, so it is shared by every SlideAdapter instance. An entry lives from getItem until
     * destroyItem for that position.
     */
    public static Map<Integer, PageFragment> fragments = new HashMap<Integer, PageFragment>();
    private List<WeatherWrapper> wrappers;
    private WeatherParser parser;
    private boolean rebuildAdapter = false;
    private PageFragment pageToDelete;

    public SlideAdapter(FragmentManager fm, Context context, List<WeatherWrapper> wrappers) {
        super(fm);
        this.context = context;
        this.wrappers = wrappers;
        parser = new WeatherParser(context);
    }

    @Override
    public Fragment getItem(int position) {
        PageFragment fragment = PageFragment.newInstance(wrappers.get(position), null);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // The default answer keeps pages in place on notify. After refresh, every page is
        // rebuilt from the new list.
        return rebuildAdapter ? POSITION_NONE : super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The map entry for this position is dropped and the fragment is removed.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return this.wrappers.size();
    }

    public void refresh(ArrayList<WeatherWrapper> wrappers) {
        // Once set, the flag stays true, so every later notify also rebuilds all pages.
        this.rebuildAdapter = true;
        this.wrappers = wrappers;
        this.notifyDataSetChanged();
    }

}
