/*
 * Checks MainActivity's category list and drawer against the shipped database, then the two ways
 * the locked third category, Menu Id 3, opens. lockShown and drawerIcon read what a row or drawer
 * item shows right now. queryInt and Other.menuAds show whether an unlock reached both the table
 * and the in-memory list. Drawer item ids match Menu Ids, as the tap on item 3 shows.
 */
package test.mythology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.appodeal.ads.Appodeal;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The category list, an open category and a locked one. */
public class MainScreenTest extends AppTestCase {

    private static boolean lockShown(ListView list, int position) {
        ImageView lock = list.getAdapter().getView(position, null, list).findViewById(R.id.image_ads);
        // A lock counts as shown only if the view exists, is visible and has a drawable. Missing
        // any of these means unlocked.
        return lock != null && lock.getVisibility() == View.VISIBLE && lock.getDrawable() != null;
    }

    private static int drawerIcon(MainActivity main, int itemId) {
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // getCreatedFromResId gives the resource the icon came from, to compare with R.drawable
        // ids.
        return shadowOf(drawer.findItem(itemId).getIcon()).getCreatedFromResId();
    }

    @Test
    public void startListsCategoriesWithCountsLocksAndDrawer() {
        MainActivity main = startMain().get();

        assertEquals("Mythology", main.getSupportActionBar().getTitle());
        ListView list = main.findViewById(R.id.userList);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Greek myths", rowText(list, 0, R.id.textview_title));
        // Count is read stories over stories in the category, so a new database shows "0 / 3".
        assertEquals("0 / 3", rowText(list, 0, R.id.textview_count));
        assertTrue(lockShown(list, 2));
        assertFalse(lockShown(list, 0));

        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        String[] titles = {"Main", "Favorites", "Random story", "Search", "Not read", "Greek myths",
                "Norse myths", "Egyptian myths", "Share the app", "Rate the app", "Support"};
        assertEquals(titles.length, drawer.size());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], drawer.getItem(i).getTitle().toString());
        // Category 1 has the open icon and locked category 3 has the ads icon.
        assertEquals(R.drawable.ic_menu_eye, drawerIcon(main, 1));
        assertEquals(R.drawable.ads_512, drawerIcon(main, 3));
    }

    @Test
    public void openCategoryListsItsStoriesAndCountChangesAfterReading() {
        ActivityController<MainActivity> main = startMain();
        ListView list = main.get().findViewById(R.id.userList);
        tapRow(list, 1);

        ActivityController<ListStories> stories = follow(main, ListStories.class);
        assertEquals("Norse myths", stories.get().getSupportActionBar().getTitle());
        ListView storyList = stories.get().findViewById(R.id.userList);
        assertEquals(3, storyList.getAdapter().getCount());
        assertEquals("The binding of the wolf", rowText(storyList, 0, R.id.textview_title));
        // The read time comes from Recipe.getReadTime, number plus " min".
        assertEquals("3 min", rowText(storyList, 0, R.id.textview_readtime));

        tapRow(storyList, 0);
        // Opening story 4 and going back marks it done (flag 2) in ListStories.
        goBack(follow(stories, Story.class), stories);
        assertEquals(2, queryInt("SELECT Flag FROM ListStories WHERE _id = 4"));
        goBack(stories, main);
        // Returning to main refreshes the same list view, so the Norse row now counts 1 of 3.
        assertEquals("1 / 3", rowText(list, 1, R.id.textview_count));
    }

    @Test
    public void lockedCategoryOpensAfterTheVideoAndStaysUnlocked() {
        MainActivity main = startMain().get();
        tapRow(main.findViewById(R.id.userList), 2);

        // With a video available, the tap starts the category for result with code 10. Right after
        // the tap, the unlock is already saved in the table, in menuAds and in the drawer icon.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10, opened.requestCode);
        assertEquals(3, opened.intent.getIntExtra("idOfMenu", -1));
        assertEquals(0, queryInt("SELECT Ads FROM Menu WHERE Id = 3"));
        assertEquals(0, (int) Other.menuAds.get(2));
        assertEquals(R.drawable.ic_menu_eye, drawerIcon(main, 3));

        // Clearing the statics makes the next start reload from the database, so a hidden lock
        // proves the unlock was stored.
        newProcess();
        assertFalse(lockShown(startMain().get().findViewById(R.id.userList), 2));
    }

    @Test
    public void lockedCategoryFromTheDrawerOpensAfterTheVideo() {
        MainActivity main = startMain().get();
        tapDrawer(main, 3);

        assertEquals(10, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertEquals(0, queryInt("SELECT Ads FROM Menu WHERE Id = 3"));
        assertEquals(R.drawable.ic_menu_eye, drawerIcon(main, 3));
    }

    @Test
    public void withNoVideoLoadedTheCategoryOpensStillLocked() {
        // With no video loaded, the category opens with a plain start and stays locked in the
        // table, in menuAds and in the drawer.
        Appodeal.noVideoLoaded = true;
        MainActivity main = startMain().get();
        tapRow(main.findViewById(R.id.userList), 2);

        assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("idOfMenu", -1));
        assertEquals(1, queryInt("SELECT Ads FROM Menu WHERE Id = 3"));
        assertEquals(1, (int) Other.menuAds.get(2));
        assertEquals(R.drawable.ads_512, drawerIcon(main, 3));
    }
}
