/*
 * Shows one device type's firmware upgrade list and forwards user actions to the presenter that
 * the pager adapter attaches through setPresenter. The list adapter is created in onCreate and
 * survives view re-creation; onCreateView binds the views and onViewCreated attaches the adapter
 * to the RecyclerView. The presenter is started on resume and stopped on stop, and may push lists,
 * messages or a transmit request back at any time. Calls that change the list or show a toast are
 * posted to the main thread, so the presenter may call them from a background thread. Opening the
 * transmit screen packs the presenter's command inputs into the intent extras.
 */
package com.dortario.airqualityapp.generalhome.upgrade;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.home.view.list.LinearLayoutManagerWithSmoothScroller;
import com.dortario.airqualityapp.generalhome.transmit.TransmitActivity;
import com.dortario.airqualityapp.generalhome.upgrade.model.UpgradeItem;
import com.dortario.airqualityapp.generalhome.upgrade.view.UpgradeItemListAdapter;

import java.util.ArrayList;
import java.util.List;

public class FirmwareUpgradeFragment extends Fragment implements FirmwareUpgradeContract.View {
    /**
     * Shared by every instance; posted work runs later on the main thread, even when the post is
     * made from that thread.
     */
    public static Handler UIHandler = new Handler(Looper.getMainLooper());
    @BindView(R.id.list_item) RecyclerView vRecyclerView;
    @BindView(R.id.empty_upgrade_view) ConstraintLayout mEmptyListView;
    private FirmwareUpgradeContract.Presenter   mPresenter;
    private UpgradeItemListAdapter mListAdapter;
    public static final String UPGRADE_LIST = "UPGRADE_COMMANDS";
    public static void runOnUI(Runnable  uiRunnable) {
        UIHandler.post(uiRunnable);
    }
    public static FirmwareUpgradeFragment newInstance() {
        return new FirmwareUpgradeFragment();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Item taps go straight to the presenter, so the presenter must be set before the list can
        // be used.
        mListAdapter = new UpgradeItemListAdapter(new ArrayList<>(), new UpgradeItemListAdapter.UpgradeItemClick() {
            @Override
            public void onUpgradeClick(UpgradeItem selectedUpgradeItem) {
                mPresenter.prepareForFirmwareUpgrade(selectedUpgradeItem);
            }
        });
    }
    @Override
    public void showEnableBluetoothDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Dialog);
        builder.setMessage(R.string.turn_on_bluetooth_to_proceed);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.turn_on, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The platform dismisses the dialog after the positive button, and the presenter
                // then handles turning Bluetooth on.
                mPresenter.enableBluetooth();
            }
        });
        builder.show();
    }
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        android.view.View mView = inflater.inflate(R.layout.firmware_upgrade_fragment,
                container, false);
        // Binds the list and empty views to this fragment's inflated layout; they are not usable
        // before this point.
        ButterKnife.bind(this, mView);
        return mView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vRecyclerView.setAdapter(mListAdapter);
        // The adapter is reattached each time the view is created, so items loaded earlier show
        // again after view re-creation.
        vRecyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getContext()));
    }
    @Override
    public void onResume() {
        super.onResume();
        // The presenter arrives from the pager adapter and may not be there yet, so start and stop
        // are skipped until it is.
        if(mPresenter != null)
            mPresenter.start();
    }
    @Override
    public void onStop() {
        if(mPresenter != null) {
            mPresenter.stop();
        }
        super.onStop();
    }
    @Override
    public void setPresenter(FirmwareUpgradeContract.Presenter mPresenter) {
        this.mPresenter = Preconditions.checkNotNull(mPresenter);
    }
    @Override
    public void showList(final List<UpgradeItem> sensorDataList) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // The empty view is hidden before the new items appear; showEmptyList does the
                // reverse order.
                mEmptyListView.setVisibility(View.GONE);
                mListAdapter.replaceList(sensorDataList);
                mListAdapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    public void openTransmissionPage(List<CommandInput> commandInputs) {
        Intent transmitIntent = new Intent(getContext(), TransmitActivity.class);
        // The cast requires an ArrayList of Parcelable command inputs; the transmit screen reads
        // them under the UPGRADE_LIST key.
        transmitIntent.putParcelableArrayListExtra(UPGRADE_LIST, (ArrayList<? extends Parcelable>) commandInputs);
        // Runs on the caller's thread with no post, and needs the fragment attached so that
        // getContext is available.
        startActivity(transmitIntent);
    }
    @Override
    public void showEmptyList(final List<UpgradeItem> emptyList) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // The adapter still gets the given list, which may hold entries, before the empty
                // view is shown over it.
                mListAdapter.replaceList(emptyList);
                mListAdapter.notifyDataSetChanged();
                mEmptyListView.setVisibility(View.VISIBLE);
            }
        });
    }
    @Override
    public void showUnableToUpgradeMessage() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // A long toast tells the user to wait for another sync; it is posted, so this call
                // can come from any thread.
                Toast.makeText(getContext(), R.string.wait_for_other_sync_to_finish, Toast.LENGTH_LONG).show();
            }
        });
    }
}
