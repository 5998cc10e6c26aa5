/*
 * Presenter for a step-based gateway setup screen. It registers a Bluetooth on/off receiver,
 * checks fine location permission, and starts the BLE connection manager only when Bluetooth is on
 * and permission is granted. The manager's listener callbacks keep the current and previous status
 * and map each status to a view step index (0, 1 or 2), a title and a message. A click counter
 * tracks the step the user is on and decides whether swipes move forward or back. Each start must
 * be paired with stop, which unregisters the receiver under the same id and stops the manager.
 */
package com.dortario.airqualityapp.generalhome.gatewayconnection;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.gatewayconnection.GatewayBleConnectionManager.GatewayStatus;
import com.dortario.airqualityapp.generalhome.login.User;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.BluetoothBroadcastReceiver;
import com.dortario.airqualityapp.generalhome.util.permission.FineLocationPermission;

import java.util.List;
import java.util.UUID;

import static com.dortario.airqualityapp.generalhome.gatewayconnection.GatewayBleConnectionManager.GatewayStatus.BLUETOOTH_OFF;
import static com.dortario.airqualityapp.generalhome.gatewayconnection.GatewayBleConnectionManager.GatewayStatus.DISCOVERED;
import static com.dortario.airqualityapp.generalhome.gatewayconnection.GatewayBleConnectionManager.GatewayStatus.REQUESTING_WIFI_CREDENTIALS;
import static com.dortario.airqualityapp.generalhome.gatewayconnection.GatewayBleConnectionManager.GatewayStatus.SCANNING;

public class GatewayInstallationPresenter implements GatewayInstallationContract.Presenter {

    /**
     * Step counter read by the swipe handlers: starts at 0, moves by one in isAddClickCount, is
     * set to 2 by restartCountStepTwo and to 3 by provideCredentials; nothing bounds it.
     */
    private int clickCount=0;
    private GatewayInstallationContract.View mView;
    private GatewayBleConnectionManager mGatewayBleConnectionManager;
    private WifiManager mWifiManager;
    private WifiInfo mWifiInfo;
    private AppSettings mAppSettings;
    private FineLocationPermission mFineLocationPermission;
    private BluetoothBroadcastReceiver mBluetoothBroadcastReceiver;
    /**
     * Created once and reused, so every stop unregisters exactly the registration the latest start
     * made, even across repeated restarts.
     */
    private UUID mBluetoothReceiverId;
    private LocationManager mLocationManager;
    private Location mLocation;
    private Geocoder mGeocoder;
    private List<Address> mAddresses;

    /**
     * Written only by the listener callbacks, so it stays null until the manager first reports;
     * getGatewayStatus can return null before then.
     */
    private GatewayBleConnectionManager.GatewayStatus gatewayStatus;

    /**
     * Holds this presenter's own last status before each callback, not the previousState argument
     * the manager passes.
     */
    private GatewayBleConnectionManager.GatewayStatus prevGatewayStatus;

    User mUser;

    /**
     * Only the view is null-checked (Preconditions throws NullPointerException); the view is then
     * given this presenter. Wi-Fi and location fields are not set here.
     */
    public GatewayInstallationPresenter(GatewayInstallationContract.View view,
                                        GatewayBleConnectionManager gatewayBleConnectionManager,
                                        AppSettings appSettings,
                                        FineLocationPermission fineLocationPermission,
                                        BluetoothBroadcastReceiver bluetoothBroadcastReceiver){
        mGatewayBleConnectionManager=gatewayBleConnectionManager;
        mAppSettings=appSettings;
        mFineLocationPermission=fineLocationPermission;
        mBluetoothBroadcastReceiver=bluetoothBroadcastReceiver;
        mView=Preconditions.checkNotNull(view);
        mView.setPresenter(this);
    }

    /**
     * Registers the receiver first, so a later Bluetooth turn-on reaches onTurnedOn even when this
     * call stops early at BLUETOOTH_OFF or at the permission prompt.
     */
    @Override
    public void start(){

        registerOnBluetoothReceiver();
        if(!mBluetoothBroadcastReceiver.isBluetoothEnabled()){
            updateViewStatusAndMessage(BLUETOOTH_OFF);
        }else{
            // Bluetooth is enabled
                if(!mFineLocationPermission.isFinePermissionPermitted()){
                  checkLocationPermission();
                }else{
                    mGatewayBleConnectionManager.start(mGatewayListener);
                }
        }

    }

    private void registerOnBluetoothReceiver(){
        if(mBluetoothReceiverId==null){
            mBluetoothReceiverId=UUID.randomUUID();
        }

        // onTurnedOn restarts the whole cycle: stop unregisters this callback and stops the
        // manager, then start registers it again and, now that Bluetooth is on, starts scanning.
        mBluetoothBroadcastReceiver.register(mBluetoothReceiverId, new BluetoothBroadcastReceiver.Callback() {

            @Override
            public void onTurnedOn() {
                if(!mFineLocationPermission.isFinePermissionPermitted()){
                    checkLocationPermission();
                }else{
                    stop();
                    start();
                    // The Bluetooth dialog is dismissed only after the restart, and only on the
                    // permitted path; without permission the prompt is shown and the dialog is
                    // left alone.
                    mView.dismissBleDialog();
                }
            }
            @Override
            public void onTurnedOff() {
                updateViewStatusAndMessage(BLUETOOTH_OFF);
            }

        });
    }

    @Override
    public void stop(){
        mBluetoothBroadcastReceiver.unRegister(mBluetoothReceiverId);
        mGatewayBleConnectionManager.stop();
    }

    @Override
    public GatewayBleConnectionManager.GatewayStatus getGatewayStatus() {
        return gatewayStatus;
    }

    @Override
    public GatewayBleConnectionManager.GatewayStatus getPreviousGatewayStatus(){return prevGatewayStatus;}

    /**
     * Cancels the auto-sync timer when auto download is enabled; restartAutoDownload starts it
     * again under the same setting, so the two calls form a pair.
     */
    @Override
    public void checkAutoDownloadStatus(Context context){

        if(mAppSettings.isAutoDownloadEnabled()){
            stopAutoDownload(context);
        }

    }

    /**
     * When permission is missing and the user has already chosen "never ask again", the system
     * prompt would not appear, so the denied dialog is shown instead. Once permission is held, the
     * stored flag is cleared.
     */
    @Override
    public void checkLocationPermission(){

        if(!mFineLocationPermission.isFinePermissionPermitted()){
            if(mAppSettings.isNeverAskedAgainLocation()){
                mView.showLocationDeniedDialog();
            }else{
                mFineLocationPermission.askFinePermission();
            }
        }else{
            mAppSettings.setNeverAskedAgainLocation(false);
        }

    }
    @Override
    public void restartAutoDownload(Context context) {

        if(mAppSettings.isAutoDownloadEnabled()){
            Injection.provideAutoSyncIntervalTimer(context).start();
        }
    }

    private void stopAutoDownload(Context context) {

        if(mAppSettings.isAutoDownloadEnabled()){
            Injection.provideAutoSyncIntervalTimer(context).cancel();
        }
    }
    /**
     * Step index: 0 for BLUETOOTH_OFF, SCANNING and DISCOVERED, 1 for REQUESTING_WIFI_CREDENTIALS,
     * 2 for every connecting, writing and SUCCESS status. The next button is enabled for SCANNING,
     * DISCOVERED, REQUESTING_WIFI_CREDENTIALS, CONNECTING and SUCCESS, disabled only at
     * SUBSCRIBING_TO_GATEWAY_USER_NOTIFICATION, and left as it was otherwise. A status with no
     * case here, such as a failure status, changes nothing in the view.
     */
    private void updateViewStatusAndMessage(GatewayStatus statusAndMessage){

        switch (statusAndMessage) {
            case BLUETOOTH_OFF:
                mView.setStatusandMessage(statusAndMessage,0,R.string.initial_setup,R.string.gateway_message);
                break;
            case SCANNING:
                mView.setStatusandMessage(statusAndMessage,0,R.string.initial_setup,R.string.gateway_message);
                mView.setNextBtnEnabled(statusAndMessage);
                break;
            case DISCOVERED:
                mView.setStatusandMessage(statusAndMessage,0,R.string.initial_setup,R.string.gateway_message);
                mView.setNextBtnEnabled(statusAndMessage);
                break;
            case REQUESTING_WIFI_CREDENTIALS:
                mView.setStatusandMessage(statusAndMessage,1,R.string.wifi_detatils,R.string.req_wifi_creds_message);
                mView.setNextBtnEnabled(statusAndMessage);
                break;
            case CONNECTING:
                mView.setStatusandMessage(statusAndMessage,2,R.string.gateway_config,R.string.saving_wifi_and_user);
                mView.setNextBtnEnabled(statusAndMessage);
                break;
            case DISCOVERING_SERVICES:
                mView.setStatusandMessage(statusAndMessage,2, R.string.gateway_config,R.string.saving_wifi_and_user);
                break;
            case DISCOVERING_CHARACTERISTICS:
                mView.setStatusandMessage(statusAndMessage,2, R.string.gateway_config,R.string.saving_wifi_and_user);
                break;
            case SUBSCRIBING_TO_GATEWAY_WIFI_NOTIFICATION:
                mView.setStatusandMessage(statusAndMessage,2, R.string.gateway_config,R.string.saving_wifi_and_user);
                break;
            case SUBSCRIBING_TO_GATEWAY_USER_NOTIFICATION:
                mView.setStatusandMessage(statusAndMessage,2, R.string.gateway_config,R.string.saving_wifi_and_user);
                mView.setNextBtnDisabled();
                break;
            case WRITING_SSID:
                mView.setStatusandMessage(statusAndMessage,2, R.string.gateway_config,R.string.saving_wifi_and_user);
                break;
            case WRITING_ADDITIONAL_INFO:
                mView.setStatusandMessage(statusAndMessage,2, R.string.gateway_config,R.string.saving_wifi_and_user);
                break;
            case WRITING_PASSWORD:
                mView.setStatusandMessage(statusAndMessage,2, R.string.gateway_config,R.string.saving_wifi_and_user);
                break;
            case GATEWAY_CONNECTING_TO_NETWORK:
                mView.setStatusandMessage(statusAndMessage,2,R.string.gateway_config,R.string.saving_wifi_and_user);
                break;
            case WRITING_USER_CREDENTIALS:
                mView.setStatusandMessage(statusAndMessage,2,R.string.gateway_config,R.string.saving_wifi_and_user);
                break;
            case CHECKING_CREDENTIALS:
                mView.setStatusandMessage(statusAndMessage,2,R.string.gateway_config,R.string.saving_wifi_and_user);
                break;
            case SUCCESS:
                mView.setStatusandMessage(statusAndMessage,2,R.string.gateway_config,R.string.saving_wifi_and_user);
                mView.setNextBtnEnabled(statusAndMessage);
                break;
        }

    }

    /**
     * Each of the six failure statuses shows step 2 with the same title and message, plus the
     * error code and text passed on from the manager's onFail. Statuses not listed are ignored.
     */
    private void updateFailStatusAndMessage(GatewayStatus statusAndMessage,int errorStatus,String failMessage){

        switch (statusAndMessage) {
            case SERVICE_DISCOVERY_FAILED:
                mView.setFailStatusandMessage(statusAndMessage,2, R.string.gateway_config,R.string.saving_wifi_and_user,errorStatus,failMessage);
                break;
            case CONNECTION_TIMED_OUT:
                mView.setFailStatusandMessage(statusAndMessage,2, R.string.gateway_config,R.string.saving_wifi_and_user,errorStatus,failMessage);
                break;
            case WRITE_WIFI_TIMEOUT:
                mView.setFailStatusandMessage(statusAndMessage,2, R.string.gateway_config,R.string.saving_wifi_and_user,errorStatus,failMessage);
                break;
            case GATEWAY_FAILED_TO_CONNECT_TO_NETWORK:
                mView.setFailStatusandMessage(statusAndMessage,2, R.string.gateway_config,R.string.saving_wifi_and_user,errorStatus,failMessage);
                break;
            case WRITE_USER_TIMEOUT:
                mView.setFailStatusandMessage(statusAndMessage,2, R.string.gateway_config,R.string.saving_wifi_and_user,errorStatus,failMessage);
                break;
            case FAILED:
                mView.setFailStatusandMessage(statusAndMessage,2, R.string.gateway_config,R.string.saving_wifi_and_user,errorStatus,failMessage);
                break;
        }

    }

    /**
     * Android reports the SSID wrapped in double quotes, so they are removed: "\"HomeNet\""
     * becomes HomeNet. The manager and info are kept in fields but not read elsewhere.
     */
    @Override
    public String getWifiSSID(Context context) {
        mWifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiInfo = mWifiManager.getConnectionInfo();
        return mWifiInfo.getSSID().replace("\"", "");
    }

    @Override
    public void connectGateway() {


        mGatewayBleConnectionManager.connect();


    }

    /**
     * Marks the user as on the last step (3), then sends the stored account, the typed Wi-Fi pair
     * and a country code to the manager. The code expects stored outside weather with a country;
     * the chained getters fail on a missing part.
     */
    @Override
    public void provideCredentials(String ssid, String password) {
        clickCount=3;
        String username=getUserName();
        String userPassword=getUserPassword();
        String userCountry=mAppSettings.getOutsideWeather().getSys().getCountry();
        mGatewayBleConnectionManager.provideCredentials(username, userPassword, ssid,password, userCountry);

    }

    @Override
    public void requestWifiCredential() {
        mGatewayBleConnectionManager.requestWifiCredentials();
    }

    /**
     * true moves one step forward and false one step back, with no lower or upper limit.
     */
    @Override
    public void isAddClickCount(boolean isNext) {
        if(isNext==false){
            clickCount--;
        }else{
            clickCount++;
        }
    }

    /**
     * Returns to step 2 and restarts scanning by way of stop then start, the same order onTurnedOn
     * uses.
     */
    @Override
    public void restartCountStepTwo() {
        clickCount=2;
        stop();
        start();
    }

    @Override
    public int getClickCount(){
        return clickCount;
    }

    /**
     * At count 1, start runs and the else branch below still calls setNextStep. At count 2, the
     * view moves on only while SCANNING or DISCOVERED. At any other count,
     * REQUESTING_WIFI_CREDENTIALS moves on only when the edit view is hidden, and every other
     * status, including null, moves on.
     */
    @Override
    public void setSwipeRight(boolean edit_view_visibility){
        if(clickCount==1){
            start();
        }
        if(clickCount==2){
            if (gatewayStatus==SCANNING){
                mView.setNextStep(gatewayStatus);
            }else if (gatewayStatus==DISCOVERED){
                mView.setNextStep(gatewayStatus);
            }
        }else{
            if(gatewayStatus==REQUESTING_WIFI_CREDENTIALS){
                if(edit_view_visibility==false){
                    mView.setNextStep(gatewayStatus);
                }
            }else{
                mView.setNextStep(gatewayStatus);
            }
        }
    }
    /**
     * No back step at count 0. While credentials are requested, going back also needs the edit
     * view to be hidden.
     */
    @Override
    public void setSwipeLeft(boolean edit_view_visibility){
        if(clickCount!=0){
            if(gatewayStatus==REQUESTING_WIFI_CREDENTIALS){
                if(edit_view_visibility==false){
                    mView.setBackStep(gatewayStatus);
                }
            }else{
                mView.setBackStep(gatewayStatus);
            }
        }
    }

    /**
     * Reads the stored user again on each call and overwrites mUser, so a changed account shows up
     * in the next credential send.
     */
    @Override
    public String getUserName(){
        mUser=mAppSettings.getUser();
        return mUser.getUsername();
    }

    private String getUserPassword(){
        mUser=mAppSettings.getUser();
        return mUser.getPassword();
    }

    @Override
    public void showQuitDialog(){
        mView.showQuitDialog();
    }

    /**
     * The back button is shown for every status outside the first two steps, including null before
     * the first callback, since null fails all three comparisons.
     */
    @Override
    public void layoutSizeHasChanged(boolean isLarge){
        if (gatewayStatus!=SCANNING && gatewayStatus!=DISCOVERED && gatewayStatus!=REQUESTING_WIFI_CREDENTIALS) {
            mView.showBackBtn();
        }
    }

    /**
     * Every callback shifts the current status into the previous one before storing the new
     * status, so getPreviousGatewayStatus always lags exactly one callback behind.
     */
    private GatewayBleConnectionManager.OnGatewayStateChangeListener mGatewayListener = new GatewayBleConnectionManager.OnGatewayStateChangeListener() {

        @Override
        public void onStateChanged(GatewayStatus previousState, GatewayStatus state) {

            // previousState is ignored. If the manager reports a change the presenter never saw,
            // the two previous values differ.
            prevGatewayStatus=gatewayStatus;
            gatewayStatus=state;
            // The view is driven by the second argument, state, not by previousState.
            updateViewStatusAndMessage(state);
        }

        // Failure statuses go through the fail path, because updateViewStatusAndMessage has no
        // case for them.
        @Override
        public void onFail(GatewayStatus statusAndMessage, int errorStatus, String failMessage) {

            prevGatewayStatus=gatewayStatus;
            gatewayStatus=statusAndMessage;
            updateFailStatusAndMessage(statusAndMessage,errorStatus,failMessage);
        }

        // Success takes the normal path, so the SUCCESS case there shows step 2 and enables the
        // next button.
        @Override
        public void onSuccess(GatewayStatus statusAndMessage) {

            prevGatewayStatus=gatewayStatus;
            gatewayStatus=statusAndMessage;
            updateViewStatusAndMessage(statusAndMessage);
        }

    };

}
