/*
 * Supplies the three fragments of the main pager (home, news, menu) and builds the tab header
 * views for them. The TAB_ positions index the title, icon and selected icon arrays, so all of
 * them must stay in the same order. Header views can be inflated in a selected (white text,
 * selected icon) or an unselected (dark blue text, normal icon) style, or restyled in place when
 * the selection changes. It also keeps a reference to the current home fragment for callers.
 */
package com.dortario.airqualityapp.generalhome.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.home.HomeFragment;
import com.dortario.airqualityapp.generalhome.menu.MenuFragment;
import com.dortario.airqualityapp.generalhome.news.NewsFragment;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment
 * corresponding to one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;

    /**
     * Tab positions; they double as indexes into tabTitles, imageResId and imageResIdSelected.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_NEWS = 1;
    public static final int TAB_MENU = 2;

    /**
     * Set both in getItem and in instantiateItem, because FragmentPagerAdapter reuses a fragment
     * already held by the FragmentManager without calling getItem; null until the home tab is
     * first instantiated.
     */
    private HomeFragment homeFragment;

    public HomeFragment getHomeFragment() {
        return homeFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either creates the item through getItem or returns the existing fragment;
        // both cases pass through here.
        Object item = super.instantiateItem(container, position);
        if (position == TAB_HOME) {
            homeFragment = (HomeFragment) item;
        }
        return item;
    }

    /**
     * Count and order define the tabs; getCount returns this length, so the two image arrays need
     * the same length.
     */
    private final int[] tabTitles = new int[] {
            R.string.sensor,
            R.string.news,
            R.string.menu
    };

    private final int[] imageResId = new int[] {
            R.drawable.tab_sensor,
            R.drawable.tab_news,
            R.drawable.tab_menu};

    private final int[] imageResIdSelected = new int[] {
            R.drawable.tab_sensor_selected,
            R.drawable.tab_news_selected,
            R.drawable.tab_menu_selected};


    /**
     * Both arguments are checked with checkNotNull and throw NullPointerException when null.
     */
    SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(checkNotNull(fm));
        this.mContext = checkNotNull(context);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;

        switch (position) {
            case TAB_HOME:
                homeFragment = HomeFragment.newInstance();
                fragment = homeFragment;
                break;

            case TAB_NEWS:
                fragment = NewsFragment.newInstance();
                break;

            case TAB_MENU:
                fragment = MenuFragment.newInstance();
                break;

            default:
                // Any position outside 0 to 2 throws, which cannot happen while getCount returns
                // 3.
                throw new RuntimeException("Invalid tab position");
        }

        return fragment;

    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    /**
     * Builds an unselected header; it is inflated with a null parent, so it carries no layout
     * params from a container until the tab layout attaches it.
     */
    View inflateTabView(int position) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.tab_item, null);

        AppCompatTextView txtTitle = mView.findViewById(R.id.title);
        // The title view is optional in the layout, but the icon view is not checked for null.
        if (txtTitle != null) {
            txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.blue_dark));
            txtTitle.setText(tabTitles[position]);
        }
        AppCompatImageView imageView = mView.findViewById(R.id.icon);
        imageView.setImageResource(imageResId[position]);

        AirComfortApplication.logDiffSinceStart("SectionPagerAdapter.inflateTabView");

        return mView;
    }

    /**
     * Same as inflateTabView but in the selected style, with white text and the selected icon.
     */
    View inflateSelectedTabView(int position) {
        /* inflate the tab row */
        View mView = LayoutInflater.from(mContext).inflate(R.layout.tab_item, null);
        AppCompatTextView txtTitle = mView.findViewById(R.id.title);
        if (txtTitle != null) {
            txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            txtTitle.setText(tabTitles[position]);
        }
        AppCompatImageView imageView = mView.findViewById(R.id.icon);
        imageView.setImageResource(imageResIdSelected[position]);
        // The log label uses the AirComfortApplication class name, not this adapter's.
        AirComfortApplication.logDiffSinceStart(AirComfortApplication.class.getSimpleName()
                + ".inflateSelectedTabView");

        return mView;
    }

    /**
     * Restyles an existing header as selected without inflating a new one; the title text stays as
     * it is.
     */
    View getSelectedTabView(View view, int position) {
        AppCompatTextView txtTitle = view.findViewById(R.id.title);
        if (txtTitle != null) {
            txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        }
        AppCompatImageView imageView = view.findViewById(R.id.icon);
        imageView.setImageResource(imageResIdSelected[position]);
        return view;
    }

    /**
     * Reverse of getSelectedTabView: dark blue text and the normal icon.
     */
    View getUnSelectedTabView(View view, int position) {
        AppCompatTextView txtTitle = view.findViewById(R.id.title);
        if (txtTitle != null) {
            txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.blue_dark));
        }
        AppCompatImageView imageView = view.findViewById(R.id.icon);
        imageView.setImageResource(imageResId[position]);
        return view;
    }


}
