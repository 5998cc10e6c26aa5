/*
 * Holds an integer min/max range with an enabled flag, and can be copied or passed between Android
 * components as a Parcelable. Instances compare and hash by all three fields. The parcel stores
 * them as three ints in the order min, max, enabled.
 */
package com.dortario.airqualityapp.generalhome.data.climate;

import android.os.Parcel;
import android.os.Parcelable;

public class Threshold implements Parcelable {

    /**
     * These defaults apply only where a constructor leaves a field unset, so the two-argument
     * constructor yields an enabled threshold.
     */
    private int min = 0;
    private int max = 1;
    private boolean enabled = true;

    public static final Creator<Threshold> CREATOR = new Creator<Threshold>() {
        @Override
        public Threshold createFromParcel(Parcel parcel) {
            return new Threshold(parcel);
        }

        @Override
        public Threshold[] newArray(int size) {
            return new Threshold[size];
        }
    };

    public Threshold(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public Threshold(Threshold other) {
        min = other.min;
        max = other.max;
        enabled = other.enabled;
    }

    public Threshold(int min, int max, boolean enabled) {
        this(min, max);
        this.enabled = enabled;
    }

    /**
     * Reads in the same order that writeToParcel writes; changing one order without the other
     * swaps min and max.
     */
    public Threshold(Parcel parcel) {
        min = parcel.readInt();
        max = parcel.readInt();
        // Any non-zero int counts as enabled, matching the 1 or 0 that writeToParcel stores.
        enabled = parcel.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(min);
        parcel.writeInt(max);
        parcel.writeInt(enabled ? 1 : 0);
    }

    @Override
    public String toString() {
        return "Threshold{" +
                "enabled=" + enabled +
                ", min=" + min +
                ", max=" + max +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // Threshold.
        if (o == null || getClass() != o.getClass()) return false;

        Threshold threshold = (Threshold) o;

        if (min != threshold.min) return false;
        if (max != threshold.max) return false;
        return enabled == threshold.enabled;
    }

    @Override
    public int hashCode() {
        int result = min;
        result = 31 * result + max;
        result = 31 * result + (enabled ? 1 : 0);
        return result;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
