/*
 * Holds the views of one news row and fills them from a NewsItem and an optional matching sensor.
 * setProperties stores the address that the click handler later reports along with the adapter
 * position, so it must run before a click can report the right row. A horticulture news type whose
 * sensor has a plant assigned gets a stage message from HorticultureViewFormatter, and every other
 * row shows the item's own message. The icon, text colour and relative timestamp come from the
 * item.
 */
package com.dortario.airqualityapp.generalhome.news.views;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.home.view.TimeUpdateTextView;
import com.dortario.airqualityapp.generalhome.home.view.list.mover.ItemTouchListener;
import com.dortario.airqualityapp.generalhome.horticulture.HorticultureViewFormatter;
import com.dortario.airqualityapp.generalhome.news.model.NewsItem;

public class NewsItemViewHolder extends RecyclerView.ViewHolder {

    private String address;
    private CardView cvContainer;
    private AppCompatTextView tvMessage;
    private AppCompatImageView ivIcon;
    private TimeUpdateTextView tvTimestamp;

    public NewsItemViewHolder(View view) {
        super(view);
        tvMessage = view.findViewById(R.id.news_message);
        tvTimestamp = view.findViewById(R.id.last_updated);
        ivIcon = view.findViewById(R.id.icon);
        cvContainer = view.findViewById(R.id.cardView);
    }

    void setProperties(Context context, NewsItem newsItem, SensorData baseSensorData) {
        address = newsItem.getAddress();
        ivIcon.setImageDrawable(ContextCompat.getDrawable(context, newsItem.getIcon()));

        // All three conditions must hold. A different news type, a missing sensor or a plant id of
        // 0 each fall back to the standard message.
        if (HorticultureViewFormatter.isHorticultureNewsType(newsItem) &&
                baseSensorData != null &&
                baseSensorData.getPlantId() != 0) {
            loadHorticultureNotificationFormat(context, baseSensorData);
        } else {
            tvMessage.setText(newsItem.getMessage(context));
        }

        tvMessage.setTextColor(ContextCompat.getColor(context, newsItem.getColor()));
        tvTimestamp.setReferenceTime(newsItem.getLastUpdatedInMillis());
    }

    private void loadHorticultureNotificationFormat(Context context, SensorData base) {
        // Builds a new formatter on each bind, using the manager from Injection. The text is the
        // sensor's name, a space and the stage text.
        HorticultureViewFormatter formatter = new HorticultureViewFormatter(Injection.provideHorticultureManager(context), base);

        tvMessage.setText(base.getName() + " " + formatter.showHorticultureStage(context));
    }

    void setOnClickListener(final ItemTouchListener listener) {
        cvContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it reflects moves made since binding; it
                // is RecyclerView.NO_POSITION (-1) while the row is being removed.
                listener.onClick(getAddress(), getAdapterPosition());
            }
        });
    }

    private String getAddress() {
        return address;
    }
}
