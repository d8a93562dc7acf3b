/*
 * Models one row of the pending-download table and provides static methods that read, write and
 * delete rows through MySQLiteHelper. Each static method makes a new helper, opens the writable
 * database, runs its query and closes the database again, keeping both in static fields shared by
 * every instance. Readers map each cursor row into a fresh object and treat a flag column of 1 as
 * true. The title and the listener list are never stored, so loaded objects have a null title and
 * an empty list. Equality and hashing use contentId alone, the same key that saveData and delete
 * use to find rows.
 */
package com.lansarex.ott.instaplaysdk.instaplaydownload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PendingDownloadTable {

    /**
     * Static, so the Context constructor and every static method overwrite the same helper and
     * database for all instances.
     */
    private static MySQLiteHelper dbHelper;
    private static SQLiteDatabase database;
    /**
     * Zero means no queue slot yet; DownloadSupervisor then assigns one above the highest stored
     * ordinal.
     */
    private Long downloadQueueOrdinal = new Long(0);
    private String contentId = "";
    /**
     * No column exists for this, so it is not persisted.
     */
    private String title;
    private String contentAdaptiveUrl = "";
    private String deviceFilepath = "";
    private Long contentLength = new Long(0);
    private Long progress = new Long(0);
    /**
     * Outstanding starts of this download; DownloadSupervisor raises it on setup and lowers it on
     * each finish.
     */
    private Long timesStarted = new Long(0);
    private Boolean isDownloaded = false;
    private Boolean isCanceled = false;
    /**
     * Kept only in memory; DownloadSupervisor adds and removes listeners in this list directly.
     */
    List<DownloadService.DownloadProgressListener> listeners = new ArrayList<>();

    public PendingDownloadTable() {

    }

    /**
     * Sets only the shared helper; open must be called before the database field is usable.
     */
    public PendingDownloadTable(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    /**
     * Needs dbHelper to be set by the Context constructor or an earlier static call, otherwise
     * dbHelper is null here.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes whichever helper is current, which a later static call may have replaced.
     */
    public void close() {
        dbHelper.close();
    }


    /**
     * Records are equal when their contentIds match, whatever their other fields hold; contentId
     * must not be null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PendingDownloadTable that = (PendingDownloadTable) o;

        return contentId.equals(that.contentId);

    }

    @Override
    public int hashCode() {
        return contentId.hashCode();
    }

    public Long getDownloadQueueOrdinal() {
        return downloadQueueOrdinal;
    }

    public void setDownloadQueueOrdinal(Long downloadQueueOrdinal) {
        this.downloadQueueOrdinal = downloadQueueOrdinal;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentAdaptiveUrl() {
        return contentAdaptiveUrl;
    }

    public void setContentAdaptiveUrl(String contentAdaptiveUrl) {
        this.contentAdaptiveUrl = contentAdaptiveUrl;
    }

    public String getDeviceFilepath() {
        return deviceFilepath;
    }

    public void setDeviceFilepath(String deviceFilepath) {
        this.deviceFilepath = deviceFilepath;
    }

    public Long getContentLength() {
        return contentLength;
    }

    public void setContentLength(Long contentLength) {
        this.contentLength = contentLength;
    }

    public Long getProgress() {
        return progress;
    }

    public void setProgress(Long progress) {
        this.progress = progress;
    }

    public Long getTimesStarted() {
        return timesStarted;
    }

    public void setTimesStarted(Long timesStarted) {
        this.timesStarted = timesStarted;
    }

    public Boolean getDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(Boolean downloaded) {
        isDownloaded = downloaded;
    }

    public Boolean getCanceled() {
        return isCanceled;
    }

    public void setCanceled(Boolean canceled) {
        isCanceled = canceled;
    }

    public List<DownloadService.DownloadProgressListener> getListeners() {
        return listeners;
    }

    public void setListeners(List<DownloadService.DownloadProgressListener> listeners) {
        this.listeners = listeners;
    }

    /**
     * Returns every row, ascending by queue ordinal. The result is null only if rawQuery gives no
     * cursor, otherwise a list that is empty for an empty table. An exception while reading is
     * logged, and the rows mapped so far are returned.
     */
    public static List<PendingDownloadTable> getTableByDownloadQueueOrdinal(Context context) {
        List<PendingDownloadTable> pdts = new ArrayList<>();

        // Replaces the shared helper and database; the database is closed again before returning.
        dbHelper = new MySQLiteHelper(context);
        database = dbHelper.getWritableDatabase();
        try {

            String sqlQuery = "SELECT * FROM " + MySQLiteHelper.TABLE_COMMENTS + " ORDER BY " +
                    MySQLiteHelper.DOWNLOAD_QUEUE_ORDINAL + " ASC ";

            Cursor cursor = database.rawQuery(sqlQuery, null);
            if (cursor == null) {
                return null;
            }
            // The count check keeps the do-while from reading an empty cursor; moveToNext returns
            // false after the last row and ends the loop.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    PendingDownloadTable pdt = new PendingDownloadTable();
                    pdt.setContentId(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.CONTENT_ID)));
                    pdt.setContentAdaptiveUrl(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.CONTENT_ADAPTIVE_URL)));
                    pdt.setDeviceFilepath(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.DEVICE_FILE_PATH)));
                    pdt.setContentLength(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.CONTENT_LENGTH)));
                    pdt.setProgress(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.PROGRESS)));
                    pdt.setTimesStarted(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.TIMES_STARTED)));
                    pdt.setDownloadQueueOrdinal(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.DOWNLOAD_QUEUE_ORDINAL)));

                    // Any value other than 1 counts as false.
                    int downloaded = cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.is_DOWNLOADED));

                    if (downloaded == 1) {
                        pdt.setDownloaded(true);
                    } else {
                        pdt.setDownloaded(false);
                    }

                    int canceled = cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.is_CANCELED));

                    if (canceled == 1) {
                        pdt.setCanceled(true);
                    } else {
                        pdt.setCanceled(false);
                    }

                   pdts.add(pdt);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
                Log.e("tle99", e.getMessage());
        }
        database.close();
        return pdts;
    }

    /**
     * Maps rows like getTableByDownloadQueueOrdinal but sorts descending and returns only the
     * first. Example: ordinals 3, 7 and 5 give the row with 7; an empty table gives null. Every
     * row is still read.
     */
    public static PendingDownloadTable lastByDownloadQueueOrdinal(Context context) {
        List<PendingDownloadTable> pdts = new ArrayList<>();

        dbHelper = new MySQLiteHelper(context);
        database = dbHelper.getWritableDatabase();
        try {

            String sqlQuery = "SELECT * FROM " + MySQLiteHelper.TABLE_COMMENTS + " ORDER BY " +
                    MySQLiteHelper.DOWNLOAD_QUEUE_ORDINAL + " DESC ";

            Cursor cursor = database.rawQuery(sqlQuery, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    PendingDownloadTable pdt = new PendingDownloadTable();
                    pdt.setContentId(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.CONTENT_ID)));
                    pdt.setContentAdaptiveUrl(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.CONTENT_ADAPTIVE_URL)));
                    pdt.setDeviceFilepath(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.DEVICE_FILE_PATH)));
                    pdt.setContentLength(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.CONTENT_LENGTH)));
                    pdt.setProgress(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.PROGRESS)));
                    pdt.setTimesStarted(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.TIMES_STARTED)));
                    pdt.setDownloadQueueOrdinal(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.DOWNLOAD_QUEUE_ORDINAL)));

                    int downloaded = cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.is_DOWNLOADED));

                    if (downloaded == 1) {
                        pdt.setDownloaded(true);
                    } else {
                        pdt.setDownloaded(false);
                    }

                    int canceled = cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.is_CANCELED));

                    if (canceled == 1) {
                        pdt.setCanceled(true);
                    } else {
                        pdt.setCanceled(false);
                    }

                    pdts.add(pdt);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("tle99", e.getMessage());
        }
        database.close();
        return pdts.isEmpty() ? null : pdts.get(0);
    }


    /**
     * The column name is spliced into the SQL while the value is bound as a parameter, so
     * fieldName must be a column from MySQLiteHelper; DownloadSupervisor passes contentId. A
     * failure to open or read the database is logged, and the list returned is empty or partial.
     */
    public static List<PendingDownloadTable> findByField(String fieldName, String value, Context context) {
        List<PendingDownloadTable> pdts = new ArrayList<>();

        try {

            dbHelper = new MySQLiteHelper(context);
            database = dbHelper.getWritableDatabase();
            try {

                String sqlQuery = "SELECT * FROM " + MySQLiteHelper.TABLE_COMMENTS + " WHERE " +
                        fieldName + " = ?";

                Cursor cursor = database.rawQuery(sqlQuery, new String[]{value});
                if (cursor == null) {
                    return null;
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        PendingDownloadTable pdt = new PendingDownloadTable();
                        pdt.setContentId(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.CONTENT_ID)));
                        pdt.setContentAdaptiveUrl(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.CONTENT_ADAPTIVE_URL)));
                        pdt.setDeviceFilepath(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.DEVICE_FILE_PATH)));
                        pdt.setContentLength(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.CONTENT_LENGTH)));
                        pdt.setProgress(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.PROGRESS)));
                        pdt.setTimesStarted(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.TIMES_STARTED)));
                        pdt.setDownloadQueueOrdinal(cursor.getLong(cursor.getColumnIndex(MySQLiteHelper.DOWNLOAD_QUEUE_ORDINAL)));

                        int downloaded = cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.is_DOWNLOADED));

                        if (downloaded == 1) {
                            pdt.setDownloaded(true);
                        } else {
                            pdt.setDownloaded(false);
                        }

                        int canceled = cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.is_CANCELED));

                        if (canceled == 1) {
                            pdt.setCanceled(true);
                        } else {
                            pdt.setCanceled(false);
                        }

                        pdts.add(pdt);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                Log.e("tle99", e.getMessage());
            }
            database.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return pdts;
    }

    /**
     * Upserts by contentId: an existing row is overwritten from the object, otherwise a new row is
     * inserted.
     */
    public static void saveData(PendingDownloadTable pdt, Context context) {

        dbHelper = new MySQLiteHelper(context);
        database = dbHelper.getWritableDatabase();
        String sqlQuery = "";
        sqlQuery = "SELECT * FROM " + MySQLiteHelper.TABLE_COMMENTS + " WHERE " +
                MySQLiteHelper.CONTENT_ID + " = ?";
        // This lookup only decides between update and insert; its row data is not read.
        Cursor cursor = database.rawQuery(sqlQuery, new String[]{String.valueOf(pdt.contentId)});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            sqlQuery = "UPDATE " + MySQLiteHelper.TABLE_COMMENTS + " SET ";

            // Numbers and flags are inlined as literals, with flags as 1/0 to match the readers;
            // path, URL, progress and contentId are bound as parameters.
            sqlQuery += MySQLiteHelper.DEVICE_FILE_PATH + " = ? , " +
                    MySQLiteHelper.CONTENT_ADAPTIVE_URL + " = ? , " +
                    MySQLiteHelper.PROGRESS + " = ? , " +
                    MySQLiteHelper.TIMES_STARTED + " = " + pdt.getTimesStarted() + " , " +
                    MySQLiteHelper.DOWNLOAD_QUEUE_ORDINAL + " = " + pdt.getDownloadQueueOrdinal() + " , " +
                    MySQLiteHelper.CONTENT_LENGTH + " = " + pdt.getContentLength() + " , " +
                    MySQLiteHelper.is_DOWNLOADED + " = " + (pdt.getDownloaded() ? 1 : 0) + " , " +
                    MySQLiteHelper.is_CANCELED + " = " + (pdt.getCanceled() ? 1 : 0) +
                    " WHERE " +
                    MySQLiteHelper.CONTENT_ID + " = ?";

            database.execSQL(sqlQuery, new Object[]{String.valueOf(pdt.getDeviceFilepath()),
                    String.valueOf(pdt.getContentAdaptiveUrl()), pdt.getProgress(), String.valueOf(pdt.contentId)});

            cursor.close();

        } else {
            // The insert writes both flags as false whatever the object holds, and leaves out
            // contentLength and progress; a later save sets them through the update branch.
            ContentValues cv = new ContentValues();

            cv.put(MySQLiteHelper.CONTENT_ID, pdt.getContentId());
            cv.put(MySQLiteHelper.DEVICE_FILE_PATH, pdt.getDeviceFilepath());
            cv.put(MySQLiteHelper.CONTENT_ADAPTIVE_URL, pdt.getContentAdaptiveUrl());
            cv.put(MySQLiteHelper.TIMES_STARTED, pdt.getTimesStarted());
            cv.put(MySQLiteHelper.DOWNLOAD_QUEUE_ORDINAL, pdt.getDownloadQueueOrdinal());
            cv.put(MySQLiteHelper.is_DOWNLOADED, false);
            cv.put(MySQLiteHelper.is_CANCELED, false);

            // _id is filled in automatically; later lookups find the row by contentId, not by _id.
            database.insert(MySQLiteHelper.TABLE_COMMENTS, null, cv);
            if (cursor != null) cursor.close();

        }

        database.close();
    }


    /**
     * Removes every row with the object's contentId; when no row matches, nothing changes and no
     * error is raised.
     */
    public static void delete(PendingDownloadTable pd, Context context) {
        dbHelper = new MySQLiteHelper(context);
        database = dbHelper.getWritableDatabase();
        database.delete(MySQLiteHelper.TABLE_COMMENTS, MySQLiteHelper.CONTENT_ID +
                " = ? ", new String[]{pd.getContentId()});

        database.close();
    }
}
