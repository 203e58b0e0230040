package com.motorola.android.omadm.common.internalshare.util;

import java.util.Properties;

public final class PropertiesUtils
{
    /**
     * The key's value parsed as a boolean ("true" in any case is true), or defaultValue when the
     * key is absent.
     */
    public static Boolean getBoolean(Properties props, String key, Boolean defaultValue)
    {
        ArgumentUtils.checkForNull(props);
        String value = props.getProperty(key);
        if (value == null)
        {
            return defaultValue;
        }
        return Boolean.valueOf(value.trim());
    }
}
