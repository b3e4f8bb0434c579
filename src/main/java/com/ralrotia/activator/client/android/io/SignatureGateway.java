/*
 * Moves signature files between the local signature table and the server. A pending row from
 * getSignatureToUpload is sent by upload, whose query carries the stored license key from
 * Registration, and written back with updateSignature. deleteOldSignatures removes uploaded rows
 * older than a day along with their files. Signature files are kept by bare name in the app's
 * private files directory, where upload measures them and deleteOldSignatures removes them.
 */
package com.ralrotia.activator.client.android.io;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.db.ActivatorDBAdapter;
import com.ralrotia.activator.client.android.db.SignatureRecord;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SignatureGateway {

    private static final String TAG = "SignatureGateway";
    private static final String UPLOAD_ENDPOINT = "UploadSignature";

    /**
     * Sends the signature in a single upload rather than in chunks, with its metadata in the query
     * string.
     */
    public static boolean upload(String endpoint, String deviceCode, SignatureRecord sr) {
        File filesDir = ApplicationEx.getContext().getFilesDir();

        // java.io.File collapses the doubled separator, so a name like sig1.png resolves to
        // sig1.png inside the files directory. A missing file gives fileSize=0.
        File file = new File(filesDir.getAbsolutePath() + "//" + sr.getFileName());
        long size = file.length();

        String url = endpoint + UPLOAD_ENDPOINT;
        url += "?creationDate=" + ApplicationEx.getExcapedDate(sr.getDate());
        url += "&userID=" + sr.getUserGuid();
        url += "&deviceCode=" + deviceCode;
        url += "&filename=" + file.getName();
        url += "&fileSize=" + size;
        // With no registration row, getRegistration returns null and string concatenation appends
        // the text null.
        url += "&licenseKey=" + Registration.getRegistration(ApplicationEx.getContext());

        // Event id 0 means none, so the parameter is omitted.
        if (sr.getEventID() != 0)
            url += "&eventID=" + sr.getEventID();


        return HttpUploader.uploadFile(url, sr.getFileName(), false);

    }

    /**
     * Inserts without an id, copying each other field of the record.
     */
    public static boolean insertSignature(Context context, SignatureRecord sr) {
        return insertSignature(context, sr.getUserGuid(), sr.getFileName(), sr.getDate(), sr.getUploaded(), sr.getEventID());
    }

    public static boolean insertSignature(Context context, String userGuid, String fileName, long date, int uploaded, int eventId) {
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(context);
        return db.insertSignature(userGuid, fileName, date, uploaded, eventId);
    }

    public static boolean updateSignature(Context context, SignatureRecord sr) {
        int id = sr.getID();
        String userGuid = sr.getUserGuid();
        String fileName = sr.getFileName();
        long date = sr.getDate();
        int uploaded = sr.getUploaded();
        int eventId = sr.getEventID();

        return updateSignature(context, id, userGuid, fileName, date, uploaded, eventId);
    }

    public static boolean updateSignature(Context context, int id, String userGuid, String fileName, long date, int uploaded, int eventId){
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(context);
        return db.updateSignature(id, userGuid, fileName, date, uploaded, eventId);
    }

    /**
     * Reads columns in the order id, user GUID, file name, date, uploaded, event id. The pending
     * total goes to SignatureRecord.uploadCount, and only the first row is returned, or null when
     * there is none.
     */
    public static SignatureRecord getSignatureToUpload(Context context){
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(context);
        Cursor c = db.getSignatures("uploaded=0");
        int count = c.getCount();
        SignatureRecord.uploadCount = count;
        if (count == 0) {
            c.close();
            return null;
        }
        else {
            c.moveToFirst();
            Integer id = c.getInt(0);
            String userGuid = c.getString(1);
            String fileName = c.getString(2);
            long date = c.getLong(3);
            Integer uploaded = c.getInt(4);
            Integer ftEventId = c.getInt(5);
            c.close();

            return new SignatureRecord(id, userGuid, fileName, date, uploaded, ftEventId);
        }
    }

    /**
     * Returns the number of matching rows, or 0 when none match. Files go before rows, so an
     * exception partway through leaves every row for another try and still returns the count read.
     */
    public static int deleteOldSignatures(Context context) {
        int count = 0;
        Cursor c = null;
        try {
            ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(context);
            long time = System.currentTimeMillis();
            long delta = (1000 * 60 * 60 * 24); //delete records older than 24 hours
            long cutoff = time - delta;

            String where = "uploaded = 1 AND date < " + cutoff;
            c = db.getSignatures(where);
            count = c.getCount();
            Log.i(TAG, "deleteOldSignatures: count=" + count);
            if (count == 0)
                return 0;

            //delete signature files
            c.moveToFirst();
            // Column 2 holds a bare file name, which Context.deleteFile removes from private
            // storage. deleteFile returns false rather than throwing for a missing file.
            for (int i = 0; i < count; i++) {
                String s = c.getString(2);
                context.deleteFile(s);
                c.moveToNext();
            }

            //delete db entry
            db.deleteSignatures(where);
            return count;
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
            return count;
        }
        finally {
            // Closes the cursor on each exit, including the early zero-count return.
            if (c != null)
                c.close();
        }
    }

    /**
     * Case-sensitive: only text exactly equal to true in the first boolean element yields true. A
     * missing element, an empty element or an XML parse failure yields false.
     */
    public static boolean parseUploadResponse(String response) {
        boolean b = false;

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        try {
            try {
                // refuse DTDs so no external entities get resolved
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }
            db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(response));
            Document doc = db.parse(is);
            NodeList nodes = doc.getElementsByTagName("boolean");
            Node node = nodes.item(0);
            Node child = (node == null) ? null : node.getFirstChild();

            String value;
            if (child != null) {
                value = child.getNodeValue();
                if (value.compareTo("true") == 0) {
                    b = true;
                }
            }
        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        catch (SAXException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

}
