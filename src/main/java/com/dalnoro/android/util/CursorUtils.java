/*
 * Reads an int column by name, returning null when the stored value is SQL NULL rather than 0.
 */
package com.dalnoro.android.util;

import android.database.Cursor;

public class CursorUtils {

    public static Integer getInteger(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);

        return cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex);
    }

}
