/*
 * Bridges stored MMS rows and the internal MMS sender. Pending rows are read from the local table
 * one at a time, checked, sent through InternalMMS and written back with updateMMS. Uploaded rows
 * older than a day are purged. Each fetch also stores the number of matching rows in the static
 * MMSRecord.uploadCount.
 */
package com.ralrotia.activator.client.android.io;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ralrotia.activator.client.android.db.ActivatorDBAdapter;
import com.ralrotia.activator.client.android.db.MMSRecord;
import com.ralrotia.activator.client.android.mms.InternalMMS;

import java.io.File;

public class MMSGateway {

    private static final String TAG = "MMSGateway";
    /**
     * Records that cannot be sent (no or short recipient list, or a missing or unreadable picture)
     * return true, so callers treat them as done instead of retrying them. Otherwise the result of
     * the send is returned.
     */
    public static boolean upload(Context context, String endpoint, MMSRecord mmsRecord) {
        // The sender is built before any checks, so it is created even for records that are then
        // skipped.
        InternalMMS internalMMS = new InternalMMS(context);
        String recipients = mmsRecord.getTo();

        //skip records without a usable recipient list
        if (null == recipients || 10 > recipients.length()){
            return true;
        }

        // Recipients are comma-separated. A string of ten commas passes the length check yet
        // splits to an empty array, because split drops trailing empty strings, so it is caught
        // just below.
        String[] to = recipients.split(",");
        if (0 == to.length){
            return true;
        }
        // BitmapFactory.decodeFile returns null when the file cannot be decoded as an image, so an
        // existing but non-image file is skipped too. The whole picture is decoded just for this
        // check.
        if (!new File(mmsRecord.getFileName()).exists() || null == BitmapFactory.decodeFile(mmsRecord.getFileName())){
            return true;
        }

        // The endpoint, sender, recipients, subject, body and file path go straight to
        // InternalMMS, and its boolean is what the caller sees.
        return internalMMS.sendMMS(endpoint, mmsRecord.getFrom(), to, mmsRecord.getSubject(), mmsRecord.getBody(), mmsRecord.getFileName());
    }

    /**
     * Copies the record's fields, without its id, into the full-argument insertMMS.
     */
    public static boolean insertMMS(Context context, MMSRecord ir) {
        String filename = ir.getFileName();
        long date = ir.getDate();
        int uploaded = ir.getUploaded();
        String from = ir.getFrom();
        String to = ir.getTo();
        String subject = ir.getSubject();
        String message = ir.getBody();

        return insertMMS(context, filename, date, uploaded, from, to, subject, message);
    }

    public static boolean insertMMS(Context context, String filename, long date, int uploaded, String from, String to, String subject, String message) {
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(context);
        return db.insertMMS(filename, date, uploaded, from, to, subject, message);
    }

    /**
     * Works like insertMMS but keeps the id, which the full-argument form hands to the adapter
     * with the other fields.
     */
    public static boolean updateMMS(Context context, MMSRecord ir) {
        int id = ir.getID();
        String filename = ir.getFileName();
        long date = ir.getDate();
        int uploaded = ir.getUploaded();
        String from = ir.getFrom();
        String to = ir.getTo();
        String subject = ir.getSubject();
        String message = ir.getBody();

        return updateMMS(context, id, filename, date, uploaded, from, to, subject, message);
    }

    public static boolean updateMMS(Context context, int id, String filename, long date, int uploaded, String from, String to, String subject, String message){
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(context);
        return db.updateMMS(id, filename, date, uploaded, from, to, subject, message);
    }

    /**
     * Reads columns in the order id, file name, date, uploaded, from, to, subject, body. Only the
     * first pending row becomes a record, and null means none is left.
     */
    public static MMSRecord getMMSToUpload(Context context){
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(context);
        Cursor c = db.getMMS("uploaded=0");
        MMSRecord.uploadCount = c.getCount();
        if (MMSRecord.uploadCount == 0) {
            c.close();
            return null;
        }
        else {
            c.moveToFirst();
            Integer id = c.getInt(0);
            String filename = c.getString(1);
            long date = c.getLong(2);
            Integer uploaded = c.getInt(3);
            String from = c.getString(4);
            String to = c.getString(5);
            String subject = c.getString(6);
            String message = c.getString(7);

            c.close();

            return new MMSRecord(id, filename, date, uploaded, from, to, subject, message);
        }
    }

    /**
     * Reads rows the same way as getMMSToUpload but with a caller-supplied where clause. Its count
     * lands in uploadCount whatever the clause.
     */
    private static MMSRecord getMMSRecord(Context context, String where) {
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(context);
        Cursor c = db.getMMS(where);

        MMSRecord.uploadCount = c.getCount();
        if (MMSRecord.uploadCount == 0) {
            c.close();
            return null;
        }
        else {
            c.moveToFirst();
            Integer id = c.getInt(0);
            String filename = c.getString(1);
            long date = c.getLong(2);
            Integer uploaded = c.getInt(3);
            String from = c.getString(4);
            String to = c.getString(5);
            String subject = c.getString(6);
            String message = c.getString(7);

            c.close();

            return new MMSRecord(id, filename, date, uploaded, from, to, subject, message);
        }
    }

    /**
     * Deletes only the table rows for uploaded messages dated more than 86,400,000 ms ago. Unlike
     * the image and signature cleanup, it leaves picture files in place. Exceptions are logged
     * rather than thrown.
     */
    public static int deleteOldMMS(Context context) {
        int count = 0;
        try {
            ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(context);
            long time = System.currentTimeMillis();
            long delta = (1000 * 60 * 60 * 24); //delete records older than 24 hours
            long cutoff = time - delta;

            //delete db entry
            db.deleteMMS("uploaded = 1 AND date < " + cutoff);
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return count;
    }
}
