/*
 * Shows the state of pending sensor operations: a list of queued commands, the device being worked
 * on with its connection-state label and progress bar, a failed-count label, and retry, cancel and
 * hide buttons. The presenter drives it through the contract methods. Most of them return early
 * once the fragment is detached and post their widget changes to the UI thread, so they can be
 * called from any thread. Progress arrives either from setProgress or from a self-rescheduling
 * runnable that polls the presenter each second; onStop cancels the pending run and onResume
 * restarts it.
 */
package com.dortario.airqualityapp.generalhome.operation;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.connect.state.ConnectionState;
import com.dortario.airqualityapp.generalhome.ble.connect.state.DisconnectedState;
import com.dortario.airqualityapp.generalhome.ble.connect.state.FailedConnectionState;
import com.dortario.airqualityapp.generalhome.ble.connect.state.InterrogationState;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.operation.view.OperationListAdapter;

import java.util.ArrayList;
import java.util.List;

public class OperationFragment extends Fragment implements OperationContract.View {

    private OperationContract.Presenter mPresenter;
    private OperationListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ProgressBar pbProgressBar;
    private AppCompatTextView tvName;
    private AppCompatTextView tvAddress;
    private AppCompatTextView tvType;
    private AppCompatImageView ivIcon;
    private AppCompatTextView tvProgressLabel;
    private AppCompatTextView tvProgressPercentage;
    private CardView cvRetry;
    private AppCompatTextView tvFailedCount;
    private CardView cvCancel;
    private CardView cvHide;
    /**
     * Created in onActivityCreated and null before that, so updateProgressWithHandler must not run
     * earlier.
     */
    private Handler updateHandler;
    private UpdateGUI updateGui;
    /**
     * Set by the first updateProgressWithHandler call and never cleared here, so each onResume
     * after that restarts the one-second polling that onStop cancelled.
     */
    private boolean mProgressRefreshing;

    public static OperationFragment newInstance() {
        return new OperationFragment();
    }

    @Override
    public void setPresenter(OperationContract.Presenter presenter) {
        // Called from the presenter's constructor. A new presenter is made on each activity
        // onCreate, so after a recreation this replaces the earlier one on the retained fragment.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts empty and belongs to the fragment instance rather than its view, so a
        // retained fragment keeps its last list when the view is rebuilt.
        mAdapter = new OperationListAdapter(getContext(), new ArrayList<CommandInput>(0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ops_fragment, container, false);

        // Set up pending operations list
        mRecyclerView = (RecyclerView) root.findViewById(R.id.pending_operation);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        ivIcon = (AppCompatImageView) root.findViewById(R.id.icon);
        tvName = (AppCompatTextView) root.findViewById(R.id.name);
        tvAddress = (AppCompatTextView) root.findViewById(R.id.address);
        tvProgressLabel = (AppCompatTextView) root.findViewById(R.id.progressLabel);
        tvProgressPercentage = (AppCompatTextView) root.findViewById(R.id.progressPercentage);
        tvType = (AppCompatTextView) root.findViewById(R.id.type);
        tvFailedCount = (AppCompatTextView) root.findViewById(R.id.failedCount);
        pbProgressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        cvRetry = (CardView) root.findViewById(R.id.retry_button);
        cvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.retryCommands();
            }
        });
        cvCancel = (CardView) root.findViewById(R.id.cancel_button);
        // Cancel clears the failed commands, and the presenter then finishes the activity.
        cvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.clearFailedCommands();
            }
        });
        cvHide = (CardView) root.findViewById(R.id.hide_button);
        // Hide only finishes the activity, without touching any command list.
        cvHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Keeps this fragment instance across configuration changes, so the activity finds it
        // again in the content frame instead of adding a new one.
        setRetainInstance(true);
        Logger.d("CloudSync","OperationFragment -> layout inflated");
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A Handler made with no arguments binds to the current thread's looper, here the main
        // thread, so UpdateGUI changes widgets on the UI thread.
        updateHandler = new Handler();
        updateGui = new UpdateGUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // start registers the presenter's listeners and pushes the current state into the widgets;
        // it pairs with stop in onStop.
        mPresenter.start();
        if (mProgressRefreshing) {
            updateProgressWithHandler();
        }
    }

    @Override
    public void onStop() {
        // Registrations are removed and the queued refresh is cancelled, so neither presenter
        // callbacks nor the timed run update the view while it is stopped.
        mPresenter.stop();
        updateHandler.removeCallbacks(updateGui);
        super.onStop();
    }

    @Override
    public boolean isPendingSensorsEmpty() {
        // Reads the adapter count, so it reflects the last list applied on the UI thread. When
        // called on the UI thread right after replaceList, that update has already run.
        return mAdapter.getItemCount() <= 0;
    }

    @Override
    public void showList() {
        // A detached fragment has no activity to post to and no views to change, so the call is
        // dropped.
        if (!isAdded() || (getActivity() == null)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pending work is showing, so retry and cancel give way to the hide button.
                mRecyclerView.setVisibility(View.VISIBLE);
                cvRetry.setVisibility(View.GONE);
                cvCancel.setVisibility(View.GONE);
                cvHide.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideList() {
        if (!isAdded() || (getActivity() == null)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable because the fragment can be detached between
                // posting and running.
                if (!isAdded()) {
                    return;
                }

                // Only the list is hidden. The buttons keep whatever state showList or
                // showRetryButton left them in.
                mRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void updateActiveDevice(final SensorDevice updated) {
        if (!isAdded() || (getActivity() == null)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }

                tvName.setText(updated.getName());
                tvAddress.setText(updated.getAddress());
                tvType.setText(updated.getDeviceTypeName());
                ivIcon.setImageDrawable(getResources().getDrawable(updated.getDefaultIconResId()));
                ConnectionState state = updated.getConnectionState();
                // Disconnected or failed states show a determinate bar, interrogation follows its
                // own isDeterminate flag, and every other state spins indefinitely.
                if ((state instanceof DisconnectedState)
                        || (state instanceof FailedConnectionState)) {
                    setProgressBarAsDeterminate();
                } else if (state instanceof InterrogationState) {
                        if (((InterrogationState) state).isDeterminate()) {
                        setProgressBarAsDeterminate();
                    } else {
                        setProgressBarAsIndeterminate();
                    }
                } else {
                    setProgressBarAsIndeterminate();
                }
                tvProgressLabel.setText(getString(state.getMessageResourceId()));
                // The percentage text stays hidden until the next setProgress or UpdateGUI run
                // with a non-zero value.
                tvProgressPercentage.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void setProgress(final int progress) {
        if (!isAdded() || (getActivity() == null)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbProgressBar.setProgress(progress);
                tvProgressPercentage.setText(progress + "%");
                // Zero hides the text, so a fresh or reset bar shows no 0%; a value of 37 shows
                // 37%.
                if(progress ==0) {
                    tvProgressPercentage.setVisibility(View.GONE);
                }else{
                    tvProgressPercentage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void replaceList(final List<CommandInput> commandInputs) {
        if (!isAdded() || (getActivity() == null)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Swaps the adapter's data and redraws every row; the adapter only sees the new
                // list once this runs on the UI thread.
                mAdapter.replaceList(commandInputs);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void setProgressBarAsDeterminate() {
        if (!isAdded() || (getActivity() == null)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A determinate bar uses a 0 to 100 scale, matching the rounded percentages passed
                // to setProgress.
                pbProgressBar.setMax(100);
                pbProgressBar.setIndeterminate(false);
            }
        });
    }

    @Override
    public void setProgressBarAsIndeterminate() {
        if (!isAdded() || (getActivity() == null)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress is reset to 0 first, so a later switch back to determinate does not
                // start from an old value.
                pbProgressBar.setProgress(0);
                pbProgressBar.setIndeterminate(true);
            }
        });
    }

    @Override
    public void showRetryButton() {
        if (!isAdded() || (getActivity() == null)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Failures remain with nothing pending, so the list and the hide button give way
                // to retry and cancel.
                cvRetry.setVisibility(View.VISIBLE);
                cvCancel.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                cvHide.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void close() {
        Logger.d("CloudSync","OperationFragment -> close operation activity");
        // Logged before the guard, so a call on a detached fragment is still recorded even though
        // nothing finishes.
        if (!isAdded() || (getActivity() == null)) {
            return;
        }

        getActivity().finish();
    }

    @Override
    public void setFailedConnectionCount(final int count) {
        if (!isAdded() || (getActivity() == null)) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The count fills the failed string resource's placeholder; for example, 3
                // failures are formatted into it as 3.
                tvFailedCount.setText(getString(R.string.failed, count));
                tvFailedCount.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideFailedConnectionCount() {
        if (!isAdded() || (getActivity() == null)) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvFailedCount.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean isActive() {
        // The presenter checks this before changing the view. It is true only while the fragment
        // is attached to its activity.
        return isAdded();
    }

    @Override
    public void showBtDisabledMessage() {
        if (!isAdded() || (getActivity() == null)) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), R.string.turn_on_bluetooth, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void updateProgressWithHandler() {
        // Removing any queued run before posting keeps a single UpdateGUI pending. Repeated calls
        // from the presenter, or from UpdateGUI itself, never stack up refreshes.
        mProgressRefreshing = true;
        updateHandler.removeCallbacks(updateGui);
        updateHandler.postDelayed(updateGui,1000);
    }

    /**
     * Activity.runOnUiThread runs the runnable at once when already on the UI thread and posts it
     * otherwise; calls made after detaching are dropped.
     */
    private void runOnUiThread(Runnable runnable) {
        if (isAdded() && (getActivity() != null)) {
            getActivity().runOnUiThread(runnable);
        }
    }

    // Refreshes the logs cache progress every second and reschedules itself
    class UpdateGUI implements Runnable {
        /**
         * Asks the presenter three times, and each read rounds the connection's current progress
         * afresh, so 42.6 reads as 43. It ends by rescheduling itself one second later and keeps
         * running until onStop removes it.
         */
        public void run() {
            tvProgressPercentage.setText(String.valueOf(mPresenter.getCurrentLogsCacheProgress())+"%");
            pbProgressBar.setProgress(mPresenter.getCurrentLogsCacheProgress());
            if(mPresenter.getCurrentLogsCacheProgress() ==0) {
                tvProgressPercentage.setVisibility(View.GONE);
            }else{
                tvProgressPercentage.setVisibility(View.VISIBLE);
            }
            updateProgressWithHandler();
        }
    }
}
