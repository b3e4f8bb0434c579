// Stands in for org.ndeftools.util.NdefTagWriter from ndeftools-util, which no package registry
// serves. Written from NFCActivity's calls.
package org.ndeftools.util;

import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import java.io.IOException;

/**
 * Writes an NDEF message to the tag of a tag intent: to an NDEF tag if it is writable and large
 * enough, or by formatting an NDEF-formatable tag with it. The outcome goes to the listener before
 * write returns.
 */
public class NdefTagWriter {

    public interface NdefWriterListener {
        void writeNdefFormattedFailed(Exception e);

        void writeNdefUnformattedFailed(Exception e);

        void writeNdefNotWritable();

        void writeNdefTooSmall(int required, int capacity);

        void writeNdefCannotWriteTech();

        void wroteNdefFormatted();

        void wroteNdefUnformatted();
    }

    protected Context context;

    protected NdefWriterListener listener;

    public NdefTagWriter(Context context) {
        this.context = context;
    }

    public void setListener(NdefWriterListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true when the message was written.
     */
    public boolean write(NdefMessage message, Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        Ndef ndef = Ndef.get(tag);
        if (ndef != null) {
            try {
                ndef.connect();
                if (!ndef.isWritable()) {
                    listener.writeNdefNotWritable();
                    return false;
                }
                int required = message.toByteArray().length;
                int capacity = ndef.getMaxSize();
                if (capacity < required) {
                    listener.writeNdefTooSmall(required, capacity);
                    return false;
                }
                ndef.writeNdefMessage(message);
            } catch (Exception e) {
                listener.writeNdefFormattedFailed(e);
                return false;
            } finally {
                close(ndef);
            }
            listener.wroteNdefFormatted();
            return true;
        }

        NdefFormatable formatable = NdefFormatable.get(tag);
        if (formatable != null) {
            try {
                formatable.connect();
                formatable.format(message);
            } catch (Exception e) {
                listener.writeNdefUnformattedFailed(e);
                return false;
            } finally {
                close(formatable);
            }
            listener.wroteNdefUnformatted();
            return true;
        }

        listener.writeNdefCannotWriteTech();
        return false;
    }

    private static void close(java.io.Closeable tech) {
        try {
            tech.close();
        } catch (IOException e) {
            // already closed or the tag has left the field
        }
    }
}
