/*
 * Robolectric tests of LoginActivity against the TestApi server. Each test resets TestApi, stubs
 * the school-info reply the activity requests on start, and builds the activity. It then drives
 * the login, skip or scan buttons and polls the main looper until Volley's reply has been handled.
 * Checks cover the form sent, the keys written to the loginDetails preferences, toasts, popups,
 * and whether ServicesActivity is started.
 */
package com.example.adminschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String ADM_INFO = "androidApi/adm/adminfo.php";
    /**
     * The student reply has a null middle name, and the tests expect studentName "Asha Karki" from
     * it, with a single space.
     */
    private static final String STUDENT = "{\"success\":true,\"studentinfo\":[{\"id\":\"1001\",\"first_name\":\"Asha\","
            + "\"middle_name\":null,\"last_name\":\"Karki\"}],\"classId\":\"5\",\"class_name\":\"Five\","
            + "\"rollNo\":\"12\",\"section\":\"A\",\"image_url\":\"images/1001.png\"}";

    private LoginActivity activity;
    private SharedPreferences pref;

    @Before
    public void start() {
        TestApi.reset();
        // Must be stubbed before the activity is built, because building it already sends this
        // request.
        TestApi.answer("api/Org/getSchoolInfo.php", "{\"success\":true,\"orgs\":[{\"id\":\"1\",\"orgName\":\"Hill School\","
                + "\"address\":\"Pokhara\",\"telephoneNo\":\"061-520000\",\"email\":\"info@hill.example\","
                + "\"regdNo\":\"R-7\",\"estd\":\"2050\"}],\"acad_year\":\"2081\"}");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Same preference file the activity writes to, so tests read its saved values directly.
        pref = activity.getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
    }

    /**
     * The login request goes out asynchronously, so callers must wait on the looper before
     * checking TestApi.asked.
     */
    private void typeAndLogin(String admissionId, String password) {
        ((EditText) activity.findViewById(R.id.editUsername)).setText(admissionId);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    private void assertServicesOpens() throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        // Peek rather than get, so the wait does not use up the intent the next line asserts on.
        TestApi.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(ServicesActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /** The popup shown after the given one (the login's ProgressDialog is an AlertDialog too). */
    private static AlertDialog popupAfter(AlertDialog previous) throws InterruptedException {
        TestApi.waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // Skips the previous popup and the progress dialog, either of which
            // getLatestAlertDialog can still return while the new popup is pending.
            return latest != null && latest != previous && !(latest instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startKeepsSchoolInfo() throws Exception {
        TestApi.waitFor(() -> pref.contains("orgName"));
        // There is no query, so TestApi recorded the form body; the activity sends org_id=1 with a
        // trailing "&".
        assertEquals("org_id=1&", TestApi.asked.get("api/Org/getSchoolInfo.php"));
        assertEquals("1", pref.getString("orgId", null));
        assertEquals("Hill School", pref.getString("orgName", null));
        assertEquals("Pokhara", pref.getString("orgAddress", null));
        assertEquals("061-520000", pref.getString("orgContactNo", null));
        assertEquals("2081", pref.getString("gAcadYear", null));
    }

    @Test
    public void typedLoginKeepsStudentAndOpensServices() throws Exception {
        TestApi.answer(ADM_INFO, STUDENT);
        // The space in the password tests URL encoding: the form is expected to carry pa%20ss.
        typeAndLogin("1001", "pa ss");
        assertServicesOpens();
        assertEquals("adm_id=1001&pass=pa%20ss", TestApi.asked.get(ADM_INFO));
        assertEquals("1001", pref.getString("admId", null));
        assertEquals("5", pref.getString("classId", null));
        assertEquals("Five", pref.getString("className", null));
        assertEquals("12", pref.getString("rollNo", null));
        assertEquals("A", pref.getString("section", null));
        assertEquals("Asha Karki", pref.getString("studentName", null));
        assertEquals("images/1001.png", pref.getString("image_url", null));
    }

    @Test
    public void emptyFieldsGiveToastAndSendNothing() {
        typeAndLogin("", "");
        assertEquals("Username not Entered. and Password not Entered.", ShadowToast.getTextOfLatestToast());
        typeAndLogin("1001", "");
        assertEquals("Password not Entered", ShadowToast.getTextOfLatestToast());
        typeAndLogin("", "secret");
        assertEquals("Username not Entered.", ShadowToast.getTextOfLatestToast());
        // No request reached the login path across all three attempts, because field validation
        // stops each one first.
        assertNull(TestApi.asked.get(ADM_INFO));
    }

    @Test
    public void refusedLoginShowsPopup() throws Exception {
        TestApi.answer(ADM_INFO, "{\"success\":false,\"respMsg\":\"Wrong password.\"}");
        typeAndLogin("1001", "nope");
        AlertDialog dialog = popupAfter(null);
        assertEquals("Warning", shadowOf(dialog).getTitle().toString());
        assertEquals("Wrong password.", shadowOf(dialog).getMessage().toString());

        // Without a stub TestApi answers 404, and the activity is expected to show a popup titled
        // Message rather than Warning.
        TestApi.answers.remove(ADM_INFO);
        typeAndLogin("1001", "secret");
        // Passing the first dialog skips it, since it can still be the latest one.
        assertEquals("Message", shadowOf(popupAfter(dialog)).getTitle().toString());
        // Neither failed login may start ServicesActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * No login stub is set, so a login request would get a 404; reaching ServicesActivity shows
     * the skip path does not rely on a login reply.
     */
    @Test
    public void guestOpensServices() throws Exception {
        activity.findViewById(R.id.btnSkip1).performClick();
        assertServicesOpens();
        assertEquals("0", pref.getString("admId", null));
        assertEquals("Guest", pref.getString("studentName", null));
    }

    @Test
    public void scannedCodeLogsIn() throws Exception {
        TestApi.answer(ADM_INFO, STUDENT);
        activity.findViewById(R.id.btnScanToLogin).performClick();
        // The scan button starts CaptureAct for a result, and that intent is fed back with
        // receiveResult as if the scanner had returned.
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureAct.class.getName(), scan.getComponent().getClassName());
        // The scanned text is split at the slash into admission id and password, giving
        // adm_id=1001&pass=secret.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "1001/secret"));
        assertServicesOpens();
        assertEquals("adm_id=1001&pass=secret", TestApi.asked.get(ADM_INFO));
        assertEquals("1001", pref.getString("admId", null));
        assertEquals("5", pref.getString("classId", null));
        assertEquals("Asha Karki", pref.getString("studentName", null));

        TestApi.answer(ADM_INFO, "{\"success\":false,\"respMsg\":\"Wrong password.\"}");
        activity.findViewById(R.id.btnScanToLogin).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "1002"));
        assertEquals("Wrong password.", shadowOf(popupAfter(null)).getMessage().toString());
        assertEquals("adm_id=1002&pass=", TestApi.asked.get(ADM_INFO));
    }
}
