package com.ralrotia.activator.client.android.mms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes an MMMessage as a binary M-Send.req in the MMS encapsulation format (WAP-209): header
 * fields as well-known short-integer codes, then a WSP multipart body (WAP-230 8.5).
 */
public class MMEncoder {

    // Header field codes (the field number with the high bit set).
    private static final int FIELD_CONTENT_TYPE = 0x84;
    private static final int FIELD_DATE = 0x85;
    private static final int FIELD_DELIVERY_REPORT = 0x86;
    private static final int FIELD_FROM = 0x89;
    private static final int FIELD_MESSAGE_CLASS = 0x8A;
    private static final int FIELD_MESSAGE_TYPE = 0x8C;
    private static final int FIELD_MMS_VERSION = 0x8D;
    private static final int FIELD_PRIORITY = 0x8F;
    private static final int FIELD_READ_REPLY = 0x90;
    private static final int FIELD_SENDER_VISIBILITY = 0x94;
    private static final int FIELD_SUBJECT = 0x96;
    private static final int FIELD_TO = 0x97;
    private static final int FIELD_TRANSACTION_ID = 0x98;

    // WSP part header Content-ID (0x40 with the high bit set).
    private static final int PART_CONTENT_ID = 0xC0;

    private static final int VALUE_YES = 0x80;
    private static final int VALUE_NO = 0x81;
    private static final int ADDRESS_PRESENT_TOKEN = 0x80;
    private static final int INSERT_ADDRESS_TOKEN = 0x81;
    private static final int CHARSET_UTF8 = 0x80 | 106;
    private static final int QUOTE = 0x7F;
    private static final int LENGTH_QUOTE = 0x1F;

    // Well-known content types (WSP assigned numbers) this app sends; others go as text.
    private static final String[] CONTENT_TYPES = { "text/html", "text/plain", "image/gif",
            "image/jpeg", "image/png", "image/vnd.wap.wbmp", "application/vnd.wap.multipart.mixed",
            "application/vnd.wap.multipart.related" };
    private static final int[] CONTENT_TYPE_CODES = { 0x02, 0x03, 0x1D, 0x1E, 0x20, 0x21, 0x23,
            0x33 };

    private MMMessage mMessage;
    private byte[] mEncoded;

    public MMEncoder() {

    }

    public void setMessage(MMMessage message) {
        mMessage = message;
    }

    /**
     * The bytes of the last encodeMessage(), or null before it.
     */
    public byte[] getMessage() {
        return mEncoded;
    }

    /**
     * Message type, transaction id and version come first, Content-Type last, as WAP-209 asks.
     * Throws if no message or no transaction id is set.
     */
    public void encodeMessage() throws IOException {
        if (null == mMessage) {
            throw new IOException("No message to encode");
        }
        if (null == mMessage.getTransactionId()) {
            throw new IOException("No transaction id");
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        out.write(FIELD_MESSAGE_TYPE);
        out.write(mMessage.getMessageType());

        out.write(FIELD_TRANSACTION_ID);
        writeTextString(out, mMessage.getTransactionId());

        out.write(FIELD_MMS_VERSION);
        out.write(mMessage.getVersion());

        if (null != mMessage.getDate()) {
            out.write(FIELD_DATE);
            writeLongInteger(out, mMessage.getDate().getTime() / 1000);
        }

        // From-value = Value-length (Address-present-token Encoded-string-value | Insert-address-token)
        out.write(FIELD_FROM);
        if (null == mMessage.getFrom()) {
            writeValueLength(out, 1);
            out.write(INSERT_ADDRESS_TOKEN);
        } else {
            ByteArrayOutputStream from = new ByteArrayOutputStream();
            from.write(ADDRESS_PRESENT_TOKEN);
            writeEncodedString(from, mMessage.getFrom());
            writeValueLength(out, from.size());
            from.writeTo(out);
        }

        for (String to : mMessage.getToAddresses()) {
            out.write(FIELD_TO);
            writeEncodedString(out, to);
        }

        if (null != mMessage.getSubject()) {
            out.write(FIELD_SUBJECT);
            writeEncodedString(out, mMessage.getSubject());
        }

        if (0 != mMessage.getMessageClass()) {
            out.write(FIELD_MESSAGE_CLASS);
            out.write(mMessage.getMessageClass());
        }

        if (0 != mMessage.getPriority()) {
            out.write(FIELD_PRIORITY);
            out.write(mMessage.getPriority());
        }

        if (0 != mMessage.getSenderVisibility()) {
            out.write(FIELD_SENDER_VISIBILITY);
            out.write(mMessage.getSenderVisibility());
        }

        if (mMessage.isDeliveryReportSet()) {
            out.write(FIELD_DELIVERY_REPORT);
            out.write(mMessage.getDeliveryReport() ? VALUE_YES : VALUE_NO);
        }

        if (mMessage.isReadReplySet()) {
            out.write(FIELD_READ_REPLY);
            out.write(mMessage.getReadReply() ? VALUE_YES : VALUE_NO);
        }

        if (null != mMessage.getContentType()) {
            out.write(FIELD_CONTENT_TYPE);
            writeContentType(out, mMessage.getContentType());
            writeMultipart(out, mMessage.getContents());
        }

        mEncoded = out.toByteArray();
    }

    /**
     * Multipart = uintvar entry count, then per entry: uintvar headers length (content type plus
     * headers), uintvar data length, content type, headers, data.
     */
    private void writeMultipart(ByteArrayOutputStream out, List<MMContent> contents) throws IOException {
        writeUintvar(out, contents.size());

        for (MMContent content : contents) {
            ByteArrayOutputStream headers = new ByteArrayOutputStream();
            writeContentType(headers, content.getType());
            if (null != content.getContentId()) {
                headers.write(PART_CONTENT_ID);
                headers.write('"');
                writeTextString(headers, content.getContentId());
            }

            byte[] data = content.getContent();
            writeUintvar(out, headers.size());
            writeUintvar(out, data.length);
            headers.writeTo(out);
            out.write(data);
        }
    }

    /**
     * A well-known type as a short integer, any other as an extension media text string.
     */
    private void writeContentType(ByteArrayOutputStream out, String type) {
        for (int i = 0; i < CONTENT_TYPES.length; i++) {
            if (CONTENT_TYPES[i].equalsIgnoreCase(type)) {
                out.write(0x80 | CONTENT_TYPE_CODES[i]);
                return;
            }
        }
        writeTextString(out, type);
    }

    /**
     * Text-string: the bytes, quoted with 127 when the first is 128 or above, then a 0.
     */
    private void writeTextString(ByteArrayOutputStream out, String text) {
        writeTextBytes(out, text.getBytes(StandardCharsets.US_ASCII));
    }

    private void writeTextBytes(ByteArrayOutputStream out, byte[] bytes) {
        if (0 < bytes.length && 0 != (bytes[0] & 0x80)) {
            out.write(QUOTE);
        }
        out.write(bytes, 0, bytes.length);
        out.write(0);
    }

    /**
     * Encoded-string-value: plain ASCII as a Text-string, anything else as Value-length, charset
     * UTF-8, Text-string.
     */
    private void writeEncodedString(ByteArrayOutputStream out, String text) {
        boolean ascii = true;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0x7F) {
                ascii = false;
                break;
            }
        }
        if (ascii) {
            writeTextString(out, text);
            return;
        }

        ByteArrayOutputStream value = new ByteArrayOutputStream();
        value.write(CHARSET_UTF8);
        writeTextBytes(value, text.getBytes(StandardCharsets.UTF_8));
        writeValueLength(out, value.size());
        out.write(value.toByteArray(), 0, value.size());
    }

    /**
     * Long-integer: a length octet, then the value big-endian in as few octets as it needs.
     */
    private void writeLongInteger(ByteArrayOutputStream out, long value) {
        int octets = 1;
        while (octets < 8 && (value >>> (8 * octets)) != 0) {
            octets++;
        }
        out.write(octets);
        for (int i = octets - 1; i >= 0; i--) {
            out.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }

    /**
     * Value-length: 0..30 in one octet, longer as Length-quote then a uintvar.
     */
    private void writeValueLength(ByteArrayOutputStream out, int length) {
        if (length < LENGTH_QUOTE) {
            out.write(length);
        } else {
            out.write(LENGTH_QUOTE);
            writeUintvar(out, length);
        }
    }

    /**
     * uintvar: 7 bits per octet, most significant first, high bit set on all but the last.
     */
    private void writeUintvar(ByteArrayOutputStream out, long value) {
        int octets = 1;
        while (octets < 5 && (value >>> (7 * octets)) != 0) {
            octets++;
        }
        for (int i = octets - 1; i > 0; i--) {
            out.write((int) ((value >>> (7 * i)) & 0x7F) | 0x80);
        }
        out.write((int) (value & 0x7F));
    }
}
