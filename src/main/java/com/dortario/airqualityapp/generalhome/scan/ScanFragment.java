/*
 * Implements the scan view: ScanItems are listed in a RecyclerView through ScanSensorAdapter, with
 * swipe-to-refresh, an empty-list panel, a progress indicator, a busy dialog and a Bluetooth
 * snackbar. Row checkbox clicks go to the presenter's enable or disable, and the done menu item to
 * done(). The presenter is started in onResume and stopped in onStop, so setPresenter has to be
 * called before the fragment resumes. Most show methods return early once the fragment is
 * detached, and list and visibility changes are run through runOnUiThread so the presenter can
 * call them from other threads.
 */
package com.dortario.airqualityapp.generalhome.scan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.scan.model.ScanItem;
import com.dortario.airqualityapp.generalhome.scan.view.list.ScanSensorAdapter;
import com.dortario.airqualityapp.generalhome.scan.view.list.ScanSensorTouchListener;
import com.dortario.airqualityapp.generalhome.util.iconutils.GlideUtilForAdapter;
import com.dortario.airqualityapp.generalhome.util.permission.FineLocationPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of the scanning screen.
 */

public class ScanFragment extends Fragment implements ScanContract.View {

    /**
     * Null until setPresenter; onResume, onStop and the click and refresh listeners all
     * dereference it.
     */
    private ScanContract.Presenter mPresenter;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ScanSensorAdapter mListAdapter;

    private CoordinatorLayout mCoordinatorLayout;

    private RelativeLayout mEmptyList;
    private ViewGroup mProgressIndicator;

    private RecyclerView mRecyclerView;

    /**
     * Built for each new view in onCreateView and dismissed in onDestroyView.
     */
    private AlertDialog busyDialog;

    public ScanFragment() {
        // Requires empty public constructor
    }

    public static ScanFragment newInstance() {
        return new ScanFragment();
    }

    @Override
    public void setPresenter(ScanContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made once in onCreate with an empty list, before any view exists, so the same adapter is
        // reattached each time onCreateView runs.
        mListAdapter = new ScanSensorAdapter(
                new ArrayList<ScanItem>(0),
                new GlideUtilForAdapter(getContext(), R.dimen.circle_diameter_normal),
                new ScanSensorTouchListener() {

                    @Override
                    public void onClick(ScanItem item, boolean isChecked) {
                        // isChecked is the row's new state: true enables the item, false disables
                        // it.
                        if (isChecked) {
                            mPresenter.enable(item);
                        } else {
                            mPresenter.disable(item);
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.scan_fragment, container, false);
        setHasOptionsMenu(true);
        mCoordinatorLayout = (CoordinatorLayout) root.findViewById(R.id.coordinatorLayout);

        mProgressIndicator = (ViewGroup) root.findViewById(R.id.scan_progress_indicator);

        mRecyclerView = (RecyclerView) root.findViewById(R.id.scan_table);

        mRecyclerView.setAdapter(mListAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Set up swipe-to-refresh
        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_lighter);
        // The pull distance is in pixels.
        mSwipeRefreshLayout.setDistanceToTriggerSync(400);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // A swipe after the fragment has lost its activity does nothing.
                    if (getActivity() == null) return;
                    FineLocationPermission locationPermission = new FineLocationPermission(getActivity());
                    // Without fine location permission a swipe asks for it instead of scanning.
                    if (!locationPermission.isFinePermissionPermitted()) {
                        locationPermission.askFinePermission();
                    } else {
                        mPresenter.refreshScan();
                    }
                } catch (IllegalStateException illegalStateException) {
                    showBluetoothDisabledMessage();
                    hideRefresh();
                }
            }
        });

        mEmptyList = (RelativeLayout) root.findViewById(R.id.emptyList);

        // Cancelable, so back or an outside touch also closes it, just as the OK button does.
        busyDialog = new AlertDialog.Builder(getContext(), R.style.Dialog)
                .setMessage(R.string.device_is_busy)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return root;
    }

    @Override
    public void showBluetoothDisabledMessage() {
        if (getActivity() == null || !isAdded()) return;
        // The message goes into the adapter's scanning-state text as well as the snackbar.
        mListAdapter.updateScanningState(getString(R.string.turn_on_bluetooth));
        Snackbar.make(mCoordinatorLayout, R.string.turn_on_bluetooth, Snackbar.LENGTH_LONG)
                .setAction("Enable", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The snackbar action asks the presenter to turn Bluetooth on.
                        mPresenter.enableBluetooth();
                    }
                }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen starts the presenter again.
        mPresenter.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_done) {
            mPresenter.done();
        }

        // Returns true for every item, so the event is consumed even for ids other than done.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.scan_menu, menu);
    }

    @Override
    public void onStop() {
        // The presenter is stopped before the fragment's own stop handling.
        mPresenter.stop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog window from outliving the view it was built with.
        if (busyDialog != null) {
            busyDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public boolean isActive() {
        // Reports attachment only, not whether the view is visible.
        return isAdded();
    }

    @Override
    public void hideRefresh() {
        if (getActivity() == null || !isAdded()) return;
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showEmptyListView() {
        if (getActivity() == null || !isAdded()) return;
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEmptyList.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    // TODO factor update + notify, ... to ListAdapter
    public void showList(final List<ScanItem> scanItems) {
        if (getActivity() == null || !isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list is swapped before notifyDataSetChanged so the redraw reads the new
                // items.
                mListAdapter.replaceList(scanItems);
                mListAdapter.notifyDataSetChanged();

                mEmptyList.setVisibility(View.INVISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showHome() {
        // Finishes the host activity, which delivers any result set earlier through setResult.
        getActivity().finish();
    }

    @Override
    public void setResult(boolean resultOK) {
        // The boolean goes under CHECKED_SENSORS_LIST while the result code is always RESULT_OK.
        Bundle bundle = new Bundle();
        bundle.putBoolean(ScanActivity.CHECKED_SENSORS_LIST, resultOK);

        Intent manageSensorsIntent = new Intent();
        manageSensorsIntent.putExtras(bundle);

        if (getActivity() == null) return;
        getActivity().setResult(Activity.RESULT_OK, manageSensorsIntent);
    }

    @Override
    public void showScanningStatus() {
        if (getActivity() == null || !isAdded()) return;
        // Only the adapter's scanning-state text changes; the list itself is left as is.
        mListAdapter.updateScanningState(getString(R.string.looking_for_sensors));
    }

    @Override
    public void showProgressIndicator() {
        if (getActivity() == null || !isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressIndicator.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showIsBusy() {
        // Skipped when detached, since the dialog needs a live window to show.
        if (getContext() == null || !isAdded()) {
            return;
        }
        busyDialog.show();
    }
}
