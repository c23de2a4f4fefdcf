package in.renvalix.hrmobileapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen: an AppCompatActivity holding the "user_details" preferences.
 */
public class BaseActivity extends AppCompatActivity {

    public SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = getSharedPreferences("user_details", MODE_PRIVATE);
    }
}
