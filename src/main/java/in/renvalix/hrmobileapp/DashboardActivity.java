/*
 * Runs the home screen shown after login. On creation it asks for storage permissions, reads the
 * mobile and employee numbers from the "user_details" preferences, and posts a validation request.
 * That reply fills the employee fields, stores feature flags and starts a timer that rotates
 * notices in the welcome banner every five seconds. Button handlers then either open other screens
 * with those fields as extras or post to RestClient paths built from the stored numbers, showing
 * one shared progress bar while waiting. Several handlers first pass through checkPoshAccepted,
 * which shows a declaration dialog until acceptance is stored in the preferences.
 */
package in.renvalix.hrmobileapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen after login. It validates the employee on creation, rotates notices in the welcome
 * banner, and opens or downloads documents. Buttons that call checkPoshAccepted first
 * require the posh declaration to be accepted.
 */
public class DashboardActivity extends BaseActivity {

    /**
     * openDialer joins these into the dial URI in this order: TELEPHONE_SCHEMA,
     * PRESERVED_CHARACTER, IND_COUNTRY_CODE, then the helpline_number string resource. A resource
     * holding digits d gives tel:+91d, so the resource should not repeat the plus sign or the
     * country code.
     */
    public static final String IND_COUNTRY_CODE = "91";
    public static final String PRESERVED_CHARACTER = "+";
    public static final String TELEPHONE_SCHEMA = "tel:";

    /**
     * Id and file name of the most recent request handed to the system DownloadManager. Each
     * fallback download in the ESI card and appointment letter handlers overwrites both, and they
     * are read only right after enqueueing, to query that download's row.
     */
    public long downloadId;
    public String generatedFileName;

    /**
     * Request codes passed to ActivityCompat.requestPermissions so that onRequestPermissionsResult
     * can tell the write request (1) from the read request (2). The two values must stay distinct.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1;
    private static final int REQUEST_STORAGE_READ_PERMISSION = 2;

    /**
     * Handle to the private "user_details" preferences. onCreate assigns it, and many handlers
     * reassign it to the same file before reading. downloadOfferLetter and downloadIdCard read it
     * without reassigning, so they depend on onCreate having run first.
     */
    public SharedPreferences pref;

    /**
     * Set from the "firstName" key of the validation reply. Until that reply arrives, or when the
     * key is absent, it stays null and is passed on as null in intent extras and in the
     * declaration text.
     */
    public String employeeName;
    /**
     * Read from preferences in onCreate together with mobileNumber. Both are concatenated into
     * REST paths, and String.concat throws NullPointerException on a null argument, so these
     * numbers must have been stored before this screen opens.
     */
    public String employeeNumber;

    /**
     * Profile details copied from the validation reply only when their keys are present, then
     * forwarded unchanged by goToEmployeeInfo. They remain null until then.
     */
    public String dob;
    public String bloodGroup;
    public String idNumber;
    public String doj;
    public String currentAddress;
    public String fatherName = null;

    /**
     * One progress bar shared by the requests in this screen. Each handler looks it up again and
     * hides it in its callbacks, so when two requests overlap, the first reply to return hides it
     * for both.
     */
    public ProgressBar progressBar;

    //Navigation Buttons
    Button videoBtn;
    Button salarySlipBtn;
    Button esiMedicalCardBtn;
    Button messagesBtn;

    /**
     * esiNumber and pfNumber come from the validation reply and also become banner entries.
     * mobileNumber is read from preferences in onCreate and, like employeeNumber, is concatenated
     * into several REST paths.
     */
    public String esiNumber;
    public String pfNumber = null;
    public String mobileNumber;

    /**
     * Outcome of the latest ESI card request. It is true from onCreate and after a 200 reply, and
     * false after a 204 or 205 code, an errorCode key, or a failed request.
     */
    boolean esiMedicalCardAvailable;

    /**
     * Cached result of checkPoshAccepted. It becomes true once acceptance is stored or confirmed
     * by the server, and is set back to false when the declaration is cancelled or the acceptance
     * call fails.
     */
    public boolean allowAccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // The toolbar serves as the action bar, so the up arrow enabled below reaches
        // onOptionsItemSelected as android.R.id.home.
        Toolbar toolbar = findViewById(R.id.homePageToolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        // Write permission is requested before read. Each call prompts only when its permission is
        // not yet granted, so once both are granted, later creations show nothing.
        requestStoragePermission();

        requestStorageReadPermission();

        esiMedicalCardAvailable = true;

        welcomeMessage = findViewById(R.id.welcomeMessageDashboard);
        welcomeMessage.setSelected(true);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        // The two numbers must be loaded here before any button handler runs, because those
        // handlers build URLs from these fields instead of reading preferences again.
        pref = getSharedPreferences("user_details", MODE_PRIVATE);
        mobileNumber = pref.getString("mobileNumber", null);
        employeeNumber = pref.getString("employeeNumber", null);

        // Started last so that the toolbar, banner view and preference fields already exist when
        // its asynchronous reply fills them.
        checkWhetherEmployeeIsActive();
    }

    @Override
    protected void onDestroy() {
        // The banner timer holds this screen; a new one starts with each creation.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Posts to messageList/<mobile>/<employee> with the mitraAppKey and branches on the reply's
     * responseCode string. 200 opens MessageListActivity with the raw "messages" JSON text and
     * employeeName as extras. 204 and 205 both show the no-messages toast, and 208 shows a generic
     * error. Any other code does nothing beyond hiding the progress bar, and a body that is not
     * valid JSON is only printed to the log.
     */
    public void viewMessages(View view) {

        if (checkPoshAccepted()) {

            RequestParams params = new RequestParams();

            pref = getSharedPreferences("user_details", MODE_PRIVATE);
            params.put("mitraAppKey", pref.getString("mitraAppKey", null));

            // Path example: mobile m and employee e give messageList/m/e. A null number makes
            // concat throw before any request is sent.
            String url = "messageList/".concat(mobileNumber).concat("/").concat(employeeNumber);
            progressBar = findViewById(R.id.indeterminateBar);
            progressBar.setActivated(true);
            progressBar.setVisibility(View.VISIBLE);
            RestClient.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    // The progress bar is hidden before parsing, so it disappears even when the
                    // body turns out not to be JSON.
                    String response = new String(responseBody);
                    progressBar.setActivated(false);
                    progressBar.setVisibility(View.INVISIBLE);
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        if (responseObj.has("responseCode") && responseObj.getString("responseCode").equalsIgnoreCase("200")) {
                            String messages = responseObj.getString("messages");

                            Intent viewMessageListIntent = new Intent(getApplicationContext(), MessageListActivity.class);
                            viewMessageListIntent.putExtra("messageList", messages);
                            viewMessageListIntent.putExtra("employeeName", employeeName);
                            startActivity(viewMessageListIntent);

                        } else if (responseObj.has("responseCode") && responseObj.getString("responseCode").equalsIgnoreCase("205")) {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_msgs_available), Toast.LENGTH_SHORT).show();
                        } else if (responseObj.has("responseCode") && responseObj.getString("responseCode").equalsIgnoreCase("204")) {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_msgs_available), Toast.LENGTH_SHORT).show();
                        } else if (responseObj.has("responseCode") && responseObj.getString("responseCode").equalsIgnoreCase("208")) {
                            Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    progressBar.setActivated(false);
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error_with_code) + statusCode, Toast.LENGTH_SHORT).show();

                }
            });
        }
    }


    /**
     * Unlike viewMessages, this handler skips the declaration check. It posts to
     * videoList/<mobile>/<employee>, and a 200 reply opens VideoListActivity with only
     * employeeName as an extra. Any other responseCode shows the no-videos toast. A body that is
     * not JSON, or a 200 reply without a "videos" key, makes the parse or getString throw
     * JSONException, which shows the generic error.
     */
    public void viewVideos(View view) {

        String url = "videoList/".concat(mobileNumber).concat("/").concat(employeeNumber);
        progressBar = findViewById(R.id.indeterminateBar);
        progressBar.setActivated(true);
        progressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        pref = getSharedPreferences("user_details", MODE_PRIVATE);
        params.put("mitraAppKey", pref.getString("mitraAppKey", null));
        RestClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressBar.setActivated(false);
                progressBar.setVisibility(View.INVISIBLE);
                String response = new String(responseBody);

                try {
                    JSONObject responseObj = new JSONObject(response);

                    if (responseObj.has("responseCode") && responseObj.getString("responseCode").equalsIgnoreCase("200")) {
                        Log.i("DashboardActivity","Video data about to be read from server...");
                        responseObj.getString("videos");
                        Log.i("DashboardActivity","Video data fetched from server...");

                        Intent viewVideoListIntent = new Intent(getApplicationContext(), VideoListActivity.class);

                        viewVideoListIntent.putExtra("employeeName",employeeName);

                        Log.i("DashboardActivity","Navigating to video data page");
                        startActivity(viewVideoListIntent);

                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_videos_available), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressBar.setActivated(false);
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error_with_code) + statusCode, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * After the declaration check, checkWhetherEsiMedCardExists both fetches and opens the card in
     * a single request.
     */
    public void downloadEsiCard(View view) {

        if (checkPoshAccepted()) {

            checkWhetherEsiMedCardExists();
        }
    }


    /**
     * Opens ChoosePayslip without any network call, passing only mobileNumber and employeeName as
     * extras.
     */
    public void getSalarySlip(View view) {
        if (checkPoshAccepted()) {

            Intent salarySlipIntent = new Intent(this,ChoosePayslip.class);
            salarySlipIntent.putExtra("mobileNumber",mobileNumber);
            salarySlipIntent.putExtra("employeeName",employeeName);

            startActivity(salarySlipIntent);

        }

    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE only when it is not granted. If the user denied it before,
     * Android reports that a rationale should be shown, and the request waits until the user taps
     * Ok in that dialog. Otherwise the system prompt appears directly.
     */
    public void requestStoragePermission() {

        int requestStorageAccess = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (requestStorageAccess != PackageManager.PERMISSION_GRANTED) {

            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showPermissionRationaleDialog("Allow your phone to capture", permission);
            } else {
                requestForPermission(permission);
            }
        }
    }

    /**
     * Same flow as requestStoragePermission, for READ_EXTERNAL_STORAGE. It has its own dialog and
     * request code so the two answers can be told apart.
     */
    public void requestStorageReadPermission() {

        int requestStorageAccess = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (requestStorageAccess != PackageManager.PERMISSION_GRANTED) {

            String permission = Manifest.permission.READ_EXTERNAL_STORAGE;

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showReadPermissionRationaleDialog("Allow your phone to capture", permission);
            } else {
                requestForReadPermission(permission);
            }
        }
    }

    /**
     * Ok issues the write request. Cancel leaves the permission ungranted, and nothing asks again
     * until this screen is created anew.
     */
    private void showPermissionRationaleDialog(String message, final String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestForPermission(permission);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //nothing will happen.
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Ok issues the read request with REQUEST_STORAGE_READ_PERMISSION. Cancel leaves the
     * permission ungranted.
     */
    private void showReadPermissionRationaleDialog(String message, final String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestForReadPermission(permission);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //nothing will happen.
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Single-permission request tagged with REQUEST_STORAGE_PERMISSION. The user's answer arrives
     * later in onRequestPermissionsResult.
     */
    private void requestForPermission(String permission) {
        ActivityCompat.requestPermissions(this, new String[]{permission},
                REQUEST_STORAGE_PERMISSION);
    }

    /**
     * Tagged with REQUEST_STORAGE_READ_PERMISSION, so its answer is not forwarded by
     * onRequestPermissionsResult.
     */
    private void requestForReadPermission(String permission) {
        ActivityCompat.requestPermissions(this, new String[]{permission},
                REQUEST_STORAGE_READ_PERMISSION);
    }



    /**
     * Read-permission answers and granted write answers are consumed here without any further
     * action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only a denied write permission is passed on
        if (requestCode == REQUEST_STORAGE_PERMISSION
                && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }


    /**
     * Fetches the ESI card in one call rather than checking first. The reply to
     * download/esiMedicalCard/v2/<mobile> is read as JSON with a responseCode and, on 200, the
     * card as Base64 text in "file". Codes 204 and 205 and any errorCode key mark the card
     * unavailable with a toast, and other codes change nothing. A body that is not JSON at all
     * starts the DownloadManager branch in the catch below.
     */
    public void checkWhetherEsiMedCardExists() {
        progressBar = findViewById(R.id.indeterminateBar);
        progressBar.setActivated(true);
        progressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        pref = getSharedPreferences("user_details", MODE_PRIVATE);
        params.put("mitraAppKey", pref.getString("mitraAppKey", null));

        String esiCardUrl = "download/esiMedicalCard/v2/".concat(mobileNumber);

        RestClient.post(esiCardUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);
                progressBar.setActivated(false);
                progressBar.setVisibility(View.INVISIBLE);
                try {
                    JSONObject responseObj = new JSONObject(response);

                    if (responseObj.has("responseCode") && responseObj.getString("responseCode").equalsIgnoreCase("205")) {
                        esiMedicalCardAvailable = false;
                        Toast.makeText(getApplicationContext(), getString(R.string.doc_not_available), Toast.LENGTH_SHORT).show();
                    } else if (responseObj.has("responseCode") && responseObj.getString("responseCode").equalsIgnoreCase("204")) {
                        esiMedicalCardAvailable = false;
                        Toast.makeText(getApplicationContext(), getString(R.string.doc_not_available), Toast.LENGTH_SHORT).show();
                    } else if (responseObj.has("responseCode") && responseObj.getString("responseCode").equalsIgnoreCase("200")) {
                        esiMedicalCardAvailable = true;
                        try {

                            // Base64.DEFAULT accepts line breaks inside the encoded text. A
                            // malformed string makes decode throw IllegalArgumentException, which
                            // is not among the exceptions caught in this handler.
                            byte[] pdfBytes = Base64.decode(responseObj.getString("file"), Base64.DEFAULT);

                            // The file goes into a docs folder under the app's private files
                            // directory. The current-time prefix gives each call a new name, so a
                            // call at time t ms writes <t>esiMedicalCard.pdf and earlier copies
                            // stay on disk instead of being overwritten.
                            File dir = new File(getFilesDir(), "docs");

                            File file = new File(dir, System.currentTimeMillis() + "esiMedicalCard.pdf");
                            // mkdirs creates the docs folder on first use. The empty file created
                            // here is then filled by the write below.
                            if (!file.exists()) {
                                file.getParentFile().mkdirs();
                                file.createNewFile();
                            }

                            // java.nio.file.Files exists only from API 26, so older devices write
                            // through a FileOutputStream instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Files.write(Paths.get(file.getAbsolutePath()), pdfBytes);
                            } else {
                                // On older devices the stream is closed in the finally block even
                                // if the write fails. Close errors are ignored and other errors
                                // are printed.
                                FileOutputStream fos;
                                try {
                                    fos = new FileOutputStream(file);
                                    try {
                                        fos.write(pdfBytes);
                                    } finally {
                                        if (fos != null) {
                                            try {
                                                fos.close();
                                            } catch (Throwable ignore) {
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // A viewer app cannot open the private file by path, so it is exposed
                            // as a content URI. FileProvider.getUriForFile throws
                            // IllegalArgumentException unless this authority matches a declared
                            // provider whose paths include the docs folder.
                            Uri pdfUri = FileProvider.getUriForFile(getApplicationContext(), "in.renvalix.hrmobileapp.provider", file);

                            Intent target = new Intent(Intent.ACTION_VIEW);
                            // Putting the URI in ClipData as well as in the data field lets the
                            // grant flags below apply to viewers that read the ClipData.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                target.setClipData(ClipData.newRawUri("", pdfUri));
                            }
                            target.setDataAndType(pdfUri, "application/pdf");
                            target.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // Without an installed app that handles application/pdf, startActivity
                            // throws ActivityNotFoundException. It is caught here so the user sees
                            // a toast.
                            try {
                                Log.i("DashboardActivity","Opening downloaded esi pdf from internal storage.");
                                startActivity(target);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "There is no app to load corresponding PDF", Toast.LENGTH_LONG).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (responseObj.has("errorCode")) {
                        esiMedicalCardAvailable = false;
                        Toast.makeText(getApplicationContext(), getString(R.string.doc_not_available), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {

                    // For a body that is not JSON, the bytes already received are dropped. The
                    // card is fetched again by the system DownloadManager from
                    // RestClient.esiMedicalCardUrl plus the mobile number, saved in the public
                    // Downloads folder under a time-stamped name, with a notification that stays
                    // after completion.
                    DownloadManager downloadManager;
                    e.printStackTrace();

                    // A response that is not JSON falls back to the system download manager
                    downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(RestClient.esiMedicalCardUrl.concat(mobileNumber));
                    DownloadManager.Request request = new DownloadManager.Request(uri);

                    request.setDescription("Downloading ESI Medical Card");

                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    generatedFileName = System.currentTimeMillis() + "_esiMedicalCard.pdf";
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, generatedFileName);

                    //enqueuing the request in downloadManager
                    downloadId = downloadManager.enqueue(request);

                    // Queries the row for the new id right after enqueueing. If the cursor has no
                    // row, a generic error toast appears, and the cursor is closed in either case.
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor cursor = downloadManager.query(query);
                    if (cursor.moveToFirst()) {
                        DownloadBoilerPlate.downloadStatus(cursor, downloadId);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                    }
                    cursor.close();
                }
            }

            // Non-2xx replies and failed connections end here; the card is marked unavailable and
            // a generic error is shown.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                progressBar.setActivated(false);
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                Log.i("Error", "Failure block");
                esiMedicalCardAvailable = false;
            }
        });
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Banner rotation state. timer is created by each 200 validation reply and cancelled in
     * onDestroy, and messageIndex is the position of the next banner entry to show.
     */
    public Timer timer;
    public int messageIndex = 0;
    public TextView welcomeMessage;


    public TextView esiPfDataDisplay;

    /**
     * Posts the stored mobile number, employee number and mitraAppKey to validateEmployeeStatus
     * and acts on the responseCode. 200 fills fields, stores flags and starts the banner. 204, 205
     * and 206 each show a dialog that cannot be cancelled, whose OK clears all preferences and
     * returns to LoginFirstPage. Other codes leave the screen unchanged.
     */
    public void checkWhetherEmployeeIsActive() {
        RequestParams params = new RequestParams();
        pref = getSharedPreferences("user_details", MODE_PRIVATE);
        params.put("mobileNumber", pref.getString("mobileNumber", null));
        params.put("employeeNumber", pref.getString("employeeNumber", null));
        params.put("mitraAppKey",pref.getString("mitraAppKey",null));

        // messageToShow only records whether either count key was present. The banner itself shows
        // entries from the messagesToShow list built further down.
        final StringBuilder messageToShow = new StringBuilder();
        progressBar = findViewById(R.id.indeterminateBar);
        Toast.makeText(this, getString(R.string.verifying_emp_status), Toast.LENGTH_SHORT).show();

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setActivated(true);
        progressBar.setContentDescription(getString(R.string.verifying_emp_status));

        RestClient.post("validateEmployeeStatus", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);

                try {
                    JSONObject responseObj = new JSONObject(response);
                    if (responseObj.has("responseCode") && responseObj.getString("responseCode").equalsIgnoreCase("200")) {

                        // Checked only when the key is present, so a reply without a
                        // supported-versions list continues as supported.
                        if(responseObj.has("supportedVersions")) {
                            String supportedVersionsList = responseObj.getString("supportedVersions");

                            // An unsupported version shows a dialog, but handling of the 200 reply
                            // continues after it. Fields, flags and the banner timer are still set
                            // behind the dialog until OK clears preferences and finishes the
                            // screen.
                            if (!checkAppVersion(supportedVersionsList)) {
                                progressBar.setVisibility(View.INVISIBLE);
                                progressBar.setActivated(false);
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(DashboardActivity.this);
                                builder.setTitle(getString(R.string.unsupported_app_version_title));
                                builder.setMessage(getString(R.string.unsupported_app_version));
                                builder.setCancelable(false);
                                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @SuppressLint("ApplySharedPref")
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        pref = getSharedPreferences("user_details", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = pref.edit();
                                        // commit writes synchronously, so the cleared state is
                                        // saved before the login screen starts. The lint warning
                                        // about commit is suppressed on this method for that
                                        // reason.
                                        editor.clear().commit();

                                        Intent loginIntent = new Intent(getApplicationContext(), LoginFirstPage.class);
                                        startActivity(loginIntent);
                                        finish();
                                    }
                                });
                                builder.show();
                            }
                        }

                        // The flag is written only when the key is present, as true or false. A
                        // reply without the key keeps whatever an earlier reply saved. getBoolean
                        // throws JSONException if the value is neither a boolean nor the text true
                        // or false.
                        if(responseObj.has("hideAppointmentLetterAndAnnexure") && responseObj.getBoolean("hideAppointmentLetterAndAnnexure")) {
                            pref = getSharedPreferences("user_details", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean("hideAppointmentLetterAndAnnexure",true);
                            editor.apply();
                        }

                        if(responseObj.has("hideAppointmentLetterAndAnnexure") && !responseObj.getBoolean("hideAppointmentLetterAndAnnexure")) {
                            pref = getSharedPreferences("user_details", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean("hideAppointmentLetterAndAnnexure",false);
                            editor.apply();
                        }

                        // Same rule as the flag above: written only when present, as true or
                        // false.
                        if(responseObj.has("skipWatchHistoryCheck")){
                            pref = getSharedPreferences("user_details", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            if(responseObj.getBoolean("skipWatchHistoryCheck")) {
                                editor.putBoolean("skipWatchHistoryCheck", true);
                            } else {
                                editor.putBoolean("skipWatchHistoryCheck", false);
                            }
                            editor.apply();
                        }


                        // Shows the first name in the header. employeeName also feeds later intent
                        // extras and the declaration text.
                        if(responseObj.has("firstName")){
                            employeeName = responseObj.getString("firstName");
                            TextView empNameDisplay = findViewById(R.id.employeeNameHomePage);
                            empNameDisplay.setText(employeeName);
                        }

                        // Only a true value is stored. A reply with false, or without the key,
                        // leaves an earlier stored true in place.
                        if (responseObj.has("appointmentLetterAccepted") && responseObj.getBoolean("appointmentLetterAccepted")) {
                            pref = getSharedPreferences("user_details", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean("appointmentLetterAccepted",true);
                            editor.apply();
                        }

                        // Entries rotated in the banner, in the order added: ESI number, PF
                        // number, new-message count, new-video count, or the no-new-messages text
                        // when neither count key is present.
                        final List<String> messagesToShow = new ArrayList<>();

                        if (responseObj.has("esiNumber")) {
                            esiNumber = responseObj.getString("esiNumber");
                            messagesToShow.add(getString(R.string.esi_no_notif) + esiNumber);
                        }


                        if (responseObj.has("pfNumber")) {

                            pfNumber = responseObj.getString("pfNumber");
                            messagesToShow.add(getString(R.string.pf_no_notif) + pfNumber);
                        }


                        // A non-zero count adds one banner entry, for example "3 " followed by the
                        // new-messages text; a count of 0 adds none. The two ifs together cover
                        // every non-zero value. The cast needs the JSON value to be an integer;
                        // any other number type throws ClassCastException.
                        if (responseObj.has("noOfNewMessages")) {
                            messageToShow.append(responseObj.get("noOfNewMessages") + " " + getString(R.string.new_messages_published));
                            if ((int) responseObj.get("noOfNewMessages") != 0 && (int) responseObj.get("noOfNewMessages") != 1) {
                                messagesToShow.add(responseObj.get("noOfNewMessages") + " " + getString(R.string.new_messages_published));
                            }
                            if ((int) responseObj.get("noOfNewMessages") == 1) {
                                messagesToShow.add(responseObj.get("noOfNewMessages") + " " + getString(R.string.new_messages_published));
                            }
                        }
                        // Same rule as for messages, using the new-training text.
                        if (responseObj.has("noOfNewVideos")) {
                            messageToShow.append(responseObj.get("noOfNewVideos") + " " + getString(R.string.new_training_published));
                            if ((int) responseObj.get("noOfNewVideos") != 0 && (int) responseObj.get("noOfNewVideos") != 1) {
                                messagesToShow.add(responseObj.get("noOfNewVideos") + " " + getString(R.string.new_training_published));
                            }
                            if ((int) responseObj.get("noOfNewVideos") == 1) {
                                messagesToShow.add(responseObj.get("noOfNewVideos") + " " + getString(R.string.new_training_published));
                            }
                        }


                        if(responseObj.has("idNumber")){
                            idNumber = responseObj.getString("idNumber");
                        }

                        if(responseObj.has("dob")){
                            dob = responseObj.getString("dob");
                        }

                        if(responseObj.has("bloodGroup")){
                            bloodGroup = responseObj.getString("bloodGroup");
                        }

                        if(responseObj.has("doj")){
                            doj = responseObj.getString("doj");
                        }

                        if(responseObj.has("currentAddress")){
                            currentAddress = responseObj.getString("currentAddress");
                        }

                        if(responseObj.has("fatherName")){
                            fatherName = responseObj.getString("fatherName");
                        }
                        // Each present count key appends to messageToShow even when its value is
                        // 0, so the no-new-messages entry is added only when both count keys are
                        // absent. For example, noOfNewMessages 0 and noOfNewVideos 0 add no count
                        // entries and no fallback, leaving only the ESI and PF entries, or none.
                        if (("").equals(messageToShow.toString())) {
                            messageToShow.append(getString(R.string.no_new_msgs));
                            messagesToShow.add(getString(R.string.no_new_msgs));
                        }
                        // The task fires immediately and then every 5000 ms on the timer's
                        // background thread, so each tick moves to the UI thread before touching
                        // the TextView. The list is captured as final and is no longer changed
                        // after this point.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Nothing to rotate through
                                        if (messagesToShow.isEmpty()) {
                                            return;
                                        }
                                        // messagesToShow does not change once the timer starts, so
                                        // messageIndex only needs wrapping at its size. With three
                                        // entries the ticks show 0, 1, 2, then 0 again.
                                        welcomeMessage.setText(messagesToShow.get(messageIndex));
                                        messageIndex++;
                                        if (messageIndex == messagesToShow.size()) {
                                            messageIndex = 0;
                                        }
                                    }
                                });
                            }
                        }, 0, 5000L);

                        progressBar.setVisibility(View.INVISIBLE);
                        progressBar.setActivated(false);
                    } else if (responseObj.has("responseCode") && responseObj.getString("responseCode").equalsIgnoreCase("204")) {

                        // Terminated status. The progress bar is hidden, and the dialog can only
                        // be closed through OK, which logs the user out.
                        progressBar.setVisibility(View.INVISIBLE);
                        progressBar.setActivated(false);
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(DashboardActivity.this);
                        builder.setTitle(getString(R.string.employee_terminated_title));
                        builder.setMessage(getString(R.string.employee_terminated));
                        builder.setCancelable(false);
                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @SuppressLint("ApplySharedPref")
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                pref = getSharedPreferences("user_details", MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.clear().commit();

                                Intent loginIntent = new Intent(getApplicationContext(), LoginFirstPage.class);
                                startActivity(loginIntent);
                                finish();
                            }
                        });
                        builder.show();
                    } else if (responseObj.has("responseCode") && responseObj.getString("responseCode").equalsIgnoreCase("205")) {

                        progressBar.setVisibility(View.INVISIBLE);
                        progressBar.setActivated(false);
                        // Inactive status. A long toast with the terminated text appears first,
                        // then the inactive dialog, which logs out the same way.
                        Toast.makeText(getApplicationContext(), getString(R.string.employee_terminated), Toast.LENGTH_LONG).show();
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(DashboardActivity.this);
                        builder.setTitle(getString(R.string.employee_inactive_title));
                        builder.setMessage(getString(R.string.employee_inactive));
                        builder.setCancelable(false);
                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @SuppressLint("ApplySharedPref")
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                pref = getSharedPreferences("user_details", MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.clear().commit();

                                Intent loginIntent = new Intent(getApplicationContext(), LoginFirstPage.class);
                                startActivity(loginIntent);
                                finish();
                            }
                        });
                        builder.show();
                    } else if (responseObj.has("responseCode") && responseObj.getString("responseCode").equalsIgnoreCase("206")) {

                        progressBar.setVisibility(View.INVISIBLE);
                        progressBar.setActivated(false);
                        // Not authenticated. The toast and the dialog both show the same text, and
                        // OK logs out.
                        Toast.makeText(getApplicationContext(), getString(R.string.employee_not_authenticated), Toast.LENGTH_LONG).show();
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(DashboardActivity.this);
                        builder.setTitle(getString(R.string.employee_not_authenticated_title));
                        builder.setMessage(getString(R.string.employee_not_authenticated));
                        builder.setCancelable(false);
                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @SuppressLint("ApplySharedPref")
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                pref = getSharedPreferences("user_details", MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.clear().commit();

                                Intent loginIntent = new Intent(getApplicationContext(), LoginFirstPage.class);
                                startActivity(loginIntent);
                                finish();
                            }
                        });
                        builder.show();
                    }
                } catch (JSONException e) {

                    // A malformed body or a wrongly typed value only hides the progress bar and
                    // prints the trace. No message appears and no banner timer starts.
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.setActivated(false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                progressBar.setVisibility(View.INVISIBLE);
                progressBar.setActivated(false);
                // Non-2xx replies and failed connections end here, with the status code added to
                // the message.
                Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error_admin_code) + statusCode, Toast.LENGTH_LONG).show();
            }
        });
    }


    public void downloadStatus(Cursor cursor, long downloadId, DownloadManager downloadManager) {
        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
        cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 3000);
    }


    /**
     * Opens ViewAppointmentLetter without extras, after the declaration check.
     */
    public void goToAppointmentLetterPage(View view) {

        if (checkPoshAccepted()) {
            Intent appointmentLetterIntent = new Intent(this, ViewAppointmentLetter.class);
            startActivity(appointmentLetterIntent);
        }
    }

    /**
     * Sends a GET to download/appointmentLetter/<mobile>/<employee> without the mitraAppKey and
     * without a declaration check. A JSON reply is parsed and then ignored. Only a body that fails
     * to parse starts the DownloadManager branch, which saves the letter as a time-stamped .docx
     * in the public Downloads folder.
     */
    public void getAppointmentLetter(View view) {

        progressBar = findViewById(R.id.indeterminateBar);
        progressBar.setActivated(true);
        progressBar.setVisibility(View.VISIBLE);
        String url = "download/appointmentLetter/".concat(mobileNumber).concat("/").concat(employeeNumber);
        RestClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);
                progressBar.setActivated(false);
                progressBar.setVisibility(View.INVISIBLE);

                try {
                    new JSONObject(response);
                } catch (JSONException e) {

                    e.printStackTrace();

                    // A response that is not JSON falls back to the system download manager
                    DownloadManager downloadManager;

                    downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

                    // The download URL is RestClient.appointmentLetterUrl followed by the mobile
                    // number, a slash and the employee number.
                    Uri uri = Uri.parse(RestClient.appointmentLetterUrl.concat(mobileNumber).concat("/").concat(employeeNumber));

                    DownloadManager.Request request = new DownloadManager.Request(uri);

                    request.setDescription("Downloading Appointment Letter");

                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    generatedFileName = System.currentTimeMillis() + "_appointment_letter.docx";
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, generatedFileName);

                    //enqueuing the request in downloadManager
                    downloadId = downloadManager.enqueue(request);

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor cursor = downloadManager.query(query);
                    if (cursor.moveToFirst()) {
                        DownloadBoilerPlate.downloadStatus(cursor, downloadId);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                    }
                    cursor.close();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                progressBar.setActivated(false);
                progressBar.setVisibility(View.INVISIBLE);

                Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * After the declaration check, passes employeeName and both stored numbers to
     * SupportInformationActivity.
     */
    public void goToSupportPage(View view) {

        if (checkPoshAccepted()) {
            Intent supPageIntent = new Intent(this, SupportInformationActivity.class);
            supPageIntent.putExtra("employeeName", employeeName);
            supPageIntent.putExtra("mobileNumber",mobileNumber);
            supPageIntent.putExtra("employeeNumber",employeeNumber);
            startActivity(supPageIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_favorite:
                return true;
            case R.id.action_settings:
                return true;
            // The up arrow enabled in onCreate closes this screen, the same way the back button
            // does.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens EmployeeInfoActivity without a network call or declaration check. Every extra except
     * employeeNumber comes from the validation reply, so tapping before that reply arrives passes
     * nulls.
     */
    public void goToEmployeeInfo(View view) {
        Intent employeeInfoIntent = new Intent(this, EmployeeInfoActivity.class);
        employeeInfoIntent.putExtra("employeeName", employeeName);
        employeeInfoIntent.putExtra("employeeNumber",employeeNumber);
        employeeInfoIntent.putExtra("idNumber",idNumber);
        employeeInfoIntent.putExtra("dob",dob);
        employeeInfoIntent.putExtra("bloodGroup",bloodGroup);
        employeeInfoIntent.putExtra("doj",doj);
        employeeInfoIntent.putExtra("currentAddress",currentAddress);
        employeeInfoIntent.putExtra("fatherName",fatherName);

        startActivity(employeeInfoIntent);
    }


    private boolean checkPoshAccepted(){

        pref = getSharedPreferences("user_details", MODE_PRIVATE);

        boolean poshAccepted = pref.getBoolean("poshAccepted",false);

        if(poshAccepted){
            allowAccess = true;
        }

        if(!poshAccepted){

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(constructPoshDecl())
                    .setTitle(getString(R.string.posh_declaration))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.i_agree), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            RequestParams requestParams = new RequestParams();
                            requestParams.put("mobileNumber",mobileNumber);
                            requestParams.put("employeeNumber",employeeNumber);
                            RestClient.post("acceptPoshNew",requestParams,new AsyncHttpResponseHandler(){
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                    // Writes through pref, which this method assigned before
                                    // showing the dialog, so the flag lands in user_details.
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putBoolean("poshAccepted",true);
                                    editor.apply();
                                    allowAccess = true;

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                                    allowAccess = false;
                                    Toast.makeText(getApplicationContext(),"Unable to communicate with server. Something went wrong.",Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            allowAccess = false;
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.setTitle(getString(R.string.posh_declaration));
            alertDialog.show();
        }

        return allowAccess;
    }

    /**
     * Joins three resource strings with employeeName and employeeNumber in between. If the
     * validation reply has not yet set employeeName, string concatenation inserts the text null.
     */
    private String constructPoshDecl(){

        return getString(R.string.posh_decl_initial)+employeeName+ getString(R.string.posh_decl_second)+employeeNumber+getString(R.string.posh_decl_third);
    }

    /**
     * Splits the server's comma-separated list and looks for an entry exactly equal to "9",
     * without trimming. "8,9" returns true. "8, 9" splits into "8" and " 9" and returns false. An
     * empty list splits into one empty entry and returns false.
     */
    private boolean checkAppVersion(String supportedVersionList){

        String[] versions = supportedVersionList.split(",");

        for (String version : versions) {
            if(version.equalsIgnoreCase(String.valueOf(9))){
                return true;
            }
        }
        return false;

    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed. When no app can handle it, the outcome is only logged.
     */
    public void openDialer(View view){

        String dialerNumber = TELEPHONE_SCHEMA.concat(PRESERVED_CHARACTER).concat(IND_COUNTRY_CODE).concat(getString(R.string.helpline_number));

        Uri phoneNumber = Uri.parse(dialerNumber);

        Intent dial = new Intent(Intent.ACTION_DIAL, phoneNumber);
        if (dial.resolveActivity(getPackageManager()) == null) {
            Log.e("SomethingWentWrong", "Intent could not resolve to an Activity.");
        }
        else {
            startActivity(dial);
        }
    }

    /**
     * Posts the three stored identifiers to downloadMediclaim. This handler does not check a
     * responseCode. Any JSON reply with a non-empty "encodedFile" is decoded, saved as
     * <time>mediclaimCard.pdf in docs and opened. A missing or empty value shows the not-available
     * toast, and a body that is not JSON is only logged.
     */
    public void viewMediclaim(View view){

        if (checkPoshAccepted()) {

            RequestParams requestParams = new RequestParams();
            pref = getSharedPreferences("user_details", MODE_PRIVATE);
            requestParams.put("mitraAppKey",pref.getString("mitraAppKey",null));
            requestParams.put("mobileNumber",pref.getString("mobileNumber",null));
            requestParams.put("employeeNumber",pref.getString("employeeNumber",null));

            progressBar = findViewById(R.id.indeterminateBar);
            progressBar.setActivated(true);
            progressBar.setVisibility(View.VISIBLE);

            RestClient.post("downloadMediclaim", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    progressBar.setActivated(false);
                    progressBar.setVisibility(View.INVISIBLE);

                    String response = new String(responseBody);

                    try {
                        JSONObject responseObj = new JSONObject(response);
                        // optString returns an empty string instead of throwing when the key is
                        // absent, so the emptiness test below also covers a missing key.
                        String fileContent = responseObj.optString("encodedFile");

                        if(fileContent != null && !fileContent.isEmpty()){

                            try {

                                byte[] pdfBytes = Base64.decode(fileContent, Base64.DEFAULT);

                                File dir = new File(getFilesDir(), "docs");

                                File file = new File(dir, System.currentTimeMillis() + "mediclaimCard.pdf");

                                if (!file.exists()) {
                                    file.getParentFile().mkdirs();
                                    file.createNewFile();
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    Files.write(Paths.get(file.getAbsolutePath()), pdfBytes);
                                } else {
                                    FileOutputStream fos;
                                    try {
                                        fos = new FileOutputStream(file);
                                        try {
                                            fos.write(pdfBytes);
                                        } finally {
                                            if (fos != null) {
                                                try {
                                                    fos.close();
                                                } catch (Throwable ignore) {
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Same provider authority as the other PDF handlers, so the docs
                                // folder must stay within that provider's paths.
                                Uri pdfUri = FileProvider.getUriForFile(getApplicationContext(), "in.renvalix.hrmobileapp.provider", file);

                                Intent target = new Intent(Intent.ACTION_VIEW);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    target.setClipData(ClipData.newRawUri("", pdfUri));
                                }
                                target.setDataAndType(pdfUri, "application/pdf");
                                target.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                try {
                                    Log.i("DashboardActivity", "Opening downloaded mediclaim pdf from internal storage.");
                                    startActivity(target);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getApplicationContext(), "There is no app to load corresponding PDF", Toast.LENGTH_LONG).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Mediclaim not available.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
    }

    /**
     * Sends the stored language choice, or "en" when none is saved, with the mitraAppKey to
     * download/offerLetter/<mobile>/<employee>, without a declaration check. Every JSON reply is
     * read as carrying the PDF in "file". A missing key, or a body that is not JSON, shows the
     * generic error. The progress bar goes to GONE here instead of INVISIBLE, so it stops taking
     * layout space.
     */
    public void downloadOfferLetter(View view){

        String langPreference = pref.getString("lang","en");
        final RequestParams params = new RequestParams();

        params.put("mitraAppKey", pref.getString("mitraAppKey", null));
        params.put("languageChosen", langPreference);


        String url = "download/offerLetter/".concat(mobileNumber).concat("/").concat(employeeNumber);

        progressBar = findViewById(R.id.indeterminateBar);
        progressBar.setActivated(true);
        progressBar.setVisibility(View.VISIBLE);

        RestClient.post(url,
                params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        progressBar.setVisibility(View.GONE);

                        String response = new String(responseBody);

                        try {
                            JSONObject responseObj = new JSONObject(response);
                            // getString throws JSONException when "file" is absent, which sends
                            // control to the combined catch below.
                            String base64pdfContent = responseObj.getString("file");

                            byte[] pdfBytes = Base64.decode(base64pdfContent, Base64.DEFAULT);

                            File dir = new File(getFilesDir(), "docs");

                            File file = new File(dir, System.currentTimeMillis() + "offerLetter.pdf");

                            if (!file.exists()) {
                                file.getParentFile().mkdirs();
                                file.createNewFile();
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Files.write(Paths.get(file.getAbsolutePath()), pdfBytes);
                            } else {
                                FileOutputStream fos;
                                try {
                                    fos = new FileOutputStream(file);
                                    try {
                                        fos.write(pdfBytes);
                                    } finally {
                                        if (fos != null) {
                                            try {
                                                fos.close();
                                            } catch (Throwable ignore) {
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            Uri pdfUri = FileProvider.getUriForFile(getApplicationContext(), "in.renvalix.hrmobileapp.provider", file);

                            Intent target = new Intent(Intent.ACTION_VIEW);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                target.setClipData(ClipData.newRawUri("", pdfUri));
                            }
                            target.setDataAndType(pdfUri, "application/pdf");
                            target.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            try {
                                Log.i("DashboardActivity","Opening downloaded Offer letter pdf from internal storage.");
                                startActivity(target);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "There is no app to load corresponding PDF", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        progressBar.setVisibility(View.GONE);

                        error.printStackTrace();

                        // No body arrives when the connection itself failed
                        String response = responseBody != null ? new String(responseBody) : getString(R.string.unexpected_error);

                        // When a body exists, the raw server text becomes the toast message as is.
                        Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
                    }

                });

    }

    /**
     * Same save-and-open flow as the offer letter, posted to downloadIDCard with the identifiers
     * as form parameters. No progress bar is shown while waiting.
     */
    public void downloadIdCard(View view){

        final RequestParams params = new RequestParams();
        params.put("mitraAppKey", pref.getString("mitraAppKey", null));

        params.put("mobileNumber", mobileNumber);
        params.put("employeeNumber", employeeNumber);

        RestClient.post("downloadIDCard", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);

                try {
                    JSONObject responseObj = new JSONObject(response);
                    String base64pdfContent = responseObj.getString("file");

                    byte[] pdfBytes = Base64.decode(base64pdfContent, Base64.DEFAULT);

                    File dir = new File(getFilesDir(), "docs");

                    // Each call writes a new <time>idCard.pdf in docs, and files from earlier
                    // calls are kept.
                    File file = new File(dir, System.currentTimeMillis() + "idCard.pdf");

                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Files.write(Paths.get(file.getAbsolutePath()), pdfBytes);
                    } else {
                        FileOutputStream fos;
                        try {
                            fos = new FileOutputStream(file);
                            try {
                                fos.write(pdfBytes);
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (Throwable ignore) {
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Uri pdfUri = FileProvider.getUriForFile(getApplicationContext(), "in.renvalix.hrmobileapp.provider", file);

                    Intent target = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        target.setClipData(ClipData.newRawUri("", pdfUri));
                    }
                    target.setDataAndType(pdfUri, "application/pdf");
                    target.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        Log.i("DashboardActivity","Opening downloaded ID card pdf from internal storage.");
                        startActivity(target);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "There is no app to load corresponding PDF", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // No body arrives when the connection itself failed
                String response = responseBody != null ? new String(responseBody) : getString(R.string.unexpected_error);

                Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();

            }
        });


    }

}
