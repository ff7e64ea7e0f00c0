/*
 * Static checks used by the screens: whether a network is connected, and whether typed text is
 * blank.
 */
package com.pelrono.phoneclone.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isEmptyField(String text) {
        // Trims first, so "  " counts as empty; a null text throws.
        return text.trim().isEmpty();
    }
}
