/*
 * Uploads one file to the base endpoint with UploadProgramStep appended and returns the uploader's
 * result.
 */
package com.ralrotia.activator.client.android.io;

public class ProgramGateway {

    private static final String UPLOAD_ENDPOINT = "UploadProgramStep";
    public static boolean upload(String endpoint, String deviceCode, String filePath) {
        String url = endpoint + UPLOAD_ENDPOINT;
        return HttpUploader.uploadFile(url, filePath, true);
    }

}
