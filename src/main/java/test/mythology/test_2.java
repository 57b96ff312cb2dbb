/*
 * Every edit of the box reruns Search, which replaces the id list, the name list and the adapter
 * with the result of one query. A row tap opens Story for a result, and any return reruns the
 * query so changed flags show. The two lists are parallel to the adapter rows, so a row position
 * indexes them directly.
 */
package test.mythology;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Search: lists the stories of unlocked categories whose name or text holds the typed text.
 */
public class test_2 extends BasicClass {

    private EditText searchText;
    private ListView listView;
    private ArrayList<Integer> storiesId;
    private ArrayList<String> storiesName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initialize();
        AddMenuItems(navigationView, 4, -1);

        searchText = findViewById(R.id.searchText);
        listView = findViewById(R.id.userList);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged also fires for setText from code, so the tests' setText calls
                // refresh the list at once.
                Search();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int numberOfSelectedItem, long id) {
                Intent intent = new Intent(test_2.this, Story.class);
                // Position indexes storiesId and storiesName safely, because Search replaces them
                // together with the adapter.
                intent.putExtra("idOfStory", storiesId.get(numberOfSelectedItem).intValue())
                        .putExtra("nameOfStory", storiesName.get(numberOfSelectedItem));
                // onActivityResult checks neither this code nor the result code, so any return
                // from Story searches again.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The story may have changed its flag.
        Search();
    }

    @Override
    public void onResume() {
        // Dismisses a spinner that the screen which opened this one may have left showing.
        Other.CloseDSpinner();
        Other.currentIdActivity = 4;
        super.onResume();
    }

    void Search() {
        // New lists are made each run, so a query with no rows leaves the screen empty.
        storiesId = new ArrayList<>();
        storiesName = new ArrayList<>();
        ArrayList<Recipe> arrayList = new ArrayList<>();

        // The text is trimmed, so empty or blank input skips the query; the tests expect 0 rows
        // for "".
        String text = searchText.getText().toString().trim();
        if (text.length() > 0) {
            String like = "%" + text + "%";
            // The join keeps only stories of categories with Ads = 0. SQLite's LIKE ignores ASCII
            // case, so "WOLF" finds "The binding of the wolf". ORDER BY _id fixes the row order
            // the tests tap.
            Cursor cursor = mDb.rawQuery("SELECT l._id, l.Name, l.Flag, l.ReadTime FROM ListStories l INNER JOIN Menu m ON m.Id = l.MenuId"
                    + " WHERE m.Ads = 0 AND (l.Name LIKE ? OR l.Text LIKE ?) ORDER BY l._id;", new String[] {like, like});
            while (cursor.moveToNext()) {
                storiesId.add(cursor.getInt(0));
                storiesName.add(cursor.getString(1));
                // The image is null because this row layout has no picture.
                arrayList.add(new Recipe(null, cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
            }
            cursor.close();
        }

        listView.setAdapter(new CustomListAdapter(getApplicationContext(), R.layout.list_item_no_img_with_time, arrayList, false, false, true));
    }
}
