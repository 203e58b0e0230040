/*
 * Closes the given cursor; a null cursor is ignored without error.
 */
package com.motorola.android.omadm.common.internalshare.util;

import android.database.Cursor;

public class DatabaseUtils
{
    public static void closeCursor(Cursor cursor)
    {
        if (cursor != null)
        {
            cursor.close();
        }
    }
}
