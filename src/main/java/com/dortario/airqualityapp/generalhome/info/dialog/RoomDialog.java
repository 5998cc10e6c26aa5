/*
 * Dialog fragment that offers gallery and camera buttons plus a horizontal strip of room icons.
 * The caller sets the icon adapter, and optionally the button listeners, before the view is
 * created. onCreateView then wires them into the inflated layout. Each button runs its listener if
 * one is set and then dismisses the dialog. The window has no title and a transparent background.
 */
package com.dortario.airqualityapp.generalhome.info.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;

public class RoomDialog extends DialogFragment {

    public static final int GALLERY_REQUEST = 2;
    public static final int CAMERA_REQUEST = 1;

    private CardView mGalleryButton;
    private CardView mCameraButton;
    private RecyclerView mRecyclerView;
    private IconListAdapter mAdapter;

    /**
     * Set through the setters below. Either may stay null, in which case its button only dismisses
     * the dialog.
     */
    private View.OnClickListener galleryClick;
    private View.OnClickListener cameraClick;

    /**
     * Receives the RoomIcon of the tile that was tapped in the icon strip.
     */
    public interface OnIconClickListener {
        void onIconClick(RoomIcon mData);
    }

    /**
     * Fragments need a public no-argument constructor so that the system can recreate them.
     */
    public RoomDialog() {
        super();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_room, container);

        mGalleryButton = view.findViewById(R.id.gallery);
        mGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(galleryClick != null) {
                    galleryClick.onClick(v);
                }

                dismiss(); // Finally hide this dialog after user clicks.
            }
        });

        mCameraButton = view.findViewById(R.id.camera);
        mCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cameraClick != null) {
                    cameraClick.onClick(v);
                }
                dismiss(); // Finally hide this dialog after user clicks.
            }
        });

        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new HorizontalLinearLayoutManager(getContext()));
        // mAdapter must already be set through setAdapter. If it is still null here, the list has
        // no adapter and shows no icons.
        mRecyclerView.setAdapter(mAdapter);

        // Both calls ask the dialog window to leave out its title bar.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the inflated layout's own background is
        // drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    /**
     * Call this before the dialog is shown, since onCreateView hands the RecyclerView whatever
     * adapter is held at that point. Null throws NullPointerException.
     */
    public void setAdapter(IconListAdapter adapter) {
        mAdapter = Preconditions.checkNotNull(adapter);
    }

    /**
     * Set a click listener for the "Gallery" button.
     */

    public void setGalleryOnClickListener(View.OnClickListener listener) {
        galleryClick = Preconditions.checkNotNull(listener);
    }

    /**
     * Set a click listener for the "Camera" button.
     */

    public void setCameraOnClickListener(View.OnClickListener listener) {
        cameraClick = Preconditions.checkNotNull(listener);
    }

    /**
     * Lays the icons out in a single horizontal row. The false argument keeps them in normal
     * order.
     */
    public class HorizontalLinearLayoutManager extends LinearLayoutManager {

        HorizontalLinearLayoutManager(Context context) {
            super(context, HORIZONTAL, false);
        }
    }
}
