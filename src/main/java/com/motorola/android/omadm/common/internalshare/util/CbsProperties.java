/*
 * Reads, sets and removes single keys in property files under /persist/prop through
 * SafeProperties, opening the file again on each call. Failures are logged at debug level and
 * turned into a null result or false instead of being thrown.
 */
package com.motorola.android.omadm.common.internalshare.util;

import android.util.Log;

import com.motorola.android.omadm.common.internalshare.io.SafeProperties;

import java.io.File;
import java.io.IOException;

public class CbsProperties {
   
    private static String getProp(String propsFile,String name) {
        SafeProperties props;
        // Stays null when SafeProperties throws IOException while opening or reading.
        String strReturn = null; 
        try {
            props = new SafeProperties(propsFile);
            strReturn = props.getProperty(name);
        } catch (IOException e) {
            Log.d("CbsProperties", e.toString(), e);
        } 
        return strReturn;
    }

    public static String getPersistProp(String name) {
        return getProp("/persist/prop/persist.prop",name);
    }
    
    private static boolean setProp(String propsFile,String name, String value) {
        boolean blRet = false;
        // The directory is created before the file is opened; mkdir just returns false if the
        // directory already exists.
        new File("/persist/prop").mkdir();
        SafeProperties props = null;        
        try {
            props = new SafeProperties(propsFile);
        } catch (IOException e) {
            Log.d("CbsProperties", e.toString(), e);
        }
        if(null != props)
        {
            try {
                props.setProperty(name, value);
                // True only when neither opening the file nor setProperty threw.
                blRet = true;
            } catch (IOException e) {
                Log.d("CbsProperties", e.toString(), e);
            }
        }
        return blRet;
    }

    /**
     * Writes go to ro_cust.prop, a different file from the one getPersistProp reads.
     */
    public static boolean setRoProp(String name, String value) {
        return setProp("/persist/prop/ro_cust.prop",name, value);
    }
    
    private static boolean removeProp(String propsFile,String name) {
        boolean blRet = false;
        new File("/persist/prop").mkdir();
        SafeProperties props = null;        
        try {
            props = new SafeProperties(propsFile);            
        } catch (IOException e) {
            Log.d("CbsProperties", e.toString(), e);
        }
        if(null != props)
        {
            try {
                props.removeProperty(name);
                blRet = true;
            } catch (IOException e) {
                Log.d("CbsProperties", e.toString(), e);
            }
        }
        return blRet;
    }
    
    public static boolean removePersistProp(String name) {
        return removeProp("/persist/prop/persist.prop",name);
    }
}
