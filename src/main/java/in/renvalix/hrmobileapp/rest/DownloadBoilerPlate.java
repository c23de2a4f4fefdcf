/*
 * Reads the status, reason code and local file URI of one DownloadManager row from a cursor the
 * caller has already moved onto that row, then schedules a task three seconds later.
 */
package in.renvalix.hrmobileapp.rest;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Handler;

public class DownloadBoilerPlate {
    public static void downloadStatus(final Cursor c, final long id) {
        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = c.getInt(columnIndex);
        int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
        int reason = c.getInt(columnReason);
        String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
            }
        };
        handler.postDelayed(r, 3000);
    }
}
