/*
 * Keeps the login state for the login screen and turns user actions into view updates. start reads
 * the saved user from AppSettings and shows either locked fields with a logout button or empty
 * editable fields with a login button. login runs LoginValidationAsync with the typed user; on
 * success it saves the user, resets sensor timestamps in the repository when the username differs
 * from the last known one, then asks the view for the matching success dialog. logout deletes the
 * saved user and returns the form to its editable state.
 */
package com.dortario.airqualityapp.generalhome.login;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.server.ServerConnection;
import com.dortario.airqualityapp.generalhome.server.asynctask.LoginValidationAsync;
import com.dortario.airqualityapp.generalhome.util.AppSettings;

public class LoginPresenter implements LoginContract.Presenter {
    private final SensorRepository mSensorRepository;
    private ServerConnection mServerConnection;

    private AppSettings mAppSettings;

    private LoginContract.View mView;

    /**
     * Returned to the view by isUserLogin; set by start, by the validation callbacks and by
     * logout.
     */
    private boolean isUserLogin;
    /**
     * The user being shown or submitted; logout sets it to null until the next start or login.
     */
    private User newUser;


    public LoginPresenter(ServerConnection mServerConnection, AppSettings appSettings, LoginContract.View view, SensorRepository sensorRepository) {
        this.mServerConnection = Preconditions.checkNotNull(mServerConnection);
        this.mAppSettings = Preconditions.checkNotNull(appSettings);
        this.mView = Preconditions.checkNotNull(view);
        this.mSensorRepository = Preconditions.checkNotNull(sensorRepository);
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // handle previous login user
        newUser = mAppSettings.getUser();
        // Saved credentials count as a login only when both the username and the password are
        // non-empty.
        if (isValidUserCredential()) {
            isUserLogin = true;
            mView.showLoginCredentials(newUser);
            showDisabledFields();
        } else
        {
            isUserLogin = false;
            showEnabledFields();
        }
    }


    private boolean isValidUserCredential() {
        return !newUser.getUsername().isEmpty() && !newUser.getPassword().isEmpty();
    }

    private void showDisabledFields() {
        mView.disableUserNameField();
        mView.disablePasswordField();
        mView.showLogoutButton();
    }
    private void showEnabledFields() {
        mView.enableUserNameField();
        mView.enablePasswordField();
        mView.showLoginButton();
    }



    @Override
    public void login(User newUser) {
        this.newUser=newUser;
        // A blank username or password never reaches validation; the view shows a warning instead.
        if (!newUser.getUsername().isEmpty() && !newUser.getPassword().isEmpty()) {
            new LoginValidationAsync(mServerConnection, this.newUser, mView, new LoginValidationAsync.OnUserValidationCallback() {
                @Override
                public void onSuccess() {
                    isUserLogin=true;
                    mAppSettings.save(LoginPresenter.this.newUser);
                    // Example: last known user user1 and new user user2, so the timestamps are
                    // reset and the reset callback picks the dialog; logging in as user1 again
                    // shows the plain success dialog.
                    if (null == mAppSettings.getLastKnownUser() ||
                            !mAppSettings.getLastKnownUser().equals(LoginPresenter.this.newUser.getUsername())) {
                        mSensorRepository.resetSensorsTimestamp(new SensorDataSource.ResetSensorCallback() {
                            @Override
                            public void onSensorResetFinish() {
                                mView.showNewLoginSuccess(isUserLogin);
                            }

                            @Override
                            public void onNoSensorReset() {
                                mView.showLoginSuccess(isUserLogin);
                            }
                        });

                    }else
                        mView.showLoginSuccess(isUserLogin);
                    // Recorded only after the comparison above, so the next login is compared
                    // against this username.
                    mAppSettings.setLastKnownUser(LoginPresenter.this.newUser.getUsername());
                }

                @Override
                public void onFailed() {
                   isUserLogin=false;
                }

                @Override
                public void onError() {
                }
            }).execute();
        } else {
            mView.showEmptyInputWarningDialog();
        }
    }
    private boolean isUsernameValid() {
        return newUser.getUsername().length() >= 8;
    }

    public boolean isPasswordValid() {
        return newUser.getPassword().length() >= 8;
    }
    @Override
    public void logout() {
        newUser=null;
        isUserLogin=false;
        mAppSettings.deleteUser();
        showEnabledFields();
    }

    @Override
    public boolean isUserLogin() {
        return isUserLogin;
    }

    @Override
    public void stop() {

    }



}
