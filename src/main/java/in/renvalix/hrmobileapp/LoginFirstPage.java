/*
 * Serves as the entry screen: it offers a language spinner and a button leading to LoginActivity.
 * It skips ahead to VideoListActivity when the shared "user_details" preferences already hold a
 * mobile number. Choosing a language writes its code under "lang" in those same preferences, then
 * applies the locale to this context's resources and hides the spinner; changeLanguage shows the
 * spinner again.
 */
package in.renvalix.hrmobileapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.Locale;

public class LoginFirstPage extends BaseActivity {

    Spinner languageSpinner;
    Button changeLanguageButton;
    public SharedPreferences pref;
    public String languageChosen;
    /**
     * Set on the first real choice and never reset, so later picks of the placeholder rely on the
     * null locale check below.
     */
    boolean isLanguageChosen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_first_page);
        languageSpinner = findViewById(R.id.languageDropdown);
        changeLanguageButton = findViewById(R.id.changeLanguageButton);
        // finish() returns and the rest of onCreate would still run, including the stored-login
        // redirect below, so an exit returns at once.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("EXIT", false)) {
            finish();
            return;
        }
        pref = getSharedPreferences("user_details", MODE_PRIVATE);
        // The redirect does not finish this activity, so the rest of onCreate still builds the
        // spinner underneath.
        if (pref.contains("mobileNumber")) {
            Intent intent = new Intent(this, VideoListActivity.class);
            intent.putExtra("mobileNumber", pref.getString("mobileNumber", null));
            intent.putExtra("employeeNumber", pref.getString("employeeNumber", null));
            Log.i("languageChosen", "languageChosen:" + pref.getString("lang", null));
            startActivity(intent);
        }
        // Position 0 is a placeholder with no branch below. A Spinner reports its initial
        // selection once the adapter is set, so that first callback lands here with no locale.
        final String[] languageArray = {"Select language", "English", "Kannada", "Tamil", "Hindi", "Gujarati", "Bengali", "Telugu", "Marathi"};
        Log.i("languageDrop", "showing lang drop");
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, languageArray);
        languageSpinner.setAdapter(languageAdapter);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Locale localeSelected = null;
                // Matching uses the display text, so each name in languageArray must match one
                // branch to take effect.
                languageChosen = parent.getItemAtPosition(position).toString();
                if (languageChosen.equalsIgnoreCase("Kannada")) {
                    localeSelected = new Locale("kn");
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("lang", "kn");
                    // commit writes synchronously and returns whether the write succeeded; only
                    // this branch logs that result.
                    boolean prefSaved = editor.commit();
                    Log.i("prefSaved", "prefSaved:" + prefSaved);
                    isLanguageChosen = true;
                } else if (languageChosen.equalsIgnoreCase("Tamil")) {
                    localeSelected = new Locale("ta");
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("lang", "ta");
                    editor.commit();
                    isLanguageChosen = true;
                } else if (languageChosen.equalsIgnoreCase("Hindi")) {
                    localeSelected = new Locale("hi");
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("lang", "hi");
                    editor.commit();
                    isLanguageChosen = true;
                } else if (languageChosen.equalsIgnoreCase("Gujarati")) {
                    localeSelected = new Locale("gu");
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("lang", "gu");
                    editor.commit();
                    isLanguageChosen = true;
                } else if (languageChosen.equalsIgnoreCase("Telugu")) {
                    localeSelected = new Locale("te");
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("lang", "te");
                    editor.commit();
                    isLanguageChosen = true;
                } else if (languageChosen.equalsIgnoreCase("Marathi")) {
                    localeSelected = new Locale("mr");
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("lang", "mr");
                    editor.commit();
                    isLanguageChosen = true;
                } else if (languageChosen.equalsIgnoreCase("Bengali")) {
                    localeSelected = new Locale("bn");
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("lang", "bn");
                    editor.commit();
                    isLanguageChosen = true;
                } else if (languageChosen.equalsIgnoreCase("English")) {
                    Log.i("settingDef", "setting english locale");
                    localeSelected = new Locale("en");
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("lang", "en");
                    editor.commit();
                    isLanguageChosen = true;
                }
                // The placeholder entry leaves no locale to apply
                if (isLanguageChosen && localeSelected != null) {
                    // Resources looked up after this call use the chosen locale, but text already
                    // set on this screen's views is not reloaded by it.
                    Locale.setDefault(localeSelected);
                    Configuration config = new Configuration();
                    config.locale = localeSelected;
                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                    // GONE removes the spinner from layout until changeLanguage makes it visible
                    // again.
                    languageSpinner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.i("settingDef", "Nothing selected");
            }
        });
    }

    /**
     * Its signature fits a layout onClick handler, and it opens the OTP login screen each time it
     * is called.
     */
    public void goToRealLoginPage(View view) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void changeLanguage(View view) {
        languageSpinner.setVisibility(View.VISIBLE);
    }
}
