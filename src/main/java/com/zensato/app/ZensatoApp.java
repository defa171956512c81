package com.zensato.app;

import android.app.Application;

import com.zensato.app.network.ApiClient;
import com.zensato.app.util.SessionManager;

/**
 * Application class — initializes the session manager and the API client
 * when the process starts.
 */
public class ZensatoApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity starts, so screens find both already
        // initialized.
        SessionManager.init(this);
        ApiClient.init(this);
    }
}
