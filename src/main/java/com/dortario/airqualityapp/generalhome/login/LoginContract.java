/*
 * Defines both sides of the login screen: View methods the presenter calls to toggle fields and
 * buttons, show progress and dialogs and return home, and Presenter methods the view calls to log
 * in, log out and read the login state.
 */
package com.dortario.airqualityapp.generalhome.login;

import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.BaseView;

public interface LoginContract {

    interface View extends BaseView<Presenter> {


        void enableLoginButton();

        void disableLoginButton();

        void showLogoutWarningDialog();

        void showLogoutButton();

        void disableUserNameField();

        void disablePasswordField();

        void enableUserNameField();

        void enablePasswordField();

        void showLoginButton();

        void showLoginCredentials(User user);

        void showWrongCredentialDialog();

        void showInternetConnectionDialog();

        void showLoginSuccess(boolean isLogin);

        void showNewLoginSuccess(boolean isLogin);

        void hideLoginProgress();

        void showLoginProgress();

        void goToHome(boolean isUserLogin);

        void showEmptyInputWarningDialog();
    }

    interface Presenter extends BasePresenter {

        void login(User user);



        void logout();

        /**
         * Read by the view to decide whether the login control submits a login or asks to log out.
         */
        boolean isUserLogin();


    }
}
