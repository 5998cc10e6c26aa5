package com.dortario.airqualityapp.generalhome.util;

public final class HourFormat {

    /**
     * Ids equal the declaration order. AppSettings stores the constant's name, so toString() must
     * stay the enum default.
     */
    public enum Type {
        TWELVE_HOUR_FORMAT(0),
        TWENTY_FOUR_HOUR_FORMAT(1);

        int id;

        Type(int id) {
            this.id = id;
        }

        public int id() {
            return id;
        }

        /**
         * Builds a new array on each call, in the order of R.array.time_formats.
         */
        public Type[] getHourTypes() {
            return new Type[] {TWELVE_HOUR_FORMAT, TWENTY_FOUR_HOUR_FORMAT};
        }
    }
}
