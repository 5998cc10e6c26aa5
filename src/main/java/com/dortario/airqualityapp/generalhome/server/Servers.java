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
        return hostsBase(url);
    }

    /**
     * When the system property generalhome.hosts.base is set (e.g. "http://127.0.0.1:8765"), it
     * replaces the scheme and host of the address; the path is kept. Unset, the address is kept.
     */
    public static String hostsBase(String url) {
        String base = System.getProperty("generalhome.hosts.base");
        return base == null || base.isEmpty() ? url : base + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }
}
