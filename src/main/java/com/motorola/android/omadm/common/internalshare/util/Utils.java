/*
 * String helpers for short class names, and a bounded byte copy that stops when either array runs
 * out.
 */
package com.motorola.android.omadm.common.internalshare.util;

public class Utils
{
    public static String getShortClassName(String className)
    {
        ArgumentUtils.checkForNull(className);
        if (className.lastIndexOf('.') != -1)
        {
            // The package is stripped first, then any outer class: a.b.Outer$Inner becomes
            // Outer$Inner, then Inner.
            className = className.substring(className.lastIndexOf('.') + 1);
        }
        if (className.lastIndexOf('$') != -1)
        {
            className = className.substring(className.lastIndexOf('$') + 1);
        }
        return className;
    }

    public static String getShortClassName(Class cls)
    {
        ArgumentUtils.checkForNull(cls);
        return getShortClassName(cls.getName());
    }

    public static void copyBytesAsManyAsPossible(byte[] source, int offsetOfSource, byte[] target,
            int offsetOfTarget)
    {
        ArgumentUtils.checkForOffset(source, offsetOfSource);
        ArgumentUtils.checkForOffset(target, offsetOfTarget);
        int copyBytesNum = 0;
        // Example: a source of length 10 at offset 2 leaves 8 bytes and a target of length 5 at
        // offset 1 leaves 4, so 4 bytes are copied.
        if (source.length - offsetOfSource > target.length - offsetOfTarget)
        {
            copyBytesNum = target.length - offsetOfTarget;
        }
        else
        {
            copyBytesNum = source.length - offsetOfSource;
        }

        for (int sp = offsetOfSource, tp = offsetOfTarget; sp - offsetOfSource < copyBytesNum; sp++, tp++)
        {
            target[tp] = source[sp];
        }
    }
}
