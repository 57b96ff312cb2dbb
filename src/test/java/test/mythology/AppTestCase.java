/*
 * Base class for the Robolectric tests. Its helpers move activities through ActivityController as
 * the system would, run the main looper's queued work, and read or write the app's database file
 * directly. follow and goBack expect controllers made by start, so every screen gets pause, stop
 * and result calls in order.
 */
package test.mythology;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.appodeal.ads.Appodeal;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts each test as a new process would: the statics the screens share are cleared (Robolectric
 * keeps the app's classes loaded between tests), and the app's data folder is new.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void newProcess() {
        // With menuId null, the next InitDataBase reloads the Menu lists and the rate fields from
        // the database, so stars and need_rate need no reset here.
        Other.menuId = null;
        Other.menuName = null;
        Other.menuAds = null;
        Other.needInitializeAppodeal = true;
        Other.adsFromSide = false;
        // Set back so that a test which turns the no-video case on does not carry it into the next
        // test.
        Appodeal.noVideoLoaded = false;
    }

    static void settle() {
        // Moves the paused looper's clock two seconds ahead, which runs posted and delayed work
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        settle();
        return controller;
    }

    static ActivityController<MainActivity> startMain() {
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Starts the screen that `from` asked for last, as the system would. */
    static <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> expected) {
        // getNextStartedActivity consumes the intent, and the assert fails at once if a different
        // screen was launched.
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The parent is paused and stopped before the child starts, the same order as on a device.
        from.pause().stop();
        return start(expected, intent);
    }

    /** Leaves `child` and returns to `parent`, which started it for a result. */
    static void goBack(ActivityController<?> child, ActivityController<?> parent) {
        child.pause().stop().destroy();
        // receiveResult finds the request code by the intent that was started. follow starts the
        // child with that same intent, so the lookup matches.
        shadowOf(parent.get()).receiveResult(child.get().getIntent(), Activity.RESULT_CANCELED, null);
        // Restart and resume run onRestart, onStart and onResume, where screens reload their data.
        parent.restart().resume();
        settle();
    }

    static void tapRow(ListView list, int position) {
        settle();
        // The item click goes through the list's listener, just as a tap would.
        shadowOf(list).performItemClick(position);
        settle();
    }

    static void tapDrawer(Activity screen, int itemId) {
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    static void pickInMenu(Story story, int itemId) {
        ((Toolbar) story.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    static String rowText(ListView list, int position, int viewId) {
        // A null convertView makes a fresh row, so the text reflects the adapter's current data.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    private static SQLiteDatabase openData() {
        // Opens the same file as the app through a separate connection, which each helper closes
        // after use.
        return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("love.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    static int queryInt(String sql) {
        SQLiteDatabase db = openData();
        Cursor cursor = db.rawQuery(sql, null);
        // The query must return at least one row, because the result of moveToFirst is not
        // checked.
        cursor.moveToFirst();
        int value = cursor.getInt(0);
        cursor.close();
        db.close();
        return value;
    }

    static void execSql(String sql) {
        SQLiteDatabase db = openData();
        db.execSQL(sql);
        db.close();
    }
}
