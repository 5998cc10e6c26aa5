/*
 * Base for thumbnail holders. It makes the circle area, rather than a whole card, the click target
 * that reports the holder's address and current adapter position to an ItemTouchListener, and it
 * declares the two pixel heights each subclass supplies for its gauges.
 */
package com.dortario.airqualityapp.generalhome.home.view.list;

import android.view.View;
import android.widget.RelativeLayout;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.home.view.list.mover.ItemTouchListener;
import com.dortario.airqualityapp.generalhome.util.iconutils.IconUtil;

public abstract class HomeItemThumbnailViewHolder extends  HomeItemViewHolder {
    private RelativeLayout circleArea;

    HomeItemThumbnailViewHolder(View itemView, IconUtil iconUtil) {
        super(itemView, iconUtil);
        circleArea  = itemView.findViewById(R.id.circle_area);
    }

    @Override
    public void setOnActionClickListener(ItemTouchListener listener) {
        circleArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(getAddress(), getAdapterPosition());
            }
        });
    }

    /**
     * Called from subclass constructors, so implementations must not read subclass fields. Being
     * package-private, these methods can only be overridden inside this package.
     */
    abstract float getLineViewHeight();

    abstract  float getThumbnailHeight();
}
