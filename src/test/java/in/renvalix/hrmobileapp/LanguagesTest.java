/*
 * Checks that choosing Hindi on the first screen changes the texts of later screens, while the
 * support request posted to the server keeps its English month and sub-category. chooseHindi opens
 * the first page, picks the Hindi entry and waits for the choice to take effect; each test then
 * drives the app forward from there. The expected Hindi month and year are built from the English
 * month list and the app's own string resources, not written out.
 */
package in.renvalix.hrmobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** J1 with issue 8: the chosen language shows on later screens, while the server still gets English. */
public class LanguagesTest extends AppDriver {

    /**
     * Position 4 is the entry that LoginTest shows stores "hi". The dropdown turning GONE marks
     * the choice as applied, so callers can read localized texts as soon as this returns.
     */
    private static LoginFirstPage chooseHindi() throws Exception {
        LoginFirstPage first = open(LoginFirstPage.class, new Intent());
        Spinner languages = first.findViewById(R.id.languageDropdown);
        languages.setSelection(4, false);
        waitFor("Hindi applied", () -> languages.getVisibility() == View.GONE);
        return first;
    }

    @Test
    public void loginScreenShowsTheChosenLanguage() throws Exception {
        LoginFirstPage first = open(LoginFirstPage.class, new Intent());
        // The button is found while the labels are still in the default language, so the lookup by
        // its label matches. It is clicked only after Hindi is chosen, so the login screen it
        // opens is created under the new choice.
        View goToLogin = find(first.getWindow().getDecorView(), string(R.string.go_to_login));
        chooseHindi();
        goToLogin.performClick();
        LoginActivity login = follow(LoginActivity.class);
        // These literals must match the app's Hindi values for the mobile number hint and the OTP
        // button.
        assertEquals("मोबाइल नंबर", ((EditText) login.findViewById(R.id.mobileNumber)).getHint().toString());
        assertEquals("सबमिट करें", ((Button) login.findViewById(R.id.generateOtp)).getText().toString());
    }

    @Test
    public void supportMonthsShowInHindiAndAreSentInEnglish() throws Exception {
        chooseHindi();
        DashboardActivity dashboard = dashboard(MOBILE, EMPLOYEE);
        click(dashboard, string(R.string.support));
        SupportInformationActivity support = follow(SupportInformationActivity.class);
        // Index 1 is the second of the three months, in the "<Month> <year>" form that the server
        // must receive.
        String english = SupportInformationActivity.lastThreeMonths()[1];
        String month = english.split(" ")[0].toLowerCase();
        // The lower-cased English month is also the name of a string resource; its Hindi value is
        // what the dropdown should show.
        String hindiMonth = string(RuntimeEnvironment.getApplication().getResources().getIdentifier(month, "string", "in.renvalix.hrmobileapp"));
        StringBuilder hindiYear = new StringBuilder();
        for (char digit : english.split(" ")[1].toCharArray()) {
            // Each ASCII digit d maps to the Devanagari digit at '०' + (d - '0'). For example, '3'
            // becomes '३'.
            hindiYear.append((char) ('०' + digit - '0'));
        }
        // Category 1 with sub-category 2 makes the month dropdown appear and is sent as "Salary
        // Not Received".
        SupportTest.select(support, R.id.supportCategory, 1);
        SupportTest.select(support, R.id.supportSubCategory, 2);
        assertEquals(hindiMonth + " " + hindiYear, ((Spinner) support.findViewById(R.id.monthAndYearDropdown)).getItemAtPosition(1));
        SupportTest.select(support, R.id.monthAndYearDropdown, 1);
        // The list size is taken before submitting, so get(before) below reads exactly the new
        // request.
        int before = server.supportRequests.size();
        click(support, string(R.string.submit_request));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("request recorded", () -> server.supportRequests.size() > before);
        Map<String, String> sent = server.supportRequests.get(before);
        assertEquals("Salary Not Received", sent.get("subCategory"));
        assertEquals(english, sent.get("monthAndYear"));
        // This keeps the equality above from passing with English text on both sides.
        assertTrue(hindiMonth.matches("\\p{InDevanagari}+"));
    }
}
