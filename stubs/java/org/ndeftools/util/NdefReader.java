// Stands in for org.ndeftools.util.NdefReader from ndeftools-util, which no package registry
// serves. Written from NFCActivity's calls; the records come from the served ndeftools library.
package org.ndeftools.util;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Parcelable;

import org.ndeftools.Message;

/**
 * Reads the NDEF content of a tag intent and reports it to the listener before read returns.
 */
public class NdefReader {

    public interface NdefReaderListener {
        void readNdefMessage(Message message);

        void readEmptyNdefMessage();

        void readNonNdefMessage();

        void readUnparsableNdefMessage(NdefMessage[] maybeNdefMessage, Exception e);
    }

    protected NdefReaderListener listener;

    public void setListener(NdefReaderListener listener) {
        this.listener = listener;
    }

    /**
     * Parses the NDEF messages the intent carries (or, failing that, the tag's cached NDEF
     * message) into one Message of ndeftools records. Returns true only when a non-empty message
     * was parsed and passed to readNdefMessage.
     */
    public boolean read(Intent intent) {
        NdefMessage[] messages = null;

        Parcelable[] extras = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (extras != null) {
            messages = new NdefMessage[extras.length];
            for (int i = 0; i < extras.length; i++) {
                messages[i] = (NdefMessage) extras[i];
            }
        } else {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            Ndef ndef = Ndef.get(tag);
            if (ndef != null && ndef.getCachedNdefMessage() != null) {
                messages = new NdefMessage[] { ndef.getCachedNdefMessage() };
            }
        }

        if (messages == null) {
            listener.readNonNdefMessage();
            return false;
        }

        Message message = new Message();
        try {
            for (NdefMessage ndefMessage : messages) {
                message.addAll(Message.parseNdefMessage(ndefMessage.toByteArray()));
            }
        } catch (Exception e) {
            listener.readUnparsableNdefMessage(messages, e);
            return false;
        }

        if (message.isEmpty()) {
            listener.readEmptyNdefMessage();
            return false;
        }

        listener.readNdefMessage(message);
        return true;
    }
}
