package com.ralrotia.activator.client.android.io;

/**
 * Errors reported to the service's /device/error endpoint. The code is sent as an integer, so
 * every code must parse with Integer.parseInt. The message can be replaced, e.g. with the text of
 * the storage exception for UNSPECIFIED_ERROR.
 */
public enum MZUploadError {
    AUTHENTICATION_ERROR("1", "Authentication failed"),
    CONTAINER_NOT_FOUND("2", "Container not found"),
    MISSING_SAS_STRING("3", "Missing SAS string"),
    UNSPECIFIED_ERROR("4", "Unspecified error");

    private final String mCode;
    private String mMessage;

    MZUploadError(String code, String message) {
        mCode = code;
        mMessage = message;
    }

    public String getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
