/*
 * Stores download records in the SQLite database ll_download.db, a single download_info table
 * created at schema version 1. Every method is synchronized on the helper instance, so reads and
 * writes from different threads run one at a time. Each query closes its cursor through
 * try-with-resources.
 */
package com.daldara.game.common.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownLoadDAOImpl extends SQLiteOpenHelper implements DownLoadDAO {

    public DownLoadDAOImpl(Context context) {
        super(context, "ll_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE download_info (id integer primary key autoincrement, thread_id integer, icon_url text,"
                + " url text, start_pos integer, end_pos integer, beforedownload_size integer, finished integer,"
                + " name text, size integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void saveApkInfo(ThreadInfo info) {
        // Each call adds a new row, even for an address already stored; nothing here replaces an
        // earlier row.
        getWritableDatabase().execSQL("insert into download_info(thread_id,icon_url,url,start_pos,end_pos,"
                        + "beforedownload_size,finished,name,size) values(?,?,?,?,?,?,?,?,?)",
                new Object[]{info.getThreadId(), info.getIconUrl(), info.getUrl(), info.getStart(), info.getEnd(),
                        info.getBeforedownload_size(), info.getFinished(), info.getName(), info.getSize()});
    }

    @Override
    public synchronized ThreadInfo getThreadInfos(String url) {
        try (Cursor c = getReadableDatabase().rawQuery("select thread_id,icon_url,url,start_pos,end_pos,"
                + "beforedownload_size,finished,name,size from download_info where url=?", new String[]{url})) {
            // No saved row for the address gives null; with several rows only the first one the
            // query yields is read.
            if (!c.moveToFirst()) {
                return null;
            }
            // Columns are read by position in the select list, whose order differs from the
            // constructor's: index 1 is the icon address and index 0 the thread id. A change to
            // either list must change this line too.
            return new ThreadInfoImpl(c.getString(1), c.getString(2), c.getInt(0), c.getInt(3), c.getInt(4),
                    c.getInt(5), c.getInt(6), c.getString(7), c.getInt(8));
        }
    }

    @Override
    public synchronized void updateInfo(int threadId, int beforedownloadSize, int finished, String url) {
        // A row changes only when both the thread id and the address match; otherwise the update
        // touches nothing.
        getWritableDatabase().execSQL("update download_info set beforedownload_size=?, finished=? where thread_id=? and url=?",
                new Object[]{beforedownloadSize, finished, threadId, url});
    }

    @Override
    public synchronized void delete(String url) {
        getWritableDatabase().execSQL("delete from download_info where url=?", new Object[]{url});
    }

    @Override
    public synchronized boolean getApkInfo(String url) {
        try (Cursor c = getReadableDatabase().rawQuery("select id from download_info where url=?", new String[]{url})) {
            return !c.moveToFirst();
        }
    }
}
