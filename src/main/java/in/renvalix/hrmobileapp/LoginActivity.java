/*
 * Runs a two-stage phone login against the REST service, with generateOtp serving as the click
 * handler for both stages. The first click posts the mobile and employee numbers to "login". A 201
 * reply stores otpValidationId, shows the OTP field and relabels the button, so the next click
 * posts the OTP to "validateOTP" instead. A 200 from either endpoint saves the numbers in the
 * "user_details" preferences and opens VideoListActivity. The presence of "mobileNumber" in those
 * preferences marks a stored login, and onCreate checks it to skip the form.
 */
package in.renvalix.hrmobileapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import in.renvalix.hrmobileapp.rest.RestClient;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    EditText otpField, mobileNumberField,employeeNumberField;
    Button submitButton;
    public ProgressBar progressBar;
    /**
     * otpValidationId stays null until a 201 login reply arrives; generateOtp uses null versus
     * non-null to choose the stage. mobileNumber and employeeNumber keep the values sent in stage
     * one.
     */
    public String otpValidationId,mobileNumber,otp,employeeNumber,employeeName;
    public SharedPreferences pref;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // The "EXIT" extra closes this screen at once, and the view setup in the else branch is
        // skipped.
        if( getIntent().getExtras() != null && getIntent().getExtras().getBoolean("EXIT", false))
        {
            finish();
        }
        else{
            otpField = findViewById(R.id.otp);
            otpField.setVisibility(View.INVISIBLE);
            submitButton = findViewById(R.id.generateOtp);
            mobileNumberField = findViewById(R.id.mobileNumber);
            employeeNumberField = findViewById(R.id.employeeNumber);
            pref = getSharedPreferences("user_details", MODE_PRIVATE);
            // A stored login skips the form. This activity is not finished, so it stays below
            // VideoListActivity in the back stack.
            if(pref.contains("mobileNumber")){
                Intent intent = new Intent(this, VideoListActivity.class);
                intent.putExtra("mobileNumber" , pref.getString("mobileNumber",null));
                intent.putExtra("employeeNumber" , pref.getString("employeeNumber",null));
                startActivity(intent);
            }
        }

    }
    /**
     * The progress bar is shown before branching, and each path below hides it again when it ends.
     */
    public void generateOtp(View view) {

        progressBar = findViewById(R.id.indeterminateBarLogin);
        progressBar.setActivated(true);
        progressBar.setVisibility(View.VISIBLE);

        // Stage one needs no validation id yet. Empty text still passes this check and is sent as
        // empty strings.
        if (mobileNumberField.getText() != null && otpValidationId == null && employeeNumberField.getText() != null) {
            mobileNumber = mobileNumberField.getText().toString();
            employeeNumber = employeeNumberField.getText().toString();
            RequestParams params = new RequestParams();
            params.put("mobileNumber", mobileNumber);
            params.put("employeeNumber", employeeNumber);
            // loopj's handler posts its callbacks to the looper of the thread that created it,
            // here the UI thread, which lets them change views and show toasts directly.
            RestClient.post("login", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body is decoded with the platform default charset before JSON parsing.
                    String response = new String(responseBody);
                    try {
                        // The bar is hidden before parsing, so it also clears when the reply is
                        // not JSON or has no responseCode. In those cases no message is shown.
                        progressBar.setActivated(false);
                        progressBar.setVisibility(View.INVISIBLE);
                        JSONObject responseObj = new JSONObject(response);
                        if (responseObj.has("responseCode")) {
                            // 201 moves the screen to stage two. The stored id must be sent back
                            // with the OTP.
                            if (responseObj.getString("responseCode").equalsIgnoreCase("201")) {
                                otpValidationId = responseObj.getString("otpValidationId");
                                otpField.setVisibility(View.VISIBLE);
                                submitButton.setText("Login");
                                Toast.makeText(getApplicationContext(), getString(R.string.otp_sent), Toast.LENGTH_LONG).show();
                            } else if (responseObj.getString("responseCode").equalsIgnoreCase("205")) {
                                Toast.makeText(getApplicationContext(), getString(R.string.credentials_incorrect), Toast.LENGTH_SHORT).show();
                            } else if (responseObj.getString("responseCode").equalsIgnoreCase("208")){
                                Toast.makeText(getApplicationContext(), getString(R.string.employee_terminated), Toast.LENGTH_SHORT).show();
                            } else if (responseObj.getString("responseCode").equalsIgnoreCase("209")){
                                Toast.makeText(getApplicationContext(), getString(R.string.employee_inactive), Toast.LENGTH_SHORT).show();
                            } else if (responseObj.getString("responseCode").equalsIgnoreCase("200")) {
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("mobileNumber", mobileNumber);
                                editor.putString("employeeNumber", employeeNumber);
                                editor.apply();
                                Intent intent = new Intent(LoginActivity.this, VideoListActivity.class);
                                intent.putExtra("mobileNumber", mobileNumber);
                                intent.putExtra("employeeNumber",employeeNumber);
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only printed, and the screen stays in its current
                        // stage.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    progressBar.setActivated(false);
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else if(otpValidationId == null){
            progressBar.setActivated(false);
            progressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(), "OTP validation id is null" , Toast.LENGTH_SHORT).show();
        }

        else if (otpValidationId != null && otpField.getText() != null) {
            Log.i("Tracking", "Entering this block as expected.");
            otp = otpField.getText().toString();
            RequestParams params= new RequestParams();
            // The mobile number is the one from stage one, so editing that field after the OTP was
            // sent does not change what is posted.
            params.put("mobileNumber", mobileNumber);
            params.put("otp", otp);
            params.put("otpValidationId", otpValidationId);
            Log.i("post request" , "About to post request");
            RestClient.post("validateOTP", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);
                    progressBar.setActivated(false);
                    progressBar.setVisibility(View.INVISIBLE);
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        if( responseObj.has("responseCode") && responseObj.getString("responseCode").equalsIgnoreCase("200")) {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("mobileNumber", mobileNumber);
                            editor.putString("employeeNumber", employeeNumber);
                            Log.i("LoginActivity" , "mitraAppKey received:" + responseObj.has("mitraAppKey"));
                            // optString stores an empty string when the key is absent, so the key
                            // is always written on success.
                            editor.putString("mitraAppKey", responseObj.optString("mitraAppKey"));
                            // Without firstName the field keeps its earlier value, null on a fresh
                            // login, and that value is passed as the employeeName extra.
                            if(responseObj.has("firstName")){
                                editor.putString("employeeName" , responseObj.optString("firstName"));
                                employeeName = responseObj.optString("firstName");
                            }
                            editor.apply();
                            Intent intent = new Intent(LoginActivity.this, VideoListActivity.class);
                            intent.putExtra("mobileNumber" , mobileNumber);
                            intent.putExtra("employeeNumber", employeeNumber);
                            intent.putExtra("employeeName" , employeeName);
                            startActivity(intent);
                        }
                        // Here 208 means a wrong OTP, whereas the "login" endpoint uses 208 for a
                        // terminated employee.
                        if (responseObj.has("responseCode") && responseObj.getString("responseCode").equalsIgnoreCase("208")) {
                            Toast.makeText(getApplicationContext(), "OTP is incorrect", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    progressBar.setActivated(false);
                    progressBar.setVisibility(View.INVISIBLE);
                    // The HTTP status is appended to the message so that failures can be told
                    // apart.
                    Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error_with_code) + statusCode, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
