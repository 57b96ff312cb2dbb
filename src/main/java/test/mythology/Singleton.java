/*
 * Holds one lazily created counter. startAd increments before testing, so calls 3, 6, 9 and so on
 * return true.
 */
package test.mythology;

/**
 * Counts story openings for the whole process, so that Story shows an interstitial every third
 * time.
 */
public class Singleton {
    private static Singleton instance;
    private int storyOpenings;

    public static Singleton getInstance() {
        if (instance == null) instance = new Singleton();
        return instance;
    }

    public boolean startAd() {
        storyOpenings++;
        return storyOpenings % 3 == 0;
    }
}
