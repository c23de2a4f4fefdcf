/*
 * Fetches the payslip for a month the user picks and hands it to a PDF viewer. onCreate keeps the
 * mobile number from the starting intent and fills the month spinner from
 * SupportInformationActivity.lastThreeMonths. The button handler getPayslip posts the stored app
 * key and the chosen month text to a path ending in that number. A reply whose responseCode is
 * "200" carries the file as Base64 under "file"; it is written into the app's private docs folder
 * and opened through the app's FileProvider with read permission granted. Codes 204 and 205 show
 * the not-available toast, while parse, write and no-viewer errors and HTTP failures show the
 * unexpected-error toast.
 */
package in.renvalix.hrmobileapp;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import in.renvalix.hrmobileapp.rest.RestClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the employee pick one of the last three months and opens that month's payslip as a PDF.
 */
public class ChoosePayslip extends BaseActivity {

    /**
     * Comes from the "mobileNumber" extra and is appended to the request path, so when the extra
     * is missing the concat call in getPayslip throws a NullPointerException.
     */
    public String mobileNumber;
    Spinner monthSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_payslip);
        mobileNumber = getIntent().getStringExtra("mobileNumber");
        monthSpinner = findViewById(R.id.payslipMonth);
        // The spinner's items are exactly the strings lastThreeMonths returns, and getPayslip
        // sends the selected one unchanged as monthAndYear.
        monthSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                SupportInformationActivity.lastThreeMonths()));
    }

    /**
     * Click handler for the get-payslip button; the method only queues the request, and the
     * outcome is handled later in the response handler's callbacks.
     */
    public void getPayslip(View view) {
        RequestParams params = new RequestParams();
        // The key saved at login goes with every request; when none was stored, the value read
        // here is null.
        params.put("mitraAppKey", pref.getString("mitraAppKey", null));
        params.put("monthAndYear", monthSpinner.getSelectedItem().toString());
        RestClient.post("download/paySlip/v2/".concat(mobileNumber), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject responseObj = new JSONObject(new String(responseBody));
                    String responseCode = responseObj.optString("responseCode");
                    // responseCode is compared as text, and optString gives an empty string when
                    // the field is absent, so such a reply matches no branch and shows nothing.
                    if (responseCode.equals("200")) {
                        // The current time in milliseconds prefixes the name, so fetching the same
                        // month twice writes a second file rather than overwriting the first.
                        File file = new File(new File(getFilesDir(), "docs"), System.currentTimeMillis() + "paySlip.pdf");
                        // Creates the docs folder on first use so that the stream below can open
                        // the file inside it.
                        file.getParentFile().mkdirs();
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            fos.write(Base64.decode(responseObj.getString("file"), Base64.DEFAULT));
                        }
                        // The content URI lets a viewer in another app read a file that is private
                        // to this app, without access to its folder.
                        Uri pdfUri = FileProvider.getUriForFile(getApplicationContext(), "in.renvalix.hrmobileapp.provider", file);
                        Intent target = new Intent(Intent.ACTION_VIEW);
                        // Putting the URI in ClipData as well as in the data field makes the read
                        // grant below apply to it when the intent is started.
                        target.setClipData(ClipData.newRawUri("", pdfUri));
                        target.setDataAndType(pdfUri, "application/pdf");
                        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Throws ActivityNotFoundException when nothing can show PDFs; the catch
                        // below turns that into the error toast.
                        startActivity(target);
                    } else if (responseCode.equals("204") || responseCode.equals("205")) {
                        Toast.makeText(getApplicationContext(), getString(R.string.doc_not_available), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException | IOException | ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Non-success HTTP statuses and network errors end here, with the same toast as a
                // reply that cannot be parsed.
                Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
