/*
 * Covers two flows that span process restarts: earning points up to the rate prompt and answering
 * it, and opening the app over an older database file. Points and LastShow are planted in
 * Settings, then newProcess makes InitDataBase read them back into Other. rateDialog finds the
 * prompt by its title and returns null when the latest dialog is another one or already closed.
 */
package test.mythology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The rate prompt after enough points, and the upgrade of an older database. */
public class RateAndUpgradeTest extends AppTestCase {

    private static String daysAgo(int days) {
        // The long literal keeps days * 86400000L from overflowing int. The pattern and locale are
        // the same as Other's date.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /** Starts the app in a new process with these points kept in Settings. */
    private ActivityController<MainActivity> startWithPoints(int stars, String lastShow) {
        // The first start creates the database file, so the update has a table to write to.
        startMain();
        // An empty lastShow is stored as '' rather than NULL, so date_rate is loaded as "".
        execSql("UPDATE Settings SET Stars = " + stars + ", LastShow = '" + lastShow + "'");
        newProcess();
        return startMain();
    }

    /** Opens the Greek myths and the story at `row`, shares it and goes back to the list. */
    private static ActivityController<ListStories> readAndShare(ActivityController<MainActivity> main, int row) {
        tapRow(main.get().findViewById(R.id.userList), 0);
        ActivityController<ListStories> stories = follow(main, ListStories.class);
        tapRow(stories.get().findViewById(R.id.userList), row);
        ActivityController<Story> story = follow(stories, Story.class);
        pickInMenu(story.get(), R.id.menu_share);
        goBack(story, stories);
        return stories;
    }

    private static AlertDialog rateDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && RuntimeEnvironment.getApplication().getString(R.string.rate_app).equals(shadowOf(dialog).getTitle().toString())
                ? dialog : null;
    }

    @Test
    public void pointsFromReadingAndSharingAskForARatingAndLaterWaitsThreeDays() {
        ActivityController<ListStories> stories = readAndShare(startWithPoints(35, ""), 0);
        assertEquals(50, queryInt("SELECT Stars FROM Settings"));
        // The negative button is Later.
        rateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(0, queryInt("SELECT Stars FROM Settings"));
        // The SQL comparison yields 1 when LastShow equals today's date string.
        assertEquals(1, queryInt("SELECT LastShow = '" + daysAgo(0) + "' FROM Settings"));

        // Clearing the dialog record keeps rateDialog from finding the dialog already answered.
        ShadowAlertDialog.reset();
        stories.pause().stop().destroy();
        // Without newProcess, InitDataBase keeps the statics, so the points are set in memory.
        // They are still 45 afterwards, so nothing was earned while LastShow is today.
        Other.stars = 45;
        readAndShare(startMain(), 1);
        assertEquals(45, queryInt("SELECT Stars FROM Settings"));
        assertNull(rateDialog());
    }

    @Test
    public void afterThreeDaysPointsCountAgainAndRateOpensTheStorePage() {
        // A LastShow three days back is old enough for points to count again, in line with
        // dateDiff's 3-day limit.
        ActivityController<ListStories> stories = readAndShare(startWithPoints(35, daysAgo(3)), 0);
        // The positive button is Rate. It clears NeedRate and opens the store page.
        rateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, queryInt("SELECT NeedRate FROM Settings"));
        Intent store = shadowOf(stories.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(stories.get().getString(R.string.google_play) + BuildConfig.APPLICATION_ID, store.getDataString());
    }

    @Test
    public void upgradeReplacesAnOlderDatabaseAndKeepsTheUsersData() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("love.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE Menu (Id INTEGER, Name TEXT, Img TEXT, Position INTEGER, Ads INTEGER)");
        old.execSQL("CREATE TABLE ListStories (_id INTEGER, Name TEXT, MenuId INTEGER, Text TEXT, Position INTEGER, Flag INTEGER)");
        old.execSQL("CREATE TABLE Settings (Lang TEXT, NeedRate INTEGER, Stars INTEGER, LastShow TEXT, Position INTEGER)");
        // The old rows hold the user's data the upgrade must keep: positions, a category already
        // unlocked (Id 3, Ads 0), the flags of stories 2 and 5, and the Settings values.
        old.execSQL("INSERT INTO Menu VALUES (1, 'Old', '', 2, 0), (3, 'Old', '', 0, 0)");
        old.execSQL("INSERT INTO ListStories VALUES (2, 'Old', 1, 'Old', 40, 3), (5, 'Old', 2, 'Old', 0, 2)");
        old.execSQL("INSERT INTO Settings VALUES ('en', 1, 30, '2026-01-01', 1)");
        old.setVersion(1);
        old.close();

        MainActivity main = startMain().get();
        assertEquals(2, queryInt("PRAGMA user_version"));
        // All 9 stories now carry the new text, not the old copy's.
        assertEquals(9, queryInt("SELECT COUNT(*) FROM ListStories WHERE Text != 'Old'"));
        assertEquals(3, queryInt("SELECT Flag FROM ListStories WHERE _id = 2"));
        assertEquals(40, queryInt("SELECT Position FROM ListStories WHERE _id = 2"));
        assertEquals(2, queryInt("SELECT Flag FROM ListStories WHERE _id = 5"));
        assertEquals(2, queryInt("SELECT Position FROM Menu WHERE Id = 1"));
        assertEquals(0, queryInt("SELECT Ads FROM Menu WHERE Id = 3"));
        // All three kept Settings values are checked in one query, which yields 1 only if each
        // matches.
        assertEquals(1, queryInt("SELECT Stars = 30 AND LastShow = '2026-01-01' AND Position = 1 FROM Settings"));
        assertEquals(30, Other.stars);
        // Story 5, kept as done in category 2, shows in the second row's count.
        assertEquals("1 / 3", rowText(main.findViewById(R.id.userList), 1, R.id.textview_count));
    }
}
