package com.ralrotia.activator.client.android.io;

import android.content.Context;
import android.database.Cursor;

import com.ralrotia.activator.client.android.db.ActivatorDBAdapter;
import com.ralrotia.activator.client.android.db.ConfigRecord;

/**
 * Static helpers over the config table (setting, value) of the local database.
 */
public class ConfigGateway {

    /**
     * Returns the first row for the setting, or null when there is none.
     */
    public static ConfigRecord getConfigSetting(Context context, String setting) {
        Cursor cur = ActivatorDBAdapter.getInstance(context).getConfigSetting(setting);
        if (cur.getCount() == 0) {
            cur.close();
            return null;
        }

        cur.moveToFirst();

        int id = cur.getInt(0);
        String name = cur.getString(ActivatorDBAdapter.CONFIG_SETTING_COLUMN);
        String value = cur.getString(ActivatorDBAdapter.CONFIG_VALUE_COLUMN);
        cur.close();

        return new ConfigRecord(id, name, value);
    }

    /**
     * An empty setting or value is refused by the adapter.
     */
    public static boolean insertConfigSetting(Context context, String setting, String value) {
        return ActivatorDBAdapter.getInstance(context).insertConfigSetting(setting, value);
    }
}
