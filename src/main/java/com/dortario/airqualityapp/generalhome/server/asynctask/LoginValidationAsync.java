/*
 * Checks a user's credentials against the server in the background and mirrors each stage on the
 * login view. LOADING is published before the request. The server result is then passed first to
 * the caller's callback and afterwards published as a LoginState, which onProgressUpdate turns
 * into view changes. The view is optional; without it the caller's callback still fires but no UI
 * is touched.
 */
package com.dortario.airqualityapp.generalhome.server.asynctask;

import android.os.AsyncTask;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.login.LoginContract;
import com.dortario.airqualityapp.generalhome.login.User;
import com.dortario.airqualityapp.generalhome.server.ServerConnection;

public class LoginValidationAsync extends AsyncTask<Void,LoginValidationAsync.LoginState,Void> {
    private ServerConnection mServerConnection;
    private User mUser;
    private OnUserValidationCallback mOnUserValidationCallback;
    private LoginContract.View mView;

    /**
     * The view is the only argument allowed to be null; the others are checked and throw
     * NullPointerException when missing.
     */
    public LoginValidationAsync(ServerConnection serverConnection, User user,LoginContract.View view,OnUserValidationCallback onUserValidationCallback){
        mOnUserValidationCallback = Preconditions.checkNotNull(onUserValidationCallback);
        mServerConnection = Preconditions.checkNotNull(serverConnection);
        mUser = Preconditions.checkNotNull(user);
        mView = view;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        publishProgress(LoginState.LOADING);
        mServerConnection.validateCredentials(mUser, new ServerConnection.OnUserValidationCallback() {
            @Override
            public void onSuccess() {
                // The caller's callback is invoked before the matching UI state is queued, so it
                // learns the result first.
                mOnUserValidationCallback.onSuccess();
                publishProgress(LoginState.SUCCESS);
            }

            @Override
            public void onFailed() {
                mOnUserValidationCallback.onFailed();
                publishProgress(LoginState.FAILED);
            }

            @Override
            public void onError() {
                mOnUserValidationCallback.onError();
                publishProgress(LoginState.ERROR);
            }
        });
        return null;
    }

    @Override
    protected void onProgressUpdate(LoginState... values) {
        // LOADING disables the login button, while SUCCESS, FAILED and ERROR all hide progress and
        // re-enable it. SUCCESS also locks both fields and shows the logout button.
        if(mView == null) return;
        for(LoginState state: values){
            switch (state){
                case FAILED:
                {
                    mView.showWrongCredentialDialog();
                    hideLoginProgress();
                } break;
                case LOADING:
                {
                    mView.showLoginProgress();
                    showLoginProgress();
                } break;
                case SUCCESS:
                {
                    showDisabledFields();
                    hideLoginProgress();
                } break;
                case ERROR:
                {
                    mView.showInternetConnectionDialog();
                    hideLoginProgress();
                } break;
            }
        }
    }

    /**
     * Package-private, so only code in this package can name these states.
     */
    enum LoginState{
        SUCCESS,FAILED,ERROR,LOADING
    }

    private void showDisabledFields(){
        mView.disableUserNameField();
        mView.disablePasswordField();
        mView.showLogoutButton();
    }

    /**
     * Paired with mView.showLoginProgress in the LOADING case; hideLoginProgress undoes both.
     */
    private void showLoginProgress(){
        mView.disableLoginButton();
    }

    private void hideLoginProgress(){
        mView.hideLoginProgress();
        mView.enableLoginButton();
    }

    /**
     * Callback interface indicating the status of the user validation process on the server.
     */
    public interface OnUserValidationCallback {

        /**
         * Called when the username & password given corresponds to an account
         * of the cloud in the server side.
         */
        void onSuccess();

        /**
         * Called when the given username & password doesn't match any account
         * of the cloud in the server side.
         */
        void onFailed();

        /**
         * Called when a network operation fails.
         */
        void onError();
    }
}
