/*
 * Classifies the device's connectivity into one NetworkCondition value and builds yes/no checks on
 * top of it. getCurrentNetworkCondition checks airplane mode first, then a connected Wi-Fi
 * network, then a connected mobile network, and last the radio's registered network type.
 * networkReady maps that value to a boolean. Other helpers read system settings, the FOTA network
 * and call state on their own. Every method except isInVoiceCall calls LogExt.logEnterMethod
 * first.
 */
package com.motorola.android.omadm.sprint.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.provider.MotorolaSettings;

/**
 * the class provide network condition related utility functions to be used by such classes in
 * client
 * 
 */
public class NetworkConditionUtils {
    private static final String TAG = Utils.getShortClassName(NetworkConditionUtils.class);

    /**
     * networkReady maps the three no-network values to false and the other four to true.
     */
    public enum NetworkCondition {
        AIRPLANE_MODE,
        NO_DATA_NETWORK,
        NO_DATA_NETWORK_BECAUSE_ROAMING_BUT_DATA_OFF,
        WIFI,
        LTE,
        EHRPD,
        OTHER_MOBILE_NETWORK_TYPE
    }

    /**
     * Check if network available by parsing network condition
     * 
     * @return true if network available
     */
    public static boolean networkReady(Context context) {
        LogExt.logEnterMethod(TAG);
        ArgumentUtils.checkForNull(context);
        boolean result = false;

        NetworkCondition networkCondition = getCurrentNetworkCondition(context);
        // getCurrentNetworkCondition sets a value on every branch, so the default case is reached
        // only if a new constant is added here without a matching case.
        switch (networkCondition) {
            case NO_DATA_NETWORK_BECAUSE_ROAMING_BUT_DATA_OFF:
            case AIRPLANE_MODE:
            case NO_DATA_NETWORK:
                result = false;
                break;
            case WIFI:
            case LTE:
            case EHRPD:
            case OTHER_MOBILE_NETWORK_TYPE:
                result = true;
                break;
            default:
                throw new RuntimeException("unsupported network condition " + networkCondition);
        }

        return result;
    }

    /**
     * get current network condition
     */
    public static NetworkCondition getCurrentNetworkCondition(Context context) {
        LogExt.logEnterMethod(TAG);
        ArgumentUtils.checkForNull(context);
        NetworkCondition result = null;

        // Airplane mode is tested first, so it is reported even when Wi-Fi is connected.
        if (isAirplaneMode(context)) {
            result = NetworkCondition.AIRPLANE_MODE;
        } else {
            // get WIFI/Mobile active data connection info
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Wi-Fi takes priority: when both Wi-Fi and mobile are connected, the result is WIFI.
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((networkInfo != null) && (networkInfo.isConnected())) {
                result = NetworkCondition.WIFI;
            } else {
                networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if ((networkInfo != null) && (networkInfo.isConnected())) {
                    // The subtype is a TelephonyManager network type constant. Any subtype other
                    // than LTE or EHRPD, such as a 3G type, gives OTHER_MOBILE_NETWORK_TYPE.
                    int mobileNetworkType = networkInfo.getSubtype();
                    LogExt.i(TAG, "mobile network type is " + mobileNetworkType);
                    switch (mobileNetworkType) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            result = NetworkCondition.LTE;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            result = NetworkCondition.EHRPD;
                            break;
                        default:
                            result = NetworkCondition.OTHER_MOBILE_NETWORK_TYPE;
                            break;
                    }
                } else {
                    // Neither Wi-Fi nor mobile is connected, so this uses the radio's network
                    // type. An LTE or EHRPD registration is still reported as LTE or EHRPD, and
                    // networkReady then returns true with no connected data network.
                    TelephonyManager telephonyManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    int networkType = telephonyManager.getNetworkType();
                    LogExt.i(TAG, "network type is " + networkType);
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            result = NetworkCondition.LTE;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            result = NetworkCondition.EHRPD;
                            break;
                        // A roaming device with data roaming disabled gets its own value so
                        // callers can tell the reason apart. networkReady treats it the same as
                        // NO_DATA_NETWORK.
                        default:
                            // provide more details to no data network case
                            result = telephonyManager.isNetworkRoaming()
                                    && isDataRoamingDisabled(context) ?
                                    NetworkCondition.NO_DATA_NETWORK_BECAUSE_ROAMING_BUT_DATA_OFF
                                    : NetworkCondition.NO_DATA_NETWORK;
                    }
                }
            }
        }

        return result;
    }

    /**
     * check whether data roaming is disabled
     * 
     * @return true if data roaming is disabled
     */
    private static boolean isDataRoamingDisabled(Context context) {
        LogExt.logEnterMethod(TAG);

        // A missing setting defaults to 0 and so counts as disabled.
        int domesticDataRoamingValue = MotorolaSettings.Global.getInt(context.getContentResolver(),
                "domestic_data_roaming",
                0);
        int internationalDataRoamingValue = MotorolaSettings.Global.getInt(
                context.getContentResolver(),
                "international_data_roaming",
                0);

        // return true if either domestic or international data disabled
        return ((domesticDataRoamingValue == 0) || (internationalDataRoamingValue == 0));
    }

    /**
     * check whether airplane mode is on
     */
    public static boolean isAirplaneMode(Context context) {
        LogExt.logEnterMethod(TAG);
        // Any nonzero value counts as on, and a missing setting counts as off.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON,
                0) != 0;
    }

    /**
     * check if ota apn is activated
     * 
     * @return true if ota apn is activated, otherwise false,
     */
    public static boolean isOTAAPNActivated(Context context) {
        LogExt.logEnterMethod(TAG);
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        LogExt.d(TAG, "try to get network info of type TYPE_MOBILE_FOTA");
        NetworkInfo wantedNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE_FOTA);
        LogExt.d(TAG, "network info of type TYPE_MOBILE_FOTA is " + wantedNetworkInfo);
        // Only a connected FOTA network can make the result true.
        if ((wantedNetworkInfo != null) && (wantedNetworkInfo.isConnected())) {
            int subType = wantedNetworkInfo.getSubtype();
            LogExt.d(TAG, "sub type is " + subType);
            // Only EHRPD and LTE subtypes must also carry the extra info "otasn". A connected FOTA
            // network with any other subtype counts as activated.
            if ((subType == TelephonyManager.NETWORK_TYPE_EHRPD)
                    || (subType == TelephonyManager.NETWORK_TYPE_LTE)) {
                String extraInfo = wantedNetworkInfo.getExtraInfo();
                LogExt.d(TAG, "extra info is " + extraInfo);
                // The literal goes first, so a null extra info just gives false.
                if ("otasn".equals(extraInfo)) {
                    result = true;
                } else {
                    LogExt.d(TAG, "extra info is not otasn");
                }
            } else {
                LogExt.d(TAG, "sub type is not NETWORK_TYPE_EHRPD or NETWORK_TYPE_LTE");
                result = true;
            }
        } else if (wantedNetworkInfo == null) {
            LogExt.d(TAG, "network info is null");
        } else if (!wantedNetworkInfo.isConnected()) {
            LogExt.d(TAG, "NetworkInfo.isConnected() returns false");
        }

        LogExt.d(TAG, "result is " + result);
        return result;
    }

    /**
     * check if the phone is in voice call
     * 
     * @return true if phone is in voice call
     */
    public static boolean isInVoiceCall(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and off-hook states both count as being in a call.
        return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }
}
