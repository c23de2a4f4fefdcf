/*
 * Drives the first page and the login screen against the test HR server: the language choice, the
 * move to login, the skip past login when numbers are already stored, the OTP request and check,
 * and the refusals. Each test checks both the screen (visibility, toasts, started activities) and
 * the preferences. A completed login shows up as stored mobileNumber, employeeNumber, employeeName
 * and mitraAppKey values. requestOtp is the shared first step: it fills both numbers on a fresh
 * LoginActivity and presses the button that first asks for the OTP and later submits it.
 */
package in.renvalix.hrmobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;

/** J1–J5: language, going to login, stored login, OTP request and verification. */
public class LoginTest extends AppDriver {

    @Test
    public void languageChoiceIsStoredAndHidesTheList() throws Exception {
        LoginFirstPage first = open(LoginFirstPage.class, new Intent());
        Spinner languages = first.findViewById(R.id.languageDropdown);
        // Before any choice, nothing is stored under "lang".
        assertNull("the placeholder saves nothing", pref().getString("lang", null));
        languages.setSelection(4, false);
        waitFor("language applied", () -> languages.getVisibility() == View.GONE);
        assertEquals("hi", pref().getString("lang", null));
        // The locale check proves the activity's configuration changed, not just the stored
        // preference.
        assertEquals("hi", first.getResources().getConfiguration().locale.getLanguage());
        // The change-language button brings the hidden list back.
        first.findViewById(R.id.changeLanguageButton).performClick();
        assertEquals(View.VISIBLE, languages.getVisibility());
    }

    @Test
    public void goToLoginOpensTheLoginScreen() throws Exception {
        LoginFirstPage first = open(LoginFirstPage.class, new Intent());
        click(first, string(R.string.go_to_login));
        LoginActivity login = follow(LoginActivity.class);
        // The OTP field starts INVISIBLE and is shown only once an OTP has been requested.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.otp).getVisibility());
    }

    @Test
    public void storedLoginGoesStraightToAnnouncements() throws Exception {
        // commit writes the values before any activity opens. Both numbers are stored, as a
        // completed login leaves them.
        pref().edit().putString("mobileNumber", MOBILE).putString("employeeNumber", EMPLOYEE).commit();
        open(LoginFirstPage.class, new Intent());
        assertEquals(MOBILE, waitForStart(VideoListActivity.class).getStringExtra("mobileNumber"));
        open(LoginActivity.class, new Intent());
        assertEquals(EMPLOYEE, waitForStart(VideoListActivity.class).getStringExtra("employeeNumber"));
        // With the EXIT extra, the first page finishes and starts nothing, even though a login is
        // still stored.
        LoginFirstPage exiting = open(LoginFirstPage.class, new Intent().putExtra("EXIT", true));
        assertTrue(exiting.isFinishing());
        assertNull("an exit opens nothing", shadowOf(exiting).getNextStartedActivity());
    }

    @Test
    public void otpRequestShowsTheOtpFieldAndVerificationLogsIn() throws Exception {
        LoginActivity login = logIn(MOBILE, EMPLOYEE);
        // After the OTP stage, the same button reads "Login" and submits the code.
        assertEquals("Login", ((Button) login.findViewById(R.id.generateOtp)).getText().toString());
        Intent videos = waitForStart(VideoListActivity.class);
        assertEquals("Asha", videos.getStringExtra("employeeName"));
        assertEquals(MOBILE, pref().getString("mobileNumber", null));
        assertEquals(EMPLOYEE, pref().getString("employeeNumber", null));
        assertEquals("Asha", pref().getString("employeeName", null));
        // The key is random, so only its presence is checked.
        assertFalse(pref().getString("mitraAppKey", "").isEmpty());
    }

    private LoginActivity requestOtp(String mobile, String employee) {
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.mobileNumber, mobile);
        type(login, R.id.employeeNumber, employee);
        login.findViewById(R.id.generateOtp).performClick();
        return login;
    }

    @Test
    public void otpRequestRefusals() throws Exception {
        // Each pair must exist in the server's data with the matching status. "E9999" matches no
        // employee, so the credentials are refused.
        requestOtp(MOBILE, "E9999");
        waitForToast(string(R.string.credentials_incorrect));
        requestOtp("9876500003", "E1004");
        waitForToast(string(R.string.employee_terminated));
        requestOtp("9876500004", "E1005");
        waitForToast(string(R.string.employee_inactive));
        // The block returns null only because the helper takes a value-returning lambda.
        withServerFailing(() -> {
            requestOtp(MOBILE, EMPLOYEE);
            waitForToast(string(R.string.unexpected_error));
            return null;
        });
        // No refused attempt may leave a stored login.
        assertFalse(pref().contains("mobileNumber"));
    }

    @Test
    public void employeeWithoutOtpLogsInAtOnce() throws Exception {
        // This employee skips the OTP step: the first press logs in and stores the number.
        requestOtp("9876500002", "E1003");
        waitForStart(VideoListActivity.class);
        assertEquals("9876500002", pref().getString("mobileNumber", null));
    }

    @Test
    public void wrongOtpIsRefused() throws Exception {
        LoginActivity login = requestOtp(MOBILE, EMPLOYEE);
        waitFor("OTP field", () -> login.findViewById(R.id.otp).getVisibility() == View.VISIBLE);
        String otp = server.lastOtp(MOBILE);
        // Any six digits other than the issued OTP will do. If the OTP happens to be 000000,
        // 111111 is typed instead.
        type(login, R.id.otp, otp.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.generateOtp).performClick();
        waitForToast("OTP is incorrect");
        assertFalse(pref().contains("mobileNumber"));
        // The OTP field stays on screen so the user can try again.
        assertTrue(login.findViewById(R.id.otp).isShown());
    }
}
