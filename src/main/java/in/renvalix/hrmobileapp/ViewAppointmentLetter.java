/*
 * Shows an employee's appointment letter and annexure, lets them accept the letter, and offers a
 * helpline dial button. onCreate reads the employee and mobile numbers from the "user_details"
 * preferences. Those two values become path segments in every server request, so onCreate has to
 * run before any button handler. Both download handlers post through RestClient and read an
 * application-level "responseCode" from the JSON body. On "200" they decode the Base64 "file" into
 * the app's internal docs folder and hand it to a PDF viewer through FileProvider. Only the
 * annexure handler falls back to the system DownloadManager when the body is not JSON.
 */
package in.renvalix.hrmobileapp;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import in.renvalix.hrmobileapp.rest.DownloadBoilerPlate;
import in.renvalix.hrmobileapp.rest.RestClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen whose button handlers (acceptAppointmentLetter, getAppointmentLetter, getAnnexureLetter,
 * openDialer) take the clicked View, the signature used for layout onClick attributes.
 */
public class ViewAppointmentLetter extends BaseActivity{
    /**
     * Handle on the "user_details" preferences; several methods fetch it again by the same name
     * before reading from it.
     */
    public SharedPreferences pref;
    public ProgressBar progressBar;
    /**
     * Loaded once in onCreate and null when the preference is absent; every request URL is built
     * from it.
     */
    public String employeeNumber;
    public String mobileNumber = null;
    public Button downloadAnnexureBtn;
    public Button downloadAppointmentLetterBtn;
    public TextView lackOfAvailabilityMessage;
    /**
     * Set only by the DownloadManager fallback in getAnnexureLetter, holding the id returned by
     * enqueue and the generated public file name.
     */
    public long downloadId;
    public String generatedFileName;
    public TextView acceptanceMessage;
    public CheckBox acceptanceCheckbox;
    private static final String TAG = ViewAppointmentLetter.class.getSimpleName();
    /**
     * These three constants are joined before the helpline resource string, so the dial URI always
     * reads "tel:+91" followed by that string.
     */
    public static final String TELEPHONE_SCHEMA = "tel:";
    public static final String PRESERVED_CHARACTER = "+";
    public static final String IND_COUNTRY_CODE = "91";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_appointment_letter);
        pref = getSharedPreferences("user_details", MODE_PRIVATE);
        employeeNumber = pref.getString("employeeNumber",null);
        mobileNumber = pref.getString("mobileNumber",null);
        downloadAnnexureBtn = findViewById(R.id.downloadAnnexure);
        downloadAppointmentLetterBtn = findViewById(R.id.downloadAppointmentLetter);
        acceptanceCheckbox = findViewById(R.id.acceptAptLetter);
        acceptanceMessage = findViewById(R.id.acceptanceMessage);
        lackOfAvailabilityMessage = findViewById(R.id.lackOfAvailabilityMessage);
        Toolbar toolbar = findViewById(R.id.viewAppointmentLetterToolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        pref = getSharedPreferences("user_details", MODE_PRIVATE);
        // Once acceptance has been stored as true, the confirmation message replaces the checkbox;
        // a missing key counts as false through the default.
        if (pref.contains("appointmentLetterAccepted") && pref.getBoolean("appointmentLetterAccepted",false)) {
            acceptanceCheckbox.setVisibility(View.INVISIBLE);
            acceptanceMessage.setVisibility(View.VISIBLE);
        }
        // Checked after the acceptance block, so this flag wins: both buttons and the checkbox are
        // hidden and only the unavailability message shows.
        if (pref.contains("hideAppointmentLetterAndAnnexure") && pref.getBoolean("hideAppointmentLetterAndAnnexure",false)) {
            downloadAppointmentLetterBtn.setVisibility(View.INVISIBLE);
            downloadAnnexureBtn.setVisibility(View.INVISIBLE);
            acceptanceCheckbox.setVisibility(View.INVISIBLE);
            lackOfAvailabilityMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the acceptance only while the checkbox is checked; a click that unchecks it sends no
     * request, and nothing here stores the accepted flag locally.
     */
    public void acceptAppointmentLetter(View view) {
        final CheckBox checkBox = findViewById(R.id.acceptAptLetter);
        // Employee number comes before mobile number in this path, the reverse of the download
        // paths; for employee "E1" and mobile "M1" it becomes
        // "accept/appointmentLetter/E1/M1/accept".
        String url = "accept/appointmentLetter/" + employeeNumber + "/" + mobileNumber + "/accept";
        pref = getSharedPreferences("user_details", MODE_PRIVATE);
        final RequestParams params = new RequestParams();
        // The app key is sent only when it has been stored, so a request may go out without it.
        if (pref.contains("mitraAppKey")) {
            params.put("mitraAppKey", pref.getString("mitraAppKey",null));
        }
        if (checkBox.isChecked()) {
            RestClient.post(url,params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // An HTTP success can still carry a failure, so the outcome comes from the
                    // "responseCode" field in the JSON body and not from statusCode.
                    String responseString = new String(responseBody);
                    try {
                        JSONObject responseJson = new JSONObject(responseString);
                        if (responseJson.has("responseCode") && responseJson.getString("responseCode").equalsIgnoreCase("200")) {
                            Toast.makeText(getApplicationContext(),getString(R.string.data_updated),Toast.LENGTH_SHORT).show();
                        } else if (responseJson.has("responseCode") && responseJson.getString("responseCode").equalsIgnoreCase("300")) {
                            Toast.makeText(getApplicationContext(),getString(R.string.unexpected_error),Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(),getString(R.string.unexpected_error),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),getString(R.string.unexpected_error),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Transport-level failure: the HTTP status is appended to the message, for
                    // example a 404 reply shows the error text followed by 404.
                    Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error_with_code) + statusCode, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Downloads the appointment letter as Base64 inside JSON, writes it to internal storage and
     * opens it in an external PDF viewer.
     */
    public void getAppointmentLetter(View view) {
        progressBar = findViewById(R.id.indeterminateBarAppointmentLetter);
        // The progress bar stays visible until one of the two callbacks hides it.
        progressBar.setActivated(true);
        progressBar.setVisibility(View.VISIBLE);
        // Mobile number comes before employee number here; for mobile "M1" and employee "E1" the
        // path is "download/appointmentLetter/M1/E1".
        String url = "download/appointmentLetter/".concat(mobileNumber).concat("/").concat(employeeNumber);
        final RequestParams params = new RequestParams();
        pref = getSharedPreferences("user_details", MODE_PRIVATE);
        if (pref.contains("mitraAppKey")) {
            params.put("mitraAppKey", pref.getString("mitraAppKey",null));
        }
        // The stored language is sent when present, and "EN" is sent otherwise, so the server
        // always receives a language.
        if (pref.contains("lang")) {
            params.put("languageChosen", pref.getString("lang","EN"));
        } else {
            params.put("languageChosen","EN");
        }
        RestClient.post(url,params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
                String rawResponse = new String(responseBody);
                // Hidden before parsing, so the bar disappears whatever the parse outcome is.
                progressBar.setActivated(false);
                progressBar.setVisibility(View.INVISIBLE);
                try {
                    JSONObject responseJSONObject = new JSONObject(rawResponse);
                    // "205" means no letter, "500" is an error, "200" carries the file; any other
                    // code matches no branch and ends silently, with no toast.
                    if (responseJSONObject.has("responseCode")&& responseJSONObject.getString("responseCode").equalsIgnoreCase("205")) {
                        Toast.makeText(getApplicationContext(),getString(R.string.appt_letter_unavailable),Toast.LENGTH_SHORT).show();
                    } else if (responseJSONObject.has("responseCode") && responseJSONObject.getString("responseCode").equalsIgnoreCase("500")) {
                        Toast.makeText(getApplicationContext(),getString(R.string.unexpected_error),Toast.LENGTH_SHORT).show();
                    } else if (responseJSONObject.has("responseCode") && responseJSONObject.getString("responseCode").equalsIgnoreCase("200")) {
                        try {
                            // getString throws JSONException if "file" is absent, and that jumps
                            // to the outer catch, not to the IOException handler below.
                            byte[] fileBytes = Base64.decode(responseJSONObject.getString("file"), Base64.DEFAULT);
                            File docsFolder = new File(getFilesDir(), "docs");
                            // A millisecond timestamp prefix gives each download its own name, for
                            // example "<millis>appointmentLetter.pdf", so earlier copies in
                            // files/docs are never overwritten.
                            String fileName = System.currentTimeMillis() + "appointmentLetter.pdf";
                            File file = new File(docsFolder, fileName);
                            if (!file.exists()) {
                                // Creates the docs folder on first use; the results of mkdirs and
                                // createNewFile are not checked, and a failed write raises
                                // IOException below.
                                file.getParentFile().mkdirs();
                                file.createNewFile();
                            }
                            // java.nio.file.Files exists only from API 26, so older devices write
                            // through a FileOutputStream that is closed in finally.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Files.write(Paths.get(file.getAbsolutePath()), fileBytes);
                            } else {
                                try {
                                    FileOutputStream fileWritter = new FileOutputStream(file);
                                    try {
                                        fileWritter.write(fileBytes);
                                    } finally {
                                        fileWritter.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Rethrown as IOException so that a write failure reaches the
                                    // same handler and toast as the other file errors.
                                    throw new IOException(e);
                                }
                            }
                            // The file sits in private storage, so it is exposed as a content URI;
                            // the authority must match a FileProvider the app declares, whose
                            // paths cover files/docs.
                            Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), "in.renvalix.hrmobileapp.provider", file);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // From API 16 the read and write grants also apply to URIs in
                                // ClipData, and this carries the same URI there.
                                intent.setClipData(ClipData.newRawUri("", fileUri));
                            }
                            intent.setDataAndType(fileUri, "application/pdf");
                            // Grants the receiving viewer temporary access to this one URI without
                            // making the file public.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            try {
                                Log.i(TAG, "Opening downloaded appointment letter pdf from internal storage.");
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "There is no app to load corresponding pdf file", Toast.LENGTH_LONG).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something went wrong:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressBar.setActivated(false);
                progressBar.setVisibility(View.INVISIBLE);
                // An error status whose body contains this phrase is treated as a missing letter
                // rather than a generic failure.
                if (responseBody != null && new String(responseBody).contains("Appointment letter not available")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.appt_letter_unavailable), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),getString(R.string.unexpected_error),Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Same flow as getAppointmentLetter, except that it uses the "v2" annexure path, sends no
     * language, and also treats "209" as an error. A body that does not parse as JSON triggers a
     * DownloadManager fallback here.
     */
    public void getAnnexureLetter(View view) {
        progressBar = findViewById(R.id.indeterminateBarAppointmentLetter);
        progressBar.setActivated(true);
        progressBar.setVisibility(View.VISIBLE);
        String url = "download/annexure/v2/".concat(mobileNumber).concat("/").concat(employeeNumber);
        final RequestParams params = new RequestParams();
        pref = getSharedPreferences("user_details", MODE_PRIVATE);
        if (pref.contains("mitraAppKey")) {
            params.put("mitraAppKey", pref.getString("mitraAppKey",null));
        }
        RestClient.post(url,params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
                String rawResponse = new String(responseBody);
                progressBar.setActivated(false);
                progressBar.setVisibility(View.INVISIBLE);
                try {
                    JSONObject responseJSONObject = new JSONObject(rawResponse);
                    if (responseJSONObject.has("responseCode") && (responseJSONObject.getString("responseCode").equalsIgnoreCase("205"))) {
                        Toast.makeText(getApplicationContext(),getString(R.string.annexue_unavailable),Toast.LENGTH_SHORT).show();
                    } else if (responseJSONObject.has("responseCode") && responseJSONObject.getString("responseCode").equalsIgnoreCase("500")
                            || (responseJSONObject.has("responseCode") && responseJSONObject.getString("responseCode").equalsIgnoreCase("209"))) {
                        Toast.makeText(getApplicationContext(),getString(R.string.unexpected_error),Toast.LENGTH_SHORT).show();
                    } else if (responseJSONObject.has("responseCode") && responseJSONObject.getString("responseCode").equalsIgnoreCase("200")) {
                        try {
                            byte[] fileBytes = Base64.decode(responseJSONObject.getString("file"), Base64.DEFAULT);
                            File docsFolder = new File(getFilesDir(), "docs");
                            String fileName = System.currentTimeMillis() + "annexure.pdf";
                            File file = new File(docsFolder, fileName);
                            if (!file.exists()) {
                                file.getParentFile().mkdirs();
                                file.createNewFile();
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Files.write(Paths.get(file.getAbsolutePath()), fileBytes);
                            } else {
                                try {
                                    FileOutputStream fileWritter = new FileOutputStream(file);
                                    try {
                                        fileWritter.write(fileBytes);
                                    } finally {
                                        fileWritter.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    throw new IOException(e);
                                }
                            }
                            Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), "in.renvalix.hrmobileapp.provider", file);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                intent.setClipData(ClipData.newRawUri("", fileUri));
                            }
                            intent.setDataAndType(fileUri, "application/pdf");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            try {
                                Log.i(TAG, "Opening downloaded annexure pdf from internal storage.");
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "There is no app to load corresponding PDF", Toast.LENGTH_LONG).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // Reached for a non-JSON body and also for a "200" reply without "file". The
                    // annexure is then fetched again from RestClient.annexureUrl with
                    // mobile/employee appended and saved to the public Downloads folder.
                    e.printStackTrace();
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    String url = RestClient.annexureUrl.concat(mobileNumber).concat("/").concat(employeeNumber);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setDescription("Downloading annexure Letter");
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // Underscore-separated here ("<millis>_annexure.pdf"), unlike the
                    // internal-storage name above.
                    generatedFileName = System.currentTimeMillis() + "_annexure.pdf";
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, generatedFileName);
                    // The query runs right after enqueue, so the cursor holds the status at that
                    // moment, not the finished download; the result only goes to
                    // DownloadBoilerPlate.downloadStatus.
                    downloadId = downloadManager.enqueue(request);
                    DownloadManager.Query reqQuery = new DownloadManager.Query();
                    reqQuery.setFilterById(downloadId);
                    Cursor cursor = downloadManager.query(reqQuery);
                    // An empty cursor, with no row for this id, is reported as an unexpected
                    // error.
                    if (cursor.moveToFirst()) {
                        DownloadBoilerPlate.downloadStatus(cursor, downloadId);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                    }
                    // Closed on both branches once the status has been read.
                    cursor.close();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressBar.setActivated(false);
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(),getString(R.string.unexpected_error),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call. When no app
     * resolves the intent, as on devices without telephony, it is only logged.
     */
    public void openDialer(View view) {
        String ivrsPhoneNumber = getString(R.string.helpline_number);
        Uri phoneNumber = Uri.parse(TELEPHONE_SCHEMA + PRESERVED_CHARACTER + IND_COUNTRY_CODE + ivrsPhoneNumber);
        Intent intent = new Intent(Intent.ACTION_DIAL, phoneNumber);
        if (intent.resolveActivity(getPackageManager()) == null) {
            Log.e("SomethingWentWrong","Intent could not resolve to an Activity.");
        } else {
            startActivity(intent);
        }
    }

    /**
     * Up navigation starts a fresh DashboardActivity, passing the mobile number and
     * dontHitServer=true, instead of finishing this screen; other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            Intent i = new Intent(getApplicationContext(),DashboardActivity.class);
            i.putExtra("mobileNumber",mobileNumber);
            i.putExtra("dontHitServer",true);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
