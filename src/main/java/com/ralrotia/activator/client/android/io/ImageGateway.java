/*
 * Static helpers for pictures: handing a picture to a messaging app, sending it to the server over
 * HTTP or FTP, and keeping its row in the local image table. The record fetchers, the upload
 * methods and updateImage share ImageRecord fields, so a pending row read here can be sent and
 * then written back with its flags changed. Each fetcher also refreshes one of the static pending
 * counters on ImageRecord. deleteOldImages removes uploaded rows and their files once they are a
 * day old, and parseUploadResponse reads the server's XML boolean reply.
 */
package com.ralrotia.activator.client.android.io;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.Photo;
import com.ralrotia.activator.client.android.db.ActivatorDBAdapter;
import com.ralrotia.activator.client.android.db.ImageRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ImageGateway {

    private static final String TAG = "ImageGateway";
    private static final String UPLOAD_ENDPOINT = "UploadImageChunk";

    public static void sendMMS(Context context, String packageName, String to, String filename, String subject, String msg) {
        Log.i(TAG, "sendMMS: " + to + ", " + filename);

        Uri contentUri = Uri.parse("file://" + filename);
        Intent sendIntent = new Intent(packageName);
        sendIntent.putExtra("address", to);
        sendIntent.putExtra("sms_body", msg);
        sendIntent.putExtra("subject", subject);
        sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        sendIntent.setType("image/jpg");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(sendIntent);
    }

    /**
     * Both public overloads unpack their source object into the private upload. An ImageRecord
     * supplies its own user GUID and date, while a Photo takes the user id from the caller and its
     * time from getTime.
     */
    public static boolean upload(String endpoint, String deviceCode, ImageRecord ir) {
        return upload(endpoint, deviceCode, ir.getUserGuid(), ir.getFileName(), ir.getDate(), ir.getOverlayID(), ir.getEventID());
    }

    public static boolean upload(String endpoint, String deviceCode, String userId, Photo photo) {
        return upload(endpoint, deviceCode, userId, photo.getFileName(), photo.getTime(), photo.getOverlay(), photo.getEventID());
    }

    /**
     * Sends the picture metadata as query parameters and hands the file to HttpUploader in chunks.
     * File.length is 0 for a file that does not exist, so a missing file is announced as
     * fileSize=0 rather than failing here.
     */
    private static boolean upload(String endpoint, String deviceCode, String userId, String filePath, long time, int overlayId, int eventId) {
        File file = new File(filePath);
        long size = file.length();
        String filename = file.getName();
        String url = endpoint + UPLOAD_ENDPOINT;

        url += "?creationDate=" + ApplicationEx.getExcapedDate(time);
        url += "&userID=" + userId;
        url += "&deviceCode=" + deviceCode;
        url += "&filename=" + file.getName();
        url += "&fileSize=" + size;
        url += "&overlay=" + overlayId;
        // Picture type comes from the bare file name: /sdcard/GS_12.jpg gives GS_12.jpg and
        // imageType=2, while IMG_12.jpg gives imageType=1. The check is case-sensitive.
        if (filename.startsWith("GS"))
            url += "&imageType=2";
        else
            url += "&imageType=1";

        // Zero means no event, so eventID is left out of the query entirely.
        if (eventId != 0)
            url += "&eventID=" + eventId;

        return HttpUploader.uploadFileInChunks(url, filePath, true);
    }

    /**
     * Stores the file under its bare name in the FTP login's working directory. Returns
     * storeFile's result, or false on any exception.
     */
    public static boolean ftp(String serverIp, String file) {
        FTPClient client = new FTPClient();
        FileInputStream fis = null;
        try {
            client.setConnectTimeout(180000); //3 minute timeout
            client.connect(serverIp, 21);
            client.login("FTP_USER", "FTP_PASSWORD");
            // Binary mode keeps the image bytes unchanged, and passive mode has the client open
            // the data connection. Both are set before storeFile.
            client.setFileType(FTP.BINARY_FILE_TYPE);
            client.enterLocalPassiveMode();

            File thefile = new File(file);
            fis = new FileInputStream(thefile);

            return client.storeFile(thefile.getName(), fis);
        }
        catch (Exception e) {
            Log.i(TAG, e.toString());
            return false;
        }
        finally {
            if (fis != null) {
                try { fis.close(); } catch (IOException e) { Log.i(TAG, e.toString()); }
            }
            if (client.isConnected()) {
                try { client.disconnect(); } catch (IOException e) { Log.i(TAG, e.toString()); }
            }
        }
    }

    /**
     * The staging flag is stored as an integer, 1 for true and 0 for false.
     */
    public static boolean insertImage(Context context, String userGuid, String fileName, long date, int uploaded, int overlayId, int ftpUploaded, int eventId, boolean fgsStaging) {
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(context);
        return db.insertImage(userGuid, fileName, date, uploaded, overlayId, ftpUploaded, eventId, (fgsStaging ? 1 : 0));
    }

    /**
     * Copies each field of the record, id included, into the full-argument updateImage.
     */
    public static boolean updateImage(Context context, ImageRecord ir) {
        int id = ir.getID();
        String userGuid = ir.getUserGuid();
        String fileName = ir.getFileName();
        long date = ir.getDate();
        int uploaded = ir.getUploaded();
        int overlayId = ir.getOverlayID();
        int ftpUploaded = ir.getFTPUploaded();
        int ftEventId = ir.getEventID();
        boolean fgsStaging = ir.getStagingFGS();

        return updateImage(context, id, userGuid, fileName, date, uploaded, overlayId, ftpUploaded, ftEventId, fgsStaging);
    }

    public static boolean updateImage(Context context, int id, String userGuid, String fileName, long date, int uploaded, int overlayId, int ftpUploaded, int eventId, boolean fgsStaging){
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(context);
        return db.updateImage(id, userGuid, fileName, date, uploaded, overlayId, ftpUploaded, eventId, (fgsStaging ? 1 : 0));
    }

    /**
     * Reads rows with uploaded=0, stores their number in ImageRecord.uploadCount and returns only
     * the first row as a record, or null when none remain. Columns are read by position: id, user
     * GUID, file name, date, uploaded, overlay, ftp_uploaded, event id, staging, and any staging
     * value above 0 means true.
     */
    public static ImageRecord getImageToUpload(Context context){
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(context);
        Cursor c = db.getImages("uploaded=0");
        int count = c.getCount();
        ImageRecord.uploadCount = count;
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
            Integer overlay = c.getInt(5);
            Integer ftpUploaded = c.getInt(6);
            Integer eventID = c.getInt(7);
            boolean staging = c.getInt(8) > 0;

            c.close();

            return new ImageRecord(id, userGuid, fileName, date, uploaded, overlay, ftpUploaded, eventID, staging);
        }
    }

    public static ImageRecord getImageToFTPUpload(Context context){
        return getImageRecord(context, "ftp_uploaded=0");
    }

    /**
     * Reads the same row layout as getImageToUpload, but the caller's where clause picks the rows.
     */
    private static ImageRecord getImageRecord(Context context, String where) {
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(context);
        Cursor c = db.getImages(where);
        int count = c.getCount();

        // The clause text decides which counter gets the count. getImageToFTPUpload's
        // ftp_uploaded=0 updates uploadFTPCount, and any clause without ftp_uploaded updates
        // uploadCount.
        if (where.contains("ftp_uploaded")) {
            ImageRecord.uploadFTPCount = count;
        }
        else {
            ImageRecord.uploadCount = count;
        }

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
            Integer overlay = c.getInt(5);
            Integer ftpUploaded = c.getInt(6);
            Integer eventID = c.getInt(7);
            boolean staging = c.getInt(8) > 0;

            c.close();

            return new ImageRecord(id, userGuid, fileName, date, uploaded, overlay, ftpUploaded, eventID, staging);
        }
    }

    /**
     * Removes uploaded images whose date is more than a day before now and returns how many rows
     * matched.
     */
    public static int deleteOldImages(Context context) {
        int count = 0;
        Cursor c = null;
        try {
            ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(context);
            long time = System.currentTimeMillis();
            // 1000*60*60*24 is 86,400,000 ms, which fits in an int before widening to long.
            long delta = (1000 * 60 * 60 * 24); //delete records older than 24 hours
            long cutoff = time - delta;

            String where = "uploaded = 1 AND date < " + cutoff;
            c = db.getImages(where);
            count = c.getCount();
            Log.i(TAG, "deleteOldImages: count=" + count);
            if (count == 0)
                return 0;

            //delete image files
            c.moveToFirst();
            // Column 2 is treated as a full file path, and paths that no longer exist are skipped.
            // Rows are removed only after this loop finishes, so an exception while deleting files
            // leaves all rows for a later run.
            for (int i = 0; i < count; i++) {
                String s = c.getString(2);
                File f = new File(s);
                if (f.exists()) {
                    f.delete();
                }
                c.moveToNext();
            }

            //delete db entry
            db.deleteImages(where);
            return count;

        }
        catch(Exception e){
            // Returns the count already read, even though the rows may not have been deleted.
            Log.e(TAG, e.toString());
            return count;
        }
        finally {
            // Closes the cursor on every exit, including the early return for zero rows.
            if (c != null)
                c.close();
        }
    }

    /**
     * Returns true only when the first child of the first boolean element has exactly the text
     * true. For example, a boolean element holding true gives true, while True, an empty element,
     * no such element or unparseable XML gives false.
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
            Node child = (node != null) ? node.getFirstChild() : null;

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
