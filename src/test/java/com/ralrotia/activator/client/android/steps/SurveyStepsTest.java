/*
 * Builds survey files with survey(), then starts each one through startSurvey, which also writes
 * any child surveys as extra assets and adds them to the served program. The tests drive
 * SurveyActivity with answer, choose and pick, each ending in next, which clicks Next and runs the
 * main looper. label shows which step is current, and savedSurveys decrypts what was saved so the
 * XML can be searched. The polling helpers idle the main looper every 20 ms for up to 15 s while
 * the app's own threads work.
 */
package com.ralrotia.activator.client.android.steps;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.R;
import com.ralrotia.activator.client.android.SurveyActivity;
import com.ralrotia.activator.client.android.Tries;
import com.ralrotia.activator.client.android.utils.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps SurveyActivity runs itself, in surveys started from Startup: a survey file served by the backend
 * stand-in, PIN login, the event picked, then the steps answered through SurveyActivity's views.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyStepsTest extends Tries {

    /** Typed and picked answers through SurveyActivity's own views, routed by the picked result, all saved. */
    @Test
    public void answeredStepsAreRoutedAndSaved() throws Exception {
        // Citrus routes to step 3, so step 2 (Berry fans) is never shown. Steps 3 to 18 then run
        // in order, apart from the vote, whose results both route to 17.
        SurveyActivity survey = startSurvey(survey("",
                "<Prompt id='1' type='1' stepNumber='1' text='Flavour?'>"
                + "<Result id='11' text='Citrus' resultStepNumber='3'/><Result id='12' text='Berry' resultStepNumber='2'/></Prompt>"
                + "<Prompt id='2' type='24' stepNumber='2' text='Berry fans' end='true'/>"
                + "<Prompt id='3' type='1' stepNumber='3' text='Comment?'/>"
                + "<Prompt id='4' type='2' stepNumber='4' text='E-mail'/>"
                + "<Prompt id='5' type='3' stepNumber='5' text='Phone'/>"
                + "<Prompt id='6' type='5' stepNumber='6' text='Zip'/>"
                + "<Prompt id='7' type='36' stepNumber='7' text='Year'/>"
                + "<Prompt id='8' type='7' stepNumber='8' text='First name'/>"
                + "<Prompt id='9' type='8' stepNumber='9' text='Last name'/>"
                + "<Prompt id='10' type='9' stepNumber='10' text='Address'/>"
                + "<Prompt id='11' type='10' stepNumber='11' text='City'/>"
                + "<Prompt id='12' type='52' stepNumber='12' text='Address 2'/>"
                + "<Prompt id='13' type='4' stepNumber='13' text='State' stateDisplay='long'/>"
                + "<Prompt id='14' type='41' stepNumber='14' text='Points' gameID='G7' valueType='points'/>"
                + "<Prompt id='15' type='46' stepNumber='15' text='Team' aggregateID='A1'/>"
                + "<Prompt id='16' type='47' stepNumber='16' text='Vote' ballotID='B1'>"
                + "<Result id='161' text='Blue booth' entryID='E1' resultStepNumber='17'/>"
                + "<Result id='162' text='Red booth' entryID='E2' resultStepNumber='17'/></Prompt>"
                + "<Prompt id='17' type='45' stepNumber='17' text='Device' visible='true' resultStepNumber='18'>"
                + "<Result id='171' text='Tablet' resultStepNumber='18'/><Result id='172' text='Phone' resultStepNumber='18'/></Prompt>"
                + "<Prompt id='18' type='24' stepNumber='18' text='Bye' end='true'/>"));
        assertEquals("Flavour?", label(survey));
        choose(survey, "Citrus");
        assertEquals("Comment?", label(survey));
        answer(survey, "Great");
        assertEquals("E-mail", label(survey));
        EditText email = (EditText) survey.findViewById(R.id.survey_email_question);
        email.setText("dana");
        email.setSelection(4);
        pick(survey, R.id.survey_email_domain_choice, "@gmail.com");
        assertEquals("dana@gmail.com", email.getText().toString());
        next(survey);
        // These values answer steps 5 to 12 in order: phone, zip, year, first name, last name,
        // address, city and address 2.
        for (String value : new String[] {"5551234567", "30301", "1990", "Dana", "Lee", "1 Main St", "Atlanta", "Apt 2"}) {
            answer(survey, value);
        }
        assertEquals("State", label(survey));
        choose(survey, "Georgia");
        // "12" answers the points step, which has valueType points and is saved as "points=12".
        // "3" answers the team step, whose aggregateID A1 is saved with it.
        answer(survey, "12");
        answer(survey, "3");
        assertEquals("Vote", label(survey));
        choose(survey, "Red booth");
        assertEquals("Device", label(survey));
        // The device step needs no input. Next alone saves the device's Build.MODEL as its result.
        next(survey);
        assertEquals("Bye", label(survey));
        next(survey);

        String xml = savedSurveys().get(0);
        for (String step : new String[] {"promptID=\"1\" promptType=\"1\" stepNumber=\"1\"", "result=\"Citrus\" resultID=\"11\"",
                "result=\"Great\"", "result=\"dana@gmail.com\"", "result=\"5551234567\"", "result=\"30301\"",
                "result=\"1990\"", "result=\"Dana\"", "result=\"Lee\"", "result=\"1 Main St\"", "result=\"Atlanta\"",
                "result=\"Apt 2\"", "result=\"Georgia\"", "result=\"points=12\"", "aggregateID=\"A1\"",
                "result=\"Red booth\" resultID=\"162\" entryID=\"E2\"", "ballotID=\"B1\"",
                "result=\"" + android.os.Build.MODEL + "\"", "promptID=\"18\""}) {
            assertTrue(step + " in " + xml, xml.contains(step));
        }
        // Step 2 was skipped by routing, so no entry with promptID 2 may appear in the saved XML.
        assertTrue(!xml.contains("promptID=\"2\""));
    }

    /** A country step given as a list saves the country picked. */
    @Test
    public void countryListSavesThePick() throws Exception {
        SurveyActivity survey = startSurvey(survey("",
                "<Prompt id='1' type='39' stepNumber='1' text='Country'>"
                + "<Result id='11' text='Chile' resultStepNumber='2'/><Result id='12' text='Peru' resultStepNumber='2'/></Prompt>"
                + "<Prompt id='2' type='24' stepNumber='2' text='Bye' end='true'/>"));
        choose(survey, "Peru");
        assertEquals("Bye", label(survey));
        next(survey);
        String xml = savedSurveys().get(0);
        assertTrue(xml, xml.contains("result=\"Peru\" resultID=\"12\""));
    }

    /** Steps that need no input move on by themselves, and are saved; the statement moves on after its timeout. */
    @Test
    public void automaticStepsMoveOnAndAreSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SurveyActivity survey = startSurvey(survey(" verifySave='true' gps='true'",
                "<Prompt id='1' type='7' stepNumber='1' text='First name'/>"
                + "<Prompt id='2' type='45' stepNumber='2' text='Device'/>"
                + "<Prompt id='3' type='51' stepNumber='3' text='Random'>"
                + "<Result id='31' text='Group A' resultStepNumber='4'/><Result id='32' text='Group B' resultStepNumber='4'/></Prompt>"
                + "<Prompt id='4' type='16' stepNumber='4' text='Print'/>"
                + "<Prompt id='5' type='56' stepNumber='5' text='Save'/>"
                + "<Prompt id='6' type='32' stepNumber='6' text='Visit the booth' title='Reminder' display='4' delay='0'/>"
                + "<Prompt id='7' type='57' stepNumber='7' text='Opt in'/>"
                + "<Prompt id='8' type='58' stepNumber='8' text='Opt in 2'/>"
                + "<Prompt id='9' type='24' stepNumber='9' text='Thanks' timeout='1' end='true'/>"));
        List<LocationListener> gps = shadowOf(location).getLocationUpdateListeners();
        assertEquals(1, gps.size());
        // Answering step 1 is the only input needed. Steps 2 to 8 then run by themselves until the
        // Thanks step is shown.
        answer(survey, "Dana");
        assertEquals("Thanks", label(survey));
        // The reminder step (type 32, delay 0) shows its text as a toast and posts exactly one
        // notification.
        assertEquals("Visit the booth", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf((NotificationManager) survey.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
        // The ending step has timeout='1', so one second of looper time makes the survey finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(survey.isFinishing());

        String xml = savedSurveys().get(0);
        assertTrue(xml, xml.contains("promptType=\"45\" stepNumber=\"2\" time=") && xml.contains("result=\"" + android.os.Build.MODEL + "\""));
        // The random step picks either result, so the assertion accepts either one.
        assertTrue(xml, xml.contains("result=\"Group A\"") || xml.contains("result=\"Group B\""));
        for (int type : new int[] {16, 56, 32, 57, 58, 24}) {
            assertTrue(type + " in " + xml, xml.contains("promptType=\"" + type + "\""));
        }
        // Once the survey has finished, the GPS listener seen at start must be removed.
        await(() -> !shadowOf(location).getLocationUpdateListeners().contains(gps.get(0)), "GPS updates removed");
    }

    /** A jump back needs its target on the path (the path is cut back to it); a jump back to a step never visited ends. */
    @Test
    public void goingBackNeedsTheStepOnThePath() throws Exception {
        // The test walks this path. Short goes to step 3 (path 1, 3), then Redo jumps back to step
        // 1, which is on the path, so the path is cut to 1. Short reaches step 3 again, and Skip
        // back targets step 2, which was never visited, so the survey ends.
        SurveyActivity survey = startSurvey(survey("",
                "<Prompt id='1' type='1' stepNumber='1' text='Start?'>"
                + "<Result id='11' text='Short' resultStepNumber='3'/><Result id='12' text='Long' resultStepNumber='2'/></Prompt>"
                + "<Prompt id='2' type='7' stepNumber='2' text='Name'/>"
                + "<Prompt id='3' type='1' stepNumber='3' text='Again?'>"
                + "<Result id='31' text='Redo' resultStepNumber='1'/><Result id='32' text='Skip back' resultStepNumber='2'/>"
                + "<Result id='33' text='Done' resultStepNumber='4'/></Prompt>"
                + "<Prompt id='4' type='24' stepNumber='4' text='Bye' end='true'/>"));
        choose(survey, "Short");
        choose(survey, "Redo");
        assertEquals("Start?", label(survey));
        choose(survey, "Short");
        assertEquals("Again?", label(survey));
        choose(survey, "Skip back");
        assertTrue(survey.isFinishing());

        String xml = savedSurveys().get(0);
        // Counting "<Step " occurrences gives the steps saved. Exactly two are expected: step 1,
        // and step 3 with Skip back.
        assertEquals(xml, 2, xml.split("<Step ").length - 1);
        assertTrue(xml, xml.contains("stepNumber=\"1\"") && xml.contains("result=\"Skip back\""));
    }

    /** The date answer routes by age: an adult goes on; a minor to a step marked not valid, and nothing is saved. */
    @Test
    public void dateRoutesByAge() throws Exception {
        // Results are routed by age: under 18 goes to step 2, marked not valid, and 18 or over
        // goes to step 3. For example, a birth year 30 years back gives an age of 30, so the
        // survey moves to Welcome.
        String file = survey("",
                "<Prompt id='1' type='25' stepNumber='1' text='Birth date'>"
                + "<Result years='18' operand='&lt;' resultStepNumber='2' valid='false'/>"
                + "<Result years='18' operand='&gt;=' resultStepNumber='3'/></Prompt>"
                + "<Prompt id='2' type='24' stepNumber='2' text='Too young' end='true'/>"
                + "<Prompt id='3' type='24' stepNumber='3' text='Welcome' end='true'/>");
        SurveyActivity survey = startSurvey(file);
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        pick(survey, R.id.survey_month, "March");
        pick(survey, R.id.survey_day, "9");
        pick(survey, R.id.survey_year, String.valueOf(year - 30));
        next(survey);
        assertEquals("Welcome", label(survey));
        next(survey);
        String xml = savedSurveys().get(0);
        assertTrue(xml, xml.contains("result=\"03/09/" + (year - 30) + "\""));

        // After the first survey ends, it starts again. The new activity is told apart from the
        // old one by identity.
        survey = waitFor(SurveyActivity.class, survey);
        // The birth year is set 10 years back, which gives an age under 18. That selects step 2
        // (Too young, valid='false'), and the count of saved surveys stays at 1.
        pick(survey, R.id.survey_year, String.valueOf(year - 10));
        next(survey);
        assertEquals("Too young", label(survey));
        next(survey);
        assertTrue(survey.isFinishing());
        assertEquals(1, savedSurveys().size());
    }

    /** Quiz questions add their score when right; the computation routes on the total; the display shows it. */
    @Test
    public void quizScoreRoutesAndIsShownAndSaved() throws Exception {
        // correctAnswer holds the id of the right result. "4" is id 12, which is correct and adds
        // 60; "Green" is id 22, not 21, and adds nothing. The total of 60 is 50 or more, so the
        // survey goes to step 5, which shows 60% and then moves to step 6.
        SurveyActivity survey = startSurvey(survey("",
                "<Prompt id='1' type='19' stepNumber='1' text='2+2?' score='60' correctAnswer='12'>"
                + "<Result id='11' text='3' resultStepNumber='2'/><Result id='12' text='4' resultStepNumber='2'/></Prompt>"
                + "<Prompt id='2' type='19' stepNumber='2' text='Sky?' score='40' correctAnswer='21'>"
                + "<Result id='21' text='Blue' resultStepNumber='3'/><Result id='22' text='Green' resultStepNumber='3'/></Prompt>"
                + "<Prompt id='3' type='22' stepNumber='3' text='Compute'>"
                + "<ScoreResult score='50' operand='&lt;' resultStepNumber='4'/><ScoreResult score='50' operand='&gt;=' resultStepNumber='5'/></Prompt>"
                + "<Prompt id='4' type='24' stepNumber='4' text='Try again' end='true'/>"
                + "<Prompt id='5' type='23' stepNumber='5' text='You scored {SCORE}' resultStepNumber='6'/>"
                + "<Prompt id='6' type='24' stepNumber='6' text='Bye' end='true'/>"));
        choose(survey, "4");
        choose(survey, "Green");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You scored 60%", shadowOf(dialog).getMessage().toString());
        // The display step waits for its dialog to be confirmed before moving on to Bye.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Bye", label(survey));
        next(survey);
        String xml = savedSurveys().get(0);
        assertTrue(xml, xml.contains("<CapturedSurvey score=\"60\""));
        assertTrue(xml, xml.contains("result=\"4\" resultID=\"12\"") && xml.contains("result=\"Green\" resultID=\"22\""));
    }

    /** Picking a language switches the following prompt and result texts (a random step's too) and the saved culture. */
    @Test
    public void languageStepSwitchesTextsAndCulture() throws Exception {
        // Picking Espanol (culture es-MX) switches later texts to the Languages entries. Prompt 2
        // becomes "Color?", its results become Rojo and Azul, and prompt 4 becomes "Gracias".
        SurveyActivity survey = startSurvey("<SurveyFile><Survey id='1' name='Steps' licenseID='42' culture='en-US' workFlowType='3'>"
                + "<Prompt id='1' type='33' stepNumber='1' text='Language?'>"
                + "<CultureResult id='1' text='English' culture='en-US' resultStepNumber='2'/>"
                + "<CultureResult id='2' text='Espanol' culture='es-MX' resultStepNumber='2'/></Prompt>"
                + "<Prompt id='2' type='1' stepNumber='2' text='Colour?'>"
                + "<Result id='21' text='Red' resultStepNumber='3'/><Result id='22' text='Blue' resultStepNumber='3'/></Prompt>"
                + "<Prompt id='3' type='51' stepNumber='3' text='Random'><Result id='31' text='Group A' resultStepNumber='4'/></Prompt>"
                + "<Prompt id='4' type='24' stepNumber='4' text='Thanks' end='true'/>"
                + "</Survey><Languages><Language culture='es-MX'><PromptText id='2' text='Color?'/>"
                + "<ResultText id='21' text='Rojo'/><ResultText id='22' text='Azul'/><ResultText id='31' text='Grupo A'/>"
                + "<PromptText id='4' text='Gracias'/>"
                + "</Language></Languages></SurveyFile>");
        choose(survey, "Espanol");
        assertEquals("Color?", label(survey));
        choose(survey, "Rojo");
        assertEquals("Gracias", label(survey));
        next(survey);
        String xml = savedSurveys().get(0);
        assertTrue(xml, xml.contains("culture=\"es-MX\" version="));
        // The language step's own entry may carry the result with its culture or only the culture,
        // so either form is accepted.
        assertTrue(xml, xml.contains("result=\"Espanol\" resultID=\"2\" culture=\"es-MX\"")
                || xml.contains("culture=\"es-MX\" />"));
        // Results are saved with their original texts (Red, Group A), not the translated ones
        // shown on screen.
        assertTrue(xml, xml.contains("result=\"Red\" resultID=\"21\""));
        assertTrue(xml, xml.contains("result=\"Group A\" resultID=\"31\""));
    }

    /** A nested survey runs its own steps, is saved with its parent's ID, and the parent resumes after it. */
    @Test
    public void nestedSurveyReturnsToItsParent() throws Exception {
        // Step 2 (type 44, surveyID 2) runs the child survey passed as the extra file. After the
        // child's end step, the parent resumes at step 3.
        SurveyActivity survey = startSurvey(survey("",
                "<Prompt id='1' type='7' stepNumber='1' text='Parent name'/>"
                + "<Prompt id='2' type='44' stepNumber='2' text='Child' surveyID='2'/>"
                + "<Prompt id='3' type='24' stepNumber='3' text='Back in parent' end='true'/>"),
                "<SurveyFile><Survey id='2' name='Child' licenseID='42' culture='en-US' workFlowType='0'>"
                + "<Prompt id='21' type='1' stepNumber='1' text='Child question'/>"
                + "<Prompt id='22' type='24' stepNumber='2' text='Child done' end='true'/></Survey></SurveyFile>");
        answer(survey, "Dana");
        assertEquals("Child question", label(survey));
        answer(survey, "Yes");
        assertEquals("Child done", label(survey));
        next(survey);
        assertEquals("Back in parent", label(survey));
        next(survey);
        List<String> saved = savedSurveys();
        // The child survey is saved first, with originSurveyID 1, and the parent is saved second.
        assertEquals(2, saved.size());
        assertTrue(saved.get(0), saved.get(0).contains("surveyID=\"2\" originSurveyID=\"1\"") && saved.get(0).contains("result=\"Yes\""));
        assertTrue(saved.get(1), saved.get(1).contains("promptType=\"44\"") && saved.get(1).contains("result=\"Dana\""));
    }

    /** Steps answered by the backend stand-in: registration, verification, instant win, prize, photos, coupon, HTML. */
    @Test
    public void serverStepsUseTheBackend() throws Exception {
        // After "C100", the registration check routes to step 3. Verification value 40 leads to 4,
        // a win (value 1) shows a dialog and leads to 5, and steps 5 to 10 run in turn before
        // reaching 11. At that point each route to step 20 has been avoided.
        SurveyActivity survey = startSurvey(survey("",
                "<Prompt id='1' type='1' stepNumber='1' text='Registration ID' consumerID='true' eventRegID='true'/>"
                + "<Prompt id='2' type='40' stepNumber='2' text='Registered?'>"
                + "<RegResult registered='true' resultStepNumber='3'/><RegResult registered='false' resultStepNumber='20'/></Prompt>"
                + "<Prompt id='3' type='18' stepNumber='3' text='Verify'>"
                + "<VerificationResult value='40' valid='true' resultStepNumber='4'/>"
                + "<VerificationResult value='-1' resultStepNumber='20'/></Prompt>"
                + "<Prompt id='4' type='17' stepNumber='4' text='Win?' instantWinKey='spring'>"
                + "<WinResult value='1' text='You won a prize' display='dialog' resultStepNumber='5'/>"
                + "<WinResult value='0' text='No luck' resultStepNumber='20'/></Prompt>"
                + "<Prompt id='5' type='61' stepNumber='5' text='Prize' prizeGroup='G1' prize='1'>"
                + "<WinResult value='1' text='Prize' resultStepNumber='6'/><WinResult value='0' text='None' resultStepNumber='20'/></Prompt>"
                + "<Prompt id='6' type='62' stepNumber='6' text='Prize display' prize='1'/>"
                + "<Prompt id='7' type='65' stepNumber='7' text='Photos' image='background_beach.png'/>"
                + "<Prompt id='8' type='67' stepNumber='8' text='Coupon' groupID='G1' realTime='true'/>"
                + "<Prompt id='9' type='35' stepNumber='9' text='Info' displayTemplate='T1'/>"
                + "<Prompt id='10' type='42' stepNumber='10' text='Form' displayTemplate='T1' useTags='true'/>"
                + "<Prompt id='11' type='24' stepNumber='11' text='Done' end='true'/>"
                + "<Prompt id='20' type='24' stepNumber='20' text='Not for you' end='true'/>"
                + "<Prompt id='101' type='1' stepNumber='101' text='Colour' htmlTag='colour'/>"
                + "<Prompt id='102' type='37' stepNumber='102' text='Inner form' htmlTag='inner' image='x.htm' resultStepNumber='11'/>"));
        answer(survey, "C100");
        AlertDialog dialog = (AlertDialog) waitForDialog();
        assertEquals("You won a prize", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Started screens are only inspected through their intents. The first started screen's
        // page must contain "You won!", and each screen is answered with RESULT_OK.
        Intent html = waitForStarted(survey);
        assertTrue(read(html).contains("You won!"));
        reply(survey, html, Activity.RESULT_OK, null);
        html = waitForStarted(survey);
        assertTrue(read(html), read(html).contains("Hello Dana"));
        reply(survey, html, Activity.RESULT_OK, null);
        html = waitForStarted(survey);
        // The form's result is split at ';' into tagged answers, and each answer is split at its
        // first '='. "colour=blue" therefore gives step 101 "blue", and "inner=k=v" gives step 102
        // "k=v".
        reply(survey, html, Activity.RESULT_OK, new Intent().putExtra("RESULT", "colour=blue;inner=k=v"));
        waitForLabel(survey, "Done");
        // Once Done is showing, the please-wait image must be gone from the layout.
        assertEquals(null, survey.findViewById(R.id.please_wait_image));
        next(survey);

        String xml = savedSurveys().get(0);
        // These are regular expressions, where [^>]* allows other attributes between the named
        // ones inside the same element.
        for (String step : new String[] {"result=\"C100\"", "promptType=\"18\" stepNumber=\"3\" time=\"[^\"]*\" scoreDisplay=\"false\" result=\"40\"",
                "result=\"WIN\"", "result=\"T-shirt\"[^>]*prizeID=\"P-1\"", "promptType=\"62\"", "promptType=\"65\"[^>]*result=\"1\"",
                "result=\"SAVE10-001\"[^>]*groupID=\"G1\"", "promptType=\"35\"", "result=\"colour=blue;inner=k=v\"",
                "promptID=\"101\"[^>]*result=\"blue\"", "promptID=\"102\"[^>]*result=\"k=v\"", "promptID=\"11\""}) {
            assertTrue(step + " in " + xml, java.util.regex.Pattern.compile(step).matcher(xml).find());
        }
        // The registration check (type 40) only routes; it leaves no saved entry.
        assertTrue(xml, !xml.contains("promptType=\"40\""));
    }

    // ---- helpers ----

    private static String survey(String attributes, String prompts) {
        // The survey always has id 1. attributes is added unchanged, so it must begin with a
        // space.
        return "<SurveyFile><Survey id='1' name='Steps' licenseID='42' culture='en-US' workFlowType='3'" + attributes + ">"
                + prompts + "</Survey></SurveyFile>";
    }

    /** Serves the sample data with the given survey file as the only survey, launches, logs in, picks an event. */
    private SurveyActivity startSurvey(String surveyXml, String... childSurveys) throws Exception {
        File data = tmp.newFolder("data");
        // Child surveys are written as child0.xml, child1.xml and so on. Each is added to the
        // program after the steps.xml entry, with ids 50, 51 and so on. If that exact entry text
        // is not found in the program, replace changes nothing and the child is not listed.
        String program = sampleData(data, "steps.xml", surveyXml);
        for (int i = 0; i < childSurveys.length; i++) {
            Files.write(new File(data, "assets/child" + i + ".xml").toPath(), childSurveys[i].getBytes(StandardCharsets.UTF_8));
            program = program.replace("\"file\": \"steps.xml\"}",
                    "\"file\": \"steps.xml\"},\n    {\"id\": " + (50 + i) + ", \"type\": \"Survey\", \"events\": \"1,2,3\", \"file\": \"child" + i + ".xml\"}");
        }
        return surveyFrom(data, program);
    }

    /** Waits for the next SurveyActivity after the one given has gone (Startup starts the survey again). */
    private SurveyActivity waitFor(Class<SurveyActivity> type, SurveyActivity old) throws Exception {
        // Checking identity against the old activity keeps the test from returning the survey that
        // has just ended.
        await(() -> type.isInstance(top()) && top() != old, "new SurveyActivity");
        return (SurveyActivity) top();
    }

    /** The answer dialog: an AlertDialog that is showing, not the "Please wait" ProgressDialog before it. */
    private static android.app.Dialog waitForDialog() throws Exception {
        // ProgressDialog extends AlertDialog, so the please-wait dialog has to be excluded
        // explicitly, or it would be returned in place of the answer dialog.
        return poll(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null, "dialog");
    }

    private static void waitForLabel(Activity survey, String text) throws Exception {
        // The deadline is 15 s. Besides the label text, the top layout must be visible. The final
        // assertEquals reports the failure if time runs out.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !(text.equals(label(survey)) && survey.findViewById(R.id.linear_layout_survey_top).getVisibility() == android.view.View.VISIBLE)) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(text, label(survey));
    }

    /** The screen the survey started next (not built: those screens are not this test's subject). */
    private static Intent waitForStarted(Activity survey) throws Exception {
        // getNextStartedActivity removes the intent it returns and gives null when none has been
        // started, which keeps polling going.
        return poll(() -> shadowOf(survey).getNextStartedActivity(), "started screen");
    }

    /** Runs the looper and the app's threads (following no screens) until found gives something. */
    private static <T> T poll(Supplier<T> found, String what) throws Exception {
        // The looper runs once per pass, then the test sleeps 20 ms so background threads can
        // progress, and fails once 15 s have passed.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            T thing = found.get();
            if (thing != null) {
                return thing;
            }
            Thread.sleep(20);
        }
        fail("no " + what);
        return null;
    }

    /** Hands a started screen's result back to the survey as the device would, the survey resuming after it. */
    private void reply(Activity survey, Intent started, int code, Intent data) {
        // The survey is paused, given the result, then resumed, in the same order a device
        // delivers a result before the activity resumes.
        ActivityController<? extends Activity> controller = screens.peek();
        controller.pause();
        shadowOf(survey).receiveResult(started, code, data);
        controller.resume();
        ShadowLooper.idleMainLooper();
    }

    private static String read(Intent html) throws Exception {
        return new String(Files.readAllBytes(new File(html.getStringExtra("URL").substring("file://".length())).toPath()),
                StandardCharsets.UTF_8);
    }

    private static String label(Activity survey) {
        return ((TextView) survey.findViewById(R.id.survey_question_label)).getText().toString();
    }

    private static void next(Activity survey) {
        survey.findViewById(R.id.survey_next_button).performClick();
        // Idling runs the work the click posted, so the next step is shown before the caller
        // checks the label.
        ShadowLooper.idleMainLooper();
    }

    private static void answer(Activity survey, String text) {
        ((EditText) survey.findViewById(R.id.survey_question)).setText(text);
        next(survey);
    }

    private static void choose(Activity survey, String item) {
        pick(survey, R.id.survey_multiple_choice, item);
        next(survey);
    }

    private static void pick(Activity survey, int spinnerId, String item) {
        Spinner spinner = (Spinner) survey.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are matched by their toString text, and fail is reached only if no item
            // matches.
            if (item.equals(spinner.getItemAtPosition(i).toString())) {
                // The real selection, so the listener gets the picked view as on a device.
                System.setProperty("robolectric.useRealSpinnerSelection", "true");
                spinner.setSelection(i);
                // The property is cleared at once, so spinners selected elsewhere are not
                // affected.
                System.clearProperty("robolectric.useRealSpinnerSelection");
                android.view.View root = survey.getWindow().getDecorView();
                // The window is measured and laid out at 480×800 before idling, so the spinner's
                // views are in place when the looper runs the selection.
                root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 480, 800);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail(item + " not offered");
    }

    /** The captured surveys the app saved, decrypted, oldest first. */
    private static List<String> savedSurveys() throws Exception {
        // listFiles gives null when the folder does not exist, and then the list stays empty.
        // Sorting by file name gives the save order.
        File[] files = new File(ApplicationEx.SURVEY_BUCKET_NAME).listFiles();
        List<String> xml = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                xml.add(Security.decrypt(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
            }
        }
        return xml;
    }
}
