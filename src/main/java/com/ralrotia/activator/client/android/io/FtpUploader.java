package com.ralrotia.activator.client.android.io;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Sends files to an FTP server on port 21, or on the port an address of the form "host:port" names.
 */
public class FtpUploader {

    private static final String TAG = "FtpUploader";
    private static final int FTP_PORT = 21;

    /**
     * True when a connection to the FTP port of the address opens within 5 s.
     */
    public static boolean ping(String address) {
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host(address), port(address)), 5000);
            socket.close();
            return true;
        } catch (Exception e) {
            Log.i(TAG, e.toString());
            return false;
        }
    }

    private static String host(String address) {
        int colon = address.lastIndexOf(':');
        return colon < 0 ? address : address.substring(0, colon);
    }

    private static int port(String address) {
        int colon = address.lastIndexOf(':');
        return colon < 0 ? FTP_PORT : Integer.parseInt(address.substring(colon + 1));
    }

    /**
     * Stores the file under its bare name, in directory when one is given, else in the login's
     * working directory.
     */
    public static boolean upload(String address, String user, String password, String filePath, String directory) {
        FTPClient client = new FTPClient();
        try {
            client.setConnectTimeout(180000); //3 minute timeout
            client.connect(host(address), port(address));
            client.login(user, password);
            client.setFileType(FTP.BINARY_FILE_TYPE);
            client.enterLocalPassiveMode();

            if (directory != null && !client.changeWorkingDirectory(directory)) {
                Log.i(TAG, "Could not change to directory " + directory);
                client.disconnect();
                return false;
            }

            File thefile = new File(filePath);
            FileInputStream fis = new FileInputStream(thefile);
            boolean result;
            try {
                result = client.storeFile(thefile.getName(), fis);
            } finally {
                fis.close();
            }
            client.logout();
            client.disconnect();

            return result;
        }
        catch (Exception e) {
            Log.i(TAG, e.toString());
            try {
                if (client.isConnected()) {
                    client.disconnect();
                }
            } catch (Exception ignored) {
            }
            return false;
        }
    }
}
