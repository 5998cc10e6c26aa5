/*
 * Drives a multi-step wizard that pairs a hub over Bluetooth and hands it Wi-Fi credentials. A
 * presenter pushes gateway statuses into the fragment, and the fragment redraws one shared
 * container for each step. The fragment sends user actions back to the presenter: Next and Cancel
 * taps, horizontal flings, keyboard visibility and typed SSID and password. The presenter's click
 * count decides which step a forward or backward move lands on. Two Handlers run a 110-second scan
 * progress countdown and a cycling dots animation. removeHandler cancels both whenever the flow
 * leaves the scan or the screen pauses.
 */
package com.dortario.airqualityapp.generalhome.gatewayconnection;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.infosettings.State;

import java.util.concurrent.TimeUnit;

/**
 * View half of GatewayInstallationContract; setPresenter must run before onActivityCreated,
 * because later callbacks use mPresenter without a null check.
 */
public class GatewayInstallationFragment extends Fragment implements GatewayInstallationContract.View {

    private GatewayInstallationContract.Presenter mPresenter;

    @BindView(R.id.container)
    ConstraintLayout vContainer;

    @BindView(R.id.etPassword)
    TextInputEditText tetPassword;

    @BindView(R.id.tvSSID)
    EditText etSSID;

    @BindView(R.id.tvMessage)
    AppCompatTextView tvMessage;

    @BindView(R.id.tvStatus)
    AppCompatTextView tvStatus;

    @BindView(R.id.tvDots)
    AppCompatTextView tvDots;

    @BindView(R.id.gatewayImg)
    AppCompatImageView ivGateway;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.scan_progress_text)
    TextView scanProgressText;

    @BindView(R.id.ivSuccess)
    AppCompatImageView ivSuccess;

    @BindView(R.id.step_progress)
    AppCompatImageView ivProgress;

    @BindView(R.id.cvNext)
    CardView cvNext;

    @BindView(R.id.cvCancel)
    CardView cvCancel;

    @BindView(R.id.cvSSID)
    CardView cvSSID;

    @BindView(R.id.cvPassword)
    CardView cvPassword;

    AppCompatTextView tvNext;

    AppCompatTextView tvExit;

    private Animation transition;
    /**
     * Built once in onCreateView and shown by the scan countdown when it reaches zero outside
     * steps one and two.
     */
    AlertDialog gatewayNotFoundDialog;

    AlertDialog bluetoothOffDialog;

    AlertDialog quitDialog;

    private InputMethodManager imm;

    /**
     * Current dots-animation task, kept so textViewLoadingDots can remove the previous loop before
     * starting a new one.
     */
    private Runnable scanDotsRunnable;

    /**
     * Drives the scan progress countdown; created in onActivityCreated, so code that runs earlier
     * must null-check it.
     */
    private Handler scanHandler;

    /**
     * Separate Handler for the dots animation, so clearing one loop's callbacks does not touch the
     * other.
     */
    private Handler scanDots;

    /**
     * Current scan countdown task; replaced each time a SCANNING status arrives.
     */
    private Runnable scanRun;

    /**
     * Milliseconds left in the scan; it drops by 1100 per tick, so 110000 gives 100 ticks that map
     * to 1–100 percent.
     */
    private long delay = TimeUnit.SECONDS.toMillis(110);

    /**
     * Only read here, in the DISCOVERED case of setNextBtnEnabled.
     */
    boolean isClicked = false;

    /**
     * True only while the latest status is SCANNING; the countdown task checks it and stops
     * rescheduling itself once it is false.
     */
    private boolean isScanning;

    /**
     * Set by the step-one and step-two views and cleared by step three; it decides whether Next is
     * disabled and whether the not-found dialog may appear.
     */
    private boolean isStepOneOrTwo;

    /**
     * When set before setupNextButton runs, the Next listener is fired once by a programmatic
     * click and the flag is cleared.
     */
    public boolean shouldSkipToStep2;

    /**
     * Minimum horizontal travel in pixels for a fling to count as a step swipe.
     */
    public static final int SWIPE_THRESHOLD = 100;
    public static final int SWIPE_VELOCITY_THRESHOLD = 100;

    /**
     * A change in visible window height bigger than this, in pixels, is treated as the soft
     * keyboard opening or closing.
     */
    private float MIN_KEYBOARD_HEIGHT_PX = 120;

    public static GatewayInstallationFragment newInstance() {
        return new GatewayInstallationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.gateway_installation_fragment, container, false);
        ButterKnife.bind(this,root);

        // Stretches the horizontal progress bar to four times its height.
        progressBar.setScaleY(4f);

        quitDialog= new AlertDialog.Builder(getContext(),R.style.Dialog)
                .setTitle(R.string.exit_installation)
                .setMessage(R.string.exit_installation_message)
                .setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Stops both Handler loops before finishing, so no pending tick touches
                        // views after the activity closes.
                        removeHandler();
                        closeFragment();
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();

        bluetoothOffDialog = new AlertDialog.Builder(getContext(), R.style.Dialog)
                .setTitle(R.string.bluetooth_status_off)
                .setMessage(R.string.bluetooth_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog is not cancelable, so this button is the only way out; Next
                        // stays disabled until dismissBleDialog re-enables it.
                        setNextBtnDisabled();
                        // Click count 0 or 1 (steps one and two) just closes the dialog. Count 2
                        // also restores the scan image. Any higher count first asks the presenter
                        // to step back.
                        if(mPresenter.getClickCount() == 0|| mPresenter.getClickCount() == 1){
                            dialog.dismiss();
                        }else if(mPresenter.getClickCount() == 2){
                            ivGateway.setImageResource(R.drawable.ibebot_hub_img_phone_hub_white);
                            dialog.dismiss();
                        }else{
                            mPresenter.setSwipeLeft(false);
                            dialog.dismiss();
                        }


                    }
                })
                .create();

        gatewayNotFoundDialog = new AlertDialog.Builder(getContext(),R.style.Dialog)
                .setTitle(R.string.gateway_not_found)
                .setMessage(R.string.not_found_message)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Restarting the presenter begins a new scan; resetting delay and the bar
                        // makes the next SCANNING countdown run from 0 percent.
                        mPresenter.stop();
                        mPresenter.start();
                        delay= TimeUnit.SECONDS.toMillis(110);
                        progressBar.setProgress(0);
                        // Next is disabled during a scan from step three on, matching the SCANNING
                        // case of setNextBtnEnabled.
                        if(!isStepOneOrTwo)
                        setNextBtnDisabled();
                    }
                }).setNegativeButton(R.string.contact_us, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                       String email=getString(R.string.email_address);
                       // ACTION_SEND with a chooser lets the user pick any mail app, with the
                       // support address pre-filled as recipient.
                       Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                       emailIntent.setType("text/plain");
                       emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                       startActivity(Intent.createChooser(emailIntent, "Send Email"));
                    }
                }).create();

         final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Positive diffX means the finger moved right. That case calls setSwipeLeft(true),
                // and a leftward fling calls setSwipeRight(true).
                float diffX = e2.getX() - e1.getX();
                // Any exception from the comparison or the presenter call is swallowed, so a bad
                // fling never crashes the wizard.
                try {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                           mPresenter.setSwipeLeft(true);

                        } else {
                            mPresenter.setSwipeRight(true);
                        }
                    }
                } catch (Exception exception) {

                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        root.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true consumes every touch on the root, so the detector gets the whole
                // DOWN-to-UP sequence it needs to recognise a fling.
                return true;
            }
        });


        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Reused on every layout pass to avoid allocating a Rect each time.
            private final Rect windowVisibleDisplayFrame = new Rect();
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                // Report keyboard shown/hidden when the visible height changes by more than the threshold
                if (lastVisibleDecorViewHeight != 0) {
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX) {
                        mPresenter.layoutSizeHasChanged(true);
                    } else if (lastVisibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX < visibleDecorViewHeight) {
                        mPresenter.layoutSizeHasChanged(false);
                    }
                }

                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        });

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Returns early when detached; handlers and imm then stay null, which is why later code
        // null-checks the handlers.
        if (getContext() == null ) {
            return;
        }

        imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        scanHandler = new Handler();
        scanDots = new Handler();

        // Paired with restartAutoDownload in onStop, so whatever the presenter pauses here is
        // resumed when the screen stops.
        mPresenter.checkAutoDownloadStatus(getContext());

        // Pre-fills the SSID field with the network the presenter reads from the device; the user
        // can still edit it.
        String ssid = mPresenter.getWifiSSID(getContext());

        etSSID.setText(ssid);

        cvCancel.setVisibility(View.GONE);

    }

    @Override
    public void setPresenter(@androidx.annotation.NonNull GatewayInstallationContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears any pending scan or dots callbacks first, so resuming never leaves two countdown
        // loops running.
        removeHandler();
        delay= TimeUnit.SECONDS.toMillis(110);
        if(scanHandler!=null)
        scanHandler.postDelayed(scanRun,1100);
        // Only a fresh flow (click count 0) is redrawn as step one; other steps keep their views
        // across a pause.
        if(mPresenter!=null&&mPresenter.getClickCount()==0)
        setStepOne();
        setupNextButton();
        setupBackButton();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Skipped when detached, since the presenter needs a Context for this call.
        if(getContext()!=null)
        mPresenter.restartAutoDownload(getContext());
        removeHandler();
    }

    private void showTextWifiTextBox() {
        cvSSID.setVisibility(View.VISIBLE);
        cvPassword.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBackBtn(){
        cvCancel.setVisibility(View.GONE);
    }
    @Override
    public void showBackBtn(){
        cvCancel.setVisibility(View.VISIBLE);
    }

    private void hideTextWifiTextBox() {
        cvSSID.setVisibility(View.GONE);
        cvPassword.setVisibility(View.GONE);
        // Also re-shows the hub image, which the Wi-Fi form step hides.
        ivGateway.setVisibility(View.VISIBLE);
    }

    @Override
    public void showQuitDialog(){
        quitDialog.show();
    }

    /**
     * Cancels every pending task on both Handlers and resets delay to the full 110 seconds, so any
     * later countdown starts from zero percent.
     */
    public void removeHandler(){

        if(scanHandler!=null)
        scanHandler.removeCallbacksAndMessages(null);

        if(scanDots!=null)
        scanDots.removeCallbacksAndMessages(null);

        delay=TimeUnit.SECONDS.toMillis(110);
    }


    /**
     * The slide-out animation is replaced at once by a slide-in from the right edge. The visible
     * effect is the container entering from the right over 300 ms and staying put (fillAfter).
     */
    public void nextTransition() {
        transition =  new TranslateAnimation(0, -vContainer.getWidth(),0,0);
        transition.setDuration(300);
        transition.setFillAfter(true);
        vContainer.startAnimation(transition);
        transition.cancel();
        transition = new TranslateAnimation(vContainer.getWidth(), 0,0,0);
        transition.setDuration(300);
        transition.setFillAfter(true);
        vContainer.startAnimation(transition);
    }

    /**
     * Mirror of nextTransition: the container enters from the left edge over 300 ms.
     */
    public void prevTransition() {

        transition =  new TranslateAnimation(0, vContainer.getWidth(),0,0);
        transition.setDuration(300);
        transition.setFillAfter(true);
        vContainer.startAnimation(transition);
        transition.cancel();
        transition = new TranslateAnimation(-vContainer.getWidth(), 0,0,0);
        transition.setDuration(300);
        transition.setFillAfter(true);
        vContainer.startAnimation(transition);
    }

    /**
     * Resets the shared container to the first instruction screen: no Wi-Fi fields, progress or
     * status text, no Cancel, and an enabled white Next button.
     */
    public void setStepOneView() {
        isStepOneOrTwo = true;
        hideTextWifiTextBox();
        vContainer.setBackgroundResource(R.drawable.button_round_blue);
        progressBar.setVisibility(View.GONE);
        scanProgressText.setVisibility(View.GONE);
        tvMessage.setVisibility(View.VISIBLE);
        ivGateway.setVisibility(View.VISIBLE);
        tvStatus.setVisibility(View.GONE);
        tvDots.setVisibility(View.GONE);
        cvCancel.setVisibility(View.GONE);

        // tvNext is looked up from the card each time because it is not bound by ButterKnife.
        tvNext = cvNext.findViewById(R.id.tvNext);
        tvNext.setTextColor(getResources().getColor(R.color.blue));
        cvNext.setCardBackgroundColor(getResources().getColor(R.color.white));
        cvNext.setEnabled(true);
        tvMessage.setText(R.string.plug_in_ibebot_hub);
        ivGateway.setImageResource(R.drawable.ibebot_hub_img_plug_in);
    }

    /**
     * The status argument is not read; the step-two screen looks the same for every status and,
     * unlike step one, shows Cancel.
     */
    public void setStepTwoView(GatewayBleConnectionManager.GatewayStatus status) {
        isStepOneOrTwo = true;
        hideTextWifiTextBox();
        vContainer.setBackgroundResource(R.drawable.button_round_blue);
        progressBar.setVisibility(View.GONE);
        scanProgressText.setVisibility(View.GONE);
        tvStatus.setVisibility(View.GONE);
        tvDots.setVisibility(View.GONE);
        tvMessage.setVisibility(View.VISIBLE);
        ivGateway.setVisibility(View.VISIBLE);
        cvCancel.setVisibility(View.VISIBLE);
        cvNext.setVisibility(View.VISIBLE);
        tvNext = cvNext.findViewById(R.id.tvNext);
        tvNext.setTextColor(getResources().getColor(R.color.blue));
        tvNext.setText(R.string.next);
        tvMessage.setText(R.string.green_light_on);
        ivGateway.setImageResource(R.drawable.ibebot_hub_img_green_light_on);
        cvNext.setCardBackgroundColor(getResources().getColor(R.color.white));
        cvNext.setEnabled(true);

    }

    /**
     * Switches to the scanning layout, with a progress bar and Cancel shown and Next hidden. The
     * image depends on the status.
     */
    public void setStepThreeView(GatewayBleConnectionManager.GatewayStatus status) {
        isStepOneOrTwo=false;
        progressBar.setVisibility(View.VISIBLE);
        scanProgressText.setVisibility(View.VISIBLE);
        tvStatus.setVisibility(View.GONE);
        tvDots.setVisibility(View.GONE);
        cvCancel.setVisibility(View.VISIBLE);
        cvNext.setVisibility(View.GONE);
        tvMessage.setText(R.string.stay_close_to_ibebot_hub);
        if(status == GatewayBleConnectionManager.GatewayStatus.SCANNING){
            ivGateway.setImageResource(R.drawable.ibebot_hub_img_phone_hub_white);
        }else if(status == GatewayBleConnectionManager.GatewayStatus.DISCOVERED){
            ivGateway.setImageResource(R.drawable.ibebot_hub_img_phone);
        }else if(status == GatewayBleConnectionManager.GatewayStatus.BLUETOOTH_OFF){
            vContainer.setBackgroundResource(R.drawable.button_round_blue);
            tvMessage.setVisibility(View.VISIBLE);
            ivGateway.setVisibility(View.VISIBLE);
            hideTextWifiTextBox();
            ivProgress.setImageResource(R.drawable.ibebot_hub_step_bluetooth);

            ivGateway.setImageResource(R.drawable.ibebot_hub_img_phone_hub_white);
        }else{

            vContainer.setBackgroundResource(R.drawable.button_round_blue);
            tvMessage.setVisibility(View.VISIBLE);
            ivGateway.setVisibility(View.VISIBLE);
            hideTextWifiTextBox();
            ivProgress.setImageResource(R.drawable.ibebot_hub_step_bluetooth);
            ivGateway.setImageResource(R.drawable.ibebot_hub_img_phone_hub_white);
            mPresenter.stop();
            mPresenter.start();
        }


    }

    @Override
    public void setStepOne() {
        // The step number is passed as a string into a formatted resource, so every step shares
        // one title template.
        setToolbarTitle(getString(R.string.step_ibebot_hub,"1"));
        setStepOneView();
    }

    @Override
    public void setStepTwo(GatewayBleConnectionManager.GatewayStatus status) {
        setToolbarTitle(getString(R.string.step_ibebot_hub,"2"));
        setStepTwoView(status);
    }

    @Override
    public void setStepThree(GatewayBleConnectionManager.GatewayStatus status) {
        setToolbarTitle(getString(R.string.step_ibebot_hub,"3"));
        setStepThreeView(status);
    }

    /**
     * Moves one step back. Each check rereads the click count, so a presenter call in an earlier
     * branch can change which later branches run.
     */
    @Override
    public void setBackStep(GatewayBleConnectionManager.GatewayStatus status) {
        prevTransition();
        if(mPresenter.getClickCount() == 3){
            setStepTwo(status);
            mPresenter.restartCountStepTwo();
        }
        if(mPresenter.getClickCount() == 2){
            setStepTwo(status);
            mPresenter.stop();
        }
        if(mPresenter.getClickCount()==1){
            setStepOne();
        }
        if(mPresenter.getClickCount() >= 3){
            setStepTwo(status);
            mPresenter.restartCountStepTwo();
            mPresenter.stop();
        }else if(mPresenter.getClickCount() == 1){
            setStepOne();
        }
        // Tells the presenter the move was backward, the counterpart of isAddClickCount(true) in
        // setNextStep.
        mPresenter.isAddClickCount(false);
    }

    @Override
    public void setNextStep(GatewayBleConnectionManager.GatewayStatus status) {

        nextTransition();

        // Count 0 is step one, so a forward move shows step two. Count 1 is step two, so a forward
        // move starts the scan countdown and shows step three.
        if(mPresenter.getClickCount() == 0){
            setStepTwo(status);
        }
        else if(mPresenter.getClickCount() == 1){
            removeHandler();
            delay= TimeUnit.SECONDS.toMillis(110);
            // Restarts the countdown task that already exists; a new SCANNING status replaces it
            // later in setStatusandMessage.
            scanHandler.postDelayed(scanRun,1100);
            if(status == GatewayBleConnectionManager.GatewayStatus.SCANNING){
                setStepThree(status);
            }
            if(status == GatewayBleConnectionManager.GatewayStatus.DISCOVERED){

            }
        }
        mPresenter.isAddClickCount(true);
    }

    public void setupNextButton(){
        cvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The action depends on the presenter's current gateway status: finish on SUCCESS,
                // or submit credentials while they are being requested.
                if(mPresenter.getGatewayStatus()!=null&&mPresenter.getGatewayStatus().equals(GatewayBleConnectionManager.GatewayStatus.SUCCESS)){
                    getActivity().finish();


                }else if(mPresenter.getGatewayStatus()!=null&&mPresenter.getGatewayStatus().equals(GatewayBleConnectionManager.GatewayStatus.REQUESTING_WIFI_CREDENTIALS)){
                    // Sends the SSID and password as typed, and clears the swipe flag so the step
                    // does not also advance by swipe.
                    mPresenter.provideCredentials(getTxtWifiSSID(), getTxtWifiPassword());
                    mPresenter.connectGateway();
                    mPresenter.setSwipeRight(false);
                }else if(mPresenter.getGatewayStatus()!=null&&(mPresenter.getGatewayStatus().equals(GatewayBleConnectionManager.GatewayStatus.FAILED)||
                        mPresenter.getGatewayStatus().equals(GatewayBleConnectionManager.GatewayStatus.WRITE_USER_TIMEOUT)||
                        mPresenter.getGatewayStatus().equals(GatewayBleConnectionManager.GatewayStatus.GATEWAY_FAILED_TO_CONNECT_TO_NETWORK)||
                        mPresenter.getGatewayStatus().equals(GatewayBleConnectionManager.GatewayStatus.WRITE_WIFI_TIMEOUT)||
                        mPresenter.getGatewayStatus().equals(GatewayBleConnectionManager.GatewayStatus.SERVICE_DISCOVERY_FAILED)||
                        mPresenter.getGatewayStatus().equals(GatewayBleConnectionManager.GatewayStatus.CONNECTION_TIMED_OUT))){
                    // The password is kept after a connection timeout or failed service discovery,
                    // but cleared for the other failures.
                    if(mPresenter.getGatewayStatus()!=null&&!mPresenter.getGatewayStatus().equals(GatewayBleConnectionManager.GatewayStatus.CONNECTION_TIMED_OUT)&&!mPresenter.getGatewayStatus().equals(GatewayBleConnectionManager.GatewayStatus.SERVICE_DISCOVERY_FAILED)){
                        tetPassword.setText("");
                    }
                    Activity activity = getActivity();
                    if(activity != null){
                        // Relaunches this activity with its own intent plus restartToStep=2 and
                        // finishes the old one. Passing 0, 0 to overridePendingTransition makes
                        // the swap look instant.
                        Intent intent = activity.getIntent();
                        intent.putExtra("restartToStep", 2);
                        startActivity(intent);
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    }
                    return;
                }else{
                    mPresenter.setSwipeRight(false);
                }
            }
        });

        // Runs after the listener is attached, so performClick reaches the handler above.
        if (shouldSkipToStep2) {
            cvNext.performClick();
            shouldSkipToStep2 = false;
        }

    }

    public void setupBackButton(){
        cvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getView() must not be null here; the listener only fires while the view is
                // attached.
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                mPresenter.setSwipeLeft(false);
            }
        });
    }

    @Override
    public void dismissBleDialog() {
        // The counterpart of the Bluetooth dialog: it closes it and restores the enabled white
        // Next button.
        bluetoothOffDialog.dismiss();
        cvNext.setEnabled(true);
        cvNext.setCardBackgroundColor(getResources().getColor(R.color.white));
    }

    public void setToolbarTitle(final String title) {
        if(getActivity()==null)
            return;
        // Posting to the UI thread lets presenter callbacks from other threads set the title. The
        // cast requires the host to be GatewayInstallationActivity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((GatewayInstallationActivity)getActivity()).setActionBarTitle(title);
            }
        });
    }

    @Override
    public void setStatusandMessage(GatewayBleConnectionManager.GatewayStatus status, int signalIashStrength ,int signalStrength, int errorCode) {

        if(getContext() == null){
            return;
        }

        //Reset to default value

        if(status!=GatewayBleConnectionManager.GatewayStatus.SCANNING){
            isScanning =false;
        }

        switch (status) {
            case BLUETOOTH_OFF:
                // Stops the countdown and dots before showing the blocking Bluetooth dialog on the
                // step-three layout.
                removeHandler();
                bluetoothOffDialog.show();
                setStepThree(status);
                break;
            case SCANNING:
                    isScanning=true;
                break;
            case DISCOVERED:
                removeHandler();
                // A discovered hub only moves on to credentials once the user is past step two
                // (click count 2 or more). The presenter then requests credentials and the buttons
                // are rebound.
                if(mPresenter.getClickCount() >= 2) {
                    mPresenter.requestWifiCredential();
                    mPresenter.isAddClickCount(true);
                    setupNextButton();
                    setupBackButton();
                }
                break;
            case REQUESTING_WIFI_CREDENTIALS:
                // When the previous status was CONNECTING or this same status, the form is not
                // redrawn, so fields already on screen are not rebuilt.
                if(mPresenter.getPreviousGatewayStatus() == GatewayBleConnectionManager.GatewayStatus.CONNECTING ||
                   mPresenter.getPreviousGatewayStatus() == GatewayBleConnectionManager.GatewayStatus.REQUESTING_WIFI_CREDENTIALS) {
                    break;
                }
                setToolbarTitle(getString(R.string.step_ibebot_hub,"4"));
                progressBar.setVisibility(View.GONE);
                scanProgressText.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                tvMessage.setVisibility(View.GONE);
                ivGateway.setVisibility(View.GONE);
                vContainer.setBackgroundResource(R.drawable.button_round_light);
                ivProgress.setImageResource(R.drawable.ibebot_hub_step_wifi);
                tvStatus.setText(R.string.wifi_detatils);
                showTextWifiTextBox();
                break;
            case CONNECTING:
                // Hides the keyboard left open by the password field before the connection
                // animation starts.
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                vContainer.setBackgroundResource(R.drawable.button_round_light);
                setToolbarTitle(getString(R.string.step_ibebot_hub,"5"));
                nextTransition();
                hideTextWifiTextBox();
                // The dots view starts with one bold dot and is then driven by
                // textViewLoadingDots.
                tvDots.setText(".");
                tvDots.setTypeface(Typeface.DEFAULT_BOLD);
                tvDots.setVisibility(View.VISIBLE);
                tvDots.setTextColor(getResources().getColor(R.color.blue));
                textViewLoadingDots(tvDots);
                tvStatus.setVisibility(View.VISIBLE);
                ivGateway.setImageResource(R.drawable.ibebot_hub_img_wifi_connection);
                    tvStatus.setText(R.string.wifi_connection);
                    break;
            case CHECKING_CREDENTIALS:
                tvDots.setTextColor(getResources().getColor(R.color.blue));
                // Restarts the dots loop; textViewLoadingDots removes the previous runnable, so
                // only one loop runs.
                textViewLoadingDots(tvDots);
                ivGateway.setImageResource(R.drawable.ibebot_hub_img_creds_verification);
                tvStatus.setText(R.string.creds_verification);
                break;
            case SUCCESS:
                setToolbarTitle(getString(R.string.step_ibebot_hub,"6"));
                ivGateway.setImageResource(R.drawable.ibebot_hub_img_success);
                ivProgress.setImageResource(R.drawable.ibebot_hub_step_success );
                tvStatus.setText(R.string.devices_connected);
                tvDots.setVisibility(View.GONE);
                ivSuccess.setVisibility(View.VISIBLE);
                ivSuccess.setImageResource(R.drawable.ibebot_hub_img_success_check);
                break;
            default:
                break;
        }

        // Each SCANNING status replaces the countdown task. Removing the old one first keeps
        // exactly one loop ticking every 1100 ms.
        if(status==GatewayBleConnectionManager.GatewayStatus.SCANNING){
          if(scanRun!=null)
          scanHandler.removeCallbacks(scanRun);
          scanRun = new Runnable() {
                @Override
                public void run() {
                    if(isScanning) {
                        // Tick n leaves delay = 110000 − 1100n. For n=1, delay is 108900 and
                        // progress is 100 − 99 = 1.
                        delay=delay-1100;
                        int progress=Integer.parseInt(String.valueOf(100-delay/1100));
                        // The bar updates and the task reposts only while time remains, so the
                        // tick that reaches zero does not redraw the bar.
                        if(delay > 0) {
                            scanHandler.postDelayed(this, 1100);
                            progressBar.setProgress(progress);
                            scanProgressText.setText(String.valueOf(progress)+"%");
                        }
                        // At exactly zero, and past steps one and two, the not-found dialog is
                        // shown once and the Handler is cleared so nothing else runs.
                        if(!gatewayNotFoundDialog.isShowing()&&!isStepOneOrTwo&&delay==0){
                            gatewayNotFoundDialog.show();
                            scanHandler.removeCallbacksAndMessages(null);

                        }
                    }
                }
            };
            scanHandler.postDelayed(scanRun,1100);
        }

    }

    /**
     * Cycles the text through "", ".", ".." and "..." every 600 ms after a 1-second start delay,
     * until scanDots is cleared.
     */
    private void textViewLoadingDots(final AppCompatTextView tv) {

        if(scanDots != null && scanDotsRunnable != null){
            scanDots.removeCallbacks(scanDotsRunnable);
        }
        scanDotsRunnable = new Runnable() {
            // Each new runnable starts its own counter at 0, so a restart always begins from the
            // empty text.
            int count;
            @Override
            public void run() {

                if (count==0) {
                    tv.setText("");
                } else if(count==1) {
                    tv.setText(".");
                } else if(count==2) {
                    tv.setText("..");
                } else if(count==3) {
                    tv.setText("...");
                }
                count++;

                // Wraps after three dots, so count stays in 0–3 and every value matches a branch.
                if (count > 3) {
                    count = 0;
                }

                scanDots.postDelayed(this, 600);
            }
        };

        scanDots.postDelayed(scanDotsRunnable,1000);
    }

    @Override
    public void setFailStatusandMessage(GatewayBleConnectionManager.GatewayStatus status, int signalHashStrength, int signalStrength, int errorCode, int errorCode2, String errorMsg) {

        if (getContext() == null) {
            return;
        }
        // Stops the countdown and dots, then turns Next into a blue Retry button and Cancel into
        // Exit.
        removeHandler();
        vContainer.setBackgroundResource(R.drawable.button_round_light);
        int errorStr;
        tvNext = cvNext.findViewById(R.id.tvNext);
        tvExit = cvCancel.findViewById(R.id.tvCancel);
        tvNext.setText(R.string.retry);
        tvExit.setText(R.string.exit);
        cvNext.setCardBackgroundColor(getResources().getColor(R.color.blue));
        tvNext.setTextColor(getResources().getColor(R.color.white));
        cvNext.setEnabled(true);

        // Only errorCode2 picks the detail line; values 0–9 each map to a string, and any other
        // value uses the blank resource.
        switch (errorCode2) {
            case 0:
                errorStr = R.string.valid_net_notif_0;
                break;
            case 1:
                errorStr = R.string.valid_net_notif_1;
                break;
            case 2:
                errorStr = R.string.valid_net_notif_2;
                break;
            case 3:
                errorStr = R.string.valid_net_notif_3;
                break;
            case 4:
                errorStr = R.string.valid_net_notif_4;
                break;
            case 5:
                errorStr = R.string.valid_net_notif_5;
                break;
            case 6:
                errorStr = R.string.valid_net_notif_6;
                break;
            case 7:
                errorStr = R.string.valid_net_notif_7;
                break;
            case 8:
                errorStr = R.string.status_credential_3;
                break;
            case 9:
                errorStr = R.string.status_credentia_1;
                break;
            default:
                errorStr = R.string.blank;
        }


        // The detail text is appended on its own line inside each status-specific message below.
        String notAvailable = getString(errorStr);
        tvDots.setTextSize(16);
        tvDots.setTypeface(Typeface.DEFAULT);
        tvDots.setTextColor(getResources().getColor(R.color.red));
        // Every listed failure stops the presenter. Statuses not listed keep the red styling but
        // leave the previous dots text.
        switch (status) {
            case CONNECTION_TIMED_OUT:
                tvStatus.setText(R.string.wifi_connection);
                tvDots.setText(getString(R.string.connection_timed_out,"\n"+notAvailable));
                mPresenter.stop();
                break;
            case SERVICE_DISCOVERY_FAILED:
                tvDots.setText(getString(R.string.service_discovery_failed,"\n"+notAvailable));
                mPresenter.stop();
                break;
            case WRITE_WIFI_TIMEOUT:
                tvDots.setText(getString(R.string.write_wifi_timeout,"\n"+notAvailable));
                mPresenter.stop();
                break;
            case GATEWAY_FAILED_TO_CONNECT_TO_NETWORK:
                tvDots.setText(getString(R.string.failed_to_connect_to_hub,"\n"+notAvailable));
                mPresenter.stop();
                break;
            case WRITE_USER_TIMEOUT:
                tvDots.setText(getString(R.string.write_user_timeout,"\n"+notAvailable));
                mPresenter.stop();
                break;
            case FAILED:
                tvDots.setText(getString(R.string.hub_failed,"\n"+notAvailable));
                tvStatus.setText(R.string.creds_verification);
                mPresenter.stop();
                break;
        }

        // On a failure screen, Cancel asks for confirmation through the quit dialog instead of
        // stepping back.
        cvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                quitDialog.show();
            }
        });

    }

    @Override
    public void setNextBtnEnabled(GatewayBleConnectionManager.GatewayStatus status) {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        transition = new TranslateAnimation(0, -vContainer.getWidth(), 0, 0);
        transition.setDuration(300);
        transition.setFillAfter(true);
        // Next is first reset to enabled white; the status cases below then disable, hide or
        // restyle it.
        cvNext.setCardBackgroundColor(getResources().getColor(R.color.white));
        cvNext.setEnabled(true);

        switch (status) {
            case BLUETOOTH_OFF:
                cvNext.setVisibility(View.GONE);
                break;
            case SCANNING:
                // Next is disabled only for a scan from step three on; in steps one and two the
                // user may still move ahead.
                if(!isStepOneOrTwo) {
                    setNextBtnDisabled();
                }
                tvNext = cvNext.findViewById(R.id.tvNext);
                tvNext.setText(R.string.next);
                break;
            case DISCOVERED:
                if(isClicked){
                    ivGateway.setImageResource(R.drawable.ibebot_hub_img_green_light_on);
                }
                break;
            case REQUESTING_WIFI_CREDENTIALS:
                // Same guard as in setStatusandMessage, so the button is not reset while
                // connecting or when the same status repeats.
                if(mPresenter.getPreviousGatewayStatus() == GatewayBleConnectionManager.GatewayStatus.CONNECTING ||
                   mPresenter.getPreviousGatewayStatus() == GatewayBleConnectionManager.GatewayStatus.REQUESTING_WIFI_CREDENTIALS) {
                    break;
                }
                cvNext.setVisibility(View.VISIBLE);
                tvNext = cvNext.findViewById(R.id.tvNext);
                tvNext.setText(R.string.continue_str);
                setupBackButton();
                setupNextButton();
                break;
            case CONNECTING:
            case CHECKING_CREDENTIALS:
                setNextBtnDisabled();
                tvNext = cvNext.findViewById(R.id.tvNext);
                tvExit = cvCancel.findViewById(R.id.tvCancel);
                tvNext.setText(R.string.finish);
                tvExit.setText(R.string.back);
                // While connecting, Back relaunches the activity at step two with the same instant
                // intent swap as the failure path of Next.
                cvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                            Intent intent = activity.getIntent();
                            intent.putExtra("restartToStep", 2);
                            startActivity(intent);
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    }
                });
                break;
            case SUCCESS:
                tvNext = cvNext.findViewById(R.id.tvNext);
                tvNext.setTextColor(getResources().getColor(R.color.white));
                tvNext.setText(R.string.finish);
                cvNext.setCardBackgroundColor(getResources().getColor(R.color.blue));
                // On success Cancel is hidden; Next (Finish) is the only exit and closes the
                // activity through setupNextButton.
                cvCancel.setVisibility(View.GONE);
                removeHandler();
                mPresenter.stop();
                break;
            // Any other status, including failures, leaves Next disabled and labelled Finish.
            default:
                setNextBtnDisabled();
                tvNext = cvNext.findViewById(R.id.tvNext);
                tvNext.setText(R.string.finish);
        }
    }

    @Override
    public void setNextBtnDisabled() {
        if (getContext() == null) {
            return;
        }
        // Uses the shared disabled state color so a disabled Next matches other disabled controls.
        cvNext.setCardBackgroundColor(getResources().getColor(State.DISABLE.getBackgroundColor()));
        cvNext.setEnabled(false);
    }

    @Override
    public void showLocationDeniedDialog() {
        if (getContext() == null) {
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.Dialog);
        // Not cancelable, so the user must pick Cancel or go to settings.
        dialog.setCancelable(false);
        dialog.setMessage(R.string.outside_data_location_missing_permission);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Opens this app's own settings page in a new task, kept out of history and
                // recents, where the location permission can be granted.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        AlertDialog permissionDialog = dialog.create();
        permissionDialog.show();
    }

    /**
     * Returns the field text as typed, with no trimming, for provideCredentials.
     */
    private String getTxtWifiSSID() {
        return etSSID.getText().toString();
    }

    private String getTxtWifiPassword() {
        return tetPassword.getText().toString();
    }

    @Override
    public void closeFragment() {
        if (getActivity() == null) {
            return;
        }

        // Stops the presenter before finishing, so the connection manager is not left running
        // after the wizard closes.
        mPresenter.stop();
        getActivity().finish();
    }
}
