package com.dortario.airqualityapp.generalhome.server;

/**
 * Server endpoints. url() returns the full address of each one.
 */
public enum Servers {
    PRODUCTION("https://api.example/server.php"),
    DEVELOPMENT("https://api.example/dev/server.php");

    private String url;

    Servers(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }
}
