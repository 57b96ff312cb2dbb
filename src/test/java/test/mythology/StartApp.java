/*
 * Finds the launcher activity through the package manager instead of naming it, builds it with
 * setup and runs the main looper's current work once. It then prints the action bar title, one
 * line per list row with title, count and a lock mark, and the drawer titles. It asserts nothing,
 * so it fails only when the launch intent or a view is missing.
 */
package test.mythology;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part: starts the manifest's launcher activity under Robolectric and prints what the
 * screen shows. Not a test (the plain test run leaves it out); the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The launch intent comes from the manifest, and its component class is loaded by name.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        // idle runs only work that is due now, unlike settle's two-second advance.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + ((AppCompatActivity) screen).getSupportActionBar().getTitle());
        ListView list = screen.findViewById(R.id.userList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.textview_title);
            TextView count = row.findViewById(R.id.textview_count);
            ImageView lock = row.findViewById(R.id.image_ads);
            // A row counts as locked when the image has a drawable; unlike lockShown, visibility
            // is not checked.
            boolean locked = lock != null && lock.getDrawable() != null;
            System.out.println("  " + title.getText() + "  " + count.getText() + (locked ? "  [locked]" : ""));
        }
        System.out.println("== drawer");
        Menu drawer = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("  " + drawer.getItem(i).getTitle());
        }
    }
}
