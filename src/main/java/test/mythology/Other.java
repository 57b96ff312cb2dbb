/*
 * Opens the app database and holds the state the screens share for the process. InitDataBase must
 * run on an instance before tryRateApp, because it sets the db field that tryRateApp and its
 * dialog buttons write to. The Menu lists and the rate fields are loaded only while menuId is
 * null, so later instances reuse what is already in memory. The spinner is static, so
 * CloseDSpinner can dismiss it from any screen without an instance.
 */
package test.mythology;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Toast;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * State the screens share for the whole process: the Menu lists, the ad and rate state, the
 * progress spinner, and the database every screen opens through InitDataBase.
 */
public class Other {

    // Parallel lists of the Menu table's Id, Name and Ads, in table order.
    public static ArrayList<Integer> menuId;
    public static ArrayList<String> menuName;
    public static ArrayList<Integer> menuAds;

    public static boolean needInitializeAppodeal = true;
    public static boolean adsFromSide = false;
    /**
     * Each screen sets this in onResume; the search screen writes 4.
     */
    public static int currentIdActivity;
    public static Intent intent_basic;

    // Settings.NeedRate, Stars and LastShow ("" when no date is stored, else yyyy-MM-dd).
    public static int need_rate;
    public static int stars;
    public static String date_rate = "";

    /**
     * Static so that at most one spinner is tracked at a time, whichever activity showed it.
     */
    private static ProgressDialog spinner;
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private final Activity activity;
    private final Context context;
    private SQLiteDatabase db;

    public Other(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Opens the database, replacing an older copy by the shipped one with the user's data carried
     * over. The Menu lists and the rate state are read only the first time in a process, so the
     * points earned since and the lists the screens hold stay.
     */
    public SQLiteDatabase InitDataBase() {
        // The upgrade runs before the database is opened, so the queries below always see the
        // current schema.
        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            helper.updateDataBase();
        } catch (IOException e) {
            // Error is not caught by catch (Exception) handlers, so no screen goes on without a
            // database.
            throw new Error("UnableToUpdateDataBase");
        }
        // Kept in the field for tryRateApp and its button handlers, which run later on the same
        // instance.
        db = helper.getWritableDatabase();

        // menuId doubles as the first-time flag, and the tests set it back to null to act as a new
        // process. All three lists are created together, so the other two are non-null whenever
        // menuId is.
        if (menuId == null) {
            menuId = new ArrayList<>();
            menuName = new ArrayList<>();
            menuAds = new ArrayList<>();
            Cursor cursor = db.rawQuery("SELECT Id, Name, Ads FROM Menu;", null);
            // The three lists share one index per row, so menuAds.get(2) is the Ads of the third
            // row.
            while (cursor.moveToNext()) {
                menuId.add(cursor.getInt(0));
                menuName.add(cursor.getString(1));
                menuAds.add(cursor.getInt(2));
            }
            cursor.close();

            cursor = db.rawQuery("SELECT NeedRate, Stars, LastShow FROM Settings;", null);
            // Only the first Settings row is read. With no row, need_rate and stars keep their
            // current values and date_rate stays "".
            if (cursor.moveToFirst()) {
                need_rate = cursor.getInt(0);
                stars = cursor.getInt(1);
                // A NULL LastShow becomes "", so date_rate is never null.
                date_rate = cursor.isNull(2) ? "" : cursor.getString(2);
            }
            cursor.close();
        }
        return db;
    }

    public void ShowDSpinner() {
        // Closing first keeps the static reference from losing a dialog that is still showing.
        CloseDSpinner();
        spinner = ProgressDialog.show(activity, "", "");
    }

    public static void CloseDSpinner() {
        // The reference is cleared even when the dialog is not showing, so repeated calls do
        // nothing.
        if (spinner != null && spinner.isShowing()) spinner.dismiss();
        spinner = null;
    }

    public void rateApp() {
        // The page address is the google_play string followed by the application id; DrawerTest
        // builds the same string to compare.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getString(R.string.google_play) + BuildConfig.APPLICATION_ID));
        try {
            // With no app to handle ACTION_VIEW, a toast is shown instead of a crash, and the
            // tests check its text.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There is no app to open the store page.", Toast.LENGTH_SHORT).show();
        }
    }

    /** True when at least 3 days have passed since date_rate; a date that cannot be read counts as passed. */
    public static boolean dateDiff() {
        try {
            // Locale.US keeps the digits readable whatever the device language. The parsed date is
            // midnight of that day in the default time zone.
            Date last = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date_rate);
            // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms. A date stored the day before yesterday
            // gives at most 2 days plus the hours of today, so the result is false.
            return System.currentTimeMillis() - last.getTime() >= 3L * 24 * 60 * 60 * 1000;
        } catch (ParseException e) {
            return true;
        }
    }

    /**
     * Saves the points, and once they reach 50 asks for a rating: Rate stops asking for good, Later
     * starts the count again from today.
     */
    public void tryRateApp() {
        // The points are written on every call, before the check, so they persist even when no
        // prompt is shown.
        db.execSQL("UPDATE Settings SET Stars = ?;", new Object[] {stars});
        // Only need_rate == 1 asks. Stars of 49 returns here and 50 shows the dialog.
        if (need_rate != 1 || stars < 50) return;

        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_app)
                .setMessage(R.string.rate_request)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is cleared in memory and in Settings before the store opens, so
                        // a failed store launch still stops the prompt.
                        need_rate = 0;
                        db.execSQL("UPDATE Settings SET NeedRate = ?;", new Object[] {need_rate});
                        rateApp();
                    }
                })
                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Both the points and LastShow are reset, to today's date in yyyy-MM-dd.
                        stars = 0;
                        date_rate = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
                        db.execSQL("UPDATE Settings SET Stars = ?, LastShow = ?;", new Object[] {stars, date_rate});
                    }
                })
                .show();
    }
}
