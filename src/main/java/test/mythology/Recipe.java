/*
 * Holds the values for one list row; screens fill it from query rows and pass it to
 * CustomListAdapter.
 */
package test.mythology;

/**
 * One row of a story list: image name, title, flag (0 unread, 1 in progress, 2 done, 3 starred)
 * and the read time in minutes.
 */
public class Recipe {
    private String image;
    private String name;
    private int flag;
    private int readTime;

    /**
     * This constructor leaves readTime at 0, so getReadTime returns "0 min".
     */
    public Recipe(String image, String name, int flag) {
        this.image = image;
        this.name = name;
        this.flag = flag;
    }

    public Recipe(String image, String name, int flag, int readTime) {
        // Chains to the three-argument constructor, so both constructors set the first three
        // fields the same way.
        this(image, name, flag);
        this.readTime = readTime;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getFlag() {
        return flag;
    }

    /** Text for the row, since TextView.setText would take an int as a resource id. */
    public String getReadTime() {
        return readTime + " min";
    }
}
