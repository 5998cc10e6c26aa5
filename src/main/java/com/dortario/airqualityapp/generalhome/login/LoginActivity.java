/*
 * Hosts the login screen: it inflates the layout with a toolbar, puts a LoginFragment into the
 * content frame unless the fragment manager already holds one, and builds a LoginPresenter wired
 * to that fragment. The presenter's constructor hands itself to the fragment through setPresenter,
 * so this must happen in onCreate, before the fragment's onResume calls start.
 */
package com.dortario.airqualityapp.generalhome.login;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.main.AirComfortCompat;
import com.dortario.airqualityapp.generalhome.util.ActivityUtils;

/**
 * Login Activity where user input its username and password
 *
 * @see LoginFragment
 * @see LoginPresenter
 */
public class LoginActivity extends AirComfortCompat {
    public static final String IS_USER_LOGGED_IN = "IS_USER_LOGGED_IN";
    public static final int LOGIN = 124;
    LoginContract.Presenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // After a configuration change the fragment manager restores the old fragment, so it is
        // reused here instead of adding a second one to contentFrame.
        LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (loginFragment == null) {
            loginFragment = LoginFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), loginFragment, R.id.contentFrame);
        }
        loginPresenter = provideLoginPresenter(loginFragment);
    }

    private LoginContract.Presenter provideLoginPresenter(LoginContract.View view) {
        if (loginPresenter == null) {
            loginPresenter = new LoginPresenter(Injection.provideServerConnection(getApplicationContext()),
                    Injection.provideAppSettings(getApplicationContext()), view, Injection.provideSensorRepository(getApplicationContext()));
        }
        return loginPresenter;
    }
}
