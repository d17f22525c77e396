package com.landafen.Common;

public interface Constants {

    /**
     * The backend API, on this machine: the stub API server in stubs/server listens on the port
     * that the system property "api.port" gives (8080 when it is not set).
     */
    String appBaseURL = "http://127.0.0.1:" + System.getProperty("api.port", "8080") + "/";

    /**
     * Preference key of the push token.
     */
    String DEVICE_ID_PREF = "DEVICE_ID";
}
