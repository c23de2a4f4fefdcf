/*
 * Shows a single message passed in the starting intent, with its date in smaller gray text under
 * the title. It also offers the same helpline dialer and dashboard up-navigation as the other
 * screens. The mobile number is read from "user_details" only so it can be passed back to
 * DashboardActivity.
 */
package in.renvalix.hrmobileapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class ViewMessageActivity extends BaseActivity{
    TextView messageTitleView;
    TextView messageBodyView;
    String messageTitle;
    String messageBody;
    /**
     * Filled from intent extras in onCreate; employeeName is read but not displayed.
     */
    String date;
    String employeeName;
    public String mobileNumber;
    public SharedPreferences pref;
    public static final String TELEPHONE_SCHEMA = "tel:";
    public static final String PRESERVED_CHARACTER = "+";
    public static final String IND_COUNTRY_CODE = "91";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_message);
        Toolbar toolbar = findViewById(R.id.viewMessageToolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        pref = getSharedPreferences("user_details", MODE_PRIVATE);
        mobileNumber = pref.getString("mobileNumber",null);
        messageTitleView = findViewById(R.id.title);
        messageBodyView = findViewById(R.id.messageContent);
        Intent i = getIntent();
        // The starting intent must carry extras holding at least "messageTitle" and "date",
        // because both are dereferenced below.
        Bundle extras = i.getExtras();
        messageTitle = extras.getString("messageTitle");
        messageBody = extras.getString("messageBody");
        employeeName = extras.getString("employeeName");
        date = extras.getString("date");
        // The date line under the title is shown smaller and in light gray
        SpannableString modifiedTitle = new SpannableString(messageTitle.concat("\n").concat(date));
        // The span starts at the newline and covers 11 chars, the newline plus ten date chars. For
        // title "Pay" (3 chars) it spans 3 to 14. A date shorter than ten chars makes setSpan
        // throw IndexOutOfBoundsException.
        modifiedTitle.setSpan(new AbsoluteSizeSpan(12,true),messageTitle.length(),messageTitle.length()+11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Uses the same range as the size span so that only the date part turns light gray.
        modifiedTitle.setSpan(new ForegroundColorSpan(Color.LTGRAY),messageTitle.length(),messageTitle.length()+11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTitleView.setText(modifiedTitle);
        messageBodyView.setText(messageBody);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Starts a new DashboardActivity with the mobile number and dontHitServer=true instead of
        // finishing this screen.
        if (id == android.R.id.home){
            Intent i = new Intent(getApplicationContext(),DashboardActivity.class);
            i.putExtra("mobileNumber",mobileNumber);
            i.putExtra("dontHitServer",true);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the dialer prefilled with "tel:+91" plus the helpline resource, and only logs an error
     * when no dialer app exists.
     */
    public void openDialer(View view) {
        String ivrsPhoneNumber = getString(R.string.helpline_number);
        Uri phoneNumber = Uri.parse(TELEPHONE_SCHEMA + PRESERVED_CHARACTER + IND_COUNTRY_CODE + ivrsPhoneNumber);
        Intent i = new Intent(Intent.ACTION_DIAL, phoneNumber);
        if (i.resolveActivity(getPackageManager()) == null) {
            Log.e("SomethingWentWrong", "Intent could not resolve to an Activity.");
        } else {
            startActivity(i);
        }
    }

}
