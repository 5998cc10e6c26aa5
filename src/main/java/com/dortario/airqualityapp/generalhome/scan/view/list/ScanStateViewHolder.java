/*
 * Holds the single status row at the end of the scan list and shows whatever text the adapter
 * passes to setState. ButterKnife binds its text view in the constructor.
 */
package com.dortario.airqualityapp.generalhome.scan.view.list;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dortario.airqualityapp.generalhome.R;

class ScanStateViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.state)
    AppCompatTextView mState;

    ScanStateViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    void setState(String state) {
        mState.setText(state);
    }
}
