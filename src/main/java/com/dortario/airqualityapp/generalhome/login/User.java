package com.dortario.airqualityapp.generalhome.login;

/**
 * Cloud account credentials. An empty username means no user is logged in (see
 * AppSettings.isUserLoggedIn), so a null argument is stored as an empty string.
 */
public class User {

    private final String username;
    private final String password;

    public User(String username, String password) {
        this.username = username == null ? "" : username;
        this.password = password == null ? "" : password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
