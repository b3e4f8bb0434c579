package com.ralrotia.activator.client.android.mms;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the MMS access points of the current carrier from the system's carrier settings
 * (Telephony.Carriers).
 */
public class APNHelper {
    private static final String TAG = "APNHelper";

    /**
     * One MMS access point, by its MMSC URL.
     */
    public static class APN {
        public String MMSCenterUrl = "";
    }

    private Context mContext;

    public APNHelper(Context context) {
        mContext = context;
    }

    /**
     * The current carrier's APNs whose type includes mms (an empty type or "*" means every type)
     * and that name an MMSC. Empty when there are none, or when the system does not let the app
     * read the carrier settings.
     */
    public List<APN> getMMSApns() {
        List<APN> apns = new ArrayList<APN>();

        String[] projection = { Telephony.Carriers.TYPE, Telephony.Carriers.MMSC };
        Cursor cursor;
        try {
            cursor = mContext.getContentResolver().query(Telephony.Carriers.CONTENT_URI, projection,
                    Telephony.Carriers.CURRENT + " IS NOT NULL", null, null);
        } catch (SecurityException e) {
            Log.w(TAG, e.toString());
            return apns;
        }
        if (null == cursor) {
            return apns;
        }

        try {
            while (cursor.moveToNext()) {
                String type = cursor.getString(0);
                String mmsc = cursor.getString(1);
                if (null == mmsc || 0 == mmsc.trim().length() || !isMMSType(type)) {
                    continue;
                }

                APN apn = new APN();
                apn.MMSCenterUrl = mmsc.trim();
                apns.add(apn);
            }
        } finally {
            cursor.close();
        }

        return apns;
    }

    private static boolean isMMSType(String type) {
        if (null == type || 0 == type.trim().length()) {
            return true;
        }
        for (String t : type.split(",")) {
            if (t.trim().equals("mms") || t.trim().equals("*")) {
                return true;
            }
        }
        return false;
    }
}
