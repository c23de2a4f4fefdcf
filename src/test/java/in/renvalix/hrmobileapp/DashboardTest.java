/*
 * Robolectric tests of the dashboard and the screens it opens, most of them reached through
 * AppDriver's login, declaration and Up sequence against the local HR server. They cover the
 * status check: the name, the rotating ESI and PF banner, the stored flags, the refusal dialogs
 * that end the session, and the error toast carrying the HTTP code. They also cover the POSH gate
 * in front of guarded buttons, the message list and a single message, announcements, the payslip
 * screen, employee details and the helpline. Replies arrive asynchronously, so the assertions wait
 * on the main looper for text, toasts and started intents instead of checking at once.
 */
package in.renvalix.hrmobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.TimerTask;

/** J10–J13, J15, J16, J18: status check, POSH gate, messages, videos, salary slip, employee info, helpline. */
public class DashboardTest extends AppDriver {

    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void statusCheckShowsNameAndRotatesTheBanner() throws Exception {
        DashboardActivity dashboard = dashboard(MOBILE, EMPLOYEE);
        // The name is filled in from the status reply, so the test waits for it rather than
        // reading it straight away.
        waitFor("name", () -> text(dashboard, R.id.employeeNameHomePage).getText().toString().equals("Asha"));
        TextView banner = text(dashboard, R.id.welcomeMessageDashboard);
        // Waiting first for the ESI text and then for the PF text shows that the banner changes
        // over time; each text is its label string followed by the number.
        waitFor("ESI number", () -> banner.getText().toString().equals(string(R.string.esi_no_notif) + "3100123456"));
        waitFor("PF number", () -> banner.getText().toString().equals(string(R.string.pf_no_notif) + "KA/BNG/0012345"));
        // After recreation the old instance's timer is expected to be cancelled, and a cancelled
        // java.util.Timer throws IllegalStateException on schedule.
        dashboard.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertThrows("the rotated screen's banner timer ends with it", IllegalStateException.class, () -> dashboard.timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
        // Reading with a default of true makes this prove that the status check stored false, and
        // not merely that the key is absent.
        assertFalse(pref().getBoolean("hideAppointmentLetterAndAnnexure", true));
        assertTrue(pref().contains("skipWatchHistoryCheck"));
        // The dashboard's latest permission request is expected to be for reading external
        // storage.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(dashboard).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void statusRefusalsEndTheSession() throws Exception {
        // Waiting for the announcements screen to start makes sure login has saved the app key
        // before it is read.
        logIn(MOBILE, EMPLOYEE);
        waitForStart(VideoListActivity.class);
        String key = pref().getString("mitraAppKey", null);
        // Each row holds a mobile number, an employee number, an app key and the name of the title
        // string expected in the refusal dialog; the last row has a valid pair and key and is
        // refused only for the app version.
        String[][] cases = {
                {"9876500003", "E1004", key, "employee_terminated_title"},
                {"9876500004", "E1005", key, "employee_inactive_title"},
                {MOBILE, EMPLOYEE, "stale-key", "employee_not_authenticated_title"},
                {MOBILE, EMPLOYEE, key, "unsupported_app_version_title"}};
        for (String[] c : cases) {
            // The test relies on "7,8" leaving out the app's version and "8,9" including it, so
            // only the version row is refused for that reason.
            server.supportedVersions = c[3].startsWith("unsupported") ? "7,8" : "8,9";
            // Writing the three values directly makes the newly opened dashboard check that
            // session without a new login.
            pref().edit().putString("mobileNumber", c[0]).putString("employeeNumber", c[1]).putString("mitraAppKey", c[2]).commit();
            open(DashboardActivity.class, new Intent());
            // The string id is looked up by name at run time because the case table holds names,
            // not R ids.
            int title = RuntimeEnvironment.getApplication().getResources().getIdentifier(c[3], "string", "in.renvalix.hrmobileapp");
            // Matching the dialog class, its showing state and the text of the appcompat title
            // view makes sure the wait ends on this row's refusal and not on an earlier dialog.
            waitFor(c[3], () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing()
                    && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle))
                    .getText().toString().equals(string(title)));
            // For every row, the neutral button must clear all preferences and start the first
            // login page.
            clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
            assertTrue(c[3], pref().getAll().isEmpty());
            waitForStart(LoginFirstPage.class);
        }
        // The server object is shared by all tests, so its version list is set back to the value
        // the other tests use.
        server.supportedVersions = "8,9";
    }

    @Test
    public void failedStatusCheckShowsTheCode() throws Exception {
        // withServerFailing appends "missing/" to the base URL so that every path fails, and the
        // toast must be the admin-code text followed by the status 401.
        withServerFailing(() -> {
            open(DashboardActivity.class, new Intent());
            waitForToast(string(R.string.unexpected_error_admin_code) + 401);
            return null;
        });
    }

    @Test
    public void guardedButtonsAskForTheDeclarationFirst() throws Exception {
        // Declining the declaration here keeps poshAccepted false when the dashboard opens.
        logIn(MOBILE, EMPLOYEE);
        VideoListActivity videos = follow(VideoListActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(videos).clickMenuItem(android.R.id.home);
        DashboardActivity dashboard = follow(DashboardActivity.class);
        click(dashboard, string(R.string.messages));
        assertEquals(string(R.string.posh_declaration), dialogTitle());
        // Drains every intent the dashboard started: any intent with a component would mean a
        // screen opened before the declaration was answered, while implicit ones are allowed.
        for (Intent started; (started = shadowOf(dashboard).getNextStartedActivity()) != null; ) {
            assertNull("nothing opens before the declaration", started.getComponent());
        }
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("POSH accepted", () -> pref().getBoolean("poshAccepted", false));
        // Once the declaration is accepted, the same button opens the messages screen directly.
        click(dashboard, string(R.string.messages));
        waitForStart(MessageListActivity.class);
    }

    @Test
    public void messagesListAndOpenOne() throws Exception {
        DashboardActivity dashboard = dashboard(MOBILE, EMPLOYEE);
        click(dashboard, string(R.string.messages));
        MessageListActivity messages = follow(MessageListActivity.class);
        LinearLayout list = messages.findViewById(R.id.linearLayoutMessages);
        // This employee has two messages; clicking the second child opens the one whose title and
        // date are shown joined by a newline.
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        ViewMessageActivity message = follow(ViewMessageActivity.class);
        assertEquals("Salary credited\n05-12-2026", text(message, R.id.title).getText().toString());
        assertEquals("November salary has been credited.", text(message, R.id.messageContent).getText().toString());
        shadowOf(message).clickMenuItem(android.R.id.home);
        waitForStart(DashboardActivity.class);
    }

    @Test
    public void noMessagesAndNoVideosGiveTheirToasts() throws Exception {
        // This employee has neither messages nor videos, so both buttons only show toasts.
        DashboardActivity dashboard = dashboard("9876500001", "E1002");
        click(dashboard, string(R.string.messages));
        waitForToast(string(R.string.no_msgs_available));
        click(dashboard, string(R.string.videos));
        waitForToast(string(R.string.no_videos_available));
    }

    @Test
    public void videosButtonOpensTheAnnouncements() throws Exception {
        DashboardActivity dashboard = dashboard(MOBILE, EMPLOYEE);
        click(dashboard, string(R.string.videos));
        follow(VideoListActivity.class);
    }

    @Test
    public void salarySlipOfAChosenMonth() throws Exception {
        DashboardActivity dashboard = dashboard(MOBILE, EMPLOYEE);
        click(dashboard, string(R.string.salary_slip));
        ChoosePayslip payslip = follow(ChoosePayslip.class);
        Spinner months = payslip.findViewById(R.id.payslipMonth);
        // The expected months come from the same helper that fills the spinner, so the test does
        // not depend on the current month.
        String[] lastThree = SupportInformationActivity.lastThreeMonths();
        assertEquals(lastThree[2], months.getItemAtPosition(2));
        // Passing false selects without animation; the first listed month has a payslip on the
        // server, while the third gets the not-available reply.
        months.setSelection(0, false);
        click(payslip, string(R.string.get_payslip));
        Intent view = waitForAction(Intent.ACTION_VIEW);
        assertTrue(AnnouncementsTest.pdfText(view.getData()).contains("(Payslip " + lastThree[0] + " - Asha"));
        months.setSelection(2, false);
        click(payslip, string(R.string.get_payslip));
        waitForToast(string(R.string.doc_not_available));
    }

    @Test
    public void employeeInfoShowsTheStatusDetails() throws Exception {
        DashboardActivity dashboard = dashboard(MOBILE, EMPLOYEE);
        // The details come from fields that the status check fills, so the button is clicked only
        // after employeeName has been set.
        waitFor("status", () -> "Asha".equals(dashboard.employeeName));
        click(dashboard, string(R.string.employee_info));
        EmployeeInfoActivity info = follow(EmployeeInfoActivity.class);
        assertEquals("ID-1001", text(info, R.id.idNumberValue).getText().toString());
        assertEquals("14-02-1992", text(info, R.id.dobValue).getText().toString());
        assertEquals("12 Lake Road, Bengaluru", text(info, R.id.currentAddressValue).getText().toString());
        assertEquals("Ravi", text(info, R.id.fatherNameValue).getText().toString());
    }

    @Test
    public void helplineDialsWhereSomethingCanDial() throws Exception {
        logIn(MOBILE, EMPLOYEE);
        waitForStart(VideoListActivity.class);
        // One intent carries all these extras, so every screen in the list can be opened with it.
        Intent withExtras = new Intent().putExtra("employeeName", "Asha").putExtra("messageList", "[]")
                .putExtra("messageTitle", "t").putExtra("date", "01-12-2026").putExtra("mobileNumber", MOBILE)
                .putExtra("employeeNumber", EMPLOYEE);
        Class<?>[] screens = {DashboardActivity.class, VideoListActivity.class, MessageListActivity.class,
                ViewMessageActivity.class, ViewAppointmentLetter.class, SupportInformationActivity.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = open((Class<Activity>) screen, withExtras);
            // Drains the starts made while the screen opened, so the check after the click sees
            // only what the helpline button started.
            while (shadowOf(activity).getNextStartedActivity() != null) {
                // the screen's own starts are not the dialer's
            }
            click(activity, string(R.string.helpline));
            // With no app able to dial, the click must start nothing on any of the screens.
            assertNull(screen.getSimpleName(), shadowOf(activity).getNextStartedActivity());
        }
        // Registering a component whose filter takes ACTION_DIAL with a tel: scheme in the default
        // category lets the same click resolve and start the dial intent.
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        packageManager.addActivityIfNotPresent(dialer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        packageManager.addIntentFilterForActivity(dialer, filter);
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = open((Class<Activity>) screen, withExtras);
            click(activity, string(R.string.helpline));
            Intent dial = waitForAction(Intent.ACTION_DIAL);
            assertEquals(screen.getSimpleName(), Intent.ACTION_DIAL, dial.getAction());
            // The number is the helpline string prefixed with +91 inside a tel: URI.
            assertEquals(Uri.parse("tel:+91" + string(R.string.helpline_number)), dial.getData());
        }
    }
}
