/*
 * Shows the signed-in employee a list of videos, images and PDFs fetched from the server, and puts
 * a poster dialog and a declaration in front of the first visit. onCreate reads the stored mobile
 * number, employee number and name from the "user_details" preferences. It then either shows the
 * poster first or goes straight to checkPoshAccepted and getVidoes. getVidoes posts to the list
 * endpoint and hands the returned array to showVideosList, which records the titles of items
 * flagged isPosh and builds one button per item. A tap on a button reports a hit and opens the
 * item by its type: a link for videos, a fetched Base64 image passed through the application
 * object, or a fetched PDF written to internal storage and opened through a FileProvider.
 */
package in.renvalix.hrmobileapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import in.renvalix.hrmobileapp.rest.RestClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields hold the identity values read in onCreate and the outcome of the declaration, which
 * the click handlers and network callbacks read later, often after onCreate has returned.
 */
public class VideoListActivity extends BaseActivity {

    private static final String TAG = "ChoosePayslip";

    /**
     * openDialer joins these three parts in front of the helpline string, so the dialed URI starts
     * with "tel:+91".
     */
    public static final String TELEPHONE_SCHEMA = "tel:";
    public static final String IND_COUNTRY_CODE = "91";
    public static final String PRESERVED_CHARACTER = "+";
    /**
     * Handle to the "user_details" preferences, assigned in onCreate and again in getVidoes. It is
     * read by every callback that needs the app key or writes history, so it must be set before
     * any of them run.
     */
    public SharedPreferences pref;
    public String mobileNumber;
    public String employeeNumber;
    public String employeeName;
    /**
     * Outcome of the declaration. It is true once the stored flag is set or the server accepts the
     * agreement, and false after Cancel or a failed request; checkPoshAccepted returns it.
     */
    public boolean allowAccess=false;
    ImageView cancelBtn;

    ImageView posterImg;

    byte image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        Log.i(TAG, "Loading video list page");

        Toolbar toolbar = findViewById(R.id.videoListToolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        ((MitraApplication)getApplicationContext()).setImageForDisplay(null);

        pref = getSharedPreferences("user_details", MODE_PRIVATE);
        // Either identity value is null when the preferences lack it; getVidoes joins both into
        // the request path.
        mobileNumber = pref.getString("mobileNumber", null);


        Bundle extras = getIntent().getExtras();
        employeeName = extras.getString("employeeName");

        employeeNumber = pref.getString("employeeNumber", null);
        // The name read from the preferences replaces the one taken from the launch extras, so
        // constructPoshDecl uses the stored name.
        employeeName = pref.getString("employeeName", null);

        boolean isPoshAccepted = pref.getBoolean("poshAccepted", false);
        // If the declaration has not been accepted, the poster dialog comes first. The declaration
        // and the list request follow when it is closed, by its close button, Back or a tap
        // outside it; otherwise both happen at once.
        if(!isPoshAccepted){
            final LayoutInflater inflater = LayoutInflater.from(VideoListActivity.this);
            View checkLayout = inflater.inflate(R.layout.activity_show_poster, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(VideoListActivity.this);
            builder.setView(checkLayout);

            pref = getSharedPreferences("user_details", MODE_PRIVATE);

            final AlertDialog dialog = builder.create();
            // A transparent window background leaves only the inflated poster layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            cancelBtn = checkLayout.findViewById(R.id.cancel_button);

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss() does not fire the cancel listener below, so a tap on the close
                    // button runs the declaration and the list request once.
                    checkPoshAccepted();
                    getVidoes();
                    dialog.dismiss();
                }
            });
            // Back or a tap outside cancels the poster, which runs the same pair as the close
            // button.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface cancelled) {
                    checkPoshAccepted();
                    getVidoes();
                }
            });
        }
        else {
            checkPoshAccepted();
            getVidoes();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.i("Here", "here");
        switch (item.getItemId()) {
            // The toolbar's up arrow starts the dashboard with the stored mobile number and the
            // dontHitServer flag set. This activity is not finished, so it stays on the back
            // stack.
            case android.R.id.home:
                Intent backHomeIntent = new Intent(getApplicationContext(),
                        DashboardActivity.class);
                backHomeIntent.putExtra("mobileNumber", mobileNumber);

                backHomeIntent.putExtra("dontHitServer", true);

                startActivity(backHomeIntent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Collects the titles of every item whose isPosh is true into a new set and saves it under
     * "videoTitleSet", replacing the previous set. An item lacking isPosh or title throws
     * JSONException and is skipped, while the others still count. Example: items A (true), B
     * (false), A (true) store {A}, because the set drops the duplicate.
     */
    private void storeViewHistory(JSONArray videos) {
        SharedPreferences.Editor editor = pref.edit();

        Set<String> videoTitles = new HashSet<>();

        for (int i = 0; i < videos.length(); i++) {

            try {
                JSONObject videoObject = new JSONObject(videos.get(i).toString());
                boolean isPoshVideo = videoObject.getBoolean("isPosh");
                if (isPoshVideo) {

                    videoTitles.add(videoObject.getString("title"));

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // apply() writes to disk in the background; reads through the same preferences see the new
        // set at once.
        editor.putStringSet("videoTitleSet", videoTitles);
        editor.apply();
    }

    /**
     * Marks one title as watched under "watch_history_" plus the title, e.g. "watch_history_Intro"
     * = "watched". A second tap on the same item rewrites the same key.
     */
    private void trackWatchHistory(String title) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("watch_history_" + title, "watched");
        editor.apply();
    }

    /**
     * Opens the phone dialer filled in with "tel:+91" and the helpline string resource, without
     * placing the call. The View parameter is not read; the signature matches a view click
     * handler.
     */
    public void openDialer(View view) {

        Uri telephoneNumber = Uri.parse(TELEPHONE_SCHEMA + PRESERVED_CHARACTER + IND_COUNTRY_CODE +
                getString(R.string.helpline_number));
        Intent intent = new Intent(Intent.ACTION_DIAL, telephoneNumber);
        // Check for receiver application.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Log.e("SomethingWentWrong", "Intent could not resolve to an Activity.");
        } else {
            startActivity(intent);
        }
    }

    /**
     * Builds the declaration as first resource part, name, second part, number, third part, in
     * that order. StringBuilder appends a null name or number as the text "null".
     */
    private String constructPoshDecl() {
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.posh_decl_initial)).append(employeeName)
                .append(getString(R.string.posh_decl_second)).append(employeeNumber)
                .append(getString(R.string.posh_decl_third));

        return builder.toString();
    }

    /**
     * Shows the declaration dialog when the stored poshAccepted flag is false; otherwise it sets
     * allowAccess to true. The dialog does not block, so the method returns before the user
     * answers and gives whatever allowAccess held at that moment. The callers in onCreate ignore
     * the result and call getVidoes right away, so the list loads whether or not the declaration
     * is accepted.
     */
    private boolean checkPoshAccepted(){
        boolean poshAccepted = pref.getBoolean("poshAccepted", false);
        if (!poshAccepted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(VideoListActivity.this);
            // setCancelable(false) makes Back and outside taps do nothing, so the dialog closes
            // only through one of its two buttons.
            builder.setMessage(constructPoshDecl())
                    .setTitle(getString(R.string.posh_declaration))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.i_agree), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Agreeing posts the mobile and employee numbers to "acceptPoshNew".
                            // The local flag changes only when the server answers.
                            RequestParams postParams = new RequestParams();
                            postParams.put("mobileNumber", mobileNumber);
                            postParams.put("employeeNumber", employeeNumber);
                            RestClient.post("acceptPoshNew", postParams,
                                    new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            // Saving poshAccepted makes later visits skip both the
                                            // poster and this dialog. allowAccess changes here,
                                            // after checkPoshAccepted has already returned.
                                            SharedPreferences.Editor editor = pref.edit();
                                            editor.putBoolean("poshAccepted", true);
                                            editor.apply();
                                            allowAccess = true;
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            // On failure the stored flag stays false, so the
                                            // poster and the declaration come back on the next
                                            // visit.
                                            Toast.makeText(getApplicationContext(),
                                                    "Unable to communicate with server. Something went wrong.", Toast.LENGTH_SHORT).show();
                                            allowAccess=false;
                                        }

                                    });

                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel sends nothing and leaves the stored flag false, so the
                            // declaration is shown again next time.
                            allowAccess=false;
                        }
                    });

            AlertDialog alert = builder.create();
            alert.setTitle(getString(R.string.posh_declaration));
            alert.show();

        } else{
            allowAccess=true;
        }
        return allowAccess;
    }

    /**
     * Parses the list text, saves the isPosh titles, then appends one styled button per item to
     * linearLayoutVideos. The whole loop sits in one try: an item missing title, date or isPosh
     * throws and ends the loop, and the buttons already added stay. Existing children are not
     * removed, so a second call adds a second set of buttons.
     */
    public void showVideosList(String videos) {
        final LinearLayout mLinearLayout
                = findViewById(R.id.linearLayoutVideos);

        try {
            final JSONArray videoArray = new JSONArray(videos);

            Log.i(TAG, "No of videos:" + videoArray.length());

            storeViewHistory(videoArray);

                for (int i = 0; i < videoArray.length(); i++) {
                    final JSONObject videoObject = new JSONObject(videoArray.get(i).toString());

                    final String localTitle = videoObject.getString("title");
                    // optString gives an empty string for a missing link, where getString would
                    // throw, so the button text can still be built.
                    final String localVideoLink = videoObject.optString("link");
                    final String date = videoObject.getString("date");
                    final boolean isPosh = videoObject.getBoolean("isPosh");
                    // A missing type also becomes an empty string, which matches none of the three
                    // branches, so that button does nothing when tapped.
                    final String type=videoObject.optString("type");


                    Button btn = new Button(this);
                    btn.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    btn.setCompoundDrawablesWithIntrinsicBounds(btn.getContext()
                                    .getResources()
                                    .getDrawable(R.drawable.ic_subscriptions_black_24dp),
                            null, null, null);
                    btn.setGravity(Gravity.LEFT);
                    btn.setBackgroundColor(Color.rgb(255, 255, 255));
                    btn.setTextColor(Color.rgb(0, 0, 0));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    // Top and bottom margins of 15 pixels separate the buttons. The MATCH_PARENT
                    // height set here is replaced with WRAP_CONTENT after the button is added.
                    params.setMargins(0, 15, 0, 15);
                    btn.setLayoutParams(params);

                    btn.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            // Types are compared ignoring case, so "VIDEO" also takes this branch.
                            // Only POSH videos are marked watched locally, but every video tap is
                            // reported to the server.
                            if(type!=null && type.equalsIgnoreCase("video"))
                            {
                                if (isPosh) {
                                    trackWatchHistory(localTitle);
                                }
                                // The hit report does not hold up opening the video: the link
                                // opens right away, and a failed report only shows a toast.
                                RequestParams  postParams = new RequestParams();
                                postParams.put("mobileNumber", mobileNumber);
                                postParams.put("employeeNumber", employeeNumber);
                                postParams.put("title", localTitle);
                                postParams.put("mitraAppKey", pref.getString("mitraAppKey", null));

                                RestClient.post("recordVideoHit", postParams,
                                        new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            }
                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                error.printStackTrace();
                                                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                                            }

                                        });

                                // The link is handed to whatever app handles ACTION_VIEW for that
                                // URI.
                                Intent openVideo = new Intent(Intent.ACTION_VIEW, Uri.parse(localVideoLink));
                                startActivity(openVideo);
                            }
                            else
                            {
                                // Images are reported like videos, then fetched by the item's
                                // numeric id.
                                if(type!=null && type.equalsIgnoreCase("Image")){
                                    RequestParams  postParams = new RequestParams();
                                    postParams.put("mobileNumber", mobileNumber);
                                    postParams.put("employeeNumber", employeeNumber);
                                    postParams.put("title", localTitle);
                                    postParams.put("mitraAppKey", pref.getString("mitraAppKey", null));

                                    RestClient.post("recordVideoHit", postParams,
                                            new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                }
                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                    error.printStackTrace();
                                                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                                                }

                                            });

                                    // The intent is built here but started only from the fetch
                                    // callback, after the image text has been stored.
                                    final Intent imageIntent = new Intent(VideoListActivity.this, ViewImageActivity.class);

                                    try {
                                        // A missing id throws JSONException, which the catch at
                                        // the end of this branch prints, and no fetch is sent.
                                        final long fileId = Long.parseLong(videoObject.getString("id"));

                                        final RequestParams requestParams = new RequestParams();
                                        requestParams.put("mitraAppKey", pref.getString("mitraAppKey", null));
                                        requestParams.put("mobileNumber", pref.getString("mobileNumber", null));

                                        requestParams.put("employeeNumber", pref.getString("employeeNumber", null));

                                        // The id goes into the path, e.g. id 42 posts to
                                        // "fetchFileOfAnnoucement/42". The identity values are
                                        // read straight from the preferences, not from the fields.
                                        RestClient.post("fetchFileOfAnnoucement/" + fileId, requestParams, new AsyncHttpResponseHandler() {

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                String response = new String(responseBody);

                                                JSONObject jsonObject = null;

                                                try {
                                                    // A missing encodedFile field stores an empty string
                                                    // and still opens the viewer. An unparseable body is
                                                    // only printed, and nothing opens.
                                                    jsonObject = new JSONObject(response);

                                                    ((MitraApplication)getApplicationContext()).setImageForDisplay(jsonObject.optString("encodedFile"));

                                                    startActivity(imageIntent);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                                                Toast.makeText(getApplicationContext(), "Failed to fetch Image from server",
                                                        Toast.LENGTH_SHORT).show();
                                            }

                                        });


                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    // PDF items follow the same report-then-fetch pattern, but the
                                    // file is saved and opened locally instead of being passed to
                                    // another screen.
                                    if(type!=null && type.equalsIgnoreCase("PDF"))
                                    {
                                        RequestParams  postParams = new RequestParams();
                                        postParams.put("mobileNumber", mobileNumber);
                                        postParams.put("employeeNumber", employeeNumber);
                                        postParams.put("title", localTitle);
                                        postParams.put("mitraAppKey", pref.getString("mitraAppKey", null));

                                        RestClient.post("recordVideoHit", postParams,
                                                new AsyncHttpResponseHandler() {
                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                    }
                                                    @Override
                                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                        error.printStackTrace();
                                                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                                                    }

                                                });

                                        // This outer catch takes any exception not handled inside,
                                        // such as a NumberFormatException from a non-numeric id,
                                        // and only prints it.
                                        try {
                                            Log.i(TAG, "Item is a PDF");

                                            try {
                                                final long fileId = Long.parseLong(videoObject.getString("id"));

                                                final RequestParams requestParams = new RequestParams();
                                                requestParams.put("mitraAppKey", pref.getString("mitraAppKey", null));
                                                requestParams.put("mobileNumber", pref.getString("mobileNumber", null));

                                                requestParams.put("employeeNumber", pref.getString("employeeNumber", null));

                                                RestClient.post("fetchFileOfAnnoucement/" + fileId, requestParams, new AsyncHttpResponseHandler() {

                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                                        String response = new String(responseBody);

                                                        JSONObject jsonObject = null;

                                                        try {
                                                            jsonObject = new JSONObject(response);

                                                            // Base64.DEFAULT decodes the server text. An absent
                                                            // field decodes to an empty array, which produces an
                                                            // empty PDF file.
                                                            byte[] fileData = Base64.decode(jsonObject.optString("encodedFile"), Base64.DEFAULT);

                                                            File pdfFileDir = new File(getFilesDir(), "docs");

                                                            // The name is the current millisecond count followed
                                                            // by the title, so repeated opens of one item
                                                            // usually write separate files in files/docs. This
                                                            // class never deletes them.
                                                            File pdfFile = new File(pdfFileDir, System.currentTimeMillis() + localTitle + ".pdf");

                                                            // The resolved path must stay inside docs. A title
                                                            // such as "/../../a" gives
                                                            // "docs/<millis>/../../a.pdf", which resolves to
                                                            // files/a.pdf, fails the prefix test and throws, so
                                                            // nothing is written or opened. The trailing
                                                            // separator keeps a sibling directory such as
                                                            // "docsX" from passing.
                                                            String pdfDirPath = pdfFileDir.getCanonicalPath() + File.separator;
                                                            if (!pdfFile.getCanonicalPath().startsWith(pdfDirPath)) {
                                                                throw new IOException("Invalid file name: " + localTitle);
                                                            }

                                                                // The directory is created on first use;
                                                                // createNewFile makes an empty file that the write
                                                                // below fills.
                                                                if (!pdfFile.exists()) {
                                                                    pdfFile.getParentFile().mkdirs();
                                                                    pdfFile.createNewFile();
                                                                }

                                                            // Files.write needs API 26, so older versions use a
                                                            // stream. A failure on the stream path is only
                                                            // printed, and the code still goes on to open the
                                                            // file.
                                                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                                                Files.write(Paths.get(pdfFile.getAbsolutePath()), fileData);
                                                            }else{
                                                                try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
                                                                    fos.write(fileData);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }

                                                            // The authority must match a FileProvider configured
                                                            // for the app, or getUriForFile throws. The content
                                                            // URI lets another app read a file that sits in
                                                            // private storage.
                                                            Uri attachmentUri = FileProvider.getUriForFile(getApplicationContext(),
                                                                    "in.renvalix.hrmobileapp.provider", pdfFile);

                                                            Intent openFile = new Intent(Intent.ACTION_VIEW);

                                                            // Putting the URI in ClipData as well lets the read
                                                            // and write grants below cover it on API 16 and
                                                            // later.
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                                openFile.setClipData(ClipData.newRawUri("", attachmentUri));
                                                            }

                                                            openFile.setDataAndType(attachmentUri, "application/pdf");
                                                            openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                                            try {
                                                                Log.i(TAG, "Opening downloaded pdf from internal storage.");
                                                                // If no installed app handles PDFs, a toast says so
                                                                // and the saved file stays on disk.
                                                                startActivity(openFile);

                                                            } catch (ActivityNotFoundException activityNotFoundException) {
                                                                Toast.makeText(getApplicationContext(), "There is no app to load corresponding PDF", Toast.LENGTH_LONG).show();
                                                            }

                                                       } catch (JSONException  | IOException e) {
                                                            e.printStackTrace();
                                                        }

                                                    }

                                                    @Override
                                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                        Toast.makeText(getApplicationContext(), "Failed to fetch PDF from server",
                                                                Toast.LENGTH_SHORT).show();
                                                    }

                                                });

                                            }catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }

                        }
                    });
                    // The button text is the title, a blank line, the date, a blank line, then the
                    // link.
                    String buttonText = localTitle.concat("\n").concat("\n").concat(date).concat("\n").concat("\n").concat(localVideoLink);

                    // For a title "Intro" (length 5), the bold span covers 0 to 5, the light gray
                    // span 6 to 17 and the 9 dip size span 17 to the end. If fewer than 12
                    // characters follow the title, setSpan throws and the outer catch ends the
                    // loop.
                    int colorStartPostion = localTitle.length();
                    int colorEndPostion = colorStartPostion + 12;

                    SpannableString spannable = new SpannableString(buttonText);
                    spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, colorStartPostion, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new ForegroundColorSpan(Color.LTGRAY), colorStartPostion + 1, colorEndPostion, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new AbsoluteSizeSpan(9, true), colorEndPostion, buttonText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    btn.setText(spannable);
                    mLinearLayout.addView(btn);

                    // After addView the params are the container's; WRAP_CONTENT lets the button
                    // fit its text, and setLayoutParams applies the change.
                    ViewGroup.LayoutParams layoutParams = btn.getLayoutParams();

                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                    btn.setLayoutParams(layoutParams);
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the app key to "videoList/<mobile>/<employee>" and hands the result to showVideosList.
     * Success needs a responseCode field equal to "200", ignoring case; any other code, or none,
     * shows the no-videos message. An HTTP failure shows the error text with the status appended,
     * e.g. the message followed by 404.
     */
    public void getVidoes() {
        final String announcementsUrl = "videoList/".concat(mobileNumber).concat("/").concat(employeeNumber);

        RequestParams  queryParams = new RequestParams();
        pref = getSharedPreferences("user_details", MODE_PRIVATE);
        String key = pref.getString("mitraAppKey", null);
        queryParams.put("mitraAppKey", key);


        RestClient.post(announcementsUrl, queryParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        String response = new String(responseBody);

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);

                            if (jsonObject.has("responseCode")
                                    && jsonObject.getString("responseCode").equalsIgnoreCase("200")) {

                                Log.i("DashboardActivity", "Video data about to be read from server...");

                                // The videos value is taken as text, so an array arrives in its
                                // JSON form and is parsed again in showVideosList. A missing field
                                // throws and shows the unexpected-error toast.
                                String videos = jsonObject.getString("videos");

                                Log.i("DashboardActivity", "Video data fetched from server...");

                                showVideosList(videos);


                            } else {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.no_videos_available), Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.unexpected_error_with_code) + statusCode, Toast.LENGTH_SHORT).show();
                    }

                });

    }

}
