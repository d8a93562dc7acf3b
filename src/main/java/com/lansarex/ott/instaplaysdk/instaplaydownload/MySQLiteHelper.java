/*
 * Creates and opens the instadownload.db SQLite database, which holds pending downloads in one
 * table, and names its columns for PendingDownloadTable's queries. onCreate builds the table on
 * first open, and a version change drops the table and builds it again.
 */
package com.lansarex.ott.instaplaysdk.instaplaydownload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * Name of the single table; every query in PendingDownloadTable uses it.
     */
    public static final String TABLE_COMMENTS = "PendingDownloadTable";
    /**
     * Autoincrementing key; the queries here find rows by contentId instead.
     */
    public static final String COLUMN_ID = "_id";
    public static final String DOWNLOAD_QUEUE_ORDINAL = "downloadQueueOrdinal";

    public static final String CONTENT_ID = "contentId";
    public static final String CONTENT_ADAPTIVE_URL = "contentAdaptiveUrl";
    public static final String DEVICE_FILE_PATH = "deviceFilepath";
    public static final String CONTENT_LENGTH = "contentLength";
    public static final String PROGRESS = "progress";
    public static final String TIMES_STARTED = "timesStarted";
    /**
     * SQLite gives the declared types long and boolean numeric affinity, so flags are stored as
     * integers and read back with getInt.
     */
    public static final String is_DOWNLOADED = "isDownloaded";
    public static final String is_CANCELED = "isCanceled";

    private static final String DATABASE_NAME = "instadownload.db";
    /**
     * Raising this runs onUpgrade, which discards every stored pending download.
     */
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_COMMENTS + "( "
            + COLUMN_ID + " integer primary key autoincrement, "
            + DOWNLOAD_QUEUE_ORDINAL + " long , "
            + CONTENT_ID + " text not null ,"
            + CONTENT_ADAPTIVE_URL + " text not null ,"
            + DEVICE_FILE_PATH + " text not null ,"
            + CONTENT_LENGTH + " long ,"
            + PROGRESS + " long ,"
            + TIMES_STARTED + " long ,"
            + is_DOWNLOADED + " boolean ,"
            + is_CANCELED + " boolean "
            + ");";

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(MySQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENTS);
        // Builds the same schema again, empty, after the drop.
        onCreate(db);
    }

}
