package com.ralrotia.activator.client.android;

import android.app.Activity;
import android.content.Intent;

import com.ralrotia.activator.client.android.utils.Security;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen-step tests: a survey file served by the backend stand-in, Startup launched, PIN login, the
 * event picked, and then each screen the survey starts run as the device would, its result handed back to the
 * screen that started it.
 */
public abstract class ScreenStepsTest extends Tries {

    /** Serves the sample data with the given survey as the only survey asset, launches, logs in, picks an event. */
    protected SurveyActivity startSurvey(String surveyXml, String... assets) throws Exception {
        File data = tmp.newFolder("data");
        String program = sampleData(data, "screens.xml", surveyXml);
        StringBuilder extra = new StringBuilder();
        for (int i = 0; i < assets.length; i += 2) {
            Files.write(new File(data, "assets/" + assets[i]).toPath(), assets[i + 1].getBytes(StandardCharsets.UTF_8));
            extra.append(",\n    {\"id\": ").append(90 + i).append(", \"type\": \"Html\", \"events\": \"\", \"file\": \"")
                    .append(assets[i]).append("\"}");
        }
        program = program.replaceFirst("(\"file\": \"background_beach.png\"\\})", "$1" + extra.toString().replace("$", "\\$"));
        return surveyFrom(data, program);
    }

    /** The intent an outside app would have been started with (no component), taken off the top screen. */
    protected Intent outsideIntent() {
        Intent intent = shadowOf(top()).getNextStartedActivity();
        shadowOf(top()).getNextStartedActivityForResult();
        assertTrue("nothing started", intent != null);
        return intent;
    }

    /** The user comes back from another app; result is null for an app not started for a result. */
    protected void returnFromOutside(Intent started, int resultCode, Intent result) {
        ActivityController<? extends Activity> c = screens.peek();
        c.pause();
        if (result != null) {
            shadowOf(c.get()).receiveResult(started, resultCode, result);
        }
        if (!c.get().isFinishing()) {
            c.resume();
        }
        ShadowLooper.idleMainLooper();
    }

    protected void next(SurveyActivity survey) {
        survey.findViewById(R.id.survey_next_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text from the first start to the next end after it. */
    protected static String between(String text, String start, String end) {
        int from = text.indexOf(start);
        assertTrue("no " + start + " in " + text, from >= 0);
        return text.substring(from, text.indexOf(end, from));
    }

    /** The captured survey XML the app saved (decrypted). */
    protected String savedSurvey() throws Exception {
        File folder = new File(ApplicationEx.SURVEY_BUCKET_NAME);
        await(() -> folder.list() != null && folder.list().length > 0, "saved survey");
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        return Security.decrypt(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
    }
}
