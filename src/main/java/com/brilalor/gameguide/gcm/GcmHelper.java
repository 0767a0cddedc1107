/*
 * Registers the device for GCM push messages and reports the registration id to the app's backend.
 * init builds a singleton on the UI thread from the Application context. registerDevice then
 * checks Play services and reuses a stored id if it was saved under the current versionCode;
 * otherwise it registers on a new background thread. The new id is passed back to the UI thread
 * through a Handler and sent with the device id from Preferences. It is stored with the
 * versionCode only after that request succeeds. All of this state lives in Preferences'
 * SharedPreferences, so Preferences.init must run first.
 */
package com.brilalor.gameguide.gcm;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.brilalor.gameguide.data.prefs.Preferences;
import com.brilalor.gameguide.model.gcm.GcmRegistration;
import com.brilalor.gameguide.net.RestUtil;
import com.brilalor.gameguide.net.requests.gcm.GcmRegisterService;
import com.brilalor.gameguide.utils.LogUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GcmHelper {
    private static final String TAG = LogUtil.makeLogTag(GcmHelper.class);
    /**
     * Sender id passed to GoogleCloudMessaging.register on the background thread.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Preference keys for the stored id and the versionCode it was stored under;
     * storeRegistrationId writes both in one commit.
     */
    public static final String PROPERTY_REG_ID = "gcm_registration_id";
    private static final String PROPERTY_APP_VERSION = "gcm_app_version";

    /**
     * Set in registerDevice, or on the background thread if it is still null there.
     */
    private GoogleCloudMessaging mGcmInstance;
    private static GcmHelper sInstance;
    /**
     * Written both by registerDevice on the caller's thread and by the registration thread.
     */
    private String mRegistrationId;
    private Context mAppContext;
    private Handler mUiThreadHandler;

    /**
     * new Handler() binds to the current thread's Looper, which is why construction must happen on
     * the main thread; runnables posted from the registration thread then run on the UI thread.
     */
    private GcmHelper(Context contextApp) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalThreadStateException("GcmHelper can be initialized only from the UI thread");
        }
        mUiThreadHandler = new Handler();
        mAppContext = contextApp;
    }

    /**
     * Only an Application is accepted, so the singleton never keeps an Activity alive. A second
     * call throws instead of replacing the instance.
     */
    public static void init(Context contextApp) {
        if (!(contextApp instanceof Application)) {
            throw new IllegalArgumentException("Can be initialized only with app context");
        }
        if (sInstance != null) {
            throw new IllegalStateException("GcmHelper already initialized");
        }
        sInstance = new GcmHelper(contextApp);
    }

    public static GcmHelper getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Not initialized");
        }
        return sInstance;
    }

    /**
     * Reads this package's versionCode; a missing package becomes an unchecked exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * @param activity activity used to check Google Play services and show the error dialog
     * @return true if Google Play services are available and registration was handled.
     */
    public boolean registerDevice(Activity activity) {
        // Returns true once Play services are available, both when a stored id is reused and when
        // a background registration has only just started; the registration result is not awaited.
        boolean didStart = false;
        if (checkPlayServices(activity)) {
            mGcmInstance = GoogleCloudMessaging.getInstance(activity);
            mRegistrationId = getRegistrationId(activity);
            // An empty id means none is stored or it was stored under another versionCode, so a
            // new one is requested.
            if (mRegistrationId.isEmpty())
                registerInBackground();
            didStart = true;
        }
        return didStart;
    }

    /**
     * For a recoverable problem the Play services dialog is shown; otherwise the calling activity
     * is finished. Both paths return false.
     */
    private boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode,
                        activity, PLAY_SERVICES_RESOLUTION_REQUEST);
                errorDialog.show();
            } else {
                LogUtil.LOGI(TAG, "This device is not supported.");
                activity.finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns the registration ID for the app.
     * If there is none, an empty string is returned.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            LogUtil.LOGI(TAG, "Registration not found.");
            return "";
        }

        // a registration stored by another app version is treated as missing
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // An id stored without a version reads Integer.MIN_VALUE here, so it counts as missing
        // unless the current versionCode equals that value.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            LogUtil.LOGI(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }


    /**
     * Shares Preferences' store, which is null until Preferences.init has run.
     */
    private SharedPreferences getGcmPreferences() {
        return Preferences.getSharedPreferences();
    }


    /**
     * Registers the application with GCM servers asynchronously.
     * <p/>
     * Once the server accepts the registration, the registration ID and the app
     * versionCode are stored in the application's shared preferences.
     */
    private void registerInBackground() {
        // GoogleCloudMessaging.register blocks on network I/O, so it runs on a plain new thread,
        // and each call starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg;
                try {
                    // Normally set by registerDevice; if it is missing, it is created from the
                    // application context.
                    if (mGcmInstance == null) {
                        mGcmInstance = GoogleCloudMessaging.getInstance(mAppContext);
                    }
                    mRegistrationId = mGcmInstance.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + mRegistrationId;
                    LogUtil.LOGD(TAG, msg);
                    registerForPushNotifications();
                } catch (IOException ex) {
                    msg = "Error:" + ex.getMessage();
                    LogUtil.LOGI(TAG, msg);
                }
            }
        }).start();
    }


    private void registerForPushNotifications() {
        // Read on the registering thread, so a later registerDevice that resets the field cannot
        // change the id sent and stored.
        final String registrationId = mRegistrationId;
        // The request is built and sent from the UI thread through the Handler bound in the
        // constructor.
        mUiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                GcmRegisterService gcmService = RestUtil.createService(GcmRegisterService.class);

                GcmRegistration gcmRegistration = new GcmRegistration();
                // The device id was generated and stored by Preferences during init.
                gcmRegistration.deviceId = Preferences.getDeviceId();
                gcmRegistration.registrationId = registrationId;

                gcmService.registerForPushNotifications(gcmRegistration, new Callback<Response>() {
                    @Override
                    public void success(Response data, Response response) {
                        LogUtil.LOGI("GcmRequest", "[success] " + response.getStatus());
                        // The id is stored only here, on success, so after a failed report the
                        // next registerDevice call registers and reports again.
                        storeRegistrationId(mAppContext, registrationId);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        LogUtil.LOGE("GcmRequest", "[failure] " + error.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Id and versionCode are written together, so getRegistrationId never sees an id paired with
     * an old version from an earlier store.
     */
    private void storeRegistrationId(Context context, String regId) {
        getGcmPreferences().edit()
                .putString(PROPERTY_REG_ID, regId)
                .putInt(PROPERTY_APP_VERSION, getAppVersion(context))
                .commit();
    }

}
