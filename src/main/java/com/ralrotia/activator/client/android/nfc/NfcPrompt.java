/*
 * A Prompt that also carries an NFC mode, a write attribute and a read attribute, each fixed at
 * construction and exposed through a getter.
 */
package com.ralrotia.activator.client.android.nfc;

import com.ralrotia.activator.client.android.Prompt;

public class NfcPrompt extends Prompt
{
    private String mMode = null;
    private String mWriteAttribute = null;
    private String mReadAttribute = null;

    public NfcPrompt(int type, int id, String name, int idx, boolean back, String backLabel, String terminateKeycode,
                        boolean required, String label, String caption, boolean visible, boolean cmp, int ltype,
                        String image, String ebt, int ebic, int ebi, String ebilabel, int wtype, boolean wf,
                        String inFields, String outFields, boolean exportable, String defaultValue, String loggers, String mode,
                        String writeAttribute, String readAttribute)
    {
        // All shared prompt settings go unchanged to Prompt; only the last three arguments are
        // stored here.
        super(type, id, name, idx, back, backLabel, terminateKeycode, required, label, caption, visible, cmp, ltype,
                    image, ebt, ebic, ebi, ebilabel, wtype, wf, inFields, outFields, exportable, defaultValue, loggers);

        mMode = mode;
        mWriteAttribute = writeAttribute;
        mReadAttribute = readAttribute;
    }

    public String getMode()
    {
        return mMode;
    }

    public String getWriteAttribute()
    {
        return mWriteAttribute;
    }

    public String getReadAttribute()
    {
        return mReadAttribute;
    }
}
