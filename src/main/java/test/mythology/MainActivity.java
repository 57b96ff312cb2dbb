/*
 * Home screen that lists the categories, each with a flagged / total story count; tapping one
 * opens ListStories for it. Category ids, names and ad markers come from the static lists in
 * Other. Images and the saved scroll position are read from the database, and the scroll position
 * is written back to Settings on pause. Categories marked for ads either show a rewarded video or
 * hand over to OpenCategory. The prepared intent is left in Other.intent_basic so that code can
 * start the category.
 */
package test.mythology;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.appodeal.ads.Appodeal;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends BasicClass {

    ListView listView;

    ArrayList<HashMap<String, Object>> categoryList;
    private ArrayList<Integer> menuId;
    private ArrayList<String> menuName;
    private ArrayList<String> menuImg;
    private ArrayList<Integer> menuAds;

    private int idMenuChecked;
    private View selectedItem;

    int selected_index;
    boolean startIntent;
    Intent intent;

    private static final String IMAGE = "image";
    private static final String TITLE = "title";
    private static final String ADS = "ads";
    private static final String COUNT = "count";

    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The ad SDK is set up before initialize(), using the key from string resources.
        AppodealInit();
        initialize();

        // These fields refer to the same list objects held in Other, so changes made there are
        // seen here.
        menuId = Other.menuId;
        menuName = Other.menuName;
        menuAds = Other.menuAds;
        // getDataFromDB fills this list in Menu row order, and CreateListView pairs it with
        // Other.menuId by index.
        menuImg = new ArrayList<>();

        AddMenuItems(navigationView, 1, -1);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        getDataFromDB();
        CreateListView();
    }

    private void AppodealInit() {
        Appodeal.muteVideosIfCallsMuted(true);
        Appodeal.initialize(this, getString(R.string.app_key), 135, true);
    }

    @Override
    public void onPause() {
        UpdatePosition();
        super.onPause();
    }

    void UpdatePosition() {
        position = listView.getFirstVisiblePosition();
        // There is no WHERE clause, so the position is stored in every Settings row;
        // DatabaseHelper carries it over when the database is replaced.
        String query = "UPDATE Settings SET Position = " + position + ";";
        mDb.execSQL(query);
    }

    @Override
    public void onResume() {
        Other.CloseDSpinner();
        Other.currentIdActivity = 1;
        super.onResume();
    }

    private void CreateListView() {
        listView = findViewById(R.id.userList);
        categoryList = new ArrayList<>();
        int imgId;
        // Re-read on every rebuild, so ad markers changed in Other take effect after a return with
        // request code 10.
        menuAds = Other.menuAds;

        // The first category decides whether images are used at all. Each name is resolved to a
        // drawable id, and getIdentifier returns 0 for a name it cannot find.
        boolean hasImg = menuImg.get(0) != null && menuImg.get(0).length() > 0;
        for (int i = 0; i < menuId.size(); i++) {
            HashMap<String, Object> map = new HashMap<>();
            if (hasImg) {
                imgId = getResources().getIdentifier(menuImg.get(i), "drawable", getPackageName());
                map.put(IMAGE, imgId);
            }
            else {
                map.put(IMAGE, R.drawable.img_default);
            }
            map.put(TITLE, menuName.get(i));

            map.put(COUNT, getCountAllStories(menuId.get(i)));
            // Only categories with an ad value above 0 get the ADS key.
            if (menuAds.get(i) > 0) {
                map.put(ADS, R.drawable.ads_512);
            }
            categoryList.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(this, categoryList, R.layout.list_main,
                new String[] {IMAGE, TITLE, COUNT},
                new int[] {R.id.imageview_image, R.id.textview_title, R.id.textview_count});

        // The ad layout, with its extra image column, is used only when some category's value is
        // exactly 1.
        if (menuAds.contains(1)) {
            adapter = new SimpleAdapter(this, categoryList, R.layout.list_main_ads,
                    new String[] {IMAGE, TITLE, COUNT, ADS},
                    new int[] {R.id.imageview_image, R.id.textview_title, R.id.textview_count, R.id.image_ads});
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int index, long id) {
                // The tapped row and the intent are also stored where code outside this listener
                // can reach them to open the category later.
                selected_item_basic = view;
                selectedItem = view;
                selected_index = index;
                intent = new Intent(MainActivity.this, ListStories.class);
                idMenuChecked = menuId.get(selected_index);
                intent.putExtra("idOfMenu", idMenuChecked)
                        .putExtra("Title", menuName.get(selected_index))
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Other.intent_basic = intent;

                // startIntent false means the ad path or OpenCategory takes over opening the
                // category. If the lookup throws before that, the exception is ignored and the
                // category opens directly.
                startIntent = true;
                try {
                    if (menuAds.get(selected_index) > 0) {
                        startIntent = false;
                        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO) && Appodeal.canShow(Appodeal.REWARDED_VIDEO)) {
                            // If no rewarded video is loaded or allowed, OpenCategory is called at
                            // once instead.
                            Appodeal.show(MainActivity.this, Appodeal.REWARDED_VIDEO, "OpenCategory");
                        }
                        else {
                            OpenCategory(true, false, -1);
                        }
                    }
                }
                catch (Exception e) {}

                if (startIntent) {
                    other.ShowDSpinner();
                    // ListStories.onResume closes this spinner again through Other.CloseDSpinner.
                    startActivityForResult(intent, 0);
                }
            }
        });
        listView.setSelection(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 rebuilds the whole list. Any other result updates only the tapped category's
        // count and redraws the existing adapter, and does nothing if no item has been tapped yet.
        if (requestCode == 10) {
            CreateListView();
        } else {
            if (selectedItem == null) return;
            categoryList.get(selected_index).put(COUNT, getCountAllStories(menuId.get(selected_index)));
            SimpleAdapter adapter = (SimpleAdapter) listView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    private void getDataFromDB() {
        // Appends to menuImg instead of replacing it; this private method is called only from
        // onCreate.
        Cursor cursor = mDb.rawQuery("SELECT Img FROM Menu;", null);
        if (cursor.moveToFirst()) {
            do {
                menuImg.add(cursor.getString(0));
            } while(cursor.moveToNext());
        }
        cursor.close();

        // If Settings has no row, position stays 0.
        cursor = mDb.rawQuery("SELECT Position FROM Settings;", null);
        if (cursor.moveToFirst()) {
            position = cursor.getInt(0);
        }
        cursor.close();
    }

    private String getCountAllStories(int id) {
        // The outer COUNT gives the category's total number of stories, and the subquery counts
        // those with a nonzero Flag; both use the category id concatenated into the SQL.
        String query =
                "SELECT COUNT (_id), (SELECT COUNT(Flag) FROM ListStories WHERE Flag != 0 AND MenuID = " + id + " )\n" +
                "FROM ListStories\n" +
                "WHERE MenuID = " + id + ";";
        Cursor cursor = mDb.rawQuery(query, null);
        String count = "";
        if (cursor.moveToFirst()) {
            // Column 1 holds the flagged count and column 0 the total, so 3 flagged stories out of
            // 12 give "3 / 12".
            count = cursor.getInt(1) + " / " + cursor.getInt(0);
        }
        cursor.close();

        return count;
    }
}
