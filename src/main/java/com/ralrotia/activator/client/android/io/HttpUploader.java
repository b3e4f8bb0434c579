/*
 * Moves data between the device and HTTP servers: three upload methods POST a local file, two
 * download methods save a URL's body to a file, and getUrl and sendHttpPost make plain GET and
 * JSON POST calls. A file is named either by an absolute path or, when isFilePath is false, by a
 * name in the app's private storage reached through the ApplicationEx context. Whole-file uploads
 * judge success from a JSON "status" field through parseUploadResponse. Chunked uploads call
 * uploadChunk repeatedly on one shared open stream, whose read position carries the progress, and
 * read the server's byte count from an XML int reply through parseUploadResponseInt.
 */
package com.ralrotia.activator.client.android.io;

import android.content.Context;
import android.util.Log;

import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.MZConfig;
import com.ralrotia.activator.client.android.utils.Security;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds no instance state; every method is static and opens its own connection per call, so calls
 * from different threads share only the constants below.
 */
public class HttpUploader {
    private static final String TAG = "HttpUploader";

    /**
     * Size of the read buffer, so each write to the connection carries at most 4096 bytes.
     */
    private static final int MAX_BUFFER_SIZE = 4096;
    /**
     * Default chunk of 262144 bytes, which is 64 full read buffers.
     */
    private static final int CHUNK_SIZE = 1024 * 256;
    /**
     * Smaller chunk of 131072 bytes, used only when the file name ends in ".jpg".
     */
    private static final int IMAGE_CHUNK_SIZE = 1024 * 128;

    /**
     * Reads the whole file, decrypts it with Security.decrypt, wraps the text as {"survey":
     * "<text>"} and POSTs it as JSON; returns true when the server answers with status 0, and also
     * for an empty or undecryptable file so the caller does not retry it.
     */
    public static boolean uploadSurveyFile(String GpsDataUrl,
                                           String uploadfile, boolean isFilePath) {
        OutputStream out;
        JSONObject jsonObject;
        FileInputStream fis = null;

        byte[] surveyBytes = null;
        int bytesAvailable = -1, bytesRead = -1;

        Log.i(TAG, "uploadFile: uploadFile=" + uploadfile);
        try {
            if (isFilePath) {
                File f = new File(uploadfile);
                fis = new FileInputStream(f);
            } else {
                fis = ApplicationEx.getContext().openFileInput(uploadfile);
            }
            // available() is taken as the file length; a zero-byte file counts as uploaded without
            // any request being made.
            bytesAvailable = fis.available();
            if (bytesAvailable == 0) {
                fis.close();
                return true;
            }
            Log.i(TAG, "uploadFile: url=" + GpsDataUrl);
            URL url = new URL(GpsDataUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // Read timeout is two minutes while connecting may take at most 5 seconds.
            int milliseconds = 120000; //milliseconds  // 2 Minutes
            connection.setReadTimeout(milliseconds);
            connection.setConnectTimeout(5000);

            connection.setDoInput(true); // Allow Inputs
            connection.setDoOutput(true); // Allow Output
            connection.setUseCaches(false); // Don't use a Cached Copy
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");


            // The bearer header is added only when a non-empty token is stored under
            // "licenseToken"; otherwise the request goes out without Authorization.
            String token = MZConfig.getInstance().getSetting("licenseToken");
            if (token != null && !token.equals("")) {
                String TOKEN = "Bearer " + token;
                connection.setRequestProperty("Authorization", TOKEN);
            }

            out = connection.getOutputStream();
            Log.i(TAG, "uploadFile: bytesAvailable=" + bytesAvailable);
            // The whole file is read into one array in a single read call sized by available(),
            // then decoded as UTF-8 before decryption.
            surveyBytes = new byte[bytesAvailable];
            bytesRead = fis.read(surveyBytes, 0, bytesAvailable);
            String data = new String(surveyBytes, "UTF-8"); // for UTF-8 encoding
            final String decrypted;
            try {
                // Any exception from decryption ends the upload with true after closing the
                // connection, so nothing is sent for that file.
                decrypted = Security.decrypt(data);
            } catch (Exception e) {
                closeQuietly(out);
                connection.disconnect();
                return true;    // undecryptable survey is treated as done
            }
            // An anonymous HashMap subclass with an instance initializer holds the one "survey"
            // entry that becomes the JSON body.
            @SuppressWarnings("serial")
            HashMap<String, String> hashMap = new HashMap<String, String>() {
                {
                    put("survey", decrypted);
                }
            };
            jsonObject = new JSONObject(hashMap);
            out.write(jsonObject.toString().getBytes(StandardCharsets.UTF_8));

            fis.close();
            out.close();

            BufferedReader in = null;
            // For a non-200 reply the error stream is read instead, so a JSON status sent with an
            // error code is still parsed.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            } else {
                in = new BufferedReader(
                        new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
            }

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }

            connection.disconnect();

            // True only when the reply parses as JSON and its "status" is 0.
            return parseUploadResponse(sb.toString());

        } catch (Exception e) {
            // Any exception, such as a bad URL, a refused connection or a timeout, gives false so
            // the caller may retry.
            Log.i(TAG, e.toString());
            return false;
        } finally {
            // The stream may already be closed on the normal path; this close covers exits through
            // exceptions.
            closeQuietly(fis);
        }
    }


    /**
     * Streams the raw file bytes as a POST body with no content type set, then parses the reply as
     * JSON; true only for status 0, and true without a request for an empty file.
     */
    public static boolean uploadFile(String GpsDataUrl,
                              String uploadfile, boolean isFilePath) {

        byte[] buf;
        InputStream in;
        OutputStream out;
        String str;
        FileInputStream fis = null;

        int bytesAvailable = -1, bytesRead = -1;

        Log.i(TAG, "uploadFile: uploadFile=" + uploadfile);
        try {
            if (isFilePath) {
                File f = new File(uploadfile);
                fis = new FileInputStream(f);
            } else {
                fis = ApplicationEx.getContext().openFileInput(uploadfile);
            }
            bytesAvailable = fis.available();
            if (bytesAvailable == 0) {
                fis.close();
                return true;
            }
            Log.i(TAG, "uploadFile: url=" + GpsDataUrl);
            URL url = new URL(GpsDataUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            int milliseconds = 120000;  // 2 Minutes
            connection.setReadTimeout(milliseconds);
            connection.setConnectTimeout(5000);

            connection.setDoInput(true); // Allow Inputs
            connection.setDoOutput(true); // Allow Output
            connection.setUseCaches(false); // Don't use a Cached Copy
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");

            out = connection.getOutputStream();
            Log.i(TAG, "uploadFile: bytesAvailable=" + bytesAvailable);
            // Example: a 10000-byte file is sent as pieces of 4096, 4096 and 1808 bytes.
            int bytesBufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
            buf = new byte[bytesBufferSize];
            bytesRead = fis.read(buf, 0, bytesBufferSize);

            while (bytesRead > 0) {
                out.write(buf, 0, bytesBufferSize);
                // Once nothing remains, the buffer size becomes 0, the zero-length read returns 0
                // and the loop ends.
                bytesBufferSize = Math.min(fis.available(), MAX_BUFFER_SIZE);
                bytesRead = fis.read(buf, 0, bytesBufferSize);
            }
            fis.close();
            out.flush();

            in = connection.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            while ((ch = in.read()) != -1) {
                // Each byte becomes one char, which keeps an ASCII JSON reply intact.
                b.append((char) ch);
            }
            str = b.toString();
            out.close();
            connection.disconnect();

            return parseUploadResponse(str);

        } catch (Exception e) {
            Log.i(TAG, e.toString());
            return false;
        } finally {
            closeQuietly(fis);
        }
    }


    /**
     * Opens the file the same way as the uploads and skips to offset; any failure, such as a
     * missing file, gives null instead of an exception.
     */
    private static FileInputStream getInputStream(String uploadFileName, boolean isFilePath, int offset) {
        FileInputStream fis;
        try {
            if (isFilePath) {
                File f = new File(uploadFileName);
                fis = new FileInputStream(f);
            } else {
                fis = ApplicationEx.getContext().openFileInput(uploadFileName);
            }
            fis.skip(offset);
        } catch (Exception e) {
            return null;
        }

        return fis;
    }

    /*
     * Upload a file in chunks
     */

    public static boolean uploadFileInChunks(String GpsDataUrl,
                                             String uploadfile, boolean isFilePath) {

        // r holds the server's count of bytes it has received, or -1 after a failed chunk.
        int r;
        boolean result;
        FileInputStream fis = null;
        int uploadedBytes = 0;
        int bytesAvailable;

        try {
            // Chunk size is chosen once per file by name: 131072 bytes for ".jpg", 262144
            // otherwise.
            int chunkSize = CHUNK_SIZE;

            if (uploadfile.endsWith(".jpg")) {
                chunkSize = IMAGE_CHUNK_SIZE;
            }
            fis = getInputStream(uploadfile, isFilePath, uploadedBytes);
            if (fis == null) {
                // A null stream means the file could not be opened; true stops the caller from
                // retrying it.
                return true;    // file doesn't exist/empty, don't retry
            }
            bytesAvailable = fis.available();
            if (bytesAvailable == 0) {
                return true; // file is empty, don't retry
            }

            // send first chunk
            int nextChunkSize = Math.min(bytesAvailable, chunkSize);

            // Parameters are joined with "&", so the base URL is expected to already carry a query
            // string; uploadedBytes states the total the server should hold once this chunk lands.
            String normalizedUrl = GpsDataUrl
                    + "&chunkSize=" + nextChunkSize
                    + "&uploadedBytes=" + String.valueOf(uploadedBytes + nextChunkSize);
            r = uploadChunk(normalizedUrl, fis, chunkSize);

            // When the server reports more bytes than this chunk held, the stream is reopened at
            // that offset so the next chunk continues from the server's position.
            if (r > chunkSize) {
                fis.close();
                fis = getInputStream(uploadfile, isFilePath, r);  // skip as per server request
            }
            // The chunk is uploaded. Return value is no of bytes uploaded or
            // -1 on error. Continue with next chunk
            while (-1 != r && r != bytesAvailable) {
                // Example for a 600000-byte file with 262144-byte chunks: the first URL says
                // uploadedBytes=262144, the next 524288, and the last sends the remaining 75712
                // bytes with uploadedBytes=600000; the loop stops when r equals 600000.
                nextChunkSize = Math.min(fis.available(), chunkSize);
                normalizedUrl = GpsDataUrl
                        + "&chunkSize=" + nextChunkSize
                        + "&uploadedBytes=" + String.valueOf(r + nextChunkSize);

                r = uploadChunk(normalizedUrl, fis, chunkSize);
            }
            // The whole file uploaded.  r = total bytes uploaded or -1
            result = (r == bytesAvailable);

        } catch (Exception e) {
            Log.i(TAG, e.toString());
            result = false;
        } finally {
            // The stream is closed on every path, including the early returns for a missing or
            // empty file.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * POSTs up to size bytes read from the current stream position, leaving the stream just past
     * what was sent, and returns the server's integer reply or -1 on failure; the read timeout
     * here is 10 seconds.
     */
    private static int uploadChunk(String GpsDataUrl,
                                   FileInputStream fis, int size) {
        byte[] buf;
        InputStream in;
        OutputStream out;
        String str = "";

        int bytesAvailable = -1, bytesRead = -1;
        int totalUploadedBytes = 0;

        try {
            URL url = new URL(GpsDataUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            int milliseconds = 10000; //milliseconds
            connection.setReadTimeout(milliseconds);
            connection.setConnectTimeout(5000);

            connection.setDoInput(true); // Allow Inputs
            connection.setDoOutput(true); // Allow Output
            connection.setUseCaches(false); // Don't use a Cached Copy
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");

            out = connection.getOutputStream();
            bytesAvailable = fis.available();
            Log.i(TAG, "uploadFile: bytesAvailable=" + bytesAvailable);
            // The first read is capped by both the remaining bytes and the buffer size.
            int bytesBufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
            buf = new byte[bytesBufferSize];
            bytesRead = fis.read(buf, 0, bytesBufferSize);

            totalUploadedBytes = bytesRead;

            while (bytesRead > 0) {
                out.write(buf, 0, bytesBufferSize);
                // Reading stops once the running total reaches size; with 262144 and full
                // 4096-byte reads that happens after exactly 64 reads.
                if (totalUploadedBytes < size) {
                    bytesBufferSize = Math.min(fis.available(), MAX_BUFFER_SIZE);
                    bytesRead = fis.read(buf, 0, bytesBufferSize);
                    totalUploadedBytes += bytesRead;
                } else {
                    bytesRead = 0;
                }
            }
            out.flush();

            in = connection.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            while ((ch = in.read()) != -1) {
                b.append((char) ch);
            }
            str = b.toString();
            out.close();
            connection.disconnect();

            // The reply is XML whose first int element holds the server's byte count.
            return parseUploadResponseInt(str);

        } catch (Exception e) {
            Log.i(TAG, e.toString());
            // Any exception, including one thrown while parsing the reply, becomes -1, which ends
            // the caller's loop.
            return -1;
        }
    }

    /**
     * Success means the reply is a JSON object whose "status" is 0; a non-JSON reply or a missing
     * or non-integer status gives false.
     */
    private static boolean parseUploadResponse(String str) {
        int status;
        try {
            JSONObject returnJsonObj = new JSONObject(str);
            status = returnJsonObj.getInt("status");
        } catch (JSONException e) {
            Log.i(TAG, "JSON exception reading response from survey upload");
            return false;
        }
        return status == 0;
    }

    /**
     * Returns the number in the first int element, for example 262144 from <int>262144</int>, or
     * -1 when parsing fails or the element is empty.
     */
    private static int parseUploadResponseInt(String str) {
        int result = -1;
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            // With this feature set, a reply carrying a DOCTYPE declaration fails with
            // SAXException and the method returns -1; parsers lacking the feature go on without
            // it.
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // parser doesn't support the feature
        }

        try {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document doc = documentBuilder.parse(new InputSource(new StringReader(str)));
            // When no int element exists, item(0) is null and the resulting NullPointerException
            // is not caught here, so it reaches uploadChunk, which returns -1; a non-numeric value
            // likewise throws NumberFormatException.
            Node n = doc.getElementsByTagName("int").item(0).getFirstChild();
            if (n != null) {
                result = Integer.parseInt(n.getNodeValue());
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Downloads the whole body into memory first and only then writes it to the given absolute
     * path; no timeouts are set on the connection.
     */
    public static boolean downloadFileOld(String source, String downloadedFile) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(source);
            File file = new File(downloadedFile);

            long startTime = System.currentTimeMillis();
            Log.d("HttpUploader", "downloadFile: download begining");
            Log.d("HttpUploader", "downloadFile:  url=" + url);
            Log.d("HttpUploader", "downloadedFile: fileName=" + downloadedFile);

            /* Open a connection to that URL. */
            URLConnection ucon = url.openConnection();

            /*
             * Define InputStreams to read from the URLConnection.
             */
            is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is, 4 * 1024);
            ByteArrayBuffer baf = new ByteArrayBuffer(4 * 1024);
            int current = 0;
            // Reads one byte at a time through a 4 KB buffered stream, growing the byte buffer as
            // needed.
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }

            // The output file is opened only after the full download, so a failed download leaves
            // any existing file untouched.
            fos = new FileOutputStream(file);
            fos.write(baf.toByteArray());
            fos.close();
            baf.clear();
            Log.d("HttpUploader", "downloadFile: download ready in"
                    + ((System.currentTimeMillis() - startTime) / 1000) + " sec");
            return true;

        } catch (IOException e) {
            Log.d("HttpUploader", "downloadFile: Error= " + e);
            return false;
        } finally {
            closeQuietly(is);
            closeQuietly(fos);
        }
    }

    /**
     * Streams the body to the file in 8 KB pieces with 20-second connect and read timeouts; the
     * destination is opened before reading, so a failure midway leaves a partial file.
     */
    public static boolean downloadFile(String source, String downloadedFile, boolean isFilePath) {
        InputStream is = null;
        FileOutputStream outputStream = null;
        try {
            URL url = new URL(source);
            File file = new File(downloadedFile);

            long startTime = System.currentTimeMillis();

            URLConnection ucon = url.openConnection();
            ucon.setConnectTimeout(20000);
            ucon.setReadTimeout(20000);

            is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is, 1024 * 8);

            //Read bytes to the Buffer until there is nothing more to read(-1).

            if (isFilePath) {
                outputStream = new FileOutputStream(file);
            } else {
                // MODE_PRIVATE replaces any existing private file of that name.
                outputStream = ApplicationEx.getContext().openFileOutput(downloadedFile, Context.MODE_PRIVATE);
            }
            byte[] buffer = new byte[1024 * 8];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }

            // Closed here so the data is written before success is logged; the second close in
            // finally is then harmless.
            outputStream.close();
            Log.d("HttpUploader", "downloadFile: download ready in"
                    + ((System.currentTimeMillis() - startTime) / 1000) + " sec");
            return true;

        } catch (IOException e) {
            Log.d("HttpUploader", "downloadFile: Error= " + e);
            return false;
        } finally {
            closeQuietly(is);
            closeQuietly(outputStream);
        }
    }

    /*
     * getUrl: do a get request
     * @return: a string buffer which contains the content of the get response
     */
    public static String getUrl(String url) {
        // Performs a GET and returns the body as text; on any error it logs and returns whatever
        // was read, which is an empty string when nothing arrived, never null.
        final int HTTP_CONNECTION_TIMEOUT = 20000;
        final int HTTP_SOCKET_TIMEOUT = 20000;
        HttpParams httpParameters = new BasicHttpParams();

        // Set the timeout to establish the connection with a web server.
        HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_CONNECTION_TIMEOUT);

        // Set the socket timeout, i.e. the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, HTTP_SOCKET_TIMEOUT);

        // Create an HTTP client, send the GET method, and get an HTTP response.
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        StringBuffer buffer = new StringBuffer();
        HttpGet getMethod = new HttpGet(url);

        try {
            HttpResponse httpResponse = httpClient.execute(getMethod);
            InputStream inputStream = httpResponse.getEntity().getContent();
            // getContentLength reports a negative value when the server does not state the length,
            // for example with chunked transfer encoding.
            int responseLength = (int) httpResponse.getEntity().getContentLength();

            // Only logged; reading goes on regardless of the reported length.
            if (responseLength < 0) {
                Log.e(TAG, "The HTTP response is too long.");
            }

            // Get the response smoothly.
            char[] buf = new char[256];
            InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);

            // Reads 256-char blocks decoded as UTF-8; the status code is not checked, so the body
            // of an error response is returned the same way.
            while (true) {
                int len = reader.read(buf);
                if (-1 == len) {
                    break;
                }

                buffer.append(buf, 0, len);
            }
            inputStream.close();

        } catch (ClientProtocolException e) {
            Log.e(TAG, "Http protocol error occured.", e);
        } catch (IllegalStateException e) {
            Log.e(TAG, "Could not get a HTTP response from the server.", e);
        } catch (IOException e) {
            Log.e(TAG, "Could not establish a HTTP connection to the server or could not get a response properly from the server.", e);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return buffer.toString();
    }

    /**
     * POSTs an optional JSON body with JSON headers and a bearer token, returning the reply parsed
     * as a JSONObject, or null when there is no reply body or anything fails.
     */
    public static JSONObject sendHttpPost(String urlString, String token, JSONObject body) {
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPostRequest = new HttpPost(urlString);

            // A null body sends a POST with no entity.
            if (body != null) {
                StringEntity se;
                se = new StringEntity(body.toString(), "UTF-8");
                httpPostRequest.setEntity(se);
            }
            // Set HTTP headers
            httpPostRequest.setHeader("Accept", "application/json");
            httpPostRequest.setHeader("Content-type", "application/json");
            // The header is set from the token exactly as passed.
            httpPostRequest.setHeader("Authorization", "Bearer " + token);

            HttpResponse httpResponse = httpClient.execute(httpPostRequest);
            HttpEntity resEntity = httpResponse.getEntity();

            if (resEntity != null) {
                InputStream respIs = resEntity.getContent();
                String resText = convertStreamToString(respIs);
                respIs.close();
                // A reply that is not a JSON object throws JSONException, which the catch below
                // turns into a null result.
                JSONObject jsonObject = new JSONObject(resText);
                Log.i(TAG, "<JSONObject>\n" + jsonObject.toString() + "\n</JSONObject>");

                return jsonObject;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Accepts null, and logs instead of throwing a close failure so cleanup in finally blocks
     * cannot mask the method's own result.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Reads lines with the platform default charset and appends "\n" after each, so "a\r\nb"
     * becomes "a\nb\n"; it also closes the stream it was given.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
