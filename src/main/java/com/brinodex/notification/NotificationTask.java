/*
 * Timer job that fetches the current user's notifications from the server whenever the device has
 * a network connection. The constructor reads the current user from Preferences once, so every
 * later run sends that same user id. Each run first checks connectivity through the activity's
 * ConnectivityManager, and only when connected sends a userId parameter through a Comm request of
 * type NOTIFICATIONS.
 */
package com.brinodex.notification;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brinodex.Preferences;
import com.brinodex.Properties;
import com.brinodex.logger.LogUtils;
import com.brinodex.server.Comm;
import com.brinodex.server.DATATYPE;
import com.brinodex.user.User;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

public class NotificationTask extends TimerTask {
    /**
     * 300000 ms is five minutes.
     */
    public static final long DELAY = 300000;
    private static final long MINUTE = 60 * 1000;
    private static final long SECOND = 1000;
    private final User user;
    private Activity activity;


    public NotificationTask(Activity activity) {
        this.activity = activity;
        Preferences preferences = new Preferences(activity);
        this.user = preferences.getCurrentUser();
    }

    @Override
    public void run() {
        if (isNetworkAvailable()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", user.getUserId());
            Comm comm = new Comm(activity, DATATYPE.NOTIFICATIONS, Properties.GET_NOTIFICATIONS, null);
            comm.execute(params);
        }
    }

    private boolean isNetworkAvailable() {
        boolean isNetwork = true;
        ConnectivityManager connect = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = connect.getActiveNetworkInfo();
        // A null active network means no network at all, and a network that exists but is not
        // connected also counts as offline.
        if (netInfo == null || !netInfo.isConnected()) {
            LogUtils.LOGD("", "No internet connection could be found, please make sure that Wifi or mobile data is enabled!");
            isNetwork = false;
        }
        return isNetwork;
    }

}
