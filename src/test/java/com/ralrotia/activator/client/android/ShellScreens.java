package com.ralrotia.activator.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.ralrotia.activator.client.android.io.Registration;
import com.ralrotia.activator.client.android.io.UserGateway;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import host.StartApp;

/**
 * Base of the app-shell tests: the backend stand-in over a copy of the sample data, Startup launched the way the
 * host does, and each screen it starts followed, its result handed back to the screen that started it.
 * SurveyActivity is not built: the tests stop at the intent that starts it.
 */
public abstract class ShellScreens extends Tries {

    protected File data;

    {
        notBuilt = SurveyActivity.class;
    }

    /** A copy of the sample data; program is changed by the test through the returned JSON, then served. */
    protected JSONObject sampleProgram() throws Exception {
        data = tmp.newFolder("data");
        copy(new File("stubs/server/data"), data);
        return new JSONObject(new String(Files.readAllBytes(new File(data, "program.json").toPath()),
                StandardCharsets.UTF_8));
    }

    /** Adds a one-step survey file and its asset entry. */
    protected void addSurvey(JSONObject program, int id, String name, String events) throws Exception {
        String file = "survey_" + id + ".xml";
        Files.write(new File(data, "assets/" + file).toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<SurveyFile><Survey id=\"" + id + "\" name=\"" + name + "\" licenseID=\"42\" culture=\"en-US\" "
                + "workFlowType=\"3\">\n <Prompt id=\"" + id + "01\" type=\"7\" stepNumber=\"1\" text=\"First name\" "
                + "end=\"true\"/>\n</Survey></SurveyFile>\n").getBytes(StandardCharsets.UTF_8));
        program.getJSONArray("assets").put(new JSONObject().put("id", id).put("type", "Survey").put("events", events)
                .put("file", file));
    }

    protected void serve(JSONObject program) throws Exception {
        Files.write(new File(data, "program.json").toPath(), program.toString().getBytes(StandardCharsets.UTF_8));
        server = Tries.server(data, tmp.newFolder("store"));
    }

    /** Serves the sample data as it is and stores a registration (the state after a good activation). */
    protected void registeredWithSampleData() throws Exception {
        serve(sampleProgram());
        Tries.storeRegistration("ABCDEF123456", "token-1");
    }

    protected Startup startup() {
        return (Startup) screens.peekLast().get();
    }

    /** Runs the looper and the app's threads (following no screens) until the condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The intent that started SurveyActivity, once the top screen has asked for it. */
    protected Intent waitForSurveyStart() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(top()).peekNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(SurveyActivity.class.getName())) {
                return shadowOf(top()).getNextStartedActivity();
            }
            follow();
            Thread.sleep(20);
        }
        fail("SurveyActivity not started; top is " + top().getClass().getSimpleName());
        return null;
    }

    /** Types a PIN on the login screen and presses OK. */
    protected void enterPin(Activity login, String pin) {
        ((EditText) login.findViewById(R.id.pin_code)).setText(pin);
        login.findViewById(R.id.button_ok).performClick();
    }

    /** Presses OK on the picker with the entry of that name chosen, then YES in the confirmation. */
    protected void pick(Activity picker, String name) {
        NumberPicker choices = picker.findViewById(R.id.multiple_choice);
        String[] shown = choices.getDisplayedValues();
        for (int i = 0; i < shown.length; i++) {
            if (shown[i].equals(name)) {
                choices.setValue(i);
            }
        }
        assertEquals(name, shown[choices.getValue()]);
        picker.findViewById(R.id.button_ok).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    protected String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : StartApp.visibleText(dialog.getWindow().getDecorView());
    }

    /** Clicks the drawer entry with this text. */
    protected void drawerItem(Activity screen, String text) {
        ListView list = screen.findViewById(R.id.left_drawer);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(adapter.getItem(i))) {
                list.performItemClick(null, i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no drawer entry " + text);
    }

    protected static boolean hasSearchBox(Activity picker) {
        LinearLayout search = picker.findViewById(R.id.layout_search);
        return search.getChildCount() == 1 && search.getChildAt(0) instanceof EditText;
    }

    protected static EditText searchBox(Activity picker) {
        return (EditText) ((LinearLayout) picker.findViewById(R.id.layout_search)).getChildAt(0);
    }

    protected static boolean dimmed(Activity screen, int field) {
        return screen.findViewById(field).getVisibility() != View.VISIBLE;
    }

    protected static ApplicationEx app() {
        return (ApplicationEx) RuntimeEnvironment.getApplication();
    }
}
