/*
 * Keeps one shared SQLite database of eight tables (registration, users, images, surveys,
 * signatures, videos, mms, config) and offers insert, update, query and delete helpers for them.
 * getInstance builds the adapter on first use; its constructor creates the nested helper and opens
 * a writable handle in mDB, which every method then uses until the static close() closes it and
 * clears the instance. Insert and update helpers check required arguments, fill a ContentValues
 * and return a boolean, while query helpers return open cursors whose column order follows the
 * helper's CREATE statements, mirrored by the public *_COLUMN indexes.
 */
package com.ralrotia.activator.client.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.util.Log;

public class ActivatorDBAdapter {

    /**
     * The one adapter shared by all callers; set by getInstance on first use and reset to null by
     * close(), so the next getInstance opens a new database connection.
     */
    private static ActivatorDBAdapter INSTANCE = null;

    private static final String DATABASE_NAME = "activator.db";

    /**
     * Handed to SQLiteOpenHelper, which stores it in the database file; when an existing file
     * holds a lower number, opening it runs onUpgrade before any method here can query.
     */
    private static final int DATABASE_VERSION = 39;

    // Table names
    public static final String REGISTRATION_TABLE = "registration";
    public static final String USERS_TABLE = "users";
    public static final String IMAGES_TABLE = "images";
    public static final String SURVEYS_TABLE = "surveys";
    public static final String SIGNATURES_TABLE = "signatures";
    public static final String VIDEOS_TABLE = "videos";
    public static final String MMS_TABLE = "mms";
    public static final String CONFIG_TABLE = "config";

    // Column names
    public static final String KEY_ID = BaseColumns._ID;
    // registration table
    public static final String KEY_REGISTRATION = "registration";
    public static final String KEY_REGISTRATION_TOKEN = "reg_token";
    // config table
    public static final String KEY_CONFIG_SETTING = "setting";
    public static final String KEY_CONFIG_VALUE = "value";
    // users table
    public static final String KEY_PIN = "pin";
    public static final String KEY_USER_GUID = "user_guid";
    // uploaded: images, surveys, signatures, videos and mms tables; overlay: images and videos tables
    public static final String KEY_UPLOADED = "uploaded";
    public static final String KEY_OVERLAY = "overlay";
    // images, surveys, signatures, videos and mms tables
    public static final String KEY_FILENAME = "filename";
    public static final String KEY_DATE = "date";
    // images, surveys and videos tables
    public static final String KEY_FTP_UPLOADED = "ftp_uploaded";
    // images, signatures and videos tables
    public static final String KEY_EVENT_ID = "event_id";
    // images table
    public static final String KEY_STAGING_FGS = "staging_fgs";
    // mms table
    public static final String KEY_FROM = "mms_from";
    public static final String KEY_TO = "mms_to";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_BODY = "body";

    // Content values record ID index on returned cursor
    public static final int ID_COLUMN = 0;
    // registration
    public static final int REGISTRATION_COLUMN = 1;
    /**
     * Cursor column indexes assume a query with a null column list, which returns columns in table
     * order; each group has to follow the matching CREATE statement in ActivatorDBHelper.
     */
    public static final int REGISTRATION_TOKEN_COLUMN = 2;
    // config setting
    public static final int CONFIG_SETTING_COLUMN = 1;
    public static final int CONFIG_VALUE_COLUMN = 2;
    // users
    public static final int USER_PIN_COLUMN = 1;
    public static final int USER_GUID_COLUMN = 2;
    // images
    public static final int IMAGES_USER_GUID_COLUMN = 1;
    public static final int IMAGES_FILENAME_COLUMN = 2;
    public static final int IMAGES_DATE_COLUMN = 3;
    public static final int IMAGES_UPLOADED_COLUMN = 4;
    public static final int IMAGES_OVERLAY_COLUMN = 5;
    public static final int IMAGES_FTP_UPLOADED_COLUMN = 6;
    public static final int IMAGES_EVENT_ID_COLUMN = 7;
    public static final int IMAGES_STAGING_FGS_COLUMN = 8;
    // surveys
    public static final int SURVEYS_USER_GUID_COLUMN = 1;
    public static final int SURVEYS_FILENAME_COLUMN = 2;
    public static final int SURVEYS_DATE_COLUMN = 3;
    public static final int SURVEYS_UPLOADED_COLUMN = 4;
    public static final int SURVEYS_FTP_UPLOADED_COLUMN = 5;
    // signatures
    public static final int SIGNATURES_USER_GUID_COLUMN = 1;
    public static final int SIGNATURES_FILENAME_COLUMN = 2;
    public static final int SIGNATURES_DATE_COLUMN = 3;
    public static final int SIGNATURES_UPLOADED_COLUMN = 4;
    public static final int SIGNATURES_EVENT_ID_COLUMN = 5;
    // videos
    public static final int VIDEOS_USER_GUID_COLUMN = 1;
    public static final int VIDEOS_FILENAME_COLUMN = 2;
    public static final int VIDEOS_DATE_COLUMN = 3;
    public static final int VIDEOS_UPLOADED_COLUMN = 4;
    public static final int VIDEOS_OVERLAY_COLUMN = 5;
    public static final int VIDEOS_FTP_UPLOADED_COLUMN = 6;
    public static final int VIDEOS_EVENT_ID_COLUMN = 7;
    // mms
    public static final int MMS_FILENAME_COLUMN = 1;
    public static final int MMS_DATE_COLUMN = 2;
    public static final int MMS_UPLOADED_COLUMN = 3;
    public static final int MMS_FROM_COLUMN = 4;
    public static final int MMS_TO_COLUMN = 5;
    public static final int MMS_SUBJECT_COLUMN = 6;
    public static final int MMS_BODY_COLUMN = 7;

    private static final String TAG = "ActivatorDBAdapter";

    /**
     * Writable handle opened in the constructor and shared by every method; it stays open until
     * close() runs closeInstance.
     */
    private SQLiteDatabase mDB;
    private final Context mContext;
    /**
     * Kept for the life of the adapter; it owns schema creation and upgrades but is asked for a
     * database only once, in the constructor.
     */
    private ActivatorDBHelper mDBHelper;

    /**
     * Lazily creates the shared adapter, which opens the database; the context from the call that
     * creates it is the one kept, and contexts passed on later calls are not used.
     */
    public static ActivatorDBAdapter getInstance(Context context) {
        if (null == INSTANCE) {
            INSTANCE = new ActivatorDBAdapter(context);
        }
        return INSTANCE;
    }

    /**
     * Closes the shared connection and forgets the instance; calling it when no instance exists
     * only leaves INSTANCE null. A later getInstance builds a new adapter and reopens the file.
     */
    public static void close() {
        if (null != INSTANCE) {
            INSTANCE.closeInstance();
        }
        INSTANCE = null;
    }

    private void closeInstance() {
        // The isOpen check turns a second close, or one after the handle was already closed, into
        // a no-op.
        if (null != mDB && true == mDB.isOpen()) {
            mDB.close();
        }
    }

    /**
     * Constructor - takes the context to allow the database to be opened/created
     * 
     * @param context the Context within which to work
     */
    private ActivatorDBAdapter(Context context) {
        this.mContext = context;
        mDBHelper = new ActivatorDBHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
        // getWritableDatabase creates the file and runs onCreate when none exists, or runs
        // onUpgrade when its stored version is below DATABASE_VERSION, before returning; if the
        // database cannot be opened it throws, so getInstance throws too and INSTANCE stays null.
        mDB = mDBHelper.getWritableDatabase();
    }

    public long getCount(String table) {
        // The table name is inserted into the SQL as is, so it has to name an existing table such
        // as one of the *_TABLE constants; an unknown name makes compileStatement throw. COUNT(*)
        // always yields one row, so simpleQueryForLong returns 0 for an empty table.
        String SQL = "SELECT COUNT(*) FROM " + table;
        SQLiteStatement statement = mDB.compileStatement(SQL);
        return statement.simpleQueryForLong();
    }

    /**
     * Registration
     */
    public int getRegistrationCount() {
        // Loads every registration row only to read the cursor's row count; the finally block
        // closes the cursor on both return and exception. getCount(REGISTRATION_TABLE) yields the
        // same number through a COUNT query.
        Cursor c = mDB.query(REGISTRATION_TABLE, null, null, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * The caller owns the returned cursor and has to close it; with no rows it is empty rather
     * than null.
     */
    public Cursor getRegistrations() {
        //Returns array:
        //0-id
        //1-registration
        //2-registration token
        return mDB.query(REGISTRATION_TABLE, null, null, null, null, null, null);
    }

    public boolean insertRegistration(String registration, String regToken) {

        boolean result = false;
        ContentValues values = null;

        // A null or empty registration returns false without writing; regToken is not checked, and
        // a null token is stored as SQL NULL. Each successful call adds a row, so repeated calls
        // accumulate rows until deleteRegistrations runs.
        if (null != registration && 0 != registration.length()) {

            /* Create ContentValues to represent the row to insert */
            values = new ContentValues();
            values.put(KEY_REGISTRATION, registration);
            values.put(KEY_REGISTRATION_TOKEN, regToken);

            /* Insert registration */
            long id = mDB.insert(REGISTRATION_TABLE, null, values);
            // SQLiteDatabase.insert reports failure by returning -1 instead of throwing, so any
            // other value is the new row id and counts as success.
            if (-1 != id) {
                result = true;
            }
        }

        return result;
    }

    public void deleteRegistrations() {
        // Removes every row; because the table uses AUTOINCREMENT, later inserts get ids after the
        // highest one ever used rather than restarting at 1.
        String SQL = "DELETE FROM " + REGISTRATION_TABLE;
        mDB.execSQL(SQL);
    }

    /**
     * Users
     */
    public boolean insertUser(String pin, String userGuid) {

        boolean result = false;
        ContentValues values = null;

        // Both pin and user guid must be non-empty, or nothing is written and false is returned.
        if (null != pin && 0 != pin.length()
                && null != userGuid && 0 != userGuid.length()) {

            /* Create ContentValues to represent the row to insert */
            values = new ContentValues();
            values.put(KEY_PIN, pin);
            values.put(KEY_USER_GUID, userGuid);

            /* Insert user */
            long id = mDB.insert(USERS_TABLE, null, values);
            // Logs the new row id, or -1 when the insert failed, together with the guid.
            Log.i(TAG, "insertUser: Result=" + id + " : guid=" + userGuid);
            if (-1 != id) {
                result = true;
            }
        }

        return result;
    }

    public Cursor getUser(String pin) {
        /*
         * Returns an array consisting of: 0-record id, 1-pin 2-user guid
         */
        String WHERE = KEY_PIN + "=?";
        // The pin is bound to the ? placeholder, so it is compared as a value and not parsed as
        // SQL. String.valueOf turns a null pin into the four-letter text null, which only matches
        // a row stored with that text. Every row with that pin is returned, since insertUser
        // allows duplicates, and the caller closes the cursor.
        return mDB.query(USERS_TABLE, null, WHERE, new String[] { String.valueOf(pin) }, null, null, null);
    }

    public void deleteUsers() {
        // Clears all users; no foreign keys tie the file tables' user_guid columns to this table,
        // so their rows are left as they are.
        String SQL = "DELETE FROM " + USERS_TABLE;
        mDB.execSQL(SQL);
    }
    
    /**
     * Images
     */
    public boolean insertImage(String userGuid, String filename, long date, int uploaded, int overlayId, int ftpUploaded, int eventId, int stagingFGS) {
        boolean result = false;
        ContentValues values = null;

        // Guid and filename must be non-empty and date non-zero; otherwise false is returned with
        // no insert. The int arguments are stored as given, with no range check.
        if (null != userGuid
                && 0 != userGuid.length()
                && null != filename
                && 0 != filename.length() 
                && 0 != date) {
                
            /* Create ContentValues to represent the row to insert */
            values = new ContentValues();
            values.put(KEY_USER_GUID, userGuid);
            values.put(KEY_FILENAME, filename);
            values.put(KEY_DATE, date);
            values.put(KEY_UPLOADED, uploaded);
            values.put(KEY_OVERLAY, overlayId);
            values.put(KEY_FTP_UPLOADED, ftpUploaded);
            values.put(KEY_EVENT_ID, eventId);
            values.put(KEY_STAGING_FGS, stagingFGS);
            
            /* Insert image */
            long id = mDB.insert(IMAGES_TABLE, null, values);
            // As in insertRegistration, -1 is the only failure value.
            if (-1 != id) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Update Image
     */
    public boolean updateImage(int recordID, String userGuid, String filename, long date, int uploaded, int overlayId, int ftpUploaded, int eventId, int stagingFGS) {

        boolean result = false;
        ContentValues values = null;

        // Uses the same checks as insertImage; a rejected call returns false and leaves the row
        // untouched.
        if (null != userGuid
                && 0 != userGuid.length()
                && null != filename
                && 0 != filename.length() 
                && 0 != date) {

            /* Create ContentValues to represent the row to update */
            values = new ContentValues();
            values.put(KEY_USER_GUID, userGuid);
            values.put(KEY_FILENAME, filename);
            values.put(KEY_DATE, date);
            values.put(KEY_UPLOADED, uploaded);
            values.put(KEY_OVERLAY, overlayId);
            values.put(KEY_FTP_UPLOADED, ftpUploaded);
            values.put(KEY_EVENT_ID, eventId);
            values.put(KEY_STAGING_FGS, stagingFGS);
            // The record id is formatted straight into the clause, e.g. recordID 12 gives "_id =
            // 12"; since _id is the primary key, at most one row can match. All eight data columns
            // are overwritten, so a caller changing one field has to pass the current values of
            // the others.
            String WHERE = KEY_ID + " = " + recordID;

            /* Update image */
            long id = mDB.update(IMAGES_TABLE, values, WHERE, null);
            // update returns how many rows changed; 0 means no row had that id, which is reported
            // as false.
            if (0 < id) {
                result = true;
            }
        }
        return result;
    }

    /* Delete image */
    public void deleteImages(String WHERE) {
        // The argument is appended after WHERE as raw SQL text, e.g. "uploaded = 1" becomes DELETE
        // FROM images WHERE uploaded = 1, so it must be a complete condition. execSQL throws on
        // malformed SQL and returns nothing, so the caller cannot tell how many rows were removed.
        String SQL = "DELETE FROM " + IMAGES_TABLE + " WHERE " + WHERE;
        mDB.execSQL(SQL);
    }

    /**
     * Return list of images matching the WHERE string.
     * 
     * @param WHERE
     * @return Cursor consisting of: 0-record id, 1-user guid, 2-filename
     *         3-date, 4-uploaded
     */
    public Cursor getImages(String WHERE) {
        // The filter is raw SQL with no bound arguments, and a null WHERE returns every image; all
        // columns come back in table order, to be read with the IMAGES_*_COLUMN indexes. The
        // caller closes the cursor.
        return mDB.query(IMAGES_TABLE, null, WHERE, null, null, null, null);
    }

    /**
     * Signatures
     */
    public boolean insertSignature(String userGuid, String filename, long date, int uploaded, int eventId) {

        boolean result = false;
        ContentValues values = null;

        // Same required-field rule as images: non-empty guid and filename and a non-zero date.
        if (null != userGuid
                && 0 != userGuid.length()
                && null != filename
                && 0 != filename.length() 
                && 0 != date) {

            /* Create ContentValues to represent the row to insert */
            values = new ContentValues();
            values.put(KEY_USER_GUID, userGuid);
            values.put(KEY_FILENAME, filename);
            values.put(KEY_DATE, date);
            values.put(KEY_UPLOADED, uploaded);
            values.put(KEY_EVENT_ID, eventId);

            /* Insert signature */
            long id = mDB.insert(SIGNATURES_TABLE, null, values);
            if (-1 != id) {
                result = true;
            }
        }

        return result;
    }

    /* Update Signature */
    public boolean updateSignature(int recordID, String userGuid, String filename, long date, int uploaded, int eventId) {

        boolean result = false;
        ContentValues values = null;

        if (null != userGuid
                && 0 != userGuid.length()
                && null != filename
                && 0 != filename.length() 
                && 0 != date) {

            /* Create ContentValues to represent the row to update */
            values = new ContentValues();
            values.put(KEY_USER_GUID, userGuid);
            values.put(KEY_FILENAME, filename);
            values.put(KEY_DATE, date);
            values.put(KEY_UPLOADED, uploaded);
            values.put(KEY_EVENT_ID, eventId);
            // Overwrites guid, filename, date, uploaded and event id of the row whose _id equals
            // recordID, e.g. "_id = 7"; an id with no row simply changes nothing.
            String WHERE = KEY_ID + " = " + recordID;

            /* Update signature */
            long id = mDB.update(SIGNATURES_TABLE, values, WHERE, null);
            // True only when a row was changed.
            if (0 < id) {
                result = true;
            }
        }

        return result;
    }

    /* Delete signature */
    public void deleteSignatures(String WHERE) {
        // WHERE is raw SQL appended after the keyword, like the other delete helpers.
        String SQL = "DELETE FROM " + SIGNATURES_TABLE + " WHERE " + WHERE;
        mDB.execSQL(SQL);
    }

    /**
     * Return list of signatures matching the WHERE string.
     * 
     * @param WHERE
     * @return Cursor consisting of: 0-record id, 1-user guid, 2-filename
     *         3-date, 4-uploaded, 5-event id
     */
    public Cursor getSignatures(String WHERE) {
        // A null WHERE returns all signatures; read columns with the SIGNATURES_*_COLUMN indexes
        // and close the cursor.
        return mDB.query(SIGNATURES_TABLE, null, WHERE, null, null, null, null);
    }

    /**
     * Surveys
     */
    public boolean insertSurvey(String userGuid, String filename, long date, int uploaded, int ftpUploaded) {

        boolean result = false;
        ContentValues values = null;

        // Rejects a null or empty guid or filename and a zero date; surveys store no overlay or
        // event id, only the two upload flags.
        if (null != userGuid
                && 0 != userGuid.length()
                && null != filename
                && 0 != filename.length() 
                && 0 != date) {

            /* Create ContentValues to represent the row to insert */
            values = new ContentValues();
            values.put(KEY_USER_GUID, userGuid);
            values.put(KEY_FILENAME, filename);
            values.put(KEY_DATE, date);
            values.put(KEY_UPLOADED, uploaded);
            values.put(KEY_FTP_UPLOADED, ftpUploaded);

            /* Insert survey */
            long id = mDB.insert(SURVEYS_TABLE, null, values);
            if (-1 != id) {
                result = true;
            }
        }

        return result;
    }

    /* Update survey */
    public boolean updateSurvey(int recordID,
            String userGuid, String filename, long date, int uploaded, int ftpUploaded) {

        boolean result = false;
        ContentValues values = null;

        if (null != userGuid
                && 0 != userGuid.length()
                && null != filename
                && 0 != filename.length() 
                && 0 != date) {

            /* Create ContentValues to represent the row to update */
            values = new ContentValues();
            values.put(KEY_USER_GUID, userGuid);
            values.put(KEY_FILENAME, filename);
            values.put(KEY_DATE, date);
            values.put(KEY_UPLOADED, uploaded);
            values.put(KEY_FTP_UPLOADED, ftpUploaded);
            // Survey rows keep five data columns after _id, and this update rewrites all five for
            // the single row whose _id matches.
            String WHERE = KEY_ID + " = " + recordID;

            /* Update survey */
            long id = mDB.update(SURVEYS_TABLE, values, WHERE, null);
            // Zero rows changed, i.e. no such id, gives false.
            if (0 < id) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Return a list of surveys matching the specified WHERE string.
     * 
     * @param WHERE
     * @return Cursor consisting of: 0-record id, 1-user guid, 2-filename
     *         3-date, 4-uploaded, 5-ftpUploaded
     */
    public Cursor getSurveys(String WHERE) {
        // A null WHERE returns all surveys; columns follow the SURVEYS_*_COLUMN indexes, and the
        // caller closes the cursor.
        return mDB.query(SURVEYS_TABLE, null, WHERE, null, null, null, null);
    }
    
    /**
     * Videos
     */
    public boolean insertVideo(String userGuid, String filename, long date, int uploaded, int overlayId, int ftpUploaded, int eventId) {
        boolean result = false;
        ContentValues values = null;

        // Same checks as insertImage; videos carry overlay, FTP flag and event id but no
        // staging_fgs column.
        if (null != userGuid
                && 0 != userGuid.length()
                && null != filename
                && 0 != filename.length() 
                && 0 != date) {

            /* Create ContentValues to represent the row to insert */
            values = new ContentValues();
            values.put(KEY_USER_GUID, userGuid);
            values.put(KEY_FILENAME, filename);
            values.put(KEY_DATE, date);
            values.put(KEY_UPLOADED, uploaded);
            values.put(KEY_OVERLAY, overlayId);
            values.put(KEY_FTP_UPLOADED, ftpUploaded);
            values.put(KEY_EVENT_ID, eventId);

            /* Insert video */
            long id = mDB.insert(VIDEOS_TABLE, null, values);
            if (-1 != id) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Update video
     */
    public boolean updateVideo(int recordID, String userGuid, String filename, long date, int uploaded, int overlayId, int ftpUploaded, int eventId) {
        boolean result = false;
        ContentValues values = null;

        if (null != userGuid
                && 0 != userGuid.length()
                && null != filename
                && 0 != filename.length() 
                && 0 != date) {

            /* Create ContentValues to represent the row to update */
            values = new ContentValues();
            values.put(KEY_USER_GUID, userGuid);
            values.put(KEY_FILENAME, filename);
            values.put(KEY_DATE, date);
            values.put(KEY_UPLOADED, uploaded);
            values.put(KEY_OVERLAY, overlayId);
            values.put(KEY_FTP_UPLOADED, ftpUploaded);
            values.put(KEY_EVENT_ID, eventId);
            // Seven data columns are rewritten for the row with this _id, so unchanged fields must
            // be passed with their current values.
            String WHERE = KEY_ID + " = " + recordID;

            /* Update video */
            long id = mDB.update(VIDEOS_TABLE, values, WHERE, null);
            // False when no row has that id; rejected arguments also leave result false.
            if (0 < id) {
                result = true;
            }
        }
        return result;
    }

    /* Delete video */
    public void deleteVideos(String WHERE) {
        // Appends the caller's condition as raw SQL, e.g. "_id = 3" deletes just that video.
        String SQL = "DELETE FROM " + VIDEOS_TABLE + " WHERE " + WHERE;
        mDB.execSQL(SQL);
    }

    /**
     * Return a list of videos matching the WHERE string
     * 
     * @param WHERE
     * @return Cursor consisting of: 0-record id, 1-user guid, 2-filename
     *         3-date, 4-uploaded
     */
    public Cursor getVideos(String WHERE) {
        // A null WHERE returns every video; the returned cursor has to be closed by the caller.
        return mDB.query(VIDEOS_TABLE, null, WHERE, null, null, null, null);
    }

    /**
     * MMS
     */
    public boolean insertMMS(String filename, long date, int uploaded, String from, String to, String subject, String body) {

        boolean result = false;
        ContentValues values = null;

        // MMS rows have no user guid, so only filename and a non-zero date are required; from, to,
        // subject and body may be null and are then stored as SQL NULL.
        if (null != filename
                && 0 != filename.length() 
                && 0 != date) {

            /* Create ContentValues to represent the row to insert */
            values = new ContentValues();
            values.put(KEY_FILENAME, filename);
            values.put(KEY_DATE, date);
            values.put(KEY_UPLOADED, uploaded);
            values.put(KEY_FROM, from);
            values.put(KEY_TO, to);
            values.put(KEY_SUBJECT, subject);
            values.put(KEY_BODY, body);
            
            /* Insert MMS */
            long id = mDB.insert(MMS_TABLE, null, values);
            // Logs the row id, -1 on failure, with the key fields.
            Log.i(TAG, "insertMMS: Result=" + id + " filename=" + filename + "date=" + date + "uploaded=" + uploaded);
            if (-1 != id) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Update MMS
     */
    public boolean updateMMS(int recordID, String filename, long date, int uploaded, String from, String to, String subject, String body) {

        boolean result = false;
        ContentValues values = null;

        if (null != filename
                && 0 != filename.length() 
                && 0 != date) {

            /* Create ContentValues to represent the row to update */
            values = new ContentValues();
            values.put(KEY_FILENAME, filename);
            values.put(KEY_DATE, date);
            values.put(KEY_UPLOADED, uploaded);
            values.put(KEY_FROM, from);
            values.put(KEY_TO, to);
            values.put(KEY_SUBJECT, subject);
            values.put(KEY_BODY, body);
            // Rewrites all seven data columns of the row with this _id; null text fields set the
            // stored values to NULL.
            String WHERE = KEY_ID + " = " + recordID;

            /* Update MMS */
            long id = mDB.update(MMS_TABLE, values, WHERE, null);
            // Logs the count of changed rows rather than a row id.
            Log.i(TAG, "updateVideo: Result=" + id + " filename=" + filename + "date=" + date + "uploaded=" + uploaded);
            if (0 < id) {
                result = true;
            }
        }
        return result;
    }

    /* Delete MMS */
    public void deleteMMS(String WHERE) {
        // Raw SQL condition appended after WHERE, as in the other delete helpers.
        String SQL = "DELETE FROM " + MMS_TABLE + " WHERE " + WHERE;
        mDB.execSQL(SQL);
    }

    /**
     * Return a list of MMS matching the WHERE string
     * 
     * @param WHERE
     * @return Cursor consisting of: 0-record id, 1-filename, 2-date
     *         3-uploaded, 4-from, 5-to, 6-subject, 7-body
     */
    public Cursor getMMS(String WHERE) {
        // A null WHERE returns all MMS rows, with columns at the MMS_*_COLUMN indexes; the caller
        // closes the cursor.
        return mDB.query(MMS_TABLE, null, WHERE, null, null, null, null);
    }

    /**
     * Config
     */
    public boolean insertConfigSetting(String setting, String value) {
        boolean result = false;
        ContentValues values = null;

        // Setting and value must both be non-empty. No uniqueness is enforced on the setting name,
        // so inserting an existing name adds a second row and getConfigSetting then returns both;
        // changing a value means reading its row id and calling updateConfigSetting.
        if (null != setting
                && 0 != setting.length()
                && null != value
                && 0 != value.length()) {

            /* Create ContentValues to represent the row to insert */
            values = new ContentValues();
            values.put(KEY_CONFIG_SETTING, setting);
            values.put(KEY_CONFIG_VALUE, value);

            /* Insert config setting */
            long id = mDB.insert(CONFIG_TABLE, null, values);
            // Logs the new row id, -1 when the insert failed.
            Log.i(TAG, "insertConfigSetting: Result=" + id);
            if (-1 != id) {
                result = true;
            }
        }

        return result;
    }
    
    public Cursor getConfigSetting(String setting) {
        /*
         * Returns an array consisting of: 0-record id, 1-setting, 2-value
         */
        String WHERE = KEY_CONFIG_SETTING + "=?";
        // The name is bound to the placeholder rather than placed in the SQL; every row with that
        // setting name comes back, in no guaranteed order, and the caller must close the cursor.
        return mDB.query(CONFIG_TABLE, null, WHERE, new String[] { String.valueOf(setting) }, null, null, null);
    }
    
    public boolean updateConfigSetting(int recordID, String setting, String value) {
        boolean result = false;
        ContentValues values = null;

        // Rejects a null or empty setting or value, as insertConfigSetting does, returning false
        // with no write.
        if (null != setting
                && 0 != setting.length()
                && null != value
                && 0 != value.length()) {

            /* Create ContentValues to represent the row to update */
            values = new ContentValues();
            values.put(KEY_CONFIG_SETTING, setting);
            values.put(KEY_CONFIG_VALUE, value);
            // Targets one row by primary key, e.g. recordID 4 gives "_id = 4"; the setting name is
            // rewritten too, so the row can be renamed.
            String WHERE = KEY_ID + " = " + recordID;

            /* Update setting */
            long id = mDB.update(CONFIG_TABLE, values, WHERE, null);
            // Zero changed rows means the id was not found.
            if (0 < id) {
                result = true;
            }
        }

        return result;
    }    

    /* Delete setting */
    public void deleteConfigSetting(String WHERE) {
        // Takes a raw SQL condition appended after WHERE; there is no bound-argument form.
        String SQL = "DELETE FROM " + CONFIG_TABLE + " WHERE " + WHERE;
        mDB.execSQL(SQL);
    }
    
    /**
     * ActivatorDBHelper private class.
     */
    private static class ActivatorDBHelper extends SQLiteOpenHelper {

        /**
         * The version passed here is compared with the one stored in the file on the first
         * getWritableDatabase call, which picks onCreate, onUpgrade or neither; a null factory
         * gives the default cursor type.
         */
        public ActivatorDBHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /* SQL Statement to create the registration table */
        private static final String CREATE_REGISTRATION_TABLE =
                "create table " + REGISTRATION_TABLE + " ("
                        + KEY_ID + " integer primary key autoincrement, "
                        + KEY_REGISTRATION + " TEXT, "
                        + KEY_REGISTRATION_TOKEN + " TEXT"
                        + ");";

        /* SQL Statement to create the users table */
        private static final String CREATE_USERS_TABLE =
                "create table " + USERS_TABLE + " ("
                        + KEY_ID + " integer primary key autoincrement, "
                        + KEY_PIN + " TEXT, "
                        + KEY_USER_GUID + " TEXT"
                        + ");";

        /* SQL Statement to create the images table */
        private static final String CREATE_IMAGES_TABLE =
                "create table " + IMAGES_TABLE + " ("
                        + KEY_ID + " integer primary key autoincrement, "
                        + KEY_USER_GUID + " TEXT, "
                        + KEY_FILENAME + " TEXT, "
                        + KEY_DATE + " INTEGER, "
                        + KEY_UPLOADED + " INTEGER, "
                        + KEY_OVERLAY + " INTEGER, "
                        + KEY_FTP_UPLOADED + " INTEGER, "
                        + KEY_EVENT_ID + " INTEGER, "
                        + KEY_STAGING_FGS + " INTEGER "
                        + ");";

        /* SQL Statement to create the surveys table */
        private static final String CREATE_SURVEYS_TABLE =
                "create table " + SURVEYS_TABLE + " ("
                        + KEY_ID + " integer primary key autoincrement, "
                        + KEY_USER_GUID + " TEXT, "
                        + KEY_FILENAME + " TEXT, "
                        + KEY_DATE + " INTEGER, "
                        + KEY_UPLOADED + " INTEGER, "
                        + KEY_FTP_UPLOADED + " INTEGER"
                        + ");";

        /* SQL Statement to create the signatures table */
        private static final String CREATE_SIGNATURES_TABLE =
                "create table " + SIGNATURES_TABLE + " ("
                        + KEY_ID + " integer primary key autoincrement, "
                        + KEY_USER_GUID + " TEXT, "
                        + KEY_FILENAME + " TEXT, "
                        + KEY_DATE + " INTEGER, "
                        + KEY_UPLOADED + " INTEGER, "
                        + KEY_EVENT_ID + " INTEGER"
                        + ");";

        /* SQL Statement to create the videos table */
        private static final String CREATE_VIDEOS_TABLE =
                "create table " + VIDEOS_TABLE + " ("
                        + KEY_ID + " integer primary key autoincrement, "
                        + KEY_USER_GUID + " TEXT, "
                        + KEY_FILENAME + " TEXT, "
                        + KEY_DATE + " INTEGER, "
                        + KEY_UPLOADED + " INTEGER, "
                        + KEY_OVERLAY + " INTEGER, "
                        + KEY_FTP_UPLOADED + " INTEGER, "
                        + KEY_EVENT_ID + " INTEGER"
                        + ");";

        /* SQL Statement to create the mms table */
        private static final String CREATE_MMS_TABLE =
                "create table " + MMS_TABLE + " ("
                        + KEY_ID + " integer primary key autoincrement, "
                        + KEY_FILENAME + " TEXT, "
                        + KEY_DATE + " INTEGER, "
                        + KEY_UPLOADED + " INTEGER, "
                        + KEY_FROM + " TEXT, "
                        + KEY_TO + " TEXT, "
                        + KEY_SUBJECT + " TEXT, "
                        + KEY_BODY + " TEXT"
                        + ");";

        /* SQL Statement to create the config table */
        private static final String CREATE_CONFIG_TABLE =
                "create table " + CONFIG_TABLE + " ("
                        + KEY_ID + " integer primary key autoincrement, "
                        + KEY_CONFIG_SETTING + " TEXT, "
                        + KEY_CONFIG_VALUE + " TEXT"
                        + ");";
        
        /**
         * Runs only when the database file does not exist yet, creating all eight tables with
         * their full current columns, so fresh installs never run onUpgrade. Column order in each
         * CREATE statement is what the *_COLUMN indexes rely on.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_REGISTRATION_TABLE);
            db.execSQL(CREATE_USERS_TABLE);
            db.execSQL(CREATE_IMAGES_TABLE);
            db.execSQL(CREATE_SURVEYS_TABLE);
            db.execSQL(CREATE_SIGNATURES_TABLE);
            db.execSQL(CREATE_VIDEOS_TABLE);
            db.execSQL(CREATE_MMS_TABLE);
            db.execSQL(CREATE_CONFIG_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
            // Both version arguments are ignored: every block runs on each upgrade, whatever
            // versions are involved. Each block has its own try, so a statement failing because
            // its column or table already exists is logged and the later blocks still run.
            try {
                final String ALTER_IMAGES_TABLE_QUERY_07 = "ALTER TABLE "
                        + IMAGES_TABLE + " ADD COLUMN " + KEY_FTP_UPLOADED + " INTEGER DEFAULT 0;";
                // ADD COLUMN with DEFAULT 0 fills the new column with 0 in existing rows.
                db.execSQL(ALTER_IMAGES_TABLE_QUERY_07);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            try {
                final String ALTER_SURVEYS_TABLE_QUERY_07 = "ALTER TABLE "
                        + SURVEYS_TABLE + " ADD COLUMN " + KEY_FTP_UPLOADED + " INTEGER DEFAULT 0;";
                db.execSQL(ALTER_SURVEYS_TABLE_QUERY_07);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // Within one block the statements run in order and the first failure skips the rest of
            // that block; for example, if images already has event_id, the signatures and videos
            // ALTERs below are not attempted.
            try {
                final String ALTER_IMAGES_TABLE_QUERY_22 = "ALTER TABLE "
                        + IMAGES_TABLE + " ADD COLUMN " + KEY_EVENT_ID + " INTEGER DEFAULT 0;";
                db.execSQL(ALTER_IMAGES_TABLE_QUERY_22);
                final String ALTER_SIGNATURES_TABLE_QUERY_22 = "ALTER TABLE "
                        + SIGNATURES_TABLE + " ADD COLUMN " + KEY_EVENT_ID + " INTEGER DEFAULT 0;";
                db.execSQL(ALTER_SIGNATURES_TABLE_QUERY_22);
                final String ALTER_VIDEOS_TABLE_QUERY_22 = "ALTER TABLE "
                        + VIDEOS_TABLE + " ADD COLUMN " + KEY_EVENT_ID + " INTEGER DEFAULT 0;";
                db.execSQL(ALTER_VIDEOS_TABLE_QUERY_22);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            try {
                final String CREATE_CONFIG_TABLE_QUERY_25 = "create table "
                        + CONFIG_TABLE + " (" + KEY_ID
                        + " integer primary key autoincrement, "
                        + KEY_CONFIG_SETTING + " TEXT, " + KEY_CONFIG_VALUE
                        + " TEXT" + ");";
                // CREATE TABLE without IF NOT EXISTS throws when config already exists, which also
                // skips creating the videos and mms tables in this block.
                db.execSQL(CREATE_CONFIG_TABLE_QUERY_25);
                final String CREATE_VIDEOS_TABLE_QUERY_25 = "create table "
                    + VIDEOS_TABLE + " (" + KEY_ID
                    + " integer primary key autoincrement, " + KEY_USER_GUID
                    + " TEXT, " + KEY_FILENAME + " TEXT, " + KEY_DATE
                    + " INTEGER, " + KEY_UPLOADED + " INTEGER, "
                    + KEY_OVERLAY + " INTEGER, " + KEY_FTP_UPLOADED
                    + " INTEGER, " + KEY_EVENT_ID + " INTEGER" + ");";
                db.execSQL(CREATE_VIDEOS_TABLE_QUERY_25);
                final String CREATE_MMS_TABLE_QUERY_25 = "create table "
                        + MMS_TABLE + " (" + KEY_ID
                        + " integer primary key autoincrement, " + KEY_FILENAME
                        + " TEXT, " + KEY_DATE + " INTEGER, " + KEY_UPLOADED
                        + " INTEGER, " + KEY_FROM
                        + " TEXT, " + KEY_TO
                        + " TEXT, " + KEY_SUBJECT
                        + " TEXT, " + KEY_BODY
                        + " TEXT" + ");";
                db.execSQL(CREATE_MMS_TABLE_QUERY_25);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            try {
                final String ALTER_IMAGES_TABLE_QUERY_33 = "ALTER TABLE "
                        + IMAGES_TABLE + " ADD COLUMN " + KEY_STAGING_FGS + " INTEGER DEFAULT 0;";
                // staging_fgs is added only to images, defaulting to 0 in existing rows.
                db.execSQL(ALTER_IMAGES_TABLE_QUERY_33);
                final String ALTER_REGISTRATION_TABLE_QUERY_33 = "ALTER TABLE "
                        + REGISTRATION_TABLE + " ADD COLUMN " + KEY_REGISTRATION_TOKEN + " TEXT DEFAULT '';";
                // Existing registration rows get an empty token instead of NULL.
                db.execSQL(ALTER_REGISTRATION_TABLE_QUERY_33);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }
}
