/*
 * Supplies a fixed array of five plant-name string resource IDs, built anew on every call.
 */
package com.dortario.airqualityapp.generalhome.data.sensor;

import com.dortario.airqualityapp.generalhome.R;

public class Plant {

    public static int[] getPlants(int type) {
        return new int[]{R.string.tomato, R.string.basil, R.string.red_chilli, R.string.cannabis_sativa, R.string.cannabis_indica};
    }
}
