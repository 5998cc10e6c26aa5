/*
 * Supplies a fixed list of eight room icons to the RecyclerView in the room dialog. Position 0
 * uses the drawable passed in by the caller. Positions 1 to 7 hold built-in room drawables in the
 * same order as the room ids in RoomType. Each bound holder gets its icon and the shared listener,
 * which receives the tapped RoomIcon.
 */
package com.dortario.airqualityapp.generalhome.info.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;

import java.util.ArrayList;
import java.util.List;

public class IconListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is filled once by the constructor and is not changed afterwards.
     */
    private List<RoomIcon> mIconList = new ArrayList<>();
    private Context mContext;
    private RoomDialog.OnIconClickListener mListener;
    /**
     * Preconditions throws NullPointerException if the context or the listener is null, so the
     * adapter never holds either as null.
     */
    public IconListAdapter(Context context, int mDrawableResId, RoomDialog.OnIconClickListener listener) {
        mContext = Preconditions.checkNotNull(context);
        mListener = Preconditions.checkNotNull(listener);
        populateList(mDrawableResId);
    }

    /**
     * Position 0 holds the caller's drawable, so that icon always comes first. Positions 1 to 7
     * line up with the ids in RoomType: baby is 1 and plant is 7.
     */
    private void populateList(int mDrawableResId) {

        RoomIcon roomIcon = new RoomIcon(0, mDrawableResId);
        mIconList.add(roomIcon);
        roomIcon = new RoomIcon(1, R.drawable.room_baby);
        mIconList.add(roomIcon);
        roomIcon = new RoomIcon(2, R.drawable.room_bedroom);
        mIconList.add(roomIcon);
        roomIcon = new RoomIcon(3, R.drawable.room_dining);
        mIconList.add(roomIcon);
        roomIcon = new RoomIcon(4, R.drawable.room_kitchen);
        mIconList.add(roomIcon);
        roomIcon = new RoomIcon(5, R.drawable.room_living);
        mIconList.add(roomIcon);
        roomIcon = new RoomIcon(6, R.drawable.room_toilet);
        mIconList.add(roomIcon);
        roomIcon = new RoomIcon(7, R.drawable.room_plant);
        mIconList.add(roomIcon);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return new IconViewHolder(inflater.inflate(R.layout.room_icon_container, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RoomIcon roomIcon = mIconList.get(position);

        IconViewHolder iconViewHolder = (IconViewHolder) holder;
        if (null != iconViewHolder) {
            iconViewHolder.setRoomType(mContext, roomIcon);
            // The listener is set again on each bind. The click reads the holder's current
            // RoomIcon when it happens.
            iconViewHolder.setOnClickListener(mListener);
        }
    }

    @Override
    public int getItemCount() {
        // Always eight, since populateList adds exactly eight entries.
        return mIconList.size();
    }
}
