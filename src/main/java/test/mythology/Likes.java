/*
 * Lists the stories whose Flag is 3 and opens a tapped one in Story. getDataFromDB fills four
 * parallel lists from ListStories, and CreateListView turns them into Recipe rows for
 * CustomListAdapter. Both run again whenever a started activity returns, so changes made in Story
 * show up here. When there are no such stories, the activity closes and shows a toast.
 */
package test.mythology;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class Likes extends BasicClass {

    private ArrayList<Integer> storiesId;
    private ArrayList<String> storiesName;
    private ArrayList<String> storiesImg;
    private ArrayList<Integer> storiesTime;

    ArrayList<Recipe> arrayList;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_stories);

        initialize();
        // 3 marks this screen in the navigation menu, and -1 is passed as the menu id.
        AddMenuItems(navigationView, 3/*likes*/, -1);

        getDataFromDB();
        CreateListView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getDataFromDB();
        CreateListView();
    }

    @Override
	public void onResume() {
        Other.CloseDSpinner();
        Other.currentIdActivity = 3;
        super.onResume();
    }

    private void CreateListView() {
        // This runs on creation and again after a return, so removing the last flagged story in
        // Story also closes this list.
        if (storiesId.size() == 0) {
            finish();
            Toast.makeText(getApplicationContext(), getString(R.string.no_likes), Toast.LENGTH_LONG).show();
            return;
        }

        listView = findViewById(R.id.userList);
        arrayList = new ArrayList<>();

        // The first row decides for every row. If it has an image, each row passes its own image
        // string, otherwise all rows pass null; the read time is handled the same way.
        boolean hasImg = storiesImg.get(0) != null && storiesImg.get(0).length() > 0;
        boolean hasTime = storiesTime.size() > 0 && storiesTime.get(0) != null && storiesTime.get(0).toString().length() > 0;
        for (int i = 0; i < storiesId.size(); i++) {
            if (hasTime) {
                arrayList.add(new Recipe(hasImg ? storiesImg.get(i) : null, storiesName.get(i), 3, storiesTime.get(i)));
            }
            else {
                arrayList.add(new Recipe(hasImg ? storiesImg.get(i) : null, storiesName.get(i), 3));
            }
        }

        // Rows with images use list_item; without images, the layout depends on whether read times
        // were loaded.
        int itemLayout = hasImg ? R.layout.list_item : hasTime ? R.layout.list_item_no_img_with_time : R.layout.list_item_no_img;
        CustomListAdapter adapter = new CustomListAdapter(getApplicationContext(), itemLayout, arrayList, hasImg, false, hasTime);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int numberOfSelectedItem, long id) {
                Intent intent = new Intent(Likes.this, Story.class);
                // The tapped position matches the index in storiesId because the Recipe rows were
                // added in the same order.
                intent.putExtra("idOfStory", storiesId.get(numberOfSelectedItem).intValue())
                        .putExtra("nameOfStory", storiesName.get(numberOfSelectedItem));
                startActivityForResult(intent, 0);
            }
        });
    }

    void getDataFromDB() {
        storiesId = new ArrayList<>();
        storiesName = new ArrayList<>();
        storiesImg = new ArrayList<>();
        storiesTime = new ArrayList<>();

        Cursor cursor;
        try {
            // Older database files may lack ReadTime; the query then throws, the three-column
            // query is used instead, and storiesTime stays empty.
            cursor = mDb.rawQuery("SELECT _id, Name, Img, ReadTime FROM ListStories WHERE Flag = 3;", null);
        }
        catch (Exception e) {
            cursor = mDb.rawQuery("SELECT _id, Name, Img FROM ListStories WHERE Flag = 3;", null);
        }

        if (cursor.moveToFirst()) {
            do {
                storiesId.add(cursor.getInt(0));
                storiesName.add(cursor.getString(1));
                storiesImg.add(cursor.getString(2));

                // Four columns mean the first query succeeded.
                if (cursor.getColumnCount() == 4) {
                    storiesTime.add(cursor.getInt(3));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
