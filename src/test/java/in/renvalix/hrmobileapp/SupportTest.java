/*
 * Exercises the support request screen reached from the dashboard: the fields each category and
 * sub-category shows, camera photos stored as Base64 JPEG and posted, the English values sent to
 * the server, and refused requests. support() logs in through the dashboard and follows its
 * support link; select, shown, submit and dialogText are the steps the tests chain, and
 * LanguagesTest reuses select. submit tells from the growth of the server's supportRequests list
 * whether the server accepted a request, so refusals are checked with the same helper. Native
 * graphics mode lets bitmaps be compressed and decoded with real pixel data, which the width
 * checks on decoded JPEGs rely on.
 */
package in.renvalix.hrmobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.util.Map;

/** J21–J23: the support request's fields, photos and submission. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportTest extends AppDriver {

    private static SupportInformationActivity support() throws Exception {
        DashboardActivity dashboard = dashboard(MOBILE, EMPLOYEE);
        click(dashboard, string(R.string.support));
        return follow(SupportInformationActivity.class);
    }

    /**
     * Sets the position without animation, then waits until the spinner reports it. Selections can
     * reshape the form, and later steps need the new fields in place.
     */
    static void select(Activity activity, int spinner, int position) throws Exception {
        Spinner view = activity.findViewById(spinner);
        view.setSelection(position, false);
        waitFor("selection", () -> view.getSelectedItemPosition() == position);
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Counts the requests, presses submit, requires the confirmation dialog, accepts it and waits
     * for the progress bar to hide, which marks the reply as handled. It returns "recorded" only
     * if the server's list grew. It cannot be used where the screen stops before confirming,
     * because it asserts that the dialog is shown.
     */
    private static String submit(SupportInformationActivity support) throws Exception {
        int before = server.supportRequests.size();
        click(support, string(R.string.submit_request));
        // The confirmation is an appcompat AlertDialog, whose title view carries this id.
        assertEquals(string(R.string.please_confirm), dialogText(android.support.v7.appcompat.R.id.alertTitle));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("reply", () -> !support.progressBar.isShown());
        return server.supportRequests.size() > before ? "recorded" : "not recorded";
    }

    /**
     * Reads a TextView by id from the most recently shown dialog.
     */
    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void eachChoiceShowsItsFields() throws Exception {
        SupportInformationActivity support = support();
        // Before any category is chosen, neither the sub-category nor the remarks are visible.
        assertTrue(!shown(support, R.id.supportSubCategory) && !shown(support, R.id.remarks));
        select(support, R.id.supportCategory, 1);
        select(support, R.id.supportSubCategory, 1);
        assertTrue(shown(support, R.id.monthAndYearDropdown) && shown(support, R.id.noOfDaysSpinner) && shown(support, R.id.remarks));
        // Changing the category hides the previous sub-category's month and days fields.
        select(support, R.id.supportCategory, 3);
        assertTrue(!shown(support, R.id.monthAndYearDropdown) && !shown(support, R.id.noOfDaysSpinner));
        select(support, R.id.supportSubCategory, 1);
        // This sub-category needs the name and designation of the person complained against, but
        // no "by whom" field.
        assertTrue(shown(support, R.id.againstWhomName) && shown(support, R.id.designation) && !shown(support, R.id.byWhom));
        select(support, R.id.supportCategory, 5);
        select(support, R.id.supportSubCategory, 1);
        assertTrue(shown(support, R.id.familyMemberSection));
        select(support, R.id.supportSubCategory, 2);
        assertTrue(!shown(support, R.id.familyMemberSection));
        select(support, R.id.supportCategory, 4);
        select(support, R.id.supportSubCategory, 2);
        assertTrue(shown(support, R.id.dateOfLeaving));
        support.findViewById(R.id.dateOfLeaving).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 10 appears as 11 in the dd-MM-yyyy text
        // below.
        picker.updateDate(2026, 10, 3);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("03-11-2026", ((EditText) support.findViewById(R.id.dateOfLeaving)).getText().toString());
    }

    @Test
    public void photoIsStoredAsBase64JpegAndSent() throws Exception {
        SupportInformationActivity support = support();
        select(support, R.id.supportCategory, 2);
        select(support, R.id.supportSubCategory, 1);
        click(support, string(R.string.attach_proof));
        // The capture intent must ask for the photo to be written to a content URI under the app's
        // provider authority.
        Intent camera = shadowOf(support).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("in.renvalix.hrmobileapp.provider", output.getAuthority());
        // This result arrives before anything is written to currentPhotoPath, so an empty capture
        // must leave encodedPhoto null.
        shadowOf(support).receiveResult(camera, Activity.RESULT_OK, null);
        assertNull("a capture that wrote nothing stores nothing", support.encodedPhoto);
        // This writes a 2400×1800 JPEG where the camera would have saved its photo.
        try (FileOutputStream photo = new FileOutputStream(support.currentPhotoPath)) {
            Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(support).receiveResult(camera, Activity.RESULT_OK, null);
        byte[] jpeg = Base64.decode(support.encodedPhoto, Base64.NO_WRAP);
        // The stored width of 1200 is half the written 2400.
        assertEquals("a large photo is sampled down", 1200, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // The text is kept so the log check at the end still has this photo, whatever encodedPhoto
        // later holds.
        String proof = support.encodedPhoto;
        type(support, R.id.remarks, "Date of birth is wrong");
        assertEquals("recorded", submit(support));
        Map<String, String> sent = server.supportRequests.get(server.supportRequests.size() - 1);
        assertEquals(support.encodedPhoto, sent.get("attachment"));
        assertEquals("DOB Changes", sent.get("subCategory"));

        select(support, R.id.supportCategory, 5);
        select(support, R.id.supportSubCategory, 1);
        // The family Aadhaar button uses the same capture flow. Its 20×10 image comes back at full
        // width.
        support.findViewById(R.id.familyAadhaarAttachmentBtn1).performClick();
        camera = shadowOf(support).getNextStartedActivityForResult().intent;
        try (FileOutputStream photo = new FileOutputStream(support.currentPhotoPath)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(support).receiveResult(camera, Activity.RESULT_OK, null);
        type(support, R.id.familyMemberNameValue1, "Ravi");
        type(support, R.id.familyMemberDobValue1, "01-01-1960");
        select(support, R.id.familyMemberGenderValue1, 1);
        // Gender 1 and relationship 5 must reach the server as the English "Male" and "FATHER".
        select(support, R.id.familyMemberRelationshipValue1, 5);
        assertEquals("recorded", submit(support));
        sent = server.supportRequests.get(server.supportRequests.size() - 1);
        jpeg = Base64.decode(sent.get("encodedFamilyAadhaarPhoto1"), Base64.NO_WRAP);
        assertEquals(20, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertEquals("FATHER", sent.get("familyMemberRelationshipValueChosen1"));
        assertEquals("Male", sent.get("familyMemberGenderValue1"));
        // This scans everything logged during the test for either Base64 photo.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertTrue("no photo in the log", !item.msg.contains(proof) && !item.msg.contains(sent.get("encodedFamilyAadhaarPhoto1")));
        }
    }

    @Test
    public void submittedRequestIsRecordedInEnglish() throws Exception {
        SupportInformationActivity support = support();
        select(support, R.id.supportCategory, 1);
        select(support, R.id.supportSubCategory, 2);
        // Moving away and back checks that re-choosing the sub-category leaves the month at the
        // first of the three, which is the value sent.
        select(support, R.id.supportSubCategory, 1);
        // Position 4 is sent as "5".
        select(support, R.id.noOfDaysSpinner, 4);
        type(support, R.id.remarks, "Two days short");
        assertEquals("recorded", submit(support));
        assertEquals(string(R.string.request_submitted_success), dialogText(android.R.id.message));
        Map<String, String> sent = server.supportRequests.get(server.supportRequests.size() - 1);
        assertEquals("Salary", sent.get("category"));
        assertEquals("Less Salary Received", sent.get("subCategory"));
        assertEquals("the month still shown", SupportInformationActivity.lastThreeMonths()[0], sent.get("monthAndYear"));
        assertEquals("5", sent.get("noOfDays"));
        assertEquals("Two days short", sent.get("remarks"));
    }

    @Test
    public void requestsThatAreNotAccepted() throws Exception {
        SupportInformationActivity support = support();
        // With no sub-category chosen, the screen only shows a toast and never opens the
        // confirmation, so submit() cannot be used here.
        click(support, string(R.string.submit_request));
        waitForToast("Please fill all the mandatory fields.");
        // The check also passes when no dialog exists at all, because null is never an instance.
        assertTrue("no confirmation without a sub-category", !(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog));

        select(support, R.id.supportCategory, 3);
        // The screen lets this through to confirmation. The server's refusal is what produces the
        // fill_mandatory_fields toast.
        select(support, R.id.supportSubCategory, 2);
        assertEquals("not recorded", submit(support));
        waitForToast(string(R.string.fill_mandatory_fields));

        withServerFailing(() -> {
            assertEquals("not recorded", submit(support));
            // The error message is the admin-code text followed by the HTTP status, here 404.
            assertEquals(string(R.string.unexpected_error_admin_code) + 404, dialogText(android.R.id.message));
            return null;
        });

        // The stored key is replaced with one the server never issued. Support is then opened
        // directly with both numbers in the intent, so the request is sent with that key and is
        // refused as not authenticated.
        pref().edit().putString("mitraAppKey", "stale-key").commit();
        SupportInformationActivity stale = open(SupportInformationActivity.class, new Intent()
                .putExtra("mobileNumber", MOBILE).putExtra("employeeNumber", EMPLOYEE));
        select(stale, R.id.supportCategory, 6);
        select(stale, R.id.supportSubCategory, 1);
        assertEquals("not recorded", submit(stale));
        waitForToast(string(R.string.employee_not_authenticated_title));
    }
}
