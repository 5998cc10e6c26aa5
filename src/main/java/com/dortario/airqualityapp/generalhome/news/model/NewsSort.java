/*
 * Maps a sort option index to its label resource: index 0 is recent and index 1 is severity level.
 */
package com.dortario.airqualityapp.generalhome.news.model;

import com.dortario.airqualityapp.generalhome.R;

public class NewsSort {

    public static int[] getNewsSortLabels() {
        return new int[] {
                R.string.recent,
                R.string.severity_level
        };
    }

    /**
     * Builds a new array on each call; an index outside 0 to 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getNewsSortLabel(int index) {
        return getNewsSortLabels()[index];
    }
}
