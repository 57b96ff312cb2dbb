/*
 * Sets up the toolbar, navigation drawer and a rewarded-video callback for the screens built on
 * it, and routes drawer selections to the other screens. AddMenuItems stores idActivity (1 main, 2
 * story list, 3 favorites, 4 grouped with 2 for favorites), and initialize reads it for the title,
 * so AddMenuItems must run first for the title to be set. Navigation state is shared through
 * static fields of Other, chiefly intent_basic, the parallel menuId/menuName/menuAds lists and
 * adsFromSide. NavigationItemSelected sets these before showing a video, and the video-closed
 * callback reads them to finish opening a locked category.
 */
package test.mythology;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.google.android.material.navigation.NavigationView;

public class BasicClass extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawer;
    NavigationView navigationView;

    /**
     * Static, so StartRandomStory and every screen built on this class share whichever handle was
     * assigned last.
     */
    protected static SQLiteDatabase mDb;
    Toolbar toolbar=null;
    private int idActivity;
    /**
     * Kept in a field so the animation listener inside the video callback can reach it after the
     * animation ends.
     */
    View lock_img;
    int id_menu;

    /**
     * Row whose image_ads lock icon is animated after a fully watched video on the main screen;
     * this class only reads it.
     */
    protected View selected_item_basic;

    protected Other other;

    protected void initialize() {
        // The toolbar is held in a local here, and the toolbar field is not assigned.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Makes the drawer icon match the drawer's current open or closed state.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        other=new Other(this,this);
        // Reassigned on each initialize, replacing the shared static handle.
        mDb=other.InitDataBase();

        if (idActivity == 1) {
            getSupportActionBar().setTitle(getString(R.string.app_name));
        }
        else if (idActivity == 3){
            getSupportActionBar().setTitle(getString(R.string.favorite));
        }


        //---------Appodeal
        if (Other.needInitializeAppodeal) {
            Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
                @Override
                public void onRewardedVideoLoaded(boolean b) {
                }

                @Override
                public void onRewardedVideoFailedToLoad() {
                }

                @Override
                public void onRewardedVideoShowFailed() {
                }

                @Override
                public void onRewardedVideoShown() {
                }

                @Override
                public void onRewardedVideoFinished(double v, String s) {
                }

                @Override
                public void onRewardedVideoClosed(boolean isFinish) {
                    // Only a video watched to the end unlocks anything; closing it early leaves
                    // everything as it was.
                    if (!isFinish) return;
                    // Uses Other.currentIdActivity rather than this instance's idActivity to
                    // decide which screen the user is on.
                    if (Other.currentIdActivity==1){//main
                        // adsFromSide is set when a locked category was picked from the drawer; it
                        // is reset here so the next close takes the list-row path.
                        if (Other.adsFromSide)
                        {
                            Other.adsFromSide=false;
                            // Clears the lock and opens the category for result with request code
                            // 10, keeping the main screen underneath.
                            OpenCategory(true,true,10);
                        }
                        else
                        {
                            // Opened from a list row: the row's lock icon is animated first, and
                            // the category opens only when the animation ends.
                            lock_img = selected_item_basic.findViewById(R.id.image_ads);
                            Animation animation_unlock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_unlock);

                            lock_img.startAnimation(animation_unlock);
                            animation_unlock.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Hidden after the animation so the lock does not reappear
                                    // once the animation finishes.
                                    lock_img.setVisibility(View.INVISIBLE);
                                    OpenCategory(true,true, 10);
                                }
                                @Override
                                public void onAnimationRepeat(Animation animation) { }

                                @Override
                                public void onAnimationStart(Animation animation) { }
                            });// end of animation
                        }
                    }
                    else{//Likes //ListStories //test
                        if (Other.adsFromSide)
                        {
                            Other.adsFromSide=false;
                            // Away from main, the category replaces the current screen (forResult
                            // false, so -1 is never used).
                            OpenCategory(false,true,-1);
                        }
                        else
                        {
                            // Restarts whatever intent_basic already holds and replaces this
                            // screen; no lock is cleared on this path.
                            other.ShowDSpinner();
                            finish();
                            startActivity(Other.intent_basic);
                        }
                    }

                }

                @Override
                public void onRewardedVideoExpired() {
                }

                @Override
                public void onRewardedVideoClicked() {
                }
            });//end OnRewardedVideoListener
            Other.needInitializeAppodeal=false;
        }
        //----------------Appodeal
    }

    /**
     * Reads "idOfMenu" from Other.intent_basic, so that intent must be built with the extra before
     * this runs. requestCode is used only when forResult is true.
     */
    void OpenCategory(boolean forResult,boolean clearLock,int requestCode)
    {
        id_menu = Integer.parseInt(Other.intent_basic.getExtras().get("idOfMenu").toString());
        other.ShowDSpinner();

        if (clearLock) {
            // The lock is cleared in the Menu table, in the in-memory menuAds list and on the
            // drawer icon, so all three agree afterwards.
            mDb.execSQL("UPDATE Menu SET Ads=0 WHERE Id = " + id_menu + ";");
            Other.menuAds.set(Other.menuId.indexOf(id_menu),0);
            navigationView.getMenu().findItem(id_menu).setIcon(R.drawable.ic_menu_eye);
        }

        // Opening for result keeps this activity below the category; otherwise this one is
        // finished and replaced.
        if (forResult) startActivityForResult(Other.intent_basic,requestCode);
        else {
            finish();
            startActivity(Other.intent_basic);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Delegates to the public NavigationItemSelected.
        return NavigationItemSelected(item);
    }

    protected void AddMenuItems(NavigationView navigationView,int idActivity,int menuId)
    {
        // Stored for initialize and NavigationItemSelected, which both branch on it.
        this.idActivity=idActivity;
        Menu menu = navigationView.getMenu();
        // Fixed ids from 10001 up share one switch with the category ids from Other.menuId, so
        // category ids must not collide with them.
        menu.add(0,10001,0,getString(R.string.main)).setIcon(R.drawable.ic_menu_home);
        menu.add(0,10002,0,getString(R.string.favorites)).setIcon(R.drawable.star);
        menu.add(0,10009,0,getString(R.string.random)).setIcon(R.drawable.ico_random);
        menu.add(1,10005,0,getString(R.string.search)).setIcon(R.drawable.ic_menu_search);
        menu.add(2,10011,0,getString(R.string.noread)).setIcon(R.drawable.noread);

        for (int i=0;i<Other.menuId.size();i++){
            // Each category gets the eye icon when its menuAds entry is 0 and the ads icon
            // otherwise; for example, entries [0, 1] give one eye and one ads icon.
            menu.add(2,Other.menuId.get(i),0,Other.menuName.get(i)).setIcon((Other.menuAds.get(i)==0)?R.drawable.ic_menu_eye:R.drawable.ads_512);//Ads icon
        }

        menu.add(3,10003,0,getString(R.string.share_app)).setIcon(R.drawable.ic_menu_share);

        menu.add(4,10007,0,getString(R.string.rate_app)).setIcon(R.drawable.ic_menu_rate);
        menu.add(4,10008,0,R.string.support).setIcon(R.drawable.ic_menu_mail);

        // menuId is used only when idActivity is 2, to mark the open category.
        if (idActivity==1) menu.findItem(10001).setChecked(true); //main
        else if (idActivity==3)menu.findItem(10002).setChecked(true); //likes
        else if (idActivity==2)menu.findItem(menuId).setChecked(true); //listOfStories

        navigationView.setItemBackgroundResource(R.drawable.drawer_item_back); // setting the bg of selected item of navigation view
    }

    public boolean NavigationItemSelected(MenuItem item){
        int id = item.getItemId();
        // Looks the drawer up again by id instead of using the field.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        switch (id){
            case 10001:// Main
                if (idActivity!=1) {
                    other.ShowDSpinner();
                    // REORDER_TO_FRONT brings an existing main screen forward, and finishAffinity
                    // on API 16 and later clears the rest of the task.
                    startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)finishAffinity();
                }
                break;
            case 10002:// Likes
                other.ShowDSpinner();

                // From main, favorites opens on top; from a story list or search it opens for
                // result 10; on favorites itself only the spinner is closed.
                if (idActivity==1) startActivity(new Intent(this, Likes.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));//The current activity is Main
                if (idActivity==2 || idActivity==4) startActivityForResult(new Intent(this, Likes.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),10);//The current activity is ListStory or Search
                if (idActivity==3) Other.CloseDSpinner();// The current activity is Likes
                break;
            case 10005://Search
                other.ShowDSpinner();
                // From main, search opens for result; elsewhere it replaces the current screen.
                if (idActivity==1)startActivityForResult(new Intent(this, test_2.class),10);//The current activity is Main
                else {
                    finish();
                    startActivity(new Intent(this, test_2.class));
                }
                break;
            case 10009://Random
                other.ShowDSpinner();
                StartRandomStory(idActivity,this,other);
                break;
            case 10003://Share
                other.ShowDSpinner();

                Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.setType("text/plain");
                // The shared text is the google_play string with the application id appended.
                String shareText = this.getResources().getString(R.string.google_play)+BuildConfig.APPLICATION_ID;
                share_intent.putExtra(Intent.EXTRA_TEXT, shareText);
                try{
                    startActivity(Intent.createChooser(share_intent,""));
                }catch (ActivityNotFoundException e){
                }

                //------------------
                if (Other.need_rate==1) {
                    if (Other.date_rate.length() == 0) Other.stars += 10;
                    else if ((Other.date_rate.length() > 0) && Other.dateDiff())Other.stars += 10;

                }
                break;
            case 10007://Rate
                other.rateApp();
                break;
            case 10008: //Support
                sendEmail();
                break;
            case 10010: //Thanks
                // The success dialog appears as soon as the video is shown, not after it is
                // watched.
                if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                    Appodeal.show(this, Appodeal.REWARDED_VIDEO,"HelpProject");
                    ShowDialogWithText(getResources().getString(R.string.thanks),R.layout.rewarded_text_success);
                }
                else ShowDialogWithText(getResources().getString(R.string.thanks_for_trying),R.layout.rewarded_text_loose);
                break;
            case 10011: //No read
                // The no-read list reuses the category intent, passing 10011 as idOfMenu.
                Other.intent_basic=new Intent(this, ListStories.class);
                Other.intent_basic.putExtra("idOfMenu",id).putExtra("Title",item.getTitle()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                other.ShowDSpinner();
                if (idActivity!=1) finish();// if it's not Main
                startActivity(Other.intent_basic);
                break;
            default:
                // Every other id is taken as a category id.
                Other.intent_basic=new Intent(this, ListStories.class);
                Other.intent_basic.putExtra("idOfMenu",id).putExtra("Title",item.getTitle()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                boolean startIntent=true;
                try {
                    //---If there are ads in selected category---
                    if (Other.menuAds.get(Other.menuId.indexOf(id))>0)
                    {
                        startIntent = false;
                        // Tells the video-closed callback to reopen the category through
                        // OpenCategory rather than the list-row path.
                        Other.adsFromSide = true;

                        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO) && Appodeal.canShow(Appodeal.REWARDED_VIDEO))
                            Appodeal.show(this,Appodeal.REWARDED_VIDEO,"OpenCategory");
                        else {
                            // With no video ready, the category opens at once but stays locked,
                            // for result only when this is the main screen.
                            Other.CloseDSpinner();
                            // With no video ready, the category opens without clearing its lock
                            // (clearLock is false).
                            OpenCategory(idActivity==1,false,-1);
                        }
                    }
                    //---/If there are ads in selected category---
                }
                catch (Exception ignored){}

                // Unlocked categories open for result with code 0 from main, and replace the
                // current screen elsewhere.
                if (startIntent){
                    other.ShowDSpinner();
                    if (idActivity==1) startActivityForResult(Other.intent_basic,0);//Main
                    else {
                        finish();
                        startActivity(Other.intent_basic);
                    }
                }
                break;
        }
        // Returns true for every id, so the drawer always marks the tapped item as selected.
        return true;
    }

    void ShowDialogWithText(String textTitle,int Layout)
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // Passes a null parent, so the layout's root does not get layout params from a container.
        builder.setView(getLayoutInflater().inflate(Layout,null));
        builder.setTitle(textTitle);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int b) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    public void sendEmail() {

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps.
        intent.setData(Uri.parse("mailto:"));

        String version = "1.5";
        String versionOS = Build.VERSION.RELEASE;
        String model = getDeviceName();

        intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)+" (com.example.lovestories)");
        // Leading blank lines leave room for the user's message above the device details.
        intent.putExtra(Intent.EXTRA_TEXT   , "\n\n\n\n----- Please don't delete -----"+
                "\nApp version: "+version+
                "\nAndroid version: "+ versionOS+
                "\nModel: "+model);
        try{
            startActivity(intent);
        }catch (ActivityNotFoundException e){
            // Shown when no app can handle the mailto intent.
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }

    }


    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the manufacturer: manufacturer "abc" with model "abc Z1" gives "Abc
        // Z1", while model "Z1" gives "Abc Z1" by prefixing.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) { return capitalize(model); }
        else { return capitalize(manufacturer) + " " + model; }
    }

    private String capitalize(String s) {
        // Null or empty input gives "", and only the first character is upper-cased; the rest is
        // left as is.
        if (s == null|| s.length() == 0) { return ""; }

        char first = s.charAt(0);
        if (Character.isUpperCase(first)) { return s; }
        else {return Character.toUpperCase(first) + s.substring(1); }
    }

    //------------------------------------------------------------------
    public static void StartRandomStory(int idActivity,Activity activity,Other other)
    {
        // Picks a random story and opens it, launching with a plain start from main and for result
        // 1 elsewhere.
        mDb=other.InitDataBase();
        int id_click = -1;
        String name_click="";
        // First choice is a random story with Flag 0 in a category whose Ads is 0; the join
        // condition is written in the WHERE clause.
        Cursor cursor = mDb.rawQuery("SELECT l._id, l.Name FROM ListStories l INNER JOIN Menu m WHERE Flag = 0 AND m.Id = l.MenuId AND m.Ads = 0 ORDER BY random() LIMIT 1;", null);

        // If no such story exists, any story from a category with Ads 0 is picked instead.
        if (cursor.getCount()==0) { cursor.close(); cursor = mDb.rawQuery("SELECT l._id, l.Name FROM ListStories l INNER JOIN Menu m WHERE m.Id = l.MenuId AND m.Ads = 0 ORDER BY random() LIMIT 1;", null); }

        if (cursor.moveToFirst()) {
            id_click = cursor.getInt(0);
            name_click = cursor.getString(1);

        }
        cursor.close();

        Intent intent = new Intent(activity, Story.class);
        intent.putExtra("idOfStory", id_click).putExtra("nameOfStory", name_click);

        // id_click stays -1 only when both queries return no rows, and then nothing is started.
        if (id_click==-1) return;
        else if (idActivity==1)activity.startActivity(intent);
        else activity.startActivityForResult(intent,1);
    }
}
