/*
 * Enables or disables one of the calling app's own components through PackageManager; both public
 * methods share a single helper that checks the arguments and applies the new state.
 */
package com.motorola.android.omadm.common.internalshare.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ComponentHelper
{
    public static void enableComponent(Context context, Class componentClass)
    {
        changeComponentState(context, componentClass, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    private static void changeComponentState(Context context, Class componentClass, int componentState)
    {
        ArgumentUtils.checkForNull(context);
        ArgumentUtils.checkForNull(componentClass);
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, componentClass);
        // DONT_KILL_APP keeps the app's process running after the setting changes.
        packageManager.setComponentEnabledSetting(componentName, componentState,
                PackageManager.DONT_KILL_APP);
    }

    public static void disableComponent(Context context, Class componentClass)
    {
        changeComponentState(context, componentClass, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }
}
