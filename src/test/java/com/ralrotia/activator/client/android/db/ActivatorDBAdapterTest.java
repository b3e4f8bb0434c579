/*
 * Checks ActivatorDBAdapter's insert rules and column constants against a real database in the
 * Robolectric sandbox. The adapter is a shared instance from getInstance, so closing it before and
 * after each test makes each test start with its own fresh connection. Registration and config
 * inserts must return false on an empty value and store the rest under the expected columns; image
 * inserts must refuse an empty user or a zero date and keep the overlay id.
 */
package com.ralrotia.activator.client.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivatorDBAdapterTest {

    @Before
    @After
    public void closeDatabase() {
        ActivatorDBAdapter.close();
    }

    @Test
    public void registrationAndConfigRowsKeepTheirColumnsAndRejectEmptyValues() {
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(RuntimeEnvironment.getApplication());

        // An empty registration id is refused: the insert returns false.
        assertFalse(db.insertRegistration("", "token"));
        assertTrue(db.insertRegistration("ABCDEF123456", "token-1"));
        Cursor registrations = db.getRegistrations();
        assertTrue(registrations.moveToFirst());
        assertEquals("ABCDEF123456", registrations.getString(ActivatorDBAdapter.REGISTRATION_COLUMN));
        assertEquals("token-1", registrations.getString(ActivatorDBAdapter.REGISTRATION_TOKEN_COLUMN));
        registrations.close();

        assertFalse(db.insertConfigSetting("last_event", ""));
        assertTrue(db.insertConfigSetting("last_event", "dev-42"));
        Cursor setting = db.getConfigSetting("last_event");
        assertTrue(setting.moveToFirst());
        assertEquals("dev-42", setting.getString(ActivatorDBAdapter.CONFIG_VALUE_COLUMN));
        setting.close();
    }

    @Test
    public void uploadRowsNeedAUserAFileAndADate() {
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(RuntimeEnvironment.getApplication());

        assertFalse(db.insertImage("", "a.jpg", 1L, 0, 0, 0, 1, 0));
        // A date of 0 is refused in the same way as an empty user.
        assertFalse(db.insertImage("user", "a.jpg", 0L, 0, 0, 0, 1, 0));
        // The 3 among the trailing int arguments is read back below from the overlay column.
        assertTrue(db.insertImage("user", "a.jpg", 5L, 0, 3, 0, 1, 0));
        Cursor images = db.getImages(null);
        // A count of 1 shows that the two refused inserts wrote no rows.
        assertEquals(1, images.getCount());
        images.moveToFirst();
        assertEquals("a.jpg", images.getString(ActivatorDBAdapter.IMAGES_FILENAME_COLUMN));
        assertEquals(3, images.getInt(ActivatorDBAdapter.IMAGES_OVERLAY_COLUMN));
        images.close();
    }
}
