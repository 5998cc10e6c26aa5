/*
 * Holds one room icon tile. It shows the drawable of a RoomIcon and passes clicks on its card to
 * the dialog listener together with that RoomIcon. setRoomType must run before a click arrives,
 * because the click handler reads the stored RoomIcon.
 */
package com.dortario.airqualityapp.generalhome.info.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;

class IconViewHolder extends RecyclerView.ViewHolder {

    private CardView mContainer;
    private AppCompatImageView mIcon;
    private RoomIcon mRoomIcon;

    IconViewHolder(View itemView) {

        super(itemView);
        mContainer = itemView.findViewById(R.id.icon_container);
        mIcon = itemView.findViewById(R.id.icon);
        // Turning recycling off keeps this holder's view out of the recycle pool, so it is never
        // rebound to another position.
        setIsRecyclable(false);
    }

    void setRoomType(Context context, RoomIcon roomIcon){
        // Stored so that the click handler passes the RoomIcon shown at that moment. A null
        // argument throws NullPointerException.
        mRoomIcon = Preconditions.checkNotNull(roomIcon);
        attachIcon(ContextCompat.getDrawable(context, roomIcon.getResId()));
    }

    private void attachIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }

    public void setOnClickListener(final RoomDialog.OnIconClickListener listener) {
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener sees mRoomIcon as it is at click time, not as it was when this
                // handler was created.
                listener.onIconClick(mRoomIcon);
            }
        });
    }
}
