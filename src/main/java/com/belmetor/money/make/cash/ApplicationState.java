package com.belmetor.money.make.cash;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application object. It keeps the application context and the one executor that network
 * handlers run on.
 */
public class ApplicationState extends Application {

    private static Context context;

    /**
     * Created once per process; a later onCreate (a new Application in the same process) keeps it.
     */
    private static ExecutorService executorService;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        if (executorService == null)
            executorService = Executors.newSingleThreadExecutor();

        // The SDK's own init provider does not always run (for example under a test host), and
        // Facebook's views need the SDK set up before they inflate.
        FacebookSdk.sdkInitialize(this);
    }

    public static Context getAppContext() {
        return context;
    }

    public static ExecutorService getExecutorService() {
        return executorService;
    }
}
