/*
 * Maps room ids 1 to 7 to a string label and a drawable icon. For id 0, the lookups skip the
 * search and return the caller's default, and they do the same for any unmatched id. getRoomLabels
 * builds a label array indexed by the same ids, with a custom label at index 0.
 */
package com.dortario.airqualityapp.generalhome.info.dialog;

import com.dortario.airqualityapp.generalhome.R;

public enum RoomType {

    ROOM_BABY(1, R.string.room_baby, R.drawable.room_baby),
    ROOM_BEDROOM(2, R.string.room_bedroom, R.drawable.room_bedroom),
    ROOM_DINING(3, R.string.room_dining, R.drawable.room_dining),
    ROOM_KITCHEN(4, R.string.room_kitchen, R.drawable.room_kitchen),
    ROOM_LIVING(5, R.string.room_living, R.drawable.room_living),
    ROOM_TOILET(6, R.string.room_toilet, R.drawable.room_toilet),
    ROOM_PLANT(7, R.string.room_plant, R.drawable.room_plant);

    private int mRoomId;
    private int mRoomLabel;
    private int mRoomIcon;

    RoomType(int mRoomId, int mRoomLabel, int mRoomIcon) {
        this.mRoomId = mRoomId;
        this.mRoomLabel = mRoomLabel;
        this.mRoomIcon = mRoomIcon;
    }

    public int roomId() { return mRoomId; }
    public int roomLabel() { return mRoomLabel; }
    public int roomIcon() { return mRoomIcon; }

    /**
     * Linear search over the seven constants. getIcon(3, d) returns the dining drawable, while
     * getIcon(0, d) and getIcon(9, d) both return d.
     */
    public static int getIcon(int roomId, int defaultId) {

        if (roomId != 0) {
            for (RoomType roomType : RoomType.values()) {
                if (roomId == roomType.roomId()) return roomType.roomIcon();
            }
        }
        return defaultId;
    }
    /**
     * Same lookup as getIcon, but returns the string resource, with the same fallback to
     * defaultId.
     */
    public static int getLabel(int roomId, int defaultId) {
        if (roomId != 0) {
            for (RoomType roomType : RoomType.values()) {
                if (roomId == roomType.roomId()) return roomType.roomLabel();
            }
        }
        return defaultId;
    }

    /**
     * The index equals the room id. Index 0 holds the given custom label, and indexes 1 to 7
     * follow the enum's id order.
     */
    public static int[] getRoomLabels(int customRoomLabel) {

        return new int[] {
                customRoomLabel,
                R.string.room_baby,
                R.string.room_bedroom,
                R.string.room_dining,
                R.string.room_kitchen,
                R.string.room_living,
                R.string.room_toilet,
                R.string.room_plant
        };
    }
}
