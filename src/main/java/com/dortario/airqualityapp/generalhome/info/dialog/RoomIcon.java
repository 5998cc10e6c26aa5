/*
 * Value pair of a list position and a drawable resource id for one tile in the room icon list.
 * Both are set only in the constructor.
 */
package com.dortario.airqualityapp.generalhome.info.dialog;

public class RoomIcon {

    private int position;
    private int resId;

    RoomIcon(int position, int resId) {
        this.position = position;
        this.resId = resId;
    }

    public int getPosition() {
        return this.position;
    }

    public int getResId() {
        return this.resId;
    }
}
