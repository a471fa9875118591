/*
 * Shared fixture: before each test it deletes the database file and builds MainActivity, whose
 * creation remakes the three empty tables. The static helpers seed and count rows through their
 * own short-lived connections, open data pages, locate the export file from DataActivity's path
 * constants, and click dialog buttons.
 */
package cn.braroto.plantrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

// Each test starts from no database file, with the tables that the launcher creates.
abstract class PlantTestBase
{
    static final File DATABASE = new File(DataActivity.DATABASE_PATH, DataActivity.DATABASE_NAME);

    @Before
    public void launch()
    {
        // Deleting first matters, because CREATE TABLE IF NOT EXISTS would otherwise keep rows
        // left by an earlier test.
        DATABASE.delete();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void grantStorage()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static void insert(String table, Object... values)
    {
        // One placeholder per value, e.g. three values give "?,?,?". The values are bound, but the
        // table name is pasted into the SQL, and callers here pass only fixed table names.
        StringBuilder marks = new StringBuilder("?");
        for (int i = 1; i < values.length; i++)
            marks.append(",?");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DATABASE.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO " + table + " VALUES (" + marks + ")", values);
        db.close();
    }

    static void record(String date, String testname, String recorder)
    {
        // The other columns are fixed, so records differ only in date, test name and recorder.
        insert("plantstate", date, testname, "A", "1", recorder, "1", "85", "5", "1", "L+H");
    }

    static int count(String table)
    {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DATABASE.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        int n = (int) DatabaseUtils.queryNumEntries(db, table);
        db.close();
        return n;
    }

    static DataActivity openData()
    {
        return Robolectric.buildActivity(DataActivity.class, new Intent()).setup().get();
    }

    static File exportFile()
    {
        return new File(Environment.getExternalStorageDirectory() + DataActivity.FILE_PATH, DataActivity.FILE_NAME);
    }

    static AlertDialog latestDialog()
    {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int which)
    {
        dialog.getButton(which).performClick();
        // Draining the main looper lets the dialog's posted click handling finish before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
