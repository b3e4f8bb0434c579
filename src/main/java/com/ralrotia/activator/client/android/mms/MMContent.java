package com.ralrotia.activator.client.android.mms;

/**
 * One part of a multipart MMS body: its bytes, MIME type and Content-ID.
 */
public class MMContent {

    private byte[] mContent = new byte[0];
    private String mContentId = null;
    private String mType = null;

    public MMContent() {

    }

    public byte[] getContent() {
        return mContent;
    }

    /**
     * Copies length bytes of buf starting at offset.
     */
    public void setContent(byte[] buf, int offset, int length) {
        mContent = new byte[length];
        System.arraycopy(buf, offset, mContent, 0, length);
    }

    public String getContentId() {
        return mContentId;
    }

    public void setContentId(String contentId) {
        mContentId = contentId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }
}
