/*
 * Holds one outgoing message's header values and parts between the caller's setters and
 * MMEncoder.encodeMessage, which reads them through these getters. A transaction id must be set
 * before encoding, or the encoder throws. A null content type makes it write headers only.
 * Optional byte fields use 0 for absent. The two yes/no fields carry their own set flags, so the
 * encoder can tell false from never set.
 */
package com.ralrotia.activator.client.android.mms;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The header fields and parts of one MMS message, as MMEncoder writes them. Byte fields hold the
 * encoded header value (for example message type 0x80 = m-send-req, version 0x90 = 1.0).
 */
public class MMMessage {

    private byte mVersion = (byte) 0x90;
    private byte mMessageType = (byte) 0x80;
    /**
     * Required: encodeMessage throws IOException while this is null.
     */
    private String mTransactionId = null;
    /**
     * Written as whole seconds since the epoch, so 1999 ms becomes 1; null leaves out the Date
     * field.
     */
    private Date mDate = null;
    /**
     * When null, the encoder sends the Insert-address-token in place of an address; otherwise it
     * sends the address-present token followed by the string.
     */
    private String mFrom = null;
    /**
     * Each entry becomes its own To field in insertion order, and duplicates are written twice.
     */
    private List<String> mToAddresses = new ArrayList<String>();
    /**
     * Only the setter changes this flag and it only sets it true, so a message cannot return to
     * not set.
     */
    private boolean mDeliveryReportSet = false;
    private boolean mDeliveryReport = false;
    private boolean mReadReplySet = false;
    private boolean mReadReply = false;
    private byte mSenderVisibility = 0;
    private String mSubject = null;
    private byte mMessageClass = 0;
    private byte mPriority = 0;
    /**
     * When null, the encoder writes neither the Content-Type field nor the multipart body, so
     * parts in mContents are not sent.
     */
    private String mContentType = null;
    private List<MMContent> mContents = new ArrayList<MMContent>();

    public MMMessage() {

    }

    public byte getVersion() {
        return mVersion;
    }

    public void setVersion(byte version) {
        mVersion = version;
    }

    public byte getMessageType() {
        return mMessageType;
    }

    public void setMessageType(byte messageType) {
        mMessageType = messageType;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    /**
     * Returns the field itself, so additions made through it also reach the encoder.
     */
    public List<String> getToAddresses() {
        return mToAddresses;
    }

    public void addToAddress(String address) {
        mToAddresses.add(address);
    }

    public boolean isDeliveryReportSet() {
        return mDeliveryReportSet;
    }

    public boolean getDeliveryReport() {
        return mDeliveryReport;
    }

    public void setDeliveryReport(boolean deliveryReport) {
        mDeliveryReportSet = true;
        mDeliveryReport = deliveryReport;
    }

    public boolean isReadReplySet() {
        return mReadReplySet;
    }

    public boolean getReadReply() {
        return mReadReply;
    }

    public void setReadReply(boolean readReply) {
        mReadReplySet = true;
        mReadReply = readReply;
    }

    /**
     * 0x80 hide, 0x81 show; 0 = not set.
     */
    public byte getSenderVisibility() {
        return mSenderVisibility;
    }

    public void setSenderVisibility(byte senderVisibility) {
        mSenderVisibility = senderVisibility;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    /**
     * 0x80 personal, 0x81 advertisement, 0x82 informational, 0x83 auto; 0 = not set.
     */
    public byte getMessageClass() {
        return mMessageClass;
    }

    public void setMessageClass(byte messageClass) {
        mMessageClass = messageClass;
    }

    /**
     * 0x80 low, 0x81 normal, 0x82 high; 0 = not set.
     */
    public byte getPriority() {
        return mPriority;
    }

    public void setPriority(byte priority) {
        mPriority = priority;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public List<MMContent> getContents() {
        return mContents;
    }

    public void addContent(MMContent content) {
        mContents.add(content);
    }
}
