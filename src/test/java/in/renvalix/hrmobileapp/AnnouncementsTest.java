/*
 * Robolectric tests of the announcements screen, VideoListActivity, each starting from a fresh
 * login through AppDriver against the local HR server. The helper announcements logs in, follows
 * the app to the announcements screen and closes its first dialog through the cancel button, which
 * leaves the declaration dialog showing. item waits until the list holds three buttons and then
 * picks one. The tests check the declaration text and how accepting or declining is recorded, the
 * empty-list toast, and what each kind of item opens: a link, an image screen, or a PDF that is
 * read back through the content resolver. A last test checks Up to the dashboard.
 */
package in.renvalix.hrmobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;

/** J6–J9: the announcements list, the POSH declaration, opening items, and Up. */
public class AnnouncementsTest extends AppDriver {

    private VideoListActivity announcements(String mobile, String employee) throws Exception {
        logIn(mobile, employee);
        VideoListActivity videos = follow(VideoListActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        return videos;
    }

    private static Button item(VideoListActivity videos, int index) throws Exception {
        LinearLayout list = videos.findViewById(R.id.linearLayoutVideos);
        // Returns only once exactly three children exist, so these tests depend on the logged-in
        // employee having three announcements; with any other count the wait fails after ten
        // seconds.
        waitFor("the list", () -> list.getChildCount() == 3);
        return (Button) list.getChildAt(index);
    }

    @Test
    public void posterThenDeclarationThenOneButtonPerItem() throws Exception {
        VideoListActivity videos = announcements(MOBILE, EMPLOYEE);
        assertEquals(string(R.string.posh_declaration), dialogTitle());
        // The declaration message is expected to contain the logged-in employee's name.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Asha"));
        assertEquals("POSH training\n\n10-11-2026\n\nhttps://videos.example/posh", item(videos, 0).getText().toString());
        assertTrue(item(videos, 2).getText().toString().startsWith("Leave policy\n\n01-12-2026"));
        // Only the first item's title ends up in videoTitleSet; the image and PDF items at indexes
        // 1 and 2 are not added.
        assertEquals(Collections.singleton("POSH training"), pref().getStringSet("videoTitleSet", null));
    }

    @Test
    public void agreeingRecordsTheDeclarationAndCancellingDoesNot() throws Exception {
        announcements(MOBILE, EMPLOYEE);
        // Declining leaves poshAccepted false, so reopening the screen with only an employeeName
        // extra shows the first dialog again, and cancelling that dialog brings the declaration
        // back.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(pref().getBoolean("poshAccepted", false));
        open(VideoListActivity.class, new Intent().putExtra("employeeName", "Asha"));
        ShadowDialog.getLatestDialog().cancel();
        // Idling runs the cancel listener that raises the declaration dialog again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Back on the poster still brings the declaration", string(R.string.posh_declaration), dialogTitle());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The flag is set asynchronously, so the test waits for it before checking that the server
        // recorded the acceptance.
        waitFor("POSH accepted", () -> pref().getBoolean("poshAccepted", false));
        assertTrue(server.poshAccepted.contains(EMPLOYEE));
        // Keeping the current latest dialog lets the next assertion prove that reopening the
        // screen showed no new dialog at all.
        android.app.Dialog declaration = ShadowDialog.getLatestDialog();
        open(VideoListActivity.class, new Intent().putExtra("employeeName", "Asha"));
        assertEquals("no poster or declaration once accepted", declaration, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noAnnouncementsGivesTheToast() throws Exception {
        // This mobile and employee pair has no announcements on the server, so the list stays
        // empty and only the toast appears.
        announcements("9876500001", "E1002");
        waitForToast(string(R.string.no_videos_available));
    }

    @Test
    public void videoItemRecordsTheHitAndOpensItsLink() throws Exception {
        VideoListActivity videos = announcements(MOBILE, EMPLOYEE);
        item(videos, 0).performClick();
        // Waits for an implicit ACTION_VIEW start, one that has no component, which is how the
        // link is opened outside the app.
        Intent view = waitForAction(Intent.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://videos.example/posh"), view.getData());
        // The watch is noted locally under "watch_history_" followed by the title, and it is also
        // posted to the server, which the last wait checks.
        assertEquals("watched", pref().getString("watch_history_POSH training", null));
        waitFor("hit recorded", () -> server.videoHits.contains(EMPLOYEE + ":POSH training"));
    }

    @Test
    public void imageItemShowsTheDecodedImage() throws Exception {
        VideoListActivity videos = announcements(MOBILE, EMPLOYEE);
        item(videos, 1).performClick();
        ViewImageActivity image = follow(ViewImageActivity.class);
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) image.findViewById(R.id.uploadedImage)).getDrawable();
        // A width of 64 shows that the item's Base64 payload was decoded into a real bitmap, not
        // merely that the image view exists.
        assertEquals(64, drawable.getBitmap().getWidth());
    }

    @Test
    public void pdfItemIsSavedAndOpenedThroughTheFileProvider() throws Exception {
        VideoListActivity videos = announcements(MOBILE, EMPLOYEE);
        item(videos, 2).performClick();
        Intent view = waitForAction(Intent.ACTION_VIEW);
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // PDF text operators escape parentheses with backslashes, which is why the expected
        // fragment has \\( and \\) around the employee number.
        assertTrue(pdfText(view.getData()).contains("(Leave policy - Asha \\(E1001\\)) Tj"));
    }

    /**
     * Shared with the other test classes: checks that the URI is a content URI of the app's
     * provider authority, reads it to the end and returns the bytes as text.
     */
    static String pdfText(Uri uri) throws Exception {
        assertEquals("content", uri.getScheme());
        assertEquals("in.renvalix.hrmobileapp.provider", uri.getAuthority());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            assertNotNull(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream; testing for a positive count also ends the
            // loop on a zero-length read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // ISO-8859-1 maps each byte to exactly one char, so binary PDF bytes survive and the
            // header and text fragments can be matched as strings.
            String pdf = out.toString("ISO-8859-1");
            assertTrue(pdf.startsWith("%PDF-"));
            return pdf;
        }
    }

    @Test
    public void upOpensTheDashboard() throws Exception {
        VideoListActivity videos = announcements(MOBILE, EMPLOYEE);
        shadowOf(videos).clickMenuItem(android.R.id.home);
        // waitForStart returns the started intent, so the extra set by the Up navigation can be
        // read from it.
        assertTrue(waitForStart(DashboardActivity.class).getBooleanExtra("dontHitServer", false));
    }
}
