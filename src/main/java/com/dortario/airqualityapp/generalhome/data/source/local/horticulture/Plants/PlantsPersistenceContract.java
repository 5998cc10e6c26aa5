/*
 * Holds the plants table name and its column names. getAllKeys builds a new two-element array of
 * column names on each call.
 */
package com.dortario.airqualityapp.generalhome.data.source.local.horticulture.Plants;

import android.provider.BaseColumns;

public class PlantsPersistenceContract {

    public static String[] getAllKeys (){
        return new String[]{
                Entry.KEY_ID,
                "product"
        };
    }

    public static abstract class Entry implements BaseColumns {
        public static final String TABLE_NAME = "plants";
        public static final String KEY_ID = "id";
        public static final String KEY_NAME = "name";
    }
}
