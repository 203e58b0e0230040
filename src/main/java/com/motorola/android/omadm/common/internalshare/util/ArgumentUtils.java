/*
 * Static precondition checks that throw NullPointerException for null references and
 * IllegalArgumentException for other bad values, plus two boolean tests that never throw. Callers
 * use them at method entry so bad input fails before any state changes.
 */
package com.motorola.android.omadm.common.internalshare.util;

import java.net.MalformedURLException;
import java.net.URL;

public final class ArgumentUtils
{
    public static void checkForNull(Object object)
    {
        if (object == null)
        {
            throw new NullPointerException("object is null");
        }
    }

    public static void checkForContent(String string)
    {
        if (string == null)
        {
            throw new NullPointerException("string is null");
        }
        // Whitespace-only strings count as empty, so a string of spaces is rejected just like an
        // empty one.
        if ((string.trim().length() == 0))
        {
            throw new IllegalArgumentException("string is empty");
        }
    }

    public static void checkForContent(String[] strings)
    {
        if (strings == null)
        {
            throw new NullPointerException("string array is null");
        }
        if (strings.length == 0)
        {
            throw new IllegalArgumentException("string array is empty");
        }

        // The message reports the index and array size, for example no 2 of String[3] is empty.
        for (int i = 0; i < strings.length; i++)
        {
            if (strings[i] == null)
            {
                throw new IllegalArgumentException("no " + i + " of String[" + strings.length + "] is null");
            }
            if (strings[i].trim().length() == 0)
            {
                throw new IllegalArgumentException("no " + i + " of String[" + strings.length + "] is empty");
            }
        }
    }

    public static void checkForOffset(byte[] bytes, int offset)
    {
        if (bytes == null)
        {
            throw new NullPointerException("bytes is null");
        }

        if (offset < 0)
        {
            throw new IllegalArgumentException("offset is negative");
        }
        // Offset 0 passes even for an empty array; any other offset must be below the length, so a
        // length of 4 accepts 0 to 3.
        if (offset != 0)
        {
            if (offset >= bytes.length)
            {
                throw new IllegalArgumentException("offset is greater than array length");
            }
        }
    }

    public static boolean isNull(Object object)
    {
        return (object == null);
    }

    public static boolean isEmpty(String string)
    {
        // Unlike checkForContent, this returns true for null instead of throwing.
        return ((string == null) || (string.trim().length() == 0));
    }

    public static void checkNonNegativeInteger(int num)
    {
        if (num < 0)
        {
            throw new IllegalArgumentException("integer " + num + " is negative");
        }
    }

    public static void checkPositiveInteger(int num)
    {
        if (num <= 0)
        {
            throw new IllegalArgumentException("integer " + num + " is not positive");
        }
    }

    public static void checkTrue(boolean bool)
    {
        if (!bool)
        {
            throw new IllegalArgumentException("boolean is " + bool);
        }
    }

    public static void checkForURL(String string)
    {
        // Only the parse is checked; the URL object is discarded and no connection is made.
        try
        {
            new URL(string);
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException("invalid url:" + string);
        }
    }

    private ArgumentUtils()
    {
    }
}
