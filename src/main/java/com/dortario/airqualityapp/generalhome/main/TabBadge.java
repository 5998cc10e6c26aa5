/*
 * Shows a number in the badge text view inside a tab's custom header view.
 */
package com.dortario.airqualityapp.generalhome.main;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.tabs.TabLayout;
import com.dortario.airqualityapp.generalhome.R;

public class TabBadge {

    private AppCompatTextView mBadge;

    /**
     * The tab must already have a custom view containing R.id.badge, such as one from
     * inflateTabView.
     */
    public TabBadge(TabLayout.Tab tab) {
        this.mBadge = tab.getCustomView().findViewById(R.id.badge);
    }

    public void setBadgeCount(int count) {
        // For example, 3 shows "3"; zero or a negative count hides the badge, and INVISIBLE keeps
        // its space in the layout.
        if (count > 0) {
            mBadge.setText(String.valueOf(count));
            mBadge.setVisibility(View.VISIBLE);
        }
        else {
            mBadge.setVisibility(View.INVISIBLE);
        }
    }
}
