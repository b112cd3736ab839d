/*
 * Stores settings as string pairs in the SQLite table Config, in columns sKey and sValue, reached
 * through PropertyDbHelper. Typed getters and setters convert to and from strings on top of
 * getString and put, and a value that is missing or does not parse gives back the caller's
 * default. Each read or write opens its own helper and database and closes both before returning,
 * so calls share no open connection. Database errors are printed and show up as null, 0 or the
 * default.
 */
package com.igaworks.adpopcorn.pluslock.property;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PropertyStore
{
    /**
     * Example: a stored "42" gives 42, while "4.2", an empty value or a missing key gives
     * defaultValue.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        String value = getString(context, key);
        int retValue = defaultValue;
        if (value != null && !value.isEmpty()) {
            try {
                retValue = Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
                retValue = defaultValue;
                Log.i("Tag", "NumberFormatException: Property.getInt()");
            }
        }
        return retValue;
    }

    public static long getLong(Context context, String key, long defaultValue) {
        String value = getString(context, key);
        long longValue = defaultValue;
        if (value != null && !value.isEmpty()) {
            try {
                longValue = Long.parseLong(value);
            }
            catch (NumberFormatException e) {
                longValue = defaultValue;
                Log.i("Tag", "NumberFormatException: Property.getLong()");
            }
        }

        return longValue;
    }

    public static String getString(Context context, String key) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String returnValue = null;
        PropertyDbHelper helper = null;
        try {
            helper = new PropertyDbHelper(context);
            db = helper.getWritableDatabase();
            // With a null projection all columns come back in table order, so column 1, the
            // second, is read as the value; only the first matching row counts.
            cursor = db.query("Config", null, "sKey=?", new String[]{key}, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst()))
                returnValue = cursor.getString(1);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
            if (helper != null)
                helper.close();
            if (db != null)
                db.close();
        }

        return returnValue;
    }

    /**
     * Treats an empty stored string the same as a missing key.
     */
    public static String getStringOrDefault(Context context, String key, String defaultValue)
    {
        String returnValue = getString(context, key);
        if ((returnValue == null) || (returnValue.isEmpty())) {
            return defaultValue;
        }
        return returnValue;
    }

    /**
     * Boolean.parseBoolean does not throw: "true" in any letter case gives true, and any other
     * non-empty text, such as "yes", gives false rather than defaultValue. Only a missing or empty
     * value gives defaultValue.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        String value = getString(context, key);
        boolean returnValue = false;
        if ((value != null) && (!value.isEmpty()))
            try {
                returnValue = Boolean.parseBoolean(value);
            }
            catch (Exception e) {
                returnValue = defaultValue;
                Log.i("Tag", "Exception: Property.getBoolean()");
            }
        else {
            returnValue = defaultValue;
        }

        return returnValue;
    }



    /**
     * Returns the number of rows deleted, or 0 when the key is absent or the delete fails.
     */
    public static int remove(Context context, String key) {
        int returnValue = 0;
        SQLiteDatabase db = null;
        PropertyDbHelper helper = null;

        try {
            helper = new PropertyDbHelper(context);
            db = helper.getWritableDatabase();

            if (db == null)
                return 0;

            returnValue = db.delete("Config", "sKey=?", new String[]{ key });
            return returnValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (helper != null)
                helper.close();
            if (db != null)
                db.close();
        }

        return 0;
    }

    public static void setInt(Context context, String key, int value)
    {
        // Values are stored as decimal text, which getInt parses back.
        put(context, key, Integer.toString(value));
    }

    public static void setLong(Context context, String key, long value) {
        put(context, key, Long.toString(value));
    }

    public static void setString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        put(context, key, Boolean.toString(value));
    }

    // Inserts the value, updates an existing key, or removes the key when the value is null.
    public static long put(Context context, String key, String value) {
        long rowNumber = 0L;
        SQLiteDatabase db = null;
        PropertyDbHelper helper = null;

        try {
            if (value == null) {
                remove(context, key);
                return rowNumber;
            }

            // An existing key is changed in place by update, so each key keeps one row; this read
            // opens and closes its own connection before the insert opens another.
            if (getString(context, key) != null)
                return update(context, key, value);

            helper = new PropertyDbHelper(context);
            db = helper.getWritableDatabase();

            if (db == null)
                return 0L;

            ContentValues values = new ContentValues();

            if (key != null)
                values.put("sKey", key);

            if (value != null)
                values.put("sValue", value);

            // SQLiteDatabase.insert returns the new row id, or -1 on failure.
            rowNumber = db.insert("Config", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (helper != null)
                helper.close();
            if (db != null)
                db.close();
        }

        return rowNumber;
    }

    /**
     * Returns the number of rows changed; an absent key changes nothing and gives 0, since no row
     * is inserted here.
     */
    public static int update(Context context, String key, String value) {
        int rowNumber = 0;
        SQLiteDatabase db = null;
        PropertyDbHelper helper = null;

        try {
            helper = new PropertyDbHelper(context);
            db = helper.getWritableDatabase();

            if (db == null)
                return 0;

            ContentValues values = new ContentValues();

            // A null value deletes the key, as put does, and leaves the count at 0.
            if (value == null)
                remove(context, key);
            else {
                values.put("sValue", value);

                rowNumber = db.update("Config", values, "sKey=?", new String[] { key });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (helper != null)
                helper.close();
            if (db != null)
                db.close();
        }

        return rowNumber;
    }
}
