/*
 * Carries out device-level actions for a device management client. It launches activities in
 * another package by command string, broadcasts factory-reset, reboot and data-update intents, and
 * starts a radio-reset service. It also reads the remote-lock node through the data provider.
 * doBlockData and doUnblockData share state through the private "omadm_blockData" preferences.
 * Block records which radios it switched off, so that a later unblock turns back on only those
 * radios. Every action goes through the Context passed to the constructor.
 */
package com.motorola.android.omadm.sprint.client.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.dataservice.DataProviderAdapter;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;

public class SystemUtils {
    private static final String TAG = Utils.getShortClassName(SystemUtils.class);

    private Context mContext;

    public SystemUtils(Context cx) {
        mContext = cx;
    }

    /**
     * Common code for RTN/SCRTN/CLEAR.
     */
    private boolean cmd(String cmd) {
        LogExt.logEnterMethod(TAG, cmd);

        String appName = null;
        int param = 0;
        boolean reboot = false;

        // Surrounding whitespace and letter case are ignored, so " ##rtn# " selects the same
        // branch as "##RTN#".
        String trimmedCmd = cmd.trim();

        if (trimmedCmd.equalsIgnoreCase("##RTN#")) {
            appName = "SprintRtnApp";
            param = 15;
            reboot = true;
        } else if (trimmedCmd.equalsIgnoreCase("##CLEAR#")) {
            appName = "SprintClearApp";
            param = 10;
            reboot = true;
        } else if (trimmedCmd.equalsIgnoreCase("##SCRTN#")) {
            appName = "SprintScrtnApp";
            param = 11;
            reboot = true;
        }

        // An unrecognised command leaves appName null, so nothing is launched and the method
        // returns false.
        if (appName != null) {
            Intent intent = new Intent();

            intent.setClassName("com.motorola.hiddenmenuapp", "com.motorola.hiddenmenuapp." + appName);
            intent.putExtra("HiddenMenuParam", param);
            intent.putExtra("skip_user_confirmation", true);
            // The context need not be an Activity, and Android refuses to start an activity from a
            // non-Activity context unless this flag is set.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

        // Each of the three recognised commands sets reboot to true.
        return reboot;
    }

    public void doRTN() {
        LogExt.logEnterMethod(TAG);
        cmd("##RTN#");
    }

    public void doSCRTN() {
        LogExt.logEnterMethod(TAG);
        cmd("##SCRTN#");
    }

    public void doCLEAR() {
        LogExt.logEnterMethod(TAG);
        cmd("##CLEAR#");
    }

    public void doFDR() {
        LogExt.logEnterMethod(TAG);
        mContext.sendBroadcast(new Intent("android.intent.action.MASTER_CLEAR"));
    }

    public void doReboot() {
        LogExt.logEnterMethod(TAG);
        // Reboot the mobile.
        Intent intent = new Intent(Intent.ACTION_REBOOT);
        intent.putExtra("nowait", 1);
        intent.putExtra("window", 0);
        intent.putExtra("interval", 1);
        mContext.sendBroadcast(intent);
    }

    public void doBroadcast() {
        LogExt.logEnterMethod(TAG);
        mContext.sendBroadcast(new Intent("com.motorola.android.intent.action.omadm.common.data.update"));
    }

    /**
     * commit() writes synchronously, so the flag is stored before doBlockData goes on to switch
     * the radio off.
     */
    private void setRestoreMobileData(SharedPreferences myPref, boolean restore) {
        LogExt.logEnterMethod(TAG);
        SharedPreferences.Editor PrefEditor = myPref.edit();
        PrefEditor.putBoolean("restore_mobile_data", restore);
        PrefEditor.commit();
    }

    private void setRestoreWifi(SharedPreferences myPref, boolean restore) {
        LogExt.logEnterMethod(TAG);
        SharedPreferences.Editor PrefEditor = myPref.edit();
        PrefEditor.putBoolean("restore_wifi", restore);
        PrefEditor.commit();
    }

    public void doBlockData() {
        LogExt.logEnterMethod(TAG);

        SharedPreferences myPref =
            mContext.getSharedPreferences("omadm_blockData", Context.MODE_PRIVATE);
        ConnectivityManager conManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A radio's restore flag is set only if that radio is on, and it is set before the radio
        // is disabled. A second block call finds both radios already off and leaves the earlier
        // flags untouched.
        if (conManager.getMobileDataEnabled()) {
            setRestoreMobileData(myPref, true);
            ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(false);
        }

        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            setRestoreWifi(myPref, true);
            wifiManager.setWifiEnabled(false);
        }
    }

    public void doUnblockData() {
        LogExt.logEnterMethod(TAG);

        SharedPreferences myPref =
            mContext.getSharedPreferences("omadm_blockData", Context.MODE_PRIVATE);
        // Only radios that doBlockData recorded are re-enabled, and each flag is cleared
        // afterwards, so a second unblock does nothing.
        if (myPref.getBoolean("restore_mobile_data", false) == true) {
            ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
            setRestoreMobileData(myPref, false);
        }

        if (myPref.getBoolean("restore_wifi", false) == true) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(true);
            setRestoreWifi(myPref, false);
        }
    }

    public boolean isRemoteLocked() {
        LogExt.logEnterMethod(TAG);

        boolean locked = false;
        DataProviderAdapter dp = new DataProviderAdapter(mContext.getContentResolver());
        Data lock = dp.get("./Extension/RemoteLockEnable");
        // A missing node or null value yields false. Boolean.parseBoolean ignores case, so "TRUE"
        // gives true while "1" or "yes" gives false.
        if (lock != null && lock.getValue() != null) {
            locked = Boolean.parseBoolean(lock.getValue());
        }

        return locked;
    }

    public void doResetRadio() {
        LogExt.logEnterMethod(TAG);

        mContext.startService(new Intent("com.motorola.android.sprintomadm.RESET_RADIO"));
    }
}
