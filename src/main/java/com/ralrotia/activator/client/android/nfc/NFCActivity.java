/*
 * Runs one NFC read or write for a caller and hands the outcome back as the "RESULT" extra of the
 * activity result. onCreate reads its settings from the launching intent: the mode, the text to
 * write, the read attribute, the images and whether Back is allowed. onNfcFeatureFound then builds
 * either an NdefReader or an NdefTagWriter, with this class as listener. nfcIntentDetected routes
 * each scanned tag to a read or a write. The reader callbacks leave the parsed message in the
 * message field, which is inspected right after read returns, and the writer callbacks either
 * finish with the written text or keep the screen open after a toast.
 */
package com.ralrotia.activator.client.android.nfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralrotia.activator.client.android.R;

import org.ndeftools.Message;
import org.ndeftools.MimeRecord;
import org.ndeftools.Record;
import org.ndeftools.externaltype.AndroidApplicationRecord;
import org.ndeftools.externaltype.GenericExternalTypeRecord;
import org.ndeftools.util.NdefReader;
import org.ndeftools.util.NdefTagWriter;
import org.ndeftools.wellknown.ActionRecord;
import org.ndeftools.wellknown.TextRecord;
import org.ndeftools.wellknown.UriRecord;

public class NFCActivity extends NfcDetectorActivity implements NdefReader.NdefReaderListener, NdefTagWriter.NdefWriterListener
{
    /**
     * Value of the read attribute that returns the tag's hardware id instead of its NDEF content.
     */
    private static final String READ_ID = "id";

    private static final String WRITE_MODE = "write";
    private static final String READ_MODE = "read";

    private static final String TAG = "NFCActivity";

    /**
     * When false, onBackPressed does nothing, so the user can't leave without a tag or a dialog.
     */
    private boolean mBack = true;
    private String mImageFileName = null;
    private String mLandscapeImageFileName = null;
    private ImageView mImageView = null;
    private LinearLayout mLayout = null;
    private String mMode = null;
    private String mWriteText = null;
    private String mReadAttribute = null;

    protected NdefReader reader; 
    protected NdefTagWriter writer;
    /**
     * Set by readNdefMessage and cleared by readUnparsableNdefMessage; the empty and non-NDEF
     * callbacks leave it as it was.
     */
    protected Message message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setDefaultKeyMode(Activity.DEFAULT_KEYS_SHORTCUT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.setContentView(R.layout.nfc);

        Intent intent = getIntent();
        mImageFileName = intent.getStringExtra("IMAGE");
        mLandscapeImageFileName = intent.getStringExtra("LANDSCAPE_IMAGE");
        // Back stays enabled unless the caller passes false.
        mBack = intent.getBooleanExtra("BACK", true);
        mReadAttribute = intent.getStringExtra("READ_NFC_ATTRIBUTE");
        mMode = intent.getStringExtra("MODE");
        if(mMode == null)
        {
            Toast.makeText(this, "Missing mode parameter.", Toast.LENGTH_LONG).show();
            exit(RESULT_CANCELED, null);
            // The superclass onCreate still runs on this early path before returning.
            super.onCreate(savedInstanceState);
            return;
        }

        mWriteText = intent.getStringExtra("TEXT");
        // Any mode other than "read" counts as a write, so it needs TEXT. Unlike the missing-mode
        // case, this path goes on through setup after finishing.
        if(mMode.compareTo(READ_MODE) != 0 && mWriteText == null)
        {
            Toast.makeText(this, "Missing write parameter.", Toast.LENGTH_LONG).show();
            exit(RESULT_CANCELED, null);
        }

        mImageView = (ImageView)findViewById(R.id.image_view);
        mLayout = (LinearLayout)findViewById(R.id.survey_image_layout);

        super.setImage(mImageFileName, mLandscapeImageFileName, mImageView);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The layout orientation and image are reapplied on rotation. Because mLayout is only
        // assigned later in onCreate, this relies on onCreate having passed its mode check.
        mLayout.setOrientation(newConfig.orientation);
        setImage(mImageFileName, mLandscapeImageFileName, mImageView);
    }

    @Override
    public void onBackPressed()
    {
        // Without this flag the press is swallowed: super is not called, so the activity stays
        // open.
        if(mBack)
            exit(RESULT_CANCELED, null);
    }

    /**
     * The caller always gets an intent, even on cancel, with a null RESULT in that case.
     */
    private void exit(int resultCode, String text)
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("RESULT", text);
        setResult(resultCode, returnIntent);
        finish();
    }

    @Override
    protected void onNfcFeatureFound(boolean featureEnabled)
    {
        // A parameter error in onCreate has already finished the screen; mMode may be null.
        if(isFinishing())
            return;

        // Only one of reader or writer is created, and nfcIntentDetected uses the same mode test
        // to pick the matching one.
        if(mMode.compareTo(READ_MODE) == 0)
        {
            reader = new NdefReader();
            reader.setListener(this);
        }
        else
        {
            writer = new NdefTagWriter(this);
            writer.setListener(this);
        }

        // NFC is present but switched off, so a non-cancelable dialog lets the user leave only
        // with RESULT_CANCELED.
        if(!featureEnabled)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.nfcAvailableDisabled)
            .setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    exit(RESULT_CANCELED, null);
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onNfcFeatureNotFound()
    {
        if(isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.noNfcMessage)
        .setCancelable(false)
        .setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                exit(RESULT_CANCELED, null);
            }
        });
        builder.show();
    }

    public void nfcIntentDetected(Intent intent, String action)
    {
        if(mMode.compareTo(READ_MODE) == 0)
        {
            // The id path skips NDEF parsing entirely, so it also works on tags that carry no NDEF
            // message.
            if(mReadAttribute != null && mReadAttribute.compareTo(READ_ID) == 0)
            {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                byte[] id = tag.getId();
                // For example, id bytes {0x04, 0xA1} give "0x04a1". An empty id yields null, which
                // becomes a null RESULT with RESULT_OK.
                String s = bytesToHexString(id);
                exit(Activity.RESULT_OK, s);
            }
            else
            {
                // The message is checked right after read returns, so it holds whatever the
                // listener callbacks stored during this call.
                boolean can_read = reader.read(intent);

                if(can_read && message != null && !message.isEmpty())
                {
                    // Only the first record is used. A missing message, or a record type not
                    // handled here, still finishes with RESULT_OK and an empty string.
                    String s = getRecordData(message.get(0));
                    exit(Activity.RESULT_OK, s != null ? s : "");
                }
                else
                    exit(Activity.RESULT_OK, "");
            }
        }
        else
            writeTag(intent);
    }

    private String bytesToHexString(byte[] bytes)
    {
        final char[] hex = new char[2];
        final StringBuilder builder = new StringBuilder("0x");
        if(bytes != null && bytes.length > 0)
        {
            for(int i = 0; i < bytes.length; i++)
            {
                // The mask matters because the byte is sign-extended when shifted. For 0xA1 (-95),
                // >>> 4 gives 0x0FFFFFFA, and & 0x0F leaves 0xA, which forDigit turns into the
                // lowercase 'a'.
                hex[0] = Character.forDigit((bytes[i] >>> 4) & 0x0F, 16);
                hex[1] = Character.forDigit((bytes[i] & 0x0F), 16);
                System.out.println(hex);
                builder.append(hex);
            }
            return builder.toString();
        }
        return null;
     }

    public void readEmptyNdefMessage()
    {
    }

    public void readNonNdefMessage()
    {
    }

    public void readUnparsableNdefMessage(NdefMessage[] maybeNdefMessage, Exception e)
    {
        message = null;
    }

    public void readNdefMessage(Message readMessage)
    {
        this.message = readMessage;
    }

    /**
     * Later checks within a branch overwrite earlier ones. An external record therefore yields its
     * data if present, else its type, else its domain, and a text record yields its text, falling
     * back to the encoding's name.
     */
    public String getRecordData(Record record)
    {
        String ret = null;

        if(record instanceof AndroidApplicationRecord)
        {
            AndroidApplicationRecord aar = (AndroidApplicationRecord)record;
            if(aar.hasPackageName())
                ret = aar.getPackageName();
        }
        else if(record instanceof GenericExternalTypeRecord)
        {
            GenericExternalTypeRecord externalRecord = (GenericExternalTypeRecord)record;
            if(externalRecord.hasDomain())
                ret = externalRecord.getDomain();
            if(externalRecord.hasType())
                ret = externalRecord.getType();
            if(externalRecord.hasData())
                ret = new String(externalRecord.getData());
        }
        else if(record instanceof TextRecord)
        {
            TextRecord textRecord = (TextRecord)record;
            if(textRecord.hasEncoding())
                ret = textRecord.getEncoding().displayName();
            if(textRecord.hasText())
                ret = textRecord.getText();
        }
        else if(record instanceof ActionRecord)
        {
            ActionRecord ar = (ActionRecord)record;
            if(ar.hasAction())
                ret = ar.getAction().toString();
        }
        else if(record instanceof MimeRecord)
        {
            MimeRecord mr = (MimeRecord)record;
            if(mr.hasMimeType())
                ret = mr.getMimeType();
        }
        else if(record instanceof UriRecord)
        {
            UriRecord ur = (UriRecord)record;
            if(ur.hasUri())
                ret = ur.getUri().toString();
        }

        return ret;
    }

    public void writeNdefFormattedFailed(Exception e)
    {
        // Each write failure only shows a toast and keeps the activity open, so the user can try
        // another tag.
        Toast.makeText(this, R.string.tagNotWritable, Toast.LENGTH_LONG).show();        
    }

    public void writeNdefUnformattedFailed(Exception e)
    {
        Toast.makeText(this, R.string.tagNotWritable, Toast.LENGTH_LONG).show();        
    }

    public void writeNdefNotWritable()
    {
        Toast.makeText(this, R.string.tagNotWritable, Toast.LENGTH_LONG).show();        
    }

    public void writeNdefTooSmall(int required, int capacity)
    {
        Toast.makeText(this, R.string.tagNotWritable, Toast.LENGTH_LONG).show();        
    }

    public void writeNdefCannotWriteTech()
    {
        Toast.makeText(this, R.string.tagNotWritable, Toast.LENGTH_LONG).show();        
    }

    public void wroteNdefFormatted()
    {
        // On success the caller gets back the same text it asked to write.
        exit(Activity.RESULT_OK, mWriteText);        
    }

    public void wroteNdefUnformatted()
    {
        exit(Activity.RESULT_OK, mWriteText);        
    }

    private void writeTag(Intent intent)
    {
        NdefMessage msg = null;

        try
        {
            // A well-known text record: UTF-8 text after a header with the device's language.
            NdefRecord payloadRecord = NdefRecord.createTextRecord(null, mWriteText);
            msg = new NdefMessage(new NdefRecord[]{payloadRecord});
        }
        catch(Exception e)
        {
            // If building the message fails, nothing is written and no toast is shown, so the
            // screen simply waits for another tag.
            return;
        }

        writer.write(msg, intent);
    }
}
