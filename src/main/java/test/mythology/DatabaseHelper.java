/*
 * Keeps a prebuilt SQLite database, shipped as the asset love.db, in the app's databases directory
 * and preserves the user's changes when a new asset version arrives. The constructor copies the
 * asset when no file exists and then opens it through SQLiteOpenHelper at version 2, so a lower
 * stored version reaches onUpgrade, which only sets mNeedUpdate. A later call to updateDataBase
 * acts on that flag. It reads flags, scroll positions, ad-free categories and settings from the
 * old file into the public static lists and fields, deletes the file, copies the asset again and
 * writes those values back. The static fields carry the data from the read to the write, so the
 * read has to happen before the delete.
 */
package test.mythology;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set by each constructor call and read by every file operation; it stays empty until a helper
     * has been constructed.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "love.db";
    /**
     * Only openDataBase fills this; close() closes it before the helper's own connection.
     */
    private SQLiteDatabase mDataBase;
    private final Context mContext;
    /**
     * Raised by onUpgrade during getReadableDatabase in the constructor; updateDataBase does
     * nothing while it is false.
     */
    private boolean mNeedUpdate = false;

    /**
     * Parallel lists: index i of idListStories, flagListStories and positionListStories describes
     * one ListStories row, and idMenu with positionMenu works the same way for Menu.
     */
    public static ArrayList<Integer> idListStories;
    public static ArrayList<Integer> flagListStories;
    public static ArrayList<Integer> positionListStories;
    public static ArrayList<Integer> idMenu;
    public static ArrayList<Integer> positionMenu;
	public static ArrayList<Integer> idCategoriesNoAds;
    public static String lang;
    public static int needRate;
    public static int stars;
    public static String lastShow;
    public static int position;

    public DatabaseHelper(Context context) {

        super(context, DB_NAME, null, 2);

        // From API 17 the path follows the application's data directory; older releases build the
        // same layout from the package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
        this.mContext = context;

		// The copy runs first, so the following open, which may trigger onUpgrade, works on the
		// asset's tables rather than on a new empty file.
		copyDataBase();
		this.getReadableDatabase();
	}

    public void updateDataBase() throws IOException {

		if (mNeedUpdate) {
            boolean needUpdateUserData = false;
            // User data is saved only when the old file still exists; if it is missing, the fresh
            // copy is kept and nothing is restored.
            File dbFile = new File(DB_PATH + DB_NAME);
            if (dbFile.exists()) {
                needUpdateUserData = true;
                GetUserDataFromOldDB();
                dbFile.delete();
            }

            // checkDataBase now finds no file, so copyDataBase writes the asset again.
            copyDataBase();
            mNeedUpdate = false;

            if (needUpdateUserData) {
                InsertUserDataToNewDB();
            }
		}
    }

    private void GetUserDataFromOldDB() {
        idListStories = new ArrayList<>();
        positionListStories = new ArrayList<>();
        flagListStories = new ArrayList<>();

        idMenu = new ArrayList<>();
        positionMenu = new ArrayList<>();

		idCategoriesNoAds = new ArrayList<>();

        SQLiteDatabase oldDB = this.getReadableDatabase();
        // Only rows whose Flag or Position is above 0 are saved; rows with both at 0 keep the
        // asset's values after the copy.
        Cursor cursor = oldDB.rawQuery("SELECT _id, Flag, Position FROM ListStories WHERE Flag > 0 OR Position > 0;", null);
        if (cursor.moveToFirst()) {
            do {
                idListStories.add(cursor.getInt(0));
                flagListStories.add(cursor.getInt(1));
                positionListStories.add(cursor.getInt(2));
            } while (cursor.moveToNext());
        }
        cursor.close();

        cursor = oldDB.rawQuery("SELECT Id, Position FROM Menu WHERE Position > 0;", null);
        if (cursor.moveToFirst()) {
            do {
                idMenu.add(cursor.getInt(0));
                positionMenu.add(cursor.getInt(1));
            } while (cursor.moveToNext());
        }
        cursor.close();

		try {
			// If the old file has no Ads column, the query throws and idCategoriesNoAds stays
			// empty, so no category is marked ad-free in the new copy.
			cursor = oldDB.rawQuery("SELECT Id FROM Menu WHERE Ads=0;", null);
			if (cursor.moveToFirst()) {
				do {
					idCategoriesNoAds.add(cursor.getInt(0));
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			// эксепшн мы зажираем. Это нормально
		}

        // Columns are read by index, so the old table's column order decides which value lands in
        // which field; if there is no fifth column, getInt(4) throws and position falls back to 0.
        cursor = oldDB.rawQuery("SELECT * FROM Settings;", null);
        if (cursor.moveToFirst()) {
            lang = cursor.getString(0);
            needRate = cursor.getInt(1);
            stars = cursor.getInt(2);
            lastShow = cursor.getString(3);
            try {
                position = cursor.getInt(4);
            }
            catch (Exception e) {
                position = 0;
            }
        }
        cursor.close();
        oldDB.close();
    }

    private void InsertUserDataToNewDB() {
        SQLiteDatabase newDB = this.getWritableDatabase();

        for (int i = 0; i < idMenu.size(); i++) {
			// Integer values are concatenated into the SQL, while the two string settings further
			// down are passed as bind arguments.
			String query = "UPDATE Menu SET Position = " + String.valueOf(positionMenu.get(i))
					+ " WHERE Id = " + String.valueOf(idMenu.get(i)) + ";";
			newDB.execSQL(query);
        }

		for (int i = 0; i < idCategoriesNoAds.size(); i++) {
			String query = "UPDATE Menu SET Ads=0 WHERE Id = " + String.valueOf(idCategoriesNoAds.get(i)) + ";";
			newDB.execSQL(query);
		}

        for (int i = 0; i < idListStories.size(); i++) {
			String query = "UPDATE ListStories SET Position = " + String.valueOf(positionListStories.get(i))
					+ ", Flag = " + String.valueOf(flagListStories.get(i))
					+ " WHERE _id = " + String.valueOf(idListStories.get(i)) + ";";
			newDB.execSQL(query);
        }

		// The statement has no WHERE clause, so every Settings row receives the saved values; if
		// the old file had no Settings row, the static fields keep whatever values they held
		// before.
		String query = "UPDATE Settings Set NeedRate = " + needRate +
				", Stars = " + stars +
				", Position = " + position +
				", Lang = ?" +
				", LastShow = ?;";
        newDB.execSQL(query, new Object[] {lang, lastShow});

        newDB.close();
    }

    private boolean checkDataBase() {
		File dbFile = new File(DB_PATH + DB_NAME);
		return dbFile.exists();
	}

	private void copyDataBase() {
        if(!checkDataBase()){
            // Opening through the helper creates the databases directory and an empty file, and
            // close releases that file before copyDBFile overwrites it with the asset.
            this.getReadableDatabase();
            this.close();
            try {
                copyDBFile();
            }
		    catch (IOException mIOException) {
                // Any I/O failure during the copy becomes an Error, which ends the constructor or
                // updateDataBase.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    private void copyDBFile() throws IOException {
        InputStream mInput = mContext.getAssets().open(DB_NAME);
        OutputStream mOutput = new FileOutputStream(DB_PATH + DB_NAME);
        // Copies in 1024-byte chunks until read reports no more bytes; the finally block closes
        // both streams even when a write fails.
        byte[] mBuffer = new byte[1024];
        int mLength;
        try {
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
        } finally {
            mOutput.close();
            mInput.close();
        }
    }

    public boolean openDataBase() throws SQLException {
        String mPath = DB_PATH + DB_NAME;
        // Opens a second connection, separate from the helper's own, and keeps it in mDataBase
        // until close().
        mDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return mDataBase != null;
    }

    @Override
    public synchronized void close() {
        if(mDataBase != null) {
            mDataBase.close();
        }
        super.close();
    }

    @Override
	public void onCreate(SQLiteDatabase db) {
    }

    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only records that an update is needed; the file replacement itself is left to
        // updateDataBase.
        if (newVersion > oldVersion) {
            mNeedUpdate = true;
        }
	}
}
