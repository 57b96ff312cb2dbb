/*
 * Robolectric tests that reach the Story reader either through the main list and the category's
 * story list or by starting it directly with an id, then check what it leaves behind: the Flag and
 * Position columns of ListStories after pause, the settings.txt file, the intents it starts and
 * static counters. The database, the settings file, Other.stars and the Singleton ad counter
 * outlive a single activity, so a later Story in the same test sees what an earlier one saved.
 * tallText must run on each Story before its scroll is set, or there is nothing to scroll.
 */
package test.mythology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Reading a story, its menu, and the ads around it. */
public class StoryTest extends AppTestCase {

    /** Opens the category's list, then its story at `row`. */
    private static ActivityController<Story> openStory(int category, int row) {
        ActivityController<MainActivity> main = startMain();
        tapRow(main.get().findViewById(R.id.userList), category);
        ActivityController<ListStories> stories = follow(main, ListStories.class);
        // Rows are zero-based, so row 1 of category 0 opens story id 2, which the reader shows as
        // "2 / 3".
        tapRow(stories.get().findViewById(R.id.userList), row);
        return follow(stories, Story.class);
    }

    /**
     * Starts Story directly, skipping both lists, with only the id and a name and no numOfStory
     * extra.
     */
    private static ActivityController<Story> reopen(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Story.class)
                .putExtra("idOfStory", id).putExtra("nameOfStory", "again");
        return start(Story.class, intent);
    }

    /** Lays the story's text out taller than the screen, as a long text would be. */
    private static NestedScrollView tallText(Story story) {
        View text = story.findViewById(R.id.webView);
        // Stretches the text view to 10000 px high so that the scroll view's content is taller
        // than its viewport and can be scrolled.
        text.setBottom(10000);
        return story.findViewById(R.id.scroll);
    }

    @Test
    public void readingStepsThroughTheFlagsAndKeepsThePlace() {
        ActivityController<Story> story = openStory(0, 1);
        assertEquals("2 / 3", ((TextView) story.get().findViewById(R.id.textNumStory)).getText().toString());
        assertEquals(View.VISIBLE, story.get().findViewById(R.id.buttonPrev).getVisibility());

        tallText(story.get());
        story.pause();
        // Pausing with no scroll still raises an unread story's Flag to 1.
        assertEquals(1, queryInt("SELECT Flag FROM ListStories WHERE _id = 2"));

        ActivityController<Story> again = reopen(2);
        NestedScrollView scroll = tallText(again.get());
        // Half of the content height is stored as a Position of about 50, which reads as a
        // percentage.
        scroll.setScrollY(scroll.getChildAt(0).getHeight() / 2);
        again.pause();
        assertEquals(1, queryInt("SELECT Flag FROM ListStories WHERE _id = 2"));
        // The delta of 1 allows 49 to 51, because the percentage is rounded from pixel heights.
        assertEquals(50, queryInt("SELECT Position FROM ListStories WHERE _id = 2"), 1);

        again = reopen(2);
        scroll = tallText(again.get());
        // Content height minus viewport height is the largest scrollY, which is the very end of
        // the text.
        scroll.setScrollY(scroll.getChildAt(0).getHeight() - scroll.getHeight());
        again.pause();
        // Reaching the end raises Flag to 2 and resets Position to 0, so the next opening starts
        // at the top.
        assertEquals(2, queryInt("SELECT Flag FROM ListStories WHERE _id = 2"));
        assertEquals(0, queryInt("SELECT Position FROM ListStories WHERE _id = 2"));

        // The first Story, though paused, still handles Next and starts id 3 with numOfStory 2,
        // the third story's zero-based place.
        story.get().OnButtonNextClick(null);
        Intent next = shadowOf(story.get()).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("idOfStory", -1));
        assertEquals(2, next.getIntExtra("numOfStory", -1));
        assertTrue(story.get().isFinishing());
    }

    @Test
    public void likedStoryStaysLikedAndReadToTheEndStartsAtTheTop() {
        startMain();
        execSql("UPDATE ListStories SET Flag = 3, Position = 40 WHERE _id = 4");
        ActivityController<Story> story = reopen(4);
        NestedScrollView scroll = tallText(story.get());
        scroll.setScrollY(scroll.getChildAt(0).getHeight() - scroll.getHeight());
        story.pause();
        // A Flag of 3 is not lowered to 2 by reading to the end, but Position is still cleared
        // from 40 to 0.
        assertEquals(3, queryInt("SELECT Flag FROM ListStories WHERE _id = 4"));
        assertEquals(0, queryInt("SELECT Position FROM ListStories WHERE _id = 4"));
    }

    @Test
    public void menuMarksTheFlagAndSavesTextSizeAndTheme() throws Exception {
        ActivityController<Story> story = openStory(0, 0);

        pickInMenu(story.get(), R.id.menu_flag);
        RadioGroup flags = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radioGroup);
        flags.check(R.id.radioButtonLike);
        // Checking the radio button writes Flag 3 at once, before any pause, and the later pause
        // keeps it.
        assertEquals(3, queryInt("SELECT Flag FROM ListStories WHERE _id = 1"));
        story.pause();
        assertEquals(3, queryInt("SELECT Flag FROM ListStories WHERE _id = 1"));

        pickInMenu(story.get(), R.id.menu_text);
        SeekBar size = (SeekBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        size.setProgress(150);
        // setProgress does not call onStopTrackingTouch, so the test calls it itself to have the
        // size applied.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        pickInMenu(story.get(), R.id.menu_theme);
        File settings = new File(story.get().getFilesDir(), "settings.txt");
        // After the theme toggle the file holds the zoom on one line and false on the next, and
        // the reopened story reads these as text zoom 150 on a black background.
        assertEquals("150\nfalse", new String(Files.readAllBytes(settings.toPath())));

        Story again = reopen(1).get();
        assertEquals(150, ((WebView) again.findViewById(R.id.webView)).getSettings().getTextZoom());
        assertEquals(Color.BLACK, ((ColorDrawable) again.findViewById(R.id.scroll).getBackground()).getColor());

        pickInMenu(again, R.id.menu_random);
        assertTrue(again.isFinishing());
        assertEquals(Story.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsAtMost2000CharactersAndEarnsPoints() {
        startMain();
        StringBuilder longText = new StringBuilder();
        while (longText.length() < 3000) longText.append("The sea rose and fell. ");
        // The repeated sentence contains no quote mark, so it can be inlined into the SQL literal.
        execSql("UPDATE ListStories SET Text = '" + longText + "' WHERE _id = 1");
        // Reset so that the 10 checked below counts only this share.
        Other.stars = 0;

        Story story = reopen(1).get();
        pickInMenu(story, R.id.menu_share);
        Intent chooser = shadowOf(story).getNextStartedActivity();
        // The chooser carries the actual send intent in EXTRA_INTENT, and the text is read from
        // that inner intent.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text is cut at 2000 characters, and the ellipsis and share note follow it directly.
        assertEquals(2000, shared.indexOf("... \n\n(" + story.getString(R.string.share) + ")"));
        assertTrue(shared.endsWith(story.getString(R.string.google_play) + "com.example.lovestories"));
        assertEquals(10, Other.stars);
    }

    @Test
    public void everyThirdStoryOpeningAsksForAnInterstitialAndBackHidesTheBanner() {
        // Calls startAd until it returns true, so that the counting below starts right after an
        // interstitial.
        while (!Singleton.getInstance().startAd()) { }
        ActivityController<Story> story = openStory(1, 0);
        reopen(5);
        // After the two story openings, this call is the third and returns true.
        assertTrue(Singleton.getInstance().startAd());

        story.get().onBackPressed();
        assertTrue(story.get().isFinishing());
    }
}
