/*
 * Shows the stories of one category, given by the idOfMenu extra, and remembers how far its list
 * was scrolled. getDataFromDB loads the stories and the saved position from the category's Menu
 * row. CreateListView builds the adapter and scrolls to that position. UpdatePosition writes the
 * first visible row back to Menu before the screen pauses or a story opens. Story is started for a
 * result, and the list is rebuilt when it returns so that changed flags are shown.
 */
package test.mythology;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class ListStories extends BasicClass {

    ArrayList<Recipe> arrayList;
    ListView listView;

    private ArrayList<String> storiesName;
    private ArrayList<Integer> storiesFlag;
    private ArrayList<Integer> storiesId;
    private ArrayList<String> storiesImg;
    private ArrayList<Integer> storiesTime;

    /**
     * Menu id taken from the intent; it also keys the saved scroll position.
     */
    private int idMenu;
    private int position;

    private int idStoryChecked;
    /**
     * Stays null until an item is tapped; onActivityResult uses it to skip reloading when nothing
     * was opened from this list.
     */
    private View selectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_stories);

        initialize();

        idMenu = getIntent().getExtras().getInt("idOfMenu");
        getSupportActionBar().setTitle(getIntent().getExtras().getString("Title"));

        AddMenuItems(navigationView, 2, idMenu);

        getDataFromDB();
        CreateListView();
    }

    private void CreateListView() {
        listView = findViewById(R.id.userList);
        arrayList = new ArrayList<>();

        // For an empty category both flags are false and the loop adds nothing, so an empty list
        // is shown.
        boolean hasImg = storiesImg.size() > 0 && storiesImg.get(0) != null && storiesImg.get(0).length() > 0;
        boolean hasTime = storiesTime.size() > 0 && storiesTime.get(0) != null && storiesTime.get(0).toString().length() > 0;
        for (int i = 0; i < storiesId.size(); i++) {
            if (hasTime) {
                arrayList.add(new Recipe(hasImg? storiesImg.get(i) : null, storiesName.get(i), storiesFlag.get(i), storiesTime.get(i)));
            }
            else {
                arrayList.add(new Recipe(hasImg? storiesImg.get(i) : null, storiesName.get(i), storiesFlag.get(i)));
            }
        }

        int itemLayout = hasImg ? R.layout.list_item : hasTime ? R.layout.list_item_no_img_with_time : R.layout.list_item_no_img;
        CustomListAdapter adapter = new CustomListAdapter(getApplicationContext(), itemLayout, arrayList, hasImg, false, hasTime);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int numberOfSelectedItem, long id) {
                selectedItem = view;
                // The scroll position is saved before leaving, so the list reopens at the same
                // spot.
                UpdatePosition();
                Intent intent = new Intent(ListStories.this, Story.class);
                idStoryChecked = storiesId.get(numberOfSelectedItem);
                intent.putExtra("idOfStory", idStoryChecked)
                    .putExtra("nameOfStory", storiesName.get(numberOfSelectedItem));
                // The pseudo-category sends only the id and name. Other categories also pass the
                // index and the count; for example, tapping the third of 20 stories sends
                // numOfStory 2 and countStories 20.
                if (idMenu != 10011) intent
                        .putExtra("numOfStory", numberOfSelectedItem)
                        .putExtra("countStories", storiesName.size())
                        .putExtra("idOfMenu", idMenu);

                startActivityForResult(intent, 1);
            }
        });
        // position holds the value read from the Menu row in getDataFromDB, or the value
        // UpdatePosition last stored.
        listView.setSelection(position);
    }

    @Override
    public void onPause() {
        // listView is set during onCreate through CreateListView, so it exists whenever the
        // activity pauses.
        UpdatePosition();
        super.onPause();
    }

    void UpdatePosition() {
        position = listView.getFirstVisiblePosition();
        // Each category keeps its own position in its Menu row; both numbers are integers
        // concatenated into the SQL.
        String query = "UPDATE Menu SET Position = " + position + " WHERE Id = " + idMenu + ";";
        mDb.execSQL(query);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 always reloads; any other code reloads only after an item of this list
        // was opened.
        if (requestCode == 10) {
           getDataFromDB();
           CreateListView();
        }
        else {
            if (selectedItem == null) return;
            getDataFromDB();
            CreateListView();
        }
    }

    @Override
	public void onResume() {
        Other.CloseDSpinner();
        Other.currentIdActivity = 2;
        super.onResume();

        // Runs after super.onResume, on every return to this screen.
        other.tryRateApp();
    }

    void getDataFromDB() {
        storiesId = new ArrayList<>();
        storiesName = new ArrayList<>();
        storiesFlag = new ArrayList<>();
        storiesImg = new ArrayList<>();
        storiesTime = new ArrayList<>();

        // 10011 is the pseudo-category listing unflagged stories
        String sWhere = " WHERE " + (idMenu != 10011 ? "MenuId = " + idMenu : "Flag = 0 ORDER BY _id LIMIT 100") + ";";
        // For category 7 the clause is " WHERE MenuId = 7;". For the pseudo-category it is " WHERE
        // Flag = 0 ORDER BY _id LIMIT 100;", which selects the first 100 unflagged stories by id.
        Cursor cursor;
        try {
            // Without a ReadTime column the first query throws and the four-column version runs,
            // which leaves storiesTime empty.
            cursor = mDb.rawQuery("SELECT _id, Name, Flag, Img, ReadTime FROM ListStories" + sWhere, null);
        }
        catch (Exception e) {
            cursor = mDb.rawQuery("SELECT _id, Name, Flag, Img FROM ListStories" + sWhere, null);
        }

        if (cursor.moveToFirst()) {
            do {
                storiesId.add(cursor.getInt(0));
                storiesName.add(cursor.getString(1));
                storiesFlag.add(cursor.getInt(2));
                storiesImg.add(cursor.getString(3));

                // Five columns mean ReadTime was read.
                if (cursor.getColumnCount() == 5) {
                    storiesTime.add(cursor.getInt(4));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Reads the category's row with SELECT * and takes column index 3 as the saved scroll
        // position, so the result depends on the column order of Menu; if no row matches, position
        // is left unchanged.
        cursor = mDb.rawQuery("SELECT * FROM Menu WHERE Id = " + idMenu + ";", null);
        if (cursor.moveToFirst()) {
            position = cursor.getInt(3);
        }
        cursor.close();
    }
}
