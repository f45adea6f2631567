package com.evratix.baseproject.config;

/**
 * The server's address. It is a setting: the system property "api.domain" (set by the start
 * runner and the tests), else the environment variable API_DOMAIN, else this machine.
 */
public class ApiConfig {

    public static final String DEFAULT_APP_DOMAIN = "http://127.0.0.1:8080/";

    public static final String APP_DOMAIN = readDomain();

    private static String readDomain() {
        String domain = System.getProperty("api.domain");
        if (domain == null || domain.isEmpty()) {
            domain = System.getenv("API_DOMAIN");
        }
        if (domain == null || domain.isEmpty()) {
            domain = DEFAULT_APP_DOMAIN;
        }
        return domain.endsWith("/") ? domain : domain + "/";
    }
}
