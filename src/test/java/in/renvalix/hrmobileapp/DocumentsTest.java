/*
 * Robolectric tests of the document buttons on the dashboard and on the appointment-letter screen,
 * run for employees whose server data gives a file, no file, a failing reply, or a reply that is
 * not JSON. openedPdf clicks a button and reads back the PDF the app opened, using
 * AnnouncementsTest.pdfText. The DownloadManager helpers fetch the shadowed download request by
 * the id the activity stored. The tests check the text in each PDF, the toasts for missing
 * documents and bad replies, the URL and destination of downloads, and accepting the letter with a
 * valid key and with a stale one.
 */
package in.renvalix.hrmobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J14, J17, J19, J20: ESI card, mediclaim, offer letter, ID card, appointment letter and annexure. */
public class DocumentsTest extends AppDriver {

    /** Clicks a document button and returns the text of the PDF that is opened. */
    private static String openedPdf(android.app.Activity activity, int button) throws Exception {
        // The button is found by its visible label, so the string resource id is also the way to
        // reach it.
        click(activity, string(button));
        Intent view = waitForAction(Intent.ACTION_VIEW);
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return AnnouncementsTest.pdfText(view.getData());
    }

    private static DownloadManager manager() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Reads back the request the app queued, using the id kept on the activity, from Robolectric's
     * shadow of the download service.
     */
    private static DownloadManager.Request download(long id) {
        return shadowOf(manager()).getRequest(id);
    }

    private static String url(String path) {
        return server.baseUrl() + path;
    }

    @Test
    public void dashboardDocumentsOpenAsPdfs() throws Exception {
        DashboardActivity dashboard = dashboard(MOBILE, EMPLOYEE);
        assertTrue(openedPdf(dashboard, R.string.esi_card).contains("(ESI medical card - Asha \\(E1001\\))"));
        assertTrue(openedPdf(dashboard, R.string.mediclaim).contains("(Mediclaim card - Asha"));
        assertTrue(openedPdf(dashboard, R.string.offer_letter).contains("(Offer letter \\(en\\) - Asha"));
        assertTrue(openedPdf(dashboard, R.string.id_card).contains("(ID card - Asha"));
    }

    @Test
    public void missingDashboardDocumentsSayWhy() throws Exception {
        // This employee has no documents: the ESI card uses the app's not-available string, while
        // the other three show the server's own message text.
        DashboardActivity dashboard = dashboard("9876500005", "E1006");
        click(dashboard, string(R.string.esi_card));
        waitForToast(string(R.string.doc_not_available));
        click(dashboard, string(R.string.mediclaim));
        waitForToast("Mediclaim not available.");
        click(dashboard, string(R.string.offer_letter));
        waitForToast("Offer letter not available");
        click(dashboard, string(R.string.id_card));
        waitForToast("ID card not available");

        DashboardActivity vikram = dashboard("9876500001", "E1002");
        click(vikram, string(R.string.offer_letter));
        waitForToast(string(R.string.unexpected_error));
        // Both failures show the same text, so the latest toast is reset; otherwise the second
        // wait would already pass on the first toast.
        ShadowToast.reset();
        click(vikram, string(R.string.id_card));
        waitForToast(string(R.string.unexpected_error));
        // Only implicit view intents are ruled out, and starts with any other action are allowed.
        for (Intent started; (started = shadowOf(vikram).getNextStartedActivity()) != null; ) {
            assertNotEquals("a reply without a file opens no PDF", Intent.ACTION_VIEW, started.getAction());
        }
    }

    @Test
    public void filesThatAreNotJsonGoToTheDownloadManager() throws Exception {
        // For this employee the ESI reply is not JSON, so the app passes the same URL to the
        // download manager instead of opening a viewer.
        DashboardActivity dashboard = dashboard("9876500001", "E1002");
        click(dashboard, string(R.string.esi_card));
        // A count of exactly one shows that this click queued one download.
        waitFor("ESI download", () -> shadowOf(manager()).getRequestCount() == 1);
        assertEquals(Uri.parse(url("download/esiMedicalCard/9876500001")), shadowOf(download(dashboard.downloadId)).getUri());
        // The file is placed in the Download folder under the name the activity generated and kept
        // in generatedFileName.
        assertTrue(shadowOf(download(dashboard.downloadId)).getDestination().getPath().endsWith("Download/" + dashboard.generatedFileName));

        DashboardActivity asha = dashboard(MOBILE, EMPLOYEE);
        click(asha, string(R.string.download_appointment_letter));
        // The count reaches two because the first dashboard's download is still counted within
        // this test.
        waitFor("letter download", () -> shadowOf(manager()).getRequestCount() == 2);
        assertEquals(Uri.parse(url("download/appointmentLetterDownload/" + MOBILE + "/" + EMPLOYEE)),
                shadowOf(download(asha.downloadId)).getUri());
    }

    @Test
    public void acceptingTheAppointmentLetter() throws Exception {
        DashboardActivity dashboard = dashboard(MOBILE, EMPLOYEE);
        click(dashboard, string(R.string.appointment_letter));
        ViewAppointmentLetter letter = follow(ViewAppointmentLetter.class);
        letter.findViewById(R.id.acceptAptLetter).performClick();
        waitForToast(string(R.string.data_updated));
        // After the success toast, the server is expected to hold the employee in its set of
        // accepted letters.
        assertTrue(server.appointmentLetterAccepted.contains(EMPLOYEE));
        // A new dashboard's status check reports the acceptance and stores
        // appointmentLetterAccepted, and the letter screen opened afterwards shows the message and
        // hides the accept button.
        open(DashboardActivity.class, new Intent());
        waitFor("acceptance reported", () -> pref().getBoolean("appointmentLetterAccepted", false));
        ViewAppointmentLetter again = open(ViewAppointmentLetter.class, new Intent());
        assertEquals(View.VISIBLE, again.findViewById(R.id.acceptanceMessage).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.acceptAptLetter).getVisibility());

        // A stale key makes the accept request fail, which must show the unexpected-error toast.
        pref().edit().putString("mitraAppKey", "stale-key").commit();
        again = open(ViewAppointmentLetter.class, new Intent());
        again.findViewById(R.id.acceptAptLetter).performClick();
        waitForToast(string(R.string.unexpected_error));
    }

    @Test
    public void hiddenLetterShowsTheNotAvailableMessage() throws Exception {
        DashboardActivity dashboard = dashboard("9876500002", "E1003");
        // The hide flag must be stored from the status reply before the letter screen opens,
        // because that screen's visibility depends on it.
        waitFor("flag stored", () -> pref().getBoolean("hideAppointmentLetterAndAnnexure", false));
        click(dashboard, string(R.string.appointment_letter));
        ViewAppointmentLetter letter = follow(ViewAppointmentLetter.class);
        // Both download buttons are expected to be INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, letter.findViewById(R.id.downloadAppointmentLetter).getVisibility());
        assertEquals(View.INVISIBLE, letter.findViewById(R.id.downloadAnnexure).getVisibility());
        assertEquals(View.VISIBLE, letter.findViewById(R.id.lackOfAvailabilityMessage).getVisibility());
    }

    @Test
    public void letterAndAnnexureDownloads() throws Exception {
        DashboardActivity dashboard = dashboard(MOBILE, EMPLOYEE);
        click(dashboard, string(R.string.appointment_letter));
        ViewAppointmentLetter letter = follow(ViewAppointmentLetter.class);
        assertTrue(openedPdf(letter, R.string.download_appointment_letter).contains("(Appointment letter \\(EN\\) - Asha"));
        assertTrue(openedPdf(letter, R.string.download_annexure).contains("(Annexure - Asha"));
    }

    @Test
    public void letterAndAnnexureRefusals() throws Exception {
        // This employee has neither letter nor annexure, so each button shows its own unavailable
        // string.
        DashboardActivity kiran = dashboard("9876500005", "E1006");
        click(kiran, string(R.string.appointment_letter));
        ViewAppointmentLetter none = follow(ViewAppointmentLetter.class);
        click(none, string(R.string.download_appointment_letter));
        waitForToast(string(R.string.appt_letter_unavailable));
        click(none, string(R.string.download_annexure));
        waitForToast(string(R.string.annexue_unavailable));

        // For this employee the letter request ends in the error toast, while the annexure reply
        // is not JSON and is queued as a download.
        DashboardActivity vikram = dashboard("9876500001", "E1002");
        click(vikram, string(R.string.appointment_letter));
        ViewAppointmentLetter letter = follow(ViewAppointmentLetter.class);
        click(letter, string(R.string.download_appointment_letter));
        waitForToast(string(R.string.unexpected_error));
        click(letter, string(R.string.download_annexure));
        waitFor("annexure download", () -> shadowOf(manager()).getRequestCount() == 1);
        assertEquals(Uri.parse(url("download/annexure/9876500001/E1002")), shadowOf(download(letter.downloadId)).getUri());
    }
}
