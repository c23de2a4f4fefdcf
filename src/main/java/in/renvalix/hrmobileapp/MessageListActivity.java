/*
 * Builds one tappable button per message from a JSON array string passed in the "messageList"
 * extra. Each button shows the title in bold, then the date in grey, then the body in a smaller
 * size, and opens ViewMessageActivity with that message. The Up button returns to
 * DashboardActivity with the stored mobile number, and openDialer dials a helpline in the form
 * "tel:+91" plus a string resource.
 */
package in.renvalix.hrmobileapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivity {
    public String mobileNumber, title, body,employeeName;
    public SharedPreferences pref;
    public static final String PRESERVED_CHARACTER = "+";
    public static final String TELEPHONE_SCHEMA = "tel:";
    public static final String IND_COUNTRY_CODE = "91";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        Toolbar toolbar = findViewById(R.id.messageListToolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        pref = getSharedPreferences("user_details", MODE_PRIVATE);
        // The number comes from preferences, not from the intent, so Up navigation works however
        // this screen was opened.
        mobileNumber = pref.getString("mobileNumber", null);
        // The launching intent must carry extras, because bundle is used without a null check.
        Bundle bundle = getIntent().getExtras();
        employeeName = bundle.getString("employeeName");
        LinearLayout linearLayout = findViewById(R.id.linearLayoutMessages);
        String messageListString = bundle.getString("messageList");
        try {
            // Every element needs "title", "body" and "date". A missing key throws, skipping that
            // message and all after it, while buttons already added stay.
            JSONArray messageListArray = new JSONArray(messageListString);
            for (int i = 0; i < messageListArray.length(); i++) {
                JSONObject singleMessage = new JSONObject(messageListArray.get(i).toString());
                title = singleMessage.getString("title");
                // Finals are captured per iteration so that each click listener opens its own
                // message and not the last one.
                final String localTitle = singleMessage.getString("title");
                final String localBody = singleMessage.getString("body");
                final String date = singleMessage.getString("date");
                // These fields are overwritten on each pass, so after the loop they hold the last
                // message.
                body = singleMessage.getString("body");
                Button messageButton = new Button(this);
                messageButton.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                messageButton.setBackgroundColor(Color.rgb(255, 255, 255));
                messageButton.setTextColor(Color.rgb(0, 0, 0));
                Drawable messageIcon = messageButton.getContext().getResources().getDrawable(R.drawable.ic_textsms_black_24dp);
                messageButton.setCompoundDrawablesWithIntrinsicBounds(messageIcon, null, null, null);
                messageButton.setGravity(Gravity.LEFT);
                // The 15-pixel top and bottom margins set here survive the height change made
                // after addView.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 15, 0, 15);
                messageButton.setLayoutParams(params);
                messageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent to_single_message = new Intent(getApplicationContext(), ViewMessageActivity.class);
                        to_single_message.putExtra("messageTitle", localTitle);
                        to_single_message.putExtra("messageBody", localBody);
                        to_single_message.putExtra("date", date);
                        to_single_message.putExtra("employeeName" , employeeName);
                        startActivity(to_single_message);
                    }
                });
                // The layout is title, blank line, date, blank line, body, and the span offsets
                // below depend on it.
                String spanText = localTitle.concat("\n").concat("\n").concat(date).concat("\n").concat("\n").concat(body);
                int startIndex = 0;
                int topicEndIndex = localTitle.length();
                Spannable spannableString = new SpannableString(spanText);
                StyleSpan styleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                spannableString.setSpan(styleSpan, startIndex, topicEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Grey out the date block after the title, then shrink the rest
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.LTGRAY);
                // Example: with title "Pay" (length 3), the newlines sit at 3 and 4 and a
                // ten-character date fills 5 to 14. Grey then covers 4 to 15, and the size span
                // starts at 15. The fixed offsets fit a ten-character date.
                spannableString.setSpan(foregroundColorSpan, topicEndIndex + 1, topicEndIndex + 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The size is 9 in density-independent pixels, because the second argument is
                // true.
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(9, true);
                spannableString.setSpan(absoluteSizeSpan, topicEndIndex + 12, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                messageButton.setText(spannableString);
                linearLayout.addView(messageButton);
                // Height switches to WRAP_CONTENT so that each button grows with its text.
                ViewGroup.LayoutParams buttonLayoutParams = messageButton.getLayoutParams();
                buttonLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                buttonLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                messageButton.setLayoutParams(buttonLayoutParams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                Intent intent = new Intent(getApplicationContext() , DashboardActivity.class);
                intent.putExtra("mobileNumber", mobileNumber);
                // The "dontHitServer" flag is handed to DashboardActivity, which decides its
                // meaning.
                intent.putExtra("dontHitServer", true);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    public void openDialer(View view) {
        // The URI becomes "tel:+91" followed by the helpline string resource.
        Uri numberToCall = Uri.parse(TELEPHONE_SCHEMA + PRESERVED_CHARACTER + IND_COUNTRY_CODE + getString(R.string.helpline_number));
        Intent dialNumberIntent = new Intent(Intent.ACTION_DIAL, numberToCall);
        // Without an app that handles ACTION_DIAL, startActivity would throw, so it is only logged
        // instead.
        if (dialNumberIntent.resolveActivity(getPackageManager()) == null) {
            Log.e("SomethingWentWrong", "Intent could not resolve to an Activity.");
        } else {
            startActivity(dialNumberIntent);
        }
    }
}
