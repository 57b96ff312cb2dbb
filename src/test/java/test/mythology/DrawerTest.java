/*
 * Drives the navigation drawer from MainActivity and checks where each item leads. Each test
 * starts from a fresh database and changes story flags directly with execSql where a case needs
 * it. It then asserts on the intents the screens start, the rows they list and the toasts they
 * raise. Story names and ids come from the shipped database.
 */
package test.mythology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The drawer's Favorites, Random, Search, Not read, Share, Rate and Support. */
public class DrawerTest extends AppTestCase {

    @Test
    public void favoritesListsLikedStoriesOrClosesWithAMessage() {
        ActivityController<MainActivity> main = startMain();
        // With no story flagged 3, the screen opened here finishes at once and toasts the no_likes
        // text.
        tapDrawer(main.get(), 10002);
        Likes none = follow(main, Likes.class).get();
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.no_likes), ShadowToast.getTextOfLatestToast());

        // Flag 3 makes story 2 a favorite. Main is restarted because follow stopped it.
        execSql("UPDATE ListStories SET Flag = 3 WHERE _id = 2");
        main.restart().resume();
        tapDrawer(main.get(), 10002);
        ActivityController<Likes> likes = follow(main, Likes.class);
        assertEquals("Favorites", likes.get().getSupportActionBar().getTitle());
        ListView list = likes.get().findViewById(R.id.userList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("The labyrinth", rowText(list, 0, R.id.textview_title));
        tapRow(list, 0);
        // The row tap starts Story with the id of the story in that row.
        assertEquals(2, shadowOf(likes.get()).getNextStartedActivity().getIntExtra("idOfStory", -1));
    }

    @Test
    public void randomOpensAnUnreadStoryOfAnUnlockedCategory() {
        ActivityController<MainActivity> main = startMain();
        // With stories 1, 2, 3, 4 and 6 marked done, story 5 is the only one the random pick can
        // return, so the check is fixed.
        execSql("UPDATE ListStories SET Flag = 2 WHERE _id IN (1, 2, 3, 4, 6)");
        tapDrawer(main.get(), 10009);
        // The story is started straight from main, with no screen in between.
        Intent story = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(5, story.getIntExtra("idOfStory", -1));
        assertEquals("The mead of poetry", story.getStringExtra("nameOfStory"));
    }

    @Test
    public void searchFindsStoriesOfUnlockedCategoriesAndSearchesAgainOnReturn() {
        ActivityController<MainActivity> main = startMain();
        tapDrawer(main.get(), 10005);
        ActivityController<test_2> search = follow(main, test_2.class);
        assertEquals("Search", search.get().getSupportActionBar().getTitle());
        EditText text = search.get().findViewById(R.id.searchText);
        ListView list = search.get().findViewById(R.id.userList);

        // Each setText reruns the search at once. "fennel" matches one story, "heart" matches none
        // in an open category, and empty text runs no query.
        text.setText("fennel");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("The gift of fire", rowText(list, 0, R.id.textview_title));
        text.setText("heart");
        assertEquals(0, list.getAdapter().getCount());
        text.setText("");
        assertEquals(0, list.getAdapter().getCount());

        // Upper case still matches, because SQLite's LIKE ignores ASCII case.
        text.setText("WOLF");
        tapRow(list, 0);
        ActivityController<Story> story = follow(search, Story.class);
        assertEquals(4, story.get().getIntent().getIntExtra("idOfStory", -1));
        // Going back delivers a result, so the search reruns and the adapter holds new Recipe
        // objects.
        goBack(story, search);
        // Opening story 4 set its flag to 2, and the fresh search shows the change.
        assertEquals(2, ((Recipe) list.getAdapter().getItem(0)).getFlag());

        tapDrawer(search.get(), 10002);
        assertEquals(Likes.class.getName(), shadowOf(search.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notReadListsTheUnreadStories() {
        ActivityController<MainActivity> main = startMain();
        execSql("UPDATE ListStories SET Flag = 1 WHERE _id = 1");
        tapDrawer(main.get(), 10011);
        ActivityController<ListStories> notRead = follow(main, ListStories.class);
        assertEquals("Not read", notRead.get().getSupportActionBar().getTitle());
        ListView list = notRead.get().findViewById(R.id.userList);
        // Story 1, flagged 1, is left out, so 8 rows remain and the first is story 2.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("The labyrinth", rowText(list, 0, R.id.textview_title));
        tapRow(list, 0);
        Intent story = shadowOf(notRead.get()).getNextStartedActivity();
        assertEquals(2, story.getIntExtra("idOfStory", -1));
        // A story opened from this list carries no countStories extra.
        assertFalse(story.hasExtra("countStories"));
    }

    @Test
    public void shareRateAndSupportOpenTheirAppsOrSayThereIsNone() {
        MainActivity main = startMain().get();
        // Starting from 0 makes the share's gain of 10 points exact.
        Other.stars = 0;
        tapDrawer(main, 10003);
        // The started intent wraps the send intent, so the shared text is read from EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String storePage = main.getString(R.string.google_play) + BuildConfig.APPLICATION_ID;
        assertEquals(storePage, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(10, Other.stars);

        tapDrawer(main, 10007);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(storePage, rate.getDataString());

        tapDrawer(main, 10008);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // From here on, Robolectric throws ActivityNotFoundException for intents no activity
        // resolves, which drives both toast branches.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapDrawer(main, 10008);
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
        tapDrawer(main, 10007);
        assertEquals("There is no app to open the store page.", ShadowToast.getTextOfLatestToast());
    }
}
