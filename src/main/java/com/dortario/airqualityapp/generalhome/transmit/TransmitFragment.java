/*
 * Shows the progress of a firmware transmit, and then its outcome, on a circular progress view, a
 * description text, an icon and a done card. ButterKnife binds these views in onCreateView. The
 * presenter given through setPresenter is started in onResume and stopped in onStop. Each view
 * method posts its changes through runOnUiThread, so the presenter can call them off the main
 * thread. The presenter can use isActive to check that the fragment is still attached.
 */
package com.dortario.airqualityapp.generalhome.transmit;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;

public class TransmitFragment extends Fragment implements TransmitContract.View {

    private static final String TAG = "TransmitFragment";

    /**
     * Must be set through setPresenter before the first onResume, because start is called on it
     * there.
     */
    private TransmitContract.Presenter mPresenter;

    @BindView(R.id.progressBar)
    CircleProgressView vCircularProgress;

    @BindView(R.id.description)
    AppCompatTextView vDescription;

    @BindView(R.id.done)
    CardView vDone;

    @BindView(R.id.icon)
    AppCompatImageView vIcon;

    public static TransmitFragment newInstance() {
        return new TransmitFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.transmit_fragment, container, false);
        // Fills the four @BindView fields through TransmitFragment_ViewBinding; until this runs
        // they are null.
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity ignores back, so this card is the screen's way out once it is
                // made visible.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment runs start on every resume and stop on every onStop, so the pair can repeat
        // when the screen is left and returned to.
        mPresenter.start();
    }

    @Override
    public void onStop() {
        mPresenter.stop();
        super.onStop();
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void setProgress(final float percentage, final boolean animate) {
        // When animate is true the circle moves smoothly to the value; otherwise it jumps there.
        // The icon is hidden in both cases.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vIcon.setVisibility(View.GONE);
                if (animate) {
                    vCircularProgress.setValueAnimated(percentage);
                } else {
                    vCircularProgress.setValue(percentage);
                }
            }
        });
    }

    @Override
    public void setProgressAsDeterminate() {
        // Makes the text, unit and rim white and ends spin mode, so that values from setProgress
        // are shown.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vCircularProgress.setTextColor(getResources().getColor(R.color.white));
                vCircularProgress.setUnitColor(getResources().getColor(R.color.white));
                vCircularProgress.setRimColor(getResources().getColor(R.color.white));
                vIcon.setVisibility(View.GONE);
                vCircularProgress.stopSpinning();
            }
        });
    }

    @Override
    public void setProgressAsIndeterminate() {
        // Shows the icon and sets the circle spinning with no value.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vIcon.setVisibility(View.VISIBLE);
                vCircularProgress.spin();
            }
        });
    }

    @Override
    public void updateDescription(final int message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every message is set at the gigantic font size. This resets any smaller size
                // left by an earlier failure or reset state.
                vDescription.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_gigantic));
                vDescription.setText(message);
            }
        });
    }

    @Override
    public void showSuccessUpgrade() {
        // Fills the circle to 100 with white colours, shows the success text and the done card,
        // and hides the icon.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vCircularProgress.setTextColor(getResources().getColor(R.color.white));
                vCircularProgress.setUnitColor(getResources().getColor(R.color.white));
                vCircularProgress.setRimColor(getResources().getColor(R.color.white));
                vCircularProgress.setValueAnimated(100f);
                vDescription.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_gigantic));
                vDescription.setText(R.string.upgraded_successfully);
                vDone.setVisibility(View.VISIBLE);
                vIcon.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showFailedUpgrade() {
        // Animates the circle back to 0 and gives the text and unit the fill colour with a red
        // rim. The smaller huge font is used, and both the icon and the done card are shown.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vCircularProgress.setValueAnimated(0f);
                vCircularProgress.setTextColor(vCircularProgress.getFillColor());
                vCircularProgress.setUnitColor(vCircularProgress.getFillColor());
                vCircularProgress.setRimColor(ContextCompat.getColor(getContext(), R.color.red));
                vDescription.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_huge));
                vDescription.setText(R.string.upgrade_unsuccessful);
                vIcon.setVisibility(View.VISIBLE);
                vDone.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showInvalidUpgrade() {
        // Uses the same red styling as a failed upgrade, with only the message changed to the
        // incompatible one.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vCircularProgress.setValueAnimated(0f);
                vCircularProgress.setTextColor(vCircularProgress.getFillColor());
                vCircularProgress.setUnitColor(vCircularProgress.getFillColor());
                vCircularProgress.setRimColor(ContextCompat.getColor(getContext(), R.color.red));
                vDescription.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_huge));
                vDescription.setText(R.string.upgrade_incompatible);
                vIcon.setVisibility(View.VISIBLE);
                vDone.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void bluetoothResetting() {
        // Looks like the failure state but with a white rim. The done card is made INVISIBLE, not
        // GONE, so the user cannot leave during the reset while its layout space is kept.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vCircularProgress.setValueAnimated(0f);
                vCircularProgress.setTextColor(vCircularProgress.getFillColor());
                vCircularProgress.setUnitColor(vCircularProgress.getFillColor());
                vCircularProgress.setRimColor(getResources().getColor(R.color.white));
                vDescription.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_huge));
                vDescription.setText(R.string.resetting_bluetooth);
                vIcon.setVisibility(View.VISIBLE);
                vDone.setVisibility(View.INVISIBLE);
            }
        });
    }


    @Override
    public void setPresenter(TransmitContract.Presenter presenter) {
        // A null presenter makes checkNotNull throw a NullPointerException at once.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

}
