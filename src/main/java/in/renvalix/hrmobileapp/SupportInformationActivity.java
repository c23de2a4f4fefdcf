/*
 * Lets an employee raise a support request by picking a category and then a sub-category, where
 * each choice shows its own set of fields, dropdowns and camera buttons. Many dropdowns show
 * localised labels but store the English value at the same position, and that English value is
 * what gets sent. hideElements resets visibility and stored values when the category changes and
 * on sub-category choices. Camera captures are written to the file named by currentPhotoPath and
 * come back in onActivityResult as Base64 JPEG strings. registerGeneralRequest gathers the stored
 * values and field texts into form parameters and, after a confirmation dialog, posts them and
 * reports the server's one-word reply.
 */
package in.renvalix.hrmobileapp;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import in.renvalix.hrmobileapp.rest.RestClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;

/**
 * Reads the shared preferences object pref, inherited from BaseActivity or above, at submit time.
 * Every widget field below is bound in onCreate, so no method that touches widgets may run before
 * onCreate has bound them.
 */
public class SupportInformationActivity extends BaseActivity {

    /**
     * The top-level dropdown. Its listener swaps the adapter and the listener of
     * subCategoryDropdown for each category, so the meaning of a sub-category position depends on
     * the category chosen last.
     */
    public Spinner categoryDropdown;
    public Spinner subCategoryDropdown;
    public Spinner year;
    public Spinner bonusIssue;
    public Spinner periodFrom;
    public Spinner periodTo;
    public Spinner leaveIssue;
    public Spinner gratuityIssue;
    public Spinner bloodGroupSpinner;
    public Spinner arrearIssue;
    public Spinner monthAndYear;
    public Spinner fAndFIssue;
    public Spinner noOfDaysSpinner;
    public EditText remarks;
    public EditText againstWhomName;
    public EditText byWhom;
    public EditText designation;
    public EditText dateOfLeaving;
    public TextView categoryLabel;
    public TextView subCategoryLabel;
    public TextView yearLabel;
    public TextView bonusIssueLabel;
    public TextView remarksLabel;
    public TextView leaveIssueLabel;
    public TextView noOfDaysLabel;
    public TextView gratuityIssueLabel;
    public TextView periodFromLabel;
    public TextView periodToLabel;
    public TextView arrearIssueLabel;
    public TextView monthAndYearLabel;
    public TextView againstWhomLabel;
    public TextView byWhomLabel;
    public TextView designationLabel;
    public TextView fAndFIssueLabel;
    public TextView bloodGroupLabel;
    public TextView kycApprovalLabel;
    public Button attachmentBtn;
    public Button aadhaarAttachmentBtn;
    public Spinner kycApprovalSpinner;

    /**
     * English category value at the selected position of categoryDropdown, sent as the category
     * parameter. hideElements leaves it alone; only a new category choice replaces it.
     */
    String categoryValue;
    /**
     * English sub-category value, set by whichever listener the current category installed.
     * hideElements(true) sets it to null, so validateData rejects a submit until the sub-category
     * dropdown reports a choice.
     */
    String subCategoryValue;
    /**
     * English "Month Year" text taken from lastThreeMonths at the chosen position, as opposed to
     * the localised label the dropdown shows.
     */
    String monthAndYearValue;
    String remarksValue;
    String againstWhomValue;
    String byWhomValue;
    String designationValue;
    /**
     * Day count text from noOfDaysSpinner, one of "1" to "31".
     */
    String noOfDaysValue;
    /**
     * Text of the chosen blood-group item exactly as shown, so position 0 gives the localised
     * placeholder.
     */
    String bloodGroupValue;
    String dateOfLeavingValue;
    /**
     * English KYC value from getKycApprovalSpinnerActualValues at the chosen position.
     */
    String kycApprovalValue;
    /**
     * Base64 JPEG of the proof photo from request 111. It is null until a capture succeeds, and
     * hideElements sets it back to null.
     */
    public String encodedPhoto;
    /**
     * Six family-member photo slots, filled in order by requests 113 to 118.
     */
    public String encodedFamilyPhoto1;
    public String encodedFamilyPhoto2;
    public String encodedFamilyPhoto3;
    public String encodedFamilyPhoto4;
    public String encodedFamilyPhoto5;
    public String encodedFamilyPhoto6;
    /**
     * Base64 JPEG from request 112, sent as aadhaarAttachment.
     */
    public String encodedAadhaarPhoto;
    /**
     * Six family Aadhaar slots, filled in order by requests 119 to 124.
     */
    public String encodedFamilyAadhaarPhoto1;
    public String encodedFamilyAadhaarPhoto2;
    public String encodedFamilyAadhaarPhoto3;
    public String encodedFamilyAadhaarPhoto4;
    public String encodedFamilyAadhaarPhoto5;
    public String encodedFamilyAadhaarPhoto6;
    /**
     * English gender for each family-member row, taken from getGenderDropdownActualValues by
     * position.
     */
    String familyMemberGenderValueChosen1;
    String familyMemberGenderValueChosen2;
    String familyMemberGenderValueChosen3;
    String familyMemberGenderValueChosen4;
    String familyMemberGenderValueChosen5;
    String familyMemberGenderValueChosen6;
    /**
     * English relationship for each family-member row, taken from
     * getRelationshipDropdownActualValues by position.
     */
    String familyMemberRelationshipValueChosen1;
    String familyMemberRelationshipValueChosen2;
    String familyMemberRelationshipValueChosen3;
    String familyMemberRelationshipValueChosen4;
    String familyMemberRelationshipValueChosen5;
    String familyMemberRelationshipValueChosen6;
    public ProgressBar progressBar;
    /**
     * Name fields of the six member rows. They are read directly at submit rather than copied into
     * value fields.
     */
    public EditText familyMemberNameValue1;
    public EditText familyMemberNameValue2;
    public EditText familyMemberNameValue3;
    public EditText familyMemberNameValue4;
    public EditText familyMemberNameValue5;
    public EditText familyMemberNameValue6;
    /**
     * Date-of-birth fields. Each one gets a date picker in onCreate and holds dd-MM-yyyy text.
     */
    public EditText familyMemberDobValue1;
    public EditText familyMemberDobValue2;
    public EditText familyMemberDobValue3;
    public EditText familyMemberDobValue4;
    public EditText familyMemberDobValue5;
    public EditText familyMemberDobValue6;
    /**
     * The six relationship dropdowns, all given one shared adapter by
     * populateRelationshipDropdowns.
     */
    public Spinner familyMemberRelationshipValue1;
    public Spinner familyMemberRelationshipValue2;
    public Spinner familyMemberRelationshipValue3;
    public Spinner familyMemberRelationshipValue4;
    public Spinner familyMemberRelationshipValue5;
    public Spinner familyMemberRelationshipValue6;
    /**
     * The six gender dropdowns, all given one shared adapter by populateGenderDropdowns.
     */
    public Spinner familyMemberGenderValue1;
    public Spinner familyMemberGenderValue2;
    public Spinner familyMemberGenderValue3;
    public Spinner familyMemberGenderValue4;
    public Spinner familyMemberGenderValue5;
    public Spinner familyMemberGenderValue6;
    public Spinner relationshipSpinner1;
    public Spinner relationshipSpinner2;
    public Spinner relationshipSpinner3;
    public Spinner relationshipSpinner4;
    public Spinner relationshipSpinner5;
    public Spinner relationshipSpinner6;
    /**
     * Container for the family-member rows. Only the ESIC "Update Dependents details" choice shows
     * it.
     */
    public LinearLayout familyMemberSection;
    public TextView familyMemberNameLabel1;
    public TextView familyMemberNameLabel2;
    public TextView familyMemberNameLabel3;
    public TextView familyMemberNameLabel4;
    public TextView familyMemberNameLabel5;
    public TextView familyMemberNameLabel6;
    public TextView familyMemberGenderLabel1;
    public TextView familyMemberGenderLabel2;
    public TextView familyMemberGenderLabel3;
    public TextView familyMemberGenderLabel4;
    public TextView familyMemberGenderLabel5;
    public TextView familyMemberGenderLabel6;
    public TextView familyMemberDobLabel1;
    public TextView familyMemberDobLabel2;
    public TextView familyMemberDobLabel3;
    public TextView familyMemberDobLabel4;
    public TextView familyMemberDobLabel5;
    public TextView familyMemberDobLabel6;
    public TextView familyMemberRelationshipLabel1;
    public TextView familyMemberRelationshipLabel2;
    public TextView familyMemberRelationshipLabel3;
    public TextView familyMemberRelationshipLabel4;
    public TextView familyMemberRelationshipLabel5;
    public TextView familyMemberRelationshipLabel6;
    public Button familyPhotoAttachmentBtn1;
    public Button familyPhotoAttachmentBtn2;
    public Button familyPhotoAttachmentBtn3;
    public Button familyPhotoAttachmentBtn4;
    public Button familyPhotoAttachmentBtn5;
    public Button familyPhotoAttachmentBtn6;
    public Button familyAadhaarAttachmentBtn1;
    public Button familyAadhaarAttachmentBtn2;
    public Button familyAadhaarAttachmentBtn3;
    public Button familyAadhaarAttachmentBtn4;
    public Button familyAadhaarAttachmentBtn5;
    public Button familyAadhaarAttachmentBtn6;
    /**
     * Absolute path of the file most recently made by createImageFile. All captures share it, so
     * when a result comes back the file of the latest launch is the one decoded.
     */
    public String currentPhotoPath;
    /**
     * Read from the launching intent's extras in onCreate and sent with every request.
     */
    public String employeeNumber;
    public String mobileNumber;
    String employeeName = "";
    /**
     * Concatenated by openDialer into the dial URI, in the order scheme, plus sign, country code,
     * then number.
     */
    public static final String PRESERVED_CHARACTER = "+";
    public static final String PHONE_NUMBER = "9000000000";
    public static final String TELEPHONE_SCHEMA = "tel:";
    public static final String IND_COUNTRY_CODE = "91";
    /**
     * Endpoint name passed to RestClient.post; RestClient turns it into the request target.
     */
    public final String url = "registerSupportRequest";
    /**
     * Rebuilt by setDateTimeField on each tap of a date field, so it always writes into the field
     * tapped last.
     */
    private DatePickerDialog datePicker;
    /**
     * Assigned in onCreate before any date field is wired, because the picker callback formats
     * with it.
     */
    private SimpleDateFormat dateFormatter;


    /**
     * Returns the current month and the two months before it, oldest first, as English "Month
     * Year" strings. Calendar.MONTH is zero-based, which matches the map keys. January and
     * February need their own branches because subtracting would give keys -2 or -1, which the map
     * lacks, so those months borrow from the previous year. Example: at month index 0 of year Y
     * the result is November Y-1, December Y-1, January Y; at index 5 it is April, May, June, all
     * in Y.
     */
    static String[] lastThreeMonths() {
        Map<Integer, String> monthMap = new HashMap<>();
        monthMap.put(0, "January");
        monthMap.put(1, "February");
        monthMap.put(2, "March");
        monthMap.put(3, "April");
        monthMap.put(4, "May");
        monthMap.put(5, "June");
        monthMap.put(6, "July");
        monthMap.put(7, "August");
        monthMap.put(8, "September");
        monthMap.put(9, "October");
        monthMap.put(10, "November");
        monthMap.put(11, "December");
        Calendar cal = Calendar.getInstance();
        int currentMonth = cal.get(Calendar.MONTH);
        int oneMonthBefore = currentMonth - 1;
        int twoMonthsBefore = currentMonth - 2;
        int currentYear = cal.get(Calendar.YEAR);
        int beforeYear = currentYear - 1;
        String[] lastThreeRecentMonths = new String[3];

        if (currentMonth == 0) {
            lastThreeRecentMonths[0] = monthMap.get(10) + " " + beforeYear;
            lastThreeRecentMonths[1] = monthMap.get(11) + " " + beforeYear;
            lastThreeRecentMonths[2] = monthMap.get(0) + " " + currentYear;
        } else if (currentMonth == 1) {
            lastThreeRecentMonths[0] = monthMap.get(11) + " " + beforeYear;
            lastThreeRecentMonths[1] = monthMap.get(0) + " " + currentYear;
            lastThreeRecentMonths[2] = monthMap.get(1) + " " + currentYear;
        } else {
            // From March on, both earlier months fall in the current year; for example index 2
            // gives January, February, March.
            lastThreeRecentMonths[0] = monthMap.get(twoMonthsBefore) + " " + currentYear;
            lastThreeRecentMonths[1] = monthMap.get(oneMonthBefore) + " " + currentYear;
            lastThreeRecentMonths[2] = monthMap.get(currentMonth) + " " + currentYear;
        }
        return lastThreeRecentMonths;
    }

    /**
     * Builds the same three months in the same order as lastThreeMonths, but with localised month
     * names and the year rewritten digit by digit through numberTranslationMap. The monthAndYear
     * listener relies on this equal order to map a shown position back to the English string.
     */
    private String[] lastThreeMonthsDisplay() {
        Map<Integer, String> monthMap = new HashMap<>();
        monthMap.put(0, getString(R.string.january));
        monthMap.put(1, getString(R.string.february));
        monthMap.put(2, getString(R.string.march));
        monthMap.put(3, getString(R.string.april));
        monthMap.put(4, getString(R.string.may));
        monthMap.put(5, getString(R.string.june));
        monthMap.put(6, getString(R.string.july));
        monthMap.put(7, getString(R.string.august));
        monthMap.put(8, getString(R.string.september));
        monthMap.put(9, getString(R.string.october));
        monthMap.put(10, getString(R.string.november));
        monthMap.put(11, getString(R.string.december));
        Calendar cal = Calendar.getInstance();
        int currentMonth = cal.get(Calendar.MONTH);
        int oneMonthBefore = currentMonth - 1;
        int twoMonthsBefore = currentMonth - 2;
        int currentYear = cal.get(Calendar.YEAR);
        int beforeYear = currentYear - 1;
        String[] lastThreeRecentMonthsDisplay = new String[3];
        StringBuilder beforeYearSb = new StringBuilder();
        StringBuilder currentYearSb = new StringBuilder();
        // Each digit of the year is looked up as a one-character key. A four-digit year makes four
        // lookups, and each lookup builds a fresh map.
        char[] currentYearCharArray = String.valueOf(currentYear).toCharArray();
        for (char character : currentYearCharArray) {
            String characterString = String.valueOf(character);
            currentYearSb.append(numberTranslationMap().get(characterString));
        }
        char[] beforeYearCharArray = String.valueOf(beforeYear).toCharArray();
        for (char character : beforeYearCharArray) {
            String characterString = String.valueOf(character);
            beforeYearSb.append(numberTranslationMap().get(characterString));
        }
        String currentYearString = currentYearSb.toString();
        String beforeYearString = beforeYearSb.toString();
        // Applies the same January and February wrap as lastThreeMonths, but to the translated
        // year strings.
        if (currentMonth == 0) {
            lastThreeRecentMonthsDisplay[0] = monthMap.get(10) + " " + beforeYearString;
            lastThreeRecentMonthsDisplay[1] = monthMap.get(11) + " " + beforeYearString;
            lastThreeRecentMonthsDisplay[2] = monthMap.get(0) + " " + currentYearString;
        } else if (currentMonth == 1) {
            lastThreeRecentMonthsDisplay[0] = monthMap.get(11) + " " + beforeYearString;
            lastThreeRecentMonthsDisplay[1] = monthMap.get(0) + " " + currentYearString;
            lastThreeRecentMonthsDisplay[2] = monthMap.get(1) + " " + currentYearString;
        } else {
            lastThreeRecentMonthsDisplay[0] = monthMap.get(twoMonthsBefore) + " " + currentYearString;
            lastThreeRecentMonthsDisplay[1] = monthMap.get(oneMonthBefore) + " " + currentYearString;
            lastThreeRecentMonthsDisplay[2] = monthMap.get(currentMonth) + " " + currentYearString;
        }
        return lastThreeRecentMonthsDisplay;
    }

    private String[] lastThreeYears() {
        String[] lastThreeRecentYears = new String[3];
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int oneYearBefore = currentYear - 1;
        int twoYearsBefore = currentYear - 2;
        int threeYearsBefore = currentYear - 3;
        String oldestYearRange = String.valueOf(threeYearsBefore) + "-" + String.valueOf(twoYearsBefore);
        String middleYearRange = String.valueOf(twoYearsBefore) + "-" + String.valueOf(oneYearBefore);
        String latestYearRange = String.valueOf(oneYearBefore) + "-" + String.valueOf(currentYear);
        lastThreeRecentYears[0] = oldestYearRange;
        lastThreeRecentYears[1] = middleYearRange;
        lastThreeRecentYears[2] = latestYearRange;
        return lastThreeRecentYears;
    }

    /**
     * Maps the single-character strings "0"–"9" to their localised digit strings, "-" to itself.
     * Other keys return null. A new map is built on every call, and the callers call it once per
     * character.
     */
    Map<String, String> numberTranslationMap() {
        Map<String, String> numberMap = new HashMap<>();
        numberMap.put("0", getString(R.string.zero));
        numberMap.put("1", getString(R.string.one));
        numberMap.put("2", getString(R.string.two));
        numberMap.put("3", getString(R.string.three));
        numberMap.put("4", getString(R.string.four));
        numberMap.put("5", getString(R.string.five));
        numberMap.put("6", getString(R.string.six));
        numberMap.put("7", getString(R.string.seven));
        numberMap.put("8", getString(R.string.eight));
        numberMap.put("9", getString(R.string.nine));
        // The hyphen maps to itself because the year ranges built by lastThreeYearsDisplay put one
        // between the two years.
        numberMap.put("-", "-");
        return numberMap;
    }

    /**
     * Builds three consecutive "start-end" year ranges, oldest first. For year Y they are Y-3 to
     * Y-2, Y-2 to Y-1, and Y-1 to Y. Every character, the hyphen included, then goes through
     * numberTranslationMap so the digits appear localised. The result fills the year dropdown.
     */
    private String[] lastThreeYearsDisplay() {
        String[] lastThreeRecentYears = new String[3];
        String[] lastThreeRecentYearsDisplay = new String[3];
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int oneYearBefore = currentYear - 1;
        int twoYearsBefore = currentYear - 2;
        int threeYearsBefore = currentYear - 3;
        String oldestYearRange = String.valueOf(threeYearsBefore) + "-" + String.valueOf(twoYearsBefore);
        String middleYearRange = String.valueOf(twoYearsBefore) + "-" + String.valueOf(oneYearBefore);
        String latestYearRange = String.valueOf(oneYearBefore) + "-" + String.valueOf(currentYear);
        lastThreeRecentYears[0] = oldestYearRange;
        lastThreeRecentYears[1] = middleYearRange;
        lastThreeRecentYears[2] = latestYearRange;
        StringBuilder oldestYearRangeSb = new StringBuilder();
        StringBuilder middleYearRangeSb = new StringBuilder();
        StringBuilder latestYearRangeSb = new StringBuilder();
        // A character missing from the map would append the text "null", but only digits and the
        // hyphen occur in these ranges.
        char[] oldestYearRangeCharArray = lastThreeRecentYears[0].toCharArray();
        for (char character : oldestYearRangeCharArray) {
            String characterString = String.valueOf(character);
            oldestYearRangeSb.append(numberTranslationMap().get(characterString));
        }
        lastThreeRecentYearsDisplay[0] = oldestYearRangeSb.toString();
        char[] middleYearRangeCharArray = lastThreeRecentYears[1].toCharArray();
        for (char character : middleYearRangeCharArray) {
            String characterString = String.valueOf(character);
            middleYearRangeSb.append(numberTranslationMap().get(characterString));
        }
        lastThreeRecentYearsDisplay[1] = middleYearRangeSb.toString();
        char[] latestYearRangeCharArray = lastThreeRecentYears[2].toCharArray();
        for (char character : latestYearRangeCharArray) {
            String characterString = String.valueOf(character);
            latestYearRangeSb.append(numberTranslationMap().get(characterString));
        }
        lastThreeRecentYearsDisplay[2] = latestYearRangeSb.toString();
        return lastThreeRecentYearsDisplay;
    }

    /**
     * Creates, without showing it, a dialog preset to today's date; its callback writes the picked
     * date into the given field using dateFormatter. The listener's month is zero-based like
     * Calendar's, so it goes to set unchanged. Day 5 of the third month becomes 05-03 followed by
     * the four-digit year.
     */
    private void setDateTimeField(final EditText editText) {
        Calendar newCalendar = Calendar.getInstance();
        datePicker = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
            Calendar newDate = Calendar.getInstance();
            newDate.set(year, monthOfYear, dayOfMonth);
            editText.setText(dateFormatter.format(newDate.getTime()));
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Turns a text field into a date-only field. TYPE_NULL keeps the soft keyboard from opening,
     * and each click builds and shows a fresh picker bound to this field.
     */
    public void setDatePickerForEditText(final EditText editText) {
        editText.setInputType(InputType.TYPE_NULL);
        editText.requestFocus();
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is rebuilt before show so that it opens on today's date and targets
                // this field rather than one tapped earlier.
                setDateTimeField(editText);
                datePicker.show();

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_information);
        Toolbar myToolbar = findViewById(R.id.supportPageToolbar);
        myToolbar.setTitle(R.string.app_name);
        setSupportActionBar(myToolbar);

        // Every submitted value starts as null.
        kycApprovalValue = null;
        dateOfLeavingValue = null;
        bloodGroupValue = null;
        noOfDaysValue = null;
        designationValue = null;
        byWhomValue = null;
        againstWhomValue = null;
        remarksValue = null;
        monthAndYearValue = null;
        subCategoryValue = null;
        categoryValue = null;

        // Shows the up arrow; a press on it arrives in onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // The launching intent must carry these extras. getExtras returns null when there are
        // none, and the next line would then throw.
        Bundle bundle = getIntent().getExtras();
        employeeName = bundle.getString("employeeName");
        employeeNumber = bundle.getString("employeeNumber");
        mobileNumber = bundle.getString("mobileNumber");
        progressBar = findViewById(R.id.indeterminateBarSupport);

        // Shown labels and the English values sent to the server sit in parallel arrays. The
        // position picked in the dropdown indexes both, so the two must keep the same length and
        // order. Example: position 4 shows the localised PF label and stores "PF".
        String[] categoryArray = {getString(R.string.select), getString(R.string.salary), getString(R.string.my_details), getString(R.string.grievances), getString(R.string.pf), getString(R.string.esic), getString(R.string.uan), getString(R.string.uniform)};
        String[] categoryArrayActualValues = new String[8];
        categoryArrayActualValues[0] = "-- Select --";
        categoryArrayActualValues[1] = "Salary";
        categoryArrayActualValues[2] = "My details";
        categoryArrayActualValues[3] = "Grievances";
        categoryArrayActualValues[4] = "PF";
        categoryArrayActualValues[5] = "ESIC";
        categoryArrayActualValues[6] = "UAN";
        categoryArrayActualValues[7] = "Uniform";

        // Salary sub-categories: position 1 stores "Less Salary Received" and position 2 stores
        // "Salary Not Received".
        String[] subCategoryArray = {getString(R.string.select), getString(R.string.less_salary), getString(R.string.salary_not_received)};
        String[] subCategoryArrayActualValues = new String[3];
        subCategoryArrayActualValues[0] = "-- Select --";
        subCategoryArrayActualValues[1] = "Less Salary Received";
        subCategoryArrayActualValues[2] = "Salary Not Received";

        // "My details" sub-categories. Choosing "Blood Group" shows the blood-group dropdown; the
        // other choices show the Aadhaar button.
        String[] employeeMasterSubCategoryArray = {getString(R.string.select), getString(R.string.dob_changes), getString(R.string.blood_group_dropdown), getString(R.string.current_address_dropdown)};
        String[] employeeMasterSubCategoryArrayActualValues = new String[4];
        employeeMasterSubCategoryArrayActualValues[0] = "-- Select --";
        employeeMasterSubCategoryArrayActualValues[1] = "DOB Changes";
        employeeMasterSubCategoryArrayActualValues[2] = "Blood Group";
        employeeMasterSubCategoryArrayActualValues[3] = "Current Address";

        // Grievance sub-categories. The listener compares them with strings capitalised
        // differently, which equalsIgnoreCase still matches.
        String[] grievanceSubCategoryArray = {getString(R.string.select), getString(R.string.discrimination_harassment), getString(R.string.wrong_practise), getString(R.string.sexual_harassment)};
        String[] grievanceSubCategoryArrayActualValues = new String[4];
        grievanceSubCategoryArrayActualValues[0] = "-- Select --";
        grievanceSubCategoryArrayActualValues[1] = "Discrimination and Harassment";
        grievanceSubCategoryArrayActualValues[2] = "Wrong Practise at Site";
        grievanceSubCategoryArrayActualValues[3] = "Sexual Harassment";

        String[] fAndFSubCategoryArray = {getString(R.string.select), "F & F"};

        String[] pfSubCategoryArray = {getString(R.string.select), getString(R.string.pf_queries)};
        String[] esicSubCategoryArray = {getString(R.string.select), getString(R.string.esic_queries)};
        String[] uanSubCategoryArray = {getString(R.string.select), getString(R.string.uan_queries)};
        String[] esicCardArray = {getString(R.string.select), getString(R.string.esic_card)};

        // Sub-categories installed for the PF category, with English values at the same four
        // positions.
        String[] statutorySubCategoryArrayNew = {getString(R.string.select), getString(R.string.kyc_approval), getString(R.string.date_of_leaving_update), getString(R.string.pf_number_not_received)};
        String[] statutorySubCategoryArrayNewActualValues = new String[4];
        statutorySubCategoryArrayNewActualValues[0] = "-- Select --";
        statutorySubCategoryArrayNewActualValues[1] = "KYC Approval";
        statutorySubCategoryArrayNewActualValues[2] = "Date of leaving update";
        statutorySubCategoryArrayNewActualValues[3] = "PF Number not received";

        // Sub-categories installed for the ESIC category. Position 1 opens the family-member
        // section.
        String[] esicSubCategoryArrayNew = {getString(R.string.select), getString(R.string.update_dependent_details), getString(R.string.card_not_received)};
        String[] esicSubCategoryArrayActualValues = new String[3];
        esicSubCategoryArrayActualValues[0] = "-- Select --";
        esicSubCategoryArrayActualValues[1] = "Update Dependents details";
        esicSubCategoryArrayActualValues[2] = "Card Not received";

        // The single real sub-category for UAN, after the placeholder.
        String[] uanSubCategoryArrayNew = {getString(R.string.select), getString(R.string.uan_no_not_received)};
        String[] uanSubCategoryArrayActualValues = new String[2];
        uanSubCategoryArrayActualValues[0] = "-- Select --";
        uanSubCategoryArrayActualValues[1] = "UAN Number not received";

        // Uniform sub-categories. They store a value but show no extra fields.
        String[] uniformSubCategoryArray = {getString(R.string.select), getString(R.string.one_pair_received), getString(R.string.two_pairs_received), getString(R.string.both_sets_not_received)};
        String[] uniformSubCategoryArrayActualValues = new String[4];
        uniformSubCategoryArrayActualValues[0] = "-- Select --";
        uniformSubCategoryArrayActualValues[1] = "1 pair received";
        uniformSubCategoryArrayActualValues[2] = "2 pairs received";
        uniformSubCategoryArrayActualValues[3] = "Both sets not received";

        // Two separate 25-entry arrays for the period dropdowns; see getMonthsAndYearsArray for
        // the layout.
        String[] periodFromArray = getMonthsAndYearsArray();
        String[] periodToArray = getMonthsAndYearsArray();
        // Localised year ranges for the year dropdown.
        String[] yearArray = lastThreeYearsDisplay();

        String[] bonusOptions = {"-- Select --", "Bonus Not Received", "Less Bonus Received"};
        String[] leaveOptions = {"-- Select --", "Leave Not received", "Less Leave Received"};
        String[] gratuityOptions = {"-- Select --", "Gratuity Not Received", "Less Gratuity Received"};
        String[] arrearOptions = {"-- Select --", "Arrear Not Received", "Less Arrear Received"};
        // Localised labels for the last three months. The listener maps the position back through
        // lastThreeMonths so that English text is stored.
        String[] monthAndYearDropdown = lastThreeMonthsDisplay();
        String[] fAndFIssueOptions = {"-- Select --", "F & F Not Received", "Less F & F Received"};


        attachmentBtn = findViewById(R.id.attachmentBtn);
        aadhaarAttachmentBtn = findViewById(R.id.aadhaarAttachmentBtn);

        categoryDropdown = findViewById(R.id.supportCategory);
        subCategoryDropdown = findViewById(R.id.supportSubCategory);
        periodFrom = findViewById(R.id.periodFrom);
        periodTo = findViewById(R.id.periodTo);
        year = findViewById(R.id.yearDropdown);
        bonusIssue = findViewById(R.id.bonusIssueDropdown);
        leaveIssue = findViewById(R.id.leaveIssueDropdown);
        gratuityIssue = findViewById(R.id.gratuityIssueDropdown);
        arrearIssue = findViewById(R.id.arrearIssueDropdown);
        monthAndYear = findViewById(R.id.monthAndYearDropdown);
        fAndFIssue = findViewById(R.id.fAndFIssueDropdown);


        againstWhomName = findViewById(R.id.againstWhomName);
        byWhom = findViewById(R.id.byWhom);
        designation = findViewById(R.id.designation);
        dateOfLeaving = findViewById(R.id.dateOfLeaving);
        // Wired right after binding. dateFormatter is already set by this point, so the picker
        // callback can format.
        setDatePickerForEditText(dateOfLeaving);
        remarks = findViewById(R.id.remarks);

        categoryLabel = findViewById(R.id.categoryLabel);
        subCategoryLabel = findViewById(R.id.subCategoryLabel);
        yearLabel = findViewById(R.id.yearLabel);
        bonusIssueLabel = findViewById(R.id.bonusIssueLabel);
        remarksLabel = findViewById(R.id.remarksLabel);
        leaveIssueLabel = findViewById(R.id.leaveIssueLabel);
        noOfDaysLabel = findViewById(R.id.noOfDaysLabel);
        gratuityIssueLabel = findViewById(R.id.gratuityIssueLabel);
        periodFromLabel = findViewById(R.id.periodFromLabel);
        periodToLabel = findViewById(R.id.periodToLabel);
        arrearIssueLabel = findViewById(R.id.arrearIssueLabel);
        monthAndYearLabel = findViewById(R.id.monthAndYearLabel);
        againstWhomLabel = findViewById(R.id.againstWhomLabel);
        designationLabel = findViewById(R.id.designationLabel);
        byWhomLabel = findViewById(R.id.byWhomLabel);
        fAndFIssueLabel = findViewById(R.id.fAndFIssueLabel);
        bloodGroupLabel = findViewById(R.id.bloodGroupLabel);
        noOfDaysSpinner = findViewById(R.id.noOfDaysSpinner);
        bloodGroupSpinner = findViewById(R.id.bloodGroupSpinner);
        kycApprovalSpinner = findViewById(R.id.kycApprovalSpinner);
        kycApprovalLabel = findViewById(R.id.kycApprovalLabel);
        familyMemberNameLabel1 = findViewById(R.id.familyMemberNameLabel1);
        familyMemberNameLabel2 = findViewById(R.id.familyMemberNameLabel2);
        familyMemberNameLabel3 = findViewById(R.id.familyMemberNameLabel3);
        familyMemberNameLabel4 = findViewById(R.id.familyMemberNameLabel4);
        familyMemberNameLabel5 = findViewById(R.id.familyMemberNameLabel5);
        familyMemberNameLabel6 = findViewById(R.id.familyMemberNameLabel6);

        familyMemberGenderLabel1 = findViewById(R.id.familyMemberGenderLabel1);
        familyMemberGenderLabel2 = findViewById(R.id.familyMemberGenderLabel2);
        familyMemberGenderLabel3 = findViewById(R.id.familyMemberGenderLabel3);
        familyMemberGenderLabel4 = findViewById(R.id.familyMemberGenderLabel4);
        familyMemberGenderLabel5 = findViewById(R.id.familyMemberGenderLabel5);
        familyMemberGenderLabel6 = findViewById(R.id.familyMemberGenderLabel6);

        familyMemberDobLabel1 = findViewById(R.id.familyMemberDobLabel1);
        familyMemberDobLabel2 = findViewById(R.id.familyMemberDobLabel2);
        familyMemberDobLabel3 = findViewById(R.id.familyMemberDobLabel3);
        familyMemberDobLabel4 = findViewById(R.id.familyMemberDobLabel4);
        familyMemberDobLabel5 = findViewById(R.id.familyMemberDobLabel5);
        familyMemberDobLabel6 = findViewById(R.id.familyMemberDobLabel6);

        familyMemberRelationshipLabel1 = findViewById(R.id.familyMemberRelationshipLabel1);
        familyMemberRelationshipLabel2 = findViewById(R.id.familyMemberRelationshipLabel2);
        familyMemberRelationshipLabel3 = findViewById(R.id.familyMemberRelationshipLabel3);
        familyMemberRelationshipLabel4 = findViewById(R.id.familyMemberRelationshipLabel4);
        familyMemberRelationshipLabel5 = findViewById(R.id.familyMemberRelationshipLabel5);
        familyMemberRelationshipLabel6 = findViewById(R.id.familyMemberRelationshipLabel6);

        familyMemberNameValue1 = findViewById(R.id.familyMemberNameValue1);
        familyMemberNameValue2 = findViewById(R.id.familyMemberNameValue2);
        familyMemberNameValue3 = findViewById(R.id.familyMemberNameValue3);
        familyMemberNameValue4 = findViewById(R.id.familyMemberNameValue4);
        familyMemberNameValue5 = findViewById(R.id.familyMemberNameValue5);
        familyMemberNameValue6 = findViewById(R.id.familyMemberNameValue6);

        familyMemberDobValue1 = findViewById(R.id.familyMemberDobValue1);
        setDatePickerForEditText(familyMemberDobValue1);
        familyMemberDobValue2 = findViewById(R.id.familyMemberDobValue2);
        setDatePickerForEditText(familyMemberDobValue2);
        familyMemberDobValue3 = findViewById(R.id.familyMemberDobValue3);
        setDatePickerForEditText(familyMemberDobValue3);
        familyMemberDobValue4 = findViewById(R.id.familyMemberDobValue4);
        setDatePickerForEditText(familyMemberDobValue4);
        familyMemberDobValue5 = findViewById(R.id.familyMemberDobValue5);
        setDatePickerForEditText(familyMemberDobValue5);
        familyMemberDobValue6 = findViewById(R.id.familyMemberDobValue6);
        setDatePickerForEditText(familyMemberDobValue6);

        familyMemberGenderValue1 = findViewById(R.id.familyMemberGenderValue1);
        familyMemberGenderValue2 = findViewById(R.id.familyMemberGenderValue2);
        familyMemberGenderValue3 = findViewById(R.id.familyMemberGenderValue3);
        familyMemberGenderValue4 = findViewById(R.id.familyMemberGenderValue4);
        familyMemberGenderValue5 = findViewById(R.id.familyMemberGenderValue5);
        familyMemberGenderValue6 = findViewById(R.id.familyMemberGenderValue6);

        familyMemberRelationshipValue1 = findViewById(R.id.familyMemberRelationshipValue1);
        familyMemberRelationshipValue2 = findViewById(R.id.familyMemberRelationshipValue2);
        familyMemberRelationshipValue3 = findViewById(R.id.familyMemberRelationshipValue3);
        familyMemberRelationshipValue4 = findViewById(R.id.familyMemberRelationshipValue4);
        familyMemberRelationshipValue5 = findViewById(R.id.familyMemberRelationshipValue5);
        familyMemberRelationshipValue6 = findViewById(R.id.familyMemberRelationshipValue6);
        familyMemberSection = findViewById(R.id.familyMemberSection);

        // Each dropdown uses the platform's dropdown-item layout. The sub-category adapters are
        // built once here and swapped into subCategoryDropdown by the category listener.
        ArrayAdapter<String> categoryArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, categoryArray);
        ArrayAdapter<String> subCategoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, subCategoryArray);
        ArrayAdapter<String> statutorySubCategoryAdapterNew = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, statutorySubCategoryArrayNew);
        ArrayAdapter<String> esicSubCategoryAdapterNew = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, esicSubCategoryArrayNew);
        ArrayAdapter<String> uanSubCategoryAdapterNew = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, uanSubCategoryArrayNew);
        ArrayAdapter<String> employeeMasterSubCategoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, employeeMasterSubCategoryArray);
        ArrayAdapter<String> uniformSubCategoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, uniformSubCategoryArray);
        ArrayAdapter<String> grievanceSubCategoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, grievanceSubCategoryArray);
        ArrayAdapter<String> fAndFSubCategoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, fAndFSubCategoryArray);

        ArrayAdapter<String> periodFromAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, periodFromArray);
        ArrayAdapter<String> periodToAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, periodToArray);
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, yearArray);

        ArrayAdapter<String> bonusAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, bonusOptions);
        ArrayAdapter<String> leaveAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, leaveOptions);
        ArrayAdapter<String> gratuityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, gratuityOptions);
        ArrayAdapter<String> arrearAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, arrearOptions);
        ArrayAdapter<String> monthAndYearAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, monthAndYearDropdown);
        ArrayAdapter<String> fAndFIssueAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, fAndFIssueOptions);

        periodFrom.setAdapter(periodFromAdapter);

        // On every selection, restyles the shown item blue at 15 sp; getChildAt(0) is the view the
        // spinner shows for the current item.
        periodFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        periodTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        periodTo.setAdapter(periodToAdapter);

        // Fills the day spinner before its listener is attached. The spinner reports its first
        // selection after layout, so noOfDaysValue becomes "1" unless the user changes it.
        populateNoOfDaysSpinner();
        noOfDaysSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
                // Stores the shown text directly, because the day numbers are plain digits and not
                // localised.
                noOfDaysValue = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        populateBloodGroupSpinner();
        bloodGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
                // Stores the shown text, so position 0 stores the localised placeholder rather
                // than an English value.
                bloodGroupValue = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        populateKycApprovalSpinner();
        kycApprovalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
                // The English value at the same position is stored, not the localised label.
                // populateKycApprovalSpinner and getKycApprovalSpinnerActualValues must
                // therefore list the same entries in the same order.
                kycApprovalValue = getKycApprovalSpinnerActualValues().get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // All six relationship dropdowns share the one adapter filled here.
        populateRelationshipDropdowns();
        familyMemberRelationshipValue1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
                // Maps the position to the English relationship. The list is rebuilt on each call
                // and must stay in step with populateRelationshipDropdowns.
                familyMemberRelationshipValueChosen1 = getRelationshipDropdownActualValues().get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        familyMemberRelationshipValue2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
                familyMemberRelationshipValueChosen2 = getRelationshipDropdownActualValues().get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        familyMemberRelationshipValue3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
                familyMemberRelationshipValueChosen3 = getRelationshipDropdownActualValues().get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        familyMemberRelationshipValue4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
                familyMemberRelationshipValueChosen4 = getRelationshipDropdownActualValues().get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        familyMemberRelationshipValue5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
                familyMemberRelationshipValueChosen5 = getRelationshipDropdownActualValues().get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        familyMemberRelationshipValue6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
                familyMemberRelationshipValueChosen6 = getRelationshipDropdownActualValues().get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // All six gender dropdowns share the one adapter filled here.
        populateGenderDropdowns();
        familyMemberGenderValue1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
                // Stores the English gender at the same position; position 0 stores "-- Select
                // --".
                familyMemberGenderValueChosen1 = getGenderDropdownActualValues().get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        familyMemberGenderValue2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
                familyMemberGenderValueChosen2 = getGenderDropdownActualValues().get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        familyMemberGenderValue3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
                familyMemberGenderValueChosen3 = getGenderDropdownActualValues().get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        familyMemberGenderValue4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
                familyMemberGenderValueChosen4 = getGenderDropdownActualValues().get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        familyMemberGenderValue5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
                familyMemberGenderValueChosen5 = getGenderDropdownActualValues().get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        familyMemberGenderValue6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
                familyMemberGenderValueChosen6 = getGenderDropdownActualValues().get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The year dropdown only restyles its shown item on selection.
        year.setAdapter(yearAdapter);
        year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        bonusIssue.setAdapter(bonusAdapter);
        bonusIssue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        leaveIssue.setAdapter(leaveAdapter);
        leaveIssue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        gratuityIssue.setAdapter(gratuityAdapter);
        gratuityIssue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        arrearIssue.setAdapter(arrearAdapter);
        arrearIssue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        monthAndYear.setAdapter(monthAndYearAdapter);
        monthAndYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Computed from the calendar at the moment of selection, by position, in the same
                // month order the labels were built with. For example, position 2 always stores
                // the current month.
                monthAndYearValue = lastThreeMonths()[position];
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        fAndFIssue.setAdapter(fAndFIssueAdapter);
        fAndFIssue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The category dropdown reports position 0 once after layout, so the form starts out reset
        // by hideElements.
        categoryDropdown.setAdapter(categoryArrayAdapter);
        categoryDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                // Clears subCategoryValue and the form before the new category is stored, so a
                // sub-category left from the previous category cannot be submitted with this one.
                hideElements(true);
                // English value at the picked position; this is the value the branches below
                // compare against.
                categoryValue = categoryArrayActualValues[position];
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                ((TextView) parent.getChildAt(0)).setTextSize(15);
                // Each branch installs its own adapter and listener on the sub-category dropdown.
                // Setting a new adapter makes the spinner report its first item again, which runs
                // the new listener.
                if (categoryValue.equalsIgnoreCase("Salary")) {
                    subCategoryLabel.setVisibility(View.VISIBLE);
                    subCategoryDropdown.setVisibility(View.VISIBLE);
                    subCategoryDropdown.setAdapter(subCategoryAdapter);
                    subCategoryDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                            // Stored before the hideElements(false) calls below, which leave
                            // subCategoryValue alone.
                            subCategoryValue = subCategoryArrayActualValues[position];
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                            ((TextView) parent.getChildAt(0)).setTextSize(15);
                            if (subCategoryValue.equalsIgnoreCase("Bonus")) {
                                hideElements(false);
                                yearLabel.setVisibility(View.VISIBLE);
                                year.setVisibility(View.VISIBLE);
                                bonusIssueLabel.setVisibility(View.VISIBLE);
                                bonusIssue.setVisibility(View.VISIBLE);
                                remarksLabel.setVisibility(View.VISIBLE);
                                remarks.setVisibility(View.VISIBLE);
                            } else if (subCategoryValue.equalsIgnoreCase("Leave")) {
                                hideElements(false);
                                yearLabel.setVisibility(View.VISIBLE);
                                year.setVisibility(View.VISIBLE);
                                leaveIssueLabel.setVisibility(View.VISIBLE);
                                leaveIssue.setVisibility(View.VISIBLE);
                                remarksLabel.setVisibility(View.VISIBLE);
                                remarks.setVisibility(View.VISIBLE);

                            } else if (subCategoryValue.equalsIgnoreCase("Gratuity")) {
                                hideElements(false);
                                gratuityIssueLabel.setVisibility(View.VISIBLE);
                                gratuityIssue.setVisibility(View.VISIBLE);
                                remarksLabel.setVisibility(View.VISIBLE);
                                remarks.setVisibility(View.VISIBLE);
                            } else if (subCategoryValue.equalsIgnoreCase("Arrears")) {
                                hideElements(false);
                                periodFromLabel.setVisibility(View.VISIBLE);
                                periodFrom.setVisibility(View.VISIBLE);
                                periodToLabel.setVisibility(View.VISIBLE);
                                periodTo.setVisibility(View.VISIBLE);
                                arrearIssueLabel.setVisibility(View.VISIBLE);
                                arrearIssue.setVisibility(View.VISIBLE);
                                remarksLabel.setVisibility(View.VISIBLE);
                                remarks.setVisibility(View.VISIBLE);

                            } else if (subCategoryValue.equalsIgnoreCase("Less Salary Received")) {
                                // hideElements(false) first clears the form but keeps the
                                // sub-category; this choice then shows month, remarks and the day
                                // count.
                                hideElements(false);
                                monthAndYearLabel.setVisibility(View.VISIBLE);
                                monthAndYear.setVisibility(View.VISIBLE);
                                remarksLabel.setVisibility(View.VISIBLE);
                                remarks.setVisibility(View.VISIBLE);
                                noOfDaysSpinner.setVisibility(View.VISIBLE);
                                noOfDaysLabel.setVisibility(View.VISIBLE);
                            } else if (subCategoryValue.equalsIgnoreCase("Salary Not Received")) {
                                // Shows the same fields as the previous case, but without the day
                                // count.
                                hideElements(false);
                                monthAndYearLabel.setVisibility(View.VISIBLE);
                                monthAndYear.setVisibility(View.VISIBLE);
                                remarksLabel.setVisibility(View.VISIBLE);
                                remarks.setVisibility(View.VISIBLE);
                            } else if (subCategoryValue.equalsIgnoreCase("Over time")) {
                                hideElements(false);
                                monthAndYearLabel.setVisibility(View.VISIBLE);
                                monthAndYear.setVisibility(View.VISIBLE);
                                remarksLabel.setVisibility(View.VISIBLE);
                                remarks.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                } else if (categoryValue.equalsIgnoreCase("My details")) {
                    // Clears subCategoryValue again; the new listener sets it once the dropdown
                    // reports.
                    hideElements(true);
                    subCategoryLabel.setVisibility(View.VISIBLE);
                    subCategoryDropdown.setVisibility(View.VISIBLE);
                    subCategoryDropdown.setAdapter(employeeMasterSubCategoryAdapter);
                    subCategoryDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                            // Here the form is cleared before the value is stored. With false the
                            // order does not matter, since subCategoryValue is kept.
                            hideElements(false);
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                            ((TextView) parent.getChildAt(0)).setTextSize(15);
                            subCategoryValue = employeeMasterSubCategoryArrayActualValues[position];
                            remarksLabel.setVisibility(View.VISIBLE);
                            remarks.setVisibility(View.VISIBLE);
                            // Every "My details" choice offers remarks and a proof photo. The
                            // branch below then adds either the blood-group dropdown or the
                            // Aadhaar button.
                            attachmentBtn.setVisibility(View.VISIBLE);
                            if (subCategoryValue.equalsIgnoreCase("Blood Group")) {
                                bloodGroupLabel.setVisibility(View.VISIBLE);
                                bloodGroupSpinner.setVisibility(View.VISIBLE);
                            } else {
                                aadhaarAttachmentBtn.setVisibility(View.VISIBLE);
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    // Shows the remarks field at once. The dropdown's first report then hides it
                    // and shows it again through the listener above.
                    remarks.setVisibility(View.VISIBLE);
                } else if (categoryValue.equalsIgnoreCase("Uniform")) {
                    // With false, subCategoryValue keeps the null set by the earlier
                    // hideElements(true) until the dropdown reports.
                    hideElements(false);
                    subCategoryLabel.setVisibility(View.VISIBLE);
                    subCategoryDropdown.setVisibility(View.VISIBLE);
                    subCategoryDropdown.setAdapter(uniformSubCategoryAdapter);
                    subCategoryDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                            // Uniform choices show no extra fields; only the value is stored.
                            subCategoryValue = uniformSubCategoryArrayActualValues[position];
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                            ((TextView) parent.getChildAt(0)).setTextSize(15);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } else if (categoryValue.equalsIgnoreCase("Grievances")) {
                    hideElements(false);
                    subCategoryLabel.setVisibility(View.VISIBLE);
                    subCategoryDropdown.setVisibility(View.VISIBLE);
                    subCategoryDropdown.setAdapter(grievanceSubCategoryAdapter);
                    subCategoryDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                            subCategoryValue = grievanceSubCategoryArrayActualValues[position];
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                            ((TextView) parent.getChildAt(0)).setTextSize(15);
                            // The stored values differ in capitalisation from these literals;
                            // equalsIgnoreCase makes them match.
                            if (subCategoryValue.equalsIgnoreCase("Discrimination and harassment")) {
                                hideElements(false);
                                againstWhomLabel.setVisibility(View.VISIBLE);
                                againstWhomName.setVisibility(View.VISIBLE);
                                designationLabel.setVisibility(View.VISIBLE);
                                designation.setVisibility(View.VISIBLE);
                                remarksLabel.setVisibility(View.VISIBLE);
                                remarks.setVisibility(View.VISIBLE);
                            } else if (subCategoryValue.equalsIgnoreCase("Wrong practise at site")) {
                                hideElements(false);
                                // This case asks by whom rather than against whom, together with
                                // the designation.
                                byWhomLabel.setVisibility(View.VISIBLE);
                                byWhom.setVisibility(View.VISIBLE);
                                designationLabel.setVisibility(View.VISIBLE);
                                designation.setVisibility(View.VISIBLE);
                                remarksLabel.setVisibility(View.VISIBLE);
                                remarks.setVisibility(View.VISIBLE);
                            } else if (subCategoryValue.equalsIgnoreCase("Sexual Harassment")) {
                                // Shows the same fields as the wrong-practice case.
                                hideElements(false);
                                byWhomLabel.setVisibility(View.VISIBLE);
                                byWhom.setVisibility(View.VISIBLE);
                                designationLabel.setVisibility(View.VISIBLE);
                                designation.setVisibility(View.VISIBLE);
                                remarksLabel.setVisibility(View.VISIBLE);
                                remarks.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } else if (categoryValue.equalsIgnoreCase("PF")) {
                    hideElements(true);
                    subCategoryLabel.setVisibility(View.VISIBLE);
                    subCategoryDropdown.setVisibility(View.VISIBLE);
                    subCategoryDropdown.setAdapter(statutorySubCategoryAdapterNew);
                    subCategoryDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            subCategoryValue = statutorySubCategoryArrayNewActualValues[position];
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                            ((TextView) parent.getChildAt(0)).setTextSize(15);
                            // Shows the KYC type dropdown and a document button.
                            if (subCategoryValue.equalsIgnoreCase("KYC Approval")) {
                                hideElements(false);
                                kycApprovalSpinner.setVisibility(View.VISIBLE);
                                kycApprovalLabel.setVisibility(View.VISIBLE);
                                aadhaarAttachmentBtn.setVisibility(View.VISIBLE);
                                // The Aadhaar button is relabelled for general documents.
                                // hideElements restores the Aadhaar label on the next change.
                                aadhaarAttachmentBtn.setText(getString(R.string.attach_document));
                            } else if (subCategoryValue.equalsIgnoreCase("Date of leaving update")) {
                                hideElements(false);
                                // Shows only the date field, without a label; tapping it opens the
                                // picker.
                                dateOfLeaving.setVisibility(View.VISIBLE);
                            } else if (subCategoryValue.equalsIgnoreCase("PF Number not received")) {
                                // No extra fields for this choice; the call only clears fields
                                // shown for an earlier sub-category.
                                hideElements(false);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } else if (categoryValue.equalsIgnoreCase("ESIC")) {
                    hideElements(true);
                    subCategoryLabel.setVisibility(View.VISIBLE);
                    subCategoryDropdown.setVisibility(View.VISIBLE);
                    subCategoryDropdown.setAdapter(esicSubCategoryAdapterNew);
                    subCategoryDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            subCategoryValue = esicSubCategoryArrayActualValues[position];
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                            ((TextView) parent.getChildAt(0)).setTextSize(15);
                            if (subCategoryValue.equalsIgnoreCase("Update Dependents details")) {
                                hideElements(false);
                                // Shows the block of family-member rows for the dependents'
                                // details.
                                familyMemberSection.setVisibility(View.VISIBLE);
                            } else if (subCategoryValue.equalsIgnoreCase("Card Not received")) {
                                hideElements(false);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } else if (categoryValue.equalsIgnoreCase("UAN")) {
                    hideElements(true);
                    subCategoryLabel.setVisibility(View.VISIBLE);
                    subCategoryDropdown.setVisibility(View.VISIBLE);
                    subCategoryDropdown.setAdapter(uanSubCategoryAdapterNew);
                    subCategoryDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            subCategoryValue = uanSubCategoryArrayActualValues[position];
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                            ((TextView) parent.getChildAt(0)).setTextSize(15);
                            if (subCategoryValue.equalsIgnoreCase("UAN Number not received")) {
                                // No extra fields for this choice; the call clears any fields left
                                // from an earlier one.
                                hideElements(false);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } else if (categoryValue.equalsIgnoreCase("Full and Final")) {
                    hideElements(true);
                    subCategoryLabel.setVisibility(View.VISIBLE);
                    subCategoryDropdown.setVisibility(View.VISIBLE);
                    subCategoryDropdown.setAdapter(fAndFSubCategoryAdapter);
                    subCategoryDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                            subCategoryValue = parent.getItemAtPosition(position).toString();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    monthAndYearLabel.setVisibility(View.VISIBLE);
                    monthAndYear.setVisibility(View.VISIBLE);
                    fAndFIssueLabel.setVisibility(View.VISIBLE);
                    fAndFIssue.setVisibility(View.VISIBLE);

                    remarksLabel.setVisibility(View.VISIBLE);
                    remarks.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /**
     * Opens the dialer with the support number already entered instead of placing the call, so no
     * call permission is needed. resolveActivity returns null on a device with no app for
     * ACTION_DIAL. The request is then logged and dropped, instead of letting startActivity throw
     * ActivityNotFoundException.
     */
    public void openDialer(View view) {
        // Builds the tel: URI with a plus sign, then the country code, then the number.
        Uri number = Uri.parse(TELEPHONE_SCHEMA + PRESERVED_CHARACTER + IND_COUNTRY_CODE + PHONE_NUMBER);
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        if (callIntent.resolveActivity(getPackageManager()) == null) {
            Log.e("SomethingWentWrong", "Intent could not resolve to an Activity.");
        } else {
            startActivity(callIntent);
        }
    }

    /**
     * Copies the four free-text fields into their submit values. It must run before the parameters
     * are built, because hideElements sets these values to null when the form changes. The null
     * checks keep a missing view or text from throwing.
     */
    private void setValues() {
        if (remarks != null && remarks.getText() != null) {
            remarksValue = remarks.getText().toString();
        }
        if (againstWhomName != null && againstWhomName.getText() != null) {
            againstWhomValue = againstWhomName.getText().toString();
        }
        if (byWhom != null && byWhom.getText() != null) {
            byWhomValue = byWhom.getText().toString();
        }
        if (designation != null && designation.getText() != null) {
            designationValue = designation.getText().toString();
        }
    }

    /**
     * Returns null when the category and sub-category both hold text, or an English message
     * otherwise. Example: right after a category change, hideElements(true) has set
     * subCategoryValue to null, so a submit made before the sub-category dropdown reports is
     * rejected.
     */
    private String validateData() {
        String error = null;
        if (categoryValue == null || categoryValue.isEmpty() || subCategoryValue == null || subCategoryValue.isEmpty()) {
            error = "Please fill all the mandatory fields.";
        }
        return error;
    }

    /**
     * Submit handler: fills the free-text values, validates, builds the full parameter set, then
     * asks for confirmation. The parameters are captured now, so edits made while the dialog is
     * open are not sent. Only Yes posts; No closes the dialog and drops the parameters.
     */
    public void registerGeneralRequest(View view) {
        setValues();
        String error = validateData();
        // On a failed check a toast is shown and nothing is sent.
        if (error != null) {
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("mobileNumber", mobileNumber);
        params.put("employeeNumber", employeeNumber);
        params.put("category", categoryValue);
        params.put("subCategory", subCategoryValue);
        params.put("monthAndYear", monthAndYearValue);
        params.put("remarks", remarksValue);
        params.put("againstWhom", againstWhomValue);
        params.put("byWhom", byWhomValue);
        params.put("designation", designationValue);
        // Attachments go as Base64 JPEG text fields, and are null when no capture was made for
        // that slot.
        params.put("attachment", encodedPhoto);
        params.put("aadhaarAttachment", encodedAadhaarPhoto);
        params.put("noOfDays", noOfDaysValue);
        params.put("kycApprovalValue", kycApprovalValue);
        params.put("bloodGroupValue", bloodGroupValue);
        // Date read from the field as shown, in dd-MM-yyyy form, or empty.
        params.put("dateOfLeaving", dateOfLeaving.getText() != null ? dateOfLeaving.getText().toString() : null);
        // The app key stored in preferences goes with every request; it is null when none is
        // stored.
        params.put("mitraAppKey", pref.getString("mitraAppKey", null));
        params.put("encodedFamilyPhoto1", encodedFamilyPhoto1);
        params.put("encodedFamilyPhoto2", encodedFamilyPhoto2);
        params.put("encodedFamilyPhoto3", encodedFamilyPhoto3);
        params.put("encodedFamilyPhoto4", encodedFamilyPhoto4);
        params.put("encodedFamilyPhoto5", encodedFamilyPhoto5);
        params.put("encodedFamilyPhoto6", encodedFamilyPhoto6);
        params.put("encodedFamilyAadhaarPhoto1", encodedFamilyAadhaarPhoto1);
        params.put("encodedFamilyAadhaarPhoto2", encodedFamilyAadhaarPhoto2);
        params.put("encodedFamilyAadhaarPhoto3", encodedFamilyAadhaarPhoto3);
        params.put("encodedFamilyAadhaarPhoto4", encodedFamilyAadhaarPhoto4);
        params.put("encodedFamilyAadhaarPhoto5", encodedFamilyAadhaarPhoto5);
        params.put("encodedFamilyAadhaarPhoto6", encodedFamilyAadhaarPhoto6);

        // Member names are read directly from the fields; hideElements blanks them on each form
        // change.
        params.put("familyMemberNameValue1", familyMemberNameValue1.getText() != null ? familyMemberNameValue1.getText().toString() : null);
        params.put("familyMemberNameValue2", familyMemberNameValue2.getText() != null ? familyMemberNameValue2.getText().toString() : null);
        params.put("familyMemberNameValue3", familyMemberNameValue3.getText() != null ? familyMemberNameValue3.getText().toString() : null);
        params.put("familyMemberNameValue4", familyMemberNameValue4.getText() != null ? familyMemberNameValue4.getText().toString() : null);
        params.put("familyMemberNameValue5", familyMemberNameValue5.getText() != null ? familyMemberNameValue5.getText().toString() : null);
        params.put("familyMemberNameValue6", familyMemberNameValue6.getText() != null ? familyMemberNameValue6.getText().toString() : null);

        // Dates fall back to an empty string instead of null.
        params.put("familyMemberDobValue1", familyMemberDobValue1.getText() != null ? familyMemberDobValue1.getText().toString() : "");
        params.put("familyMemberDobValue2", familyMemberDobValue2.getText() != null ? familyMemberDobValue2.getText().toString() : "");
        params.put("familyMemberDobValue3", familyMemberDobValue3.getText() != null ? familyMemberDobValue3.getText().toString() : "");
        params.put("familyMemberDobValue4", familyMemberDobValue4.getText() != null ? familyMemberDobValue4.getText().toString() : "");
        params.put("familyMemberDobValue5", familyMemberDobValue5.getText() != null ? familyMemberDobValue5.getText().toString() : "");
        params.put("familyMemberDobValue6", familyMemberDobValue6.getText() != null ? familyMemberDobValue6.getText().toString() : "");

        // English genders chosen per row, null for rows whose dropdown has not reported since the
        // last reset.
        params.put("familyMemberGenderValue1", familyMemberGenderValueChosen1);
        params.put("familyMemberGenderValue2", familyMemberGenderValueChosen2);
        params.put("familyMemberGenderValue3", familyMemberGenderValueChosen3);
        params.put("familyMemberGenderValue4", familyMemberGenderValueChosen4);
        params.put("familyMemberGenderValue5", familyMemberGenderValueChosen5);
        params.put("familyMemberGenderValue6", familyMemberGenderValueChosen6);

        // These relationship keys carry the Chosen suffix, unlike the gender keys above.
        params.put("familyMemberRelationshipValueChosen1", familyMemberRelationshipValueChosen1);
        params.put("familyMemberRelationshipValueChosen2", familyMemberRelationshipValueChosen2);
        params.put("familyMemberRelationshipValueChosen3", familyMemberRelationshipValueChosen3);
        params.put("familyMemberRelationshipValueChosen4", familyMemberRelationshipValueChosen4);
        params.put("familyMemberRelationshipValueChosen5", familyMemberRelationshipValueChosen5);
        params.put("familyMemberRelationshipValueChosen6", familyMemberRelationshipValueChosen6);

        // Built after the parameters; the positive button's listener captures them for the post.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SupportInformationActivity.this);
        alertDialogBuilder.setTitle(getString(R.string.please_confirm));
        alertDialogBuilder.setMessage(getString(R.string.register_request_confirm));
        // Not cancelable, so only Yes or No closes it.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The bar shows for the length of the request and is hidden again in both
                // callbacks.
                progressBar.setActivated(true);
                progressBar.setVisibility(View.VISIBLE);
                // The handler is created on the main thread, and loopj delivers its callbacks to
                // that thread, so they can update views directly.
                RestClient.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        progressBar.setActivated(false);
                        progressBar.setVisibility(View.INVISIBLE);
                        // The body is read as text and compared, ignoring case, with three known
                        // replies; any other reply gets the generic error toast.
                        String response = new String(responseBody);
                        if (response.equalsIgnoreCase("success")) {
                            // On success a dialog that cannot be cancelled is shown; its OK only
                            // closes it, and the form stays filled.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SupportInformationActivity.this);
                            alertDialogBuilder.setTitle(getString(R.string.request_submitted_title));
                            alertDialogBuilder.setMessage(getString(R.string.request_submitted_success));
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialogBuilder.show();
                        } else if (response.equalsIgnoreCase("failure")) {
                            // A failure reply shows the mandatory-fields message.
                            Toast.makeText(getApplicationContext(), getString(R.string.fill_mandatory_fields), Toast.LENGTH_SHORT).show();
                        } else if (response.equalsIgnoreCase("notAuthenticated")) {
                            // A notAuthenticated reply shows the not-authenticated message.
                            Toast.makeText(getApplicationContext(), getString(R.string.employee_not_authenticated_title), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error_admin), Toast.LENGTH_SHORT).show();
                        }


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Runs for an HTTP error status or a failed connection. The status code is
                        // appended to the message so the user can report it.
                        progressBar.setActivated(false);
                        progressBar.setVisibility(View.INVISIBLE);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SupportInformationActivity.this);
                        alertDialogBuilder.setTitle(getString(R.string.request_submitted_title));
                        alertDialogBuilder.setMessage(getString(R.string.unexpected_error_admin_code) + statusCode);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialogBuilder.show();
                    }
                });
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * The up arrow starts DashboardActivity with the mobile number and dontHitServer set to true,
     * instead of finishing this screen. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent backIntent = new Intent(getApplicationContext(), DashboardActivity.class);
                backIntent.putExtra("mobileNumber", mobileNumber);
                backIntent.putExtra("dontHitServer", true);
                startActivity(backIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Resets the form to an empty state for a new choice. It hides the conditional labels and
     * fields listed, restores the Aadhaar button label, and clears stored values, captured photos,
     * family names, dates and genders, then hides the family section. The flag also hides the
     * sub-category label and clears subCategoryValue: the category listener passes true, and
     * sub-category listeners pass false so their own selection survives.
     */
    private void hideElements(boolean hideSubCategory) {
        if (hideSubCategory) {
            subCategoryLabel.setVisibility(View.GONE);
            subCategoryValue = null;
        }
        yearLabel.setVisibility(View.GONE);
        bonusIssueLabel.setVisibility(View.GONE);
        remarksLabel.setVisibility(View.GONE);
        leaveIssueLabel.setVisibility(View.GONE);
        gratuityIssueLabel.setVisibility(View.GONE);
        periodFromLabel.setVisibility(View.GONE);
        periodToLabel.setVisibility(View.GONE);
        arrearIssueLabel.setVisibility(View.GONE);
        monthAndYearLabel.setVisibility(View.GONE);
        againstWhomLabel.setVisibility(View.GONE);
        byWhomLabel.setVisibility(View.GONE);
        designationLabel.setVisibility(View.GONE);
        fAndFIssueLabel.setVisibility(View.GONE);

        // Fields go GONE rather than INVISIBLE, so they take no room and the remaining ones close
        // up.
        year.setVisibility(View.GONE);
        bonusIssue.setVisibility(View.GONE);
        remarks.setVisibility(View.GONE);
        noOfDaysSpinner.setVisibility(View.GONE);
        noOfDaysLabel.setVisibility(View.GONE);
        leaveIssue.setVisibility(View.GONE);
        gratuityIssue.setVisibility(View.GONE);
        periodFrom.setVisibility(View.GONE);
        periodTo.setVisibility(View.GONE);
        arrearIssue.setVisibility(View.GONE);
        monthAndYear.setVisibility(View.GONE);
        againstWhomName.setVisibility(View.GONE);
        byWhom.setVisibility(View.GONE);
        designation.setVisibility(View.GONE);
        fAndFIssue.setVisibility(View.GONE);
        attachmentBtn.setVisibility(View.GONE);
        aadhaarAttachmentBtn.setVisibility(View.GONE);
        bloodGroupSpinner.setVisibility(View.GONE);
        bloodGroupLabel.setVisibility(View.GONE);
        kycApprovalSpinner.setVisibility(View.GONE);
        kycApprovalLabel.setVisibility(View.GONE);
        dateOfLeaving.setVisibility(View.GONE);
        // Undoes the relabel done for KYC Approval.
        aadhaarAttachmentBtn.setText(getString(R.string.attach_aadhaar));
        kycApprovalValue = null;
        dateOfLeavingValue = null;
        bloodGroupValue = null;
        noOfDaysValue = null;
        designationValue = null;
        byWhomValue = null;
        againstWhomValue = null;
        remarksValue = null;
        monthAndYearValue = null;
        // Their spinners go back to the first entry too, and report it again once shown, so a
        // shown choice is never sent as null.
        monthAndYear.setAdapter(monthAndYear.getAdapter());
        noOfDaysSpinner.setAdapter(noOfDaysSpinner.getAdapter());
        bloodGroupSpinner.setAdapter(bloodGroupSpinner.getAdapter());
        kycApprovalSpinner.setAdapter(kycApprovalSpinner.getAdapter());

        // Captured photos are dropped, so a photo taken for one choice is not sent with another.
        encodedFamilyAadhaarPhoto6 = null;
        encodedFamilyAadhaarPhoto5 = null;
        encodedFamilyAadhaarPhoto4 = null;
        encodedFamilyAadhaarPhoto3 = null;
        encodedFamilyAadhaarPhoto2 = null;
        encodedFamilyAadhaarPhoto1 = null;

        encodedFamilyPhoto6 = null;
        encodedFamilyPhoto5 = null;
        encodedFamilyPhoto4 = null;
        encodedFamilyPhoto3 = null;
        encodedFamilyPhoto2 = null;
        encodedFamilyPhoto1 = null;

        encodedAadhaarPhoto = null;
        encodedPhoto = null;

        // Setting null text leaves each field empty.
        familyMemberNameValue1.setText(null);
        familyMemberNameValue2.setText(null);
        familyMemberNameValue3.setText(null);
        familyMemberNameValue4.setText(null);
        familyMemberNameValue5.setText(null);
        familyMemberNameValue6.setText(null);

        familyMemberDobValue1.setText(null);
        familyMemberDobValue2.setText(null);
        familyMemberDobValue3.setText(null);
        familyMemberDobValue4.setText(null);
        familyMemberDobValue5.setText(null);
        familyMemberDobValue6.setText(null);

        familyMemberGenderValueChosen1 = null;
        familyMemberGenderValueChosen2 = null;
        familyMemberGenderValueChosen3 = null;
        familyMemberGenderValueChosen4 = null;
        familyMemberGenderValueChosen5 = null;
        familyMemberGenderValueChosen6 = null;

        // The family block is hidden last; only the ESIC dependents choice shows it again.
        familyMemberSection.setVisibility(View.GONE);
    }

    /**
     * Launches the camera with request 111 after creating the target file. The camera writes the
     * full picture to that file through a FileProvider content URI, since newer Android versions
     * do not allow file URIs to be shared with other apps. If the file cannot be made, the stack
     * trace is printed and the camera is not started.
     */
    public void captureAttachmentOfProof(View view) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create the File where the photo should go
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            // Error occurred while creating the File
            ex.printStackTrace();
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            // The authority string must match a provider the app declares, or getUriForFile throws
            // IllegalArgumentException.
            Uri photoURI = FileProvider.getUriForFile(this,
                    "in.renvalix.hrmobileapp.provider",
                    photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // The result comes back to onActivityResult, which reads the photo from
            // currentPhotoPath rather than from the returned intent.
            startActivityForResult(takePictureIntent, 111);
        }
    }

    /**
     * Runs the same capture flow, but the request code depends on which of the twelve family
     * buttons was tapped: photo buttons 1 to 6 use 113 to 118, and Aadhaar buttons 1 to 6 use 119
     * to 124. Any other view id launches nothing, although the empty file has already been
     * created.
     */
    public void captureAttachmentOfProofFamily(View view) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create the File where the photo should go
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            // Error occurred while creating the File
            ex.printStackTrace();
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            Uri photoURI = FileProvider.getUriForFile(this,
                    "in.renvalix.hrmobileapp.provider",
                    photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            int id = view.getId();
            switch (id) {
                case R.id.familyAadhaarAttachmentBtn1:
                    startActivityForResult(takePictureIntent, 119);
                    break;
                case R.id.familyAadhaarAttachmentBtn2:
                    startActivityForResult(takePictureIntent, 120);
                    break;
                case R.id.familyAadhaarAttachmentBtn3:
                    startActivityForResult(takePictureIntent, 121);
                    break;
                case R.id.familyAadhaarAttachmentBtn4:
                    startActivityForResult(takePictureIntent, 122);
                    break;
                case R.id.familyAadhaarAttachmentBtn5:
                    startActivityForResult(takePictureIntent, 123);
                    break;
                case R.id.familyAadhaarAttachmentBtn6:
                    startActivityForResult(takePictureIntent, 124);
                    break;
                case R.id.familyPhotoAttachmentBtn1:
                    startActivityForResult(takePictureIntent, 113);
                    break;
                case R.id.familyPhotoAttachmentBtn2:
                    startActivityForResult(takePictureIntent, 114);
                    break;
                case R.id.familyPhotoAttachmentBtn3:
                    startActivityForResult(takePictureIntent, 115);
                    break;
                case R.id.familyPhotoAttachmentBtn4:
                    startActivityForResult(takePictureIntent, 116);
                    break;
                case R.id.familyPhotoAttachmentBtn5:
                    startActivityForResult(takePictureIntent, 117);
                    break;
                case R.id.familyPhotoAttachmentBtn6:
                    startActivityForResult(takePictureIntent, 118);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs the same capture flow with request 112, whose result fills encodedAadhaarPhoto.
     */
    public void captureAadhaarPhoto(View view) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create the File where the photo should go
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            // Error occurred while creating the File
            ex.printStackTrace();
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            Uri photoURI = FileProvider.getUriForFile(this,
                    "in.renvalix.hrmobileapp.provider",
                    photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, 112);
        }
    }


    /**
     * Makes an empty .jpg in the app's external pictures folder and records its path in
     * currentPhotoPath for the result handler. createTempFile adds random characters between the
     * prefix and the suffix, so two captures in the same second still get different files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        Log.i("Storage directory", storageDir.getAbsolutePath());
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Overwrites the path of any earlier capture, so only the newest file is decoded when a
        // result arrives.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Two-pass decode of an image held in bytes. The first pass reads only the size, and the
     * second decodes with the sample size from calculateInSampleSize. decodeCapturedPhoto follows
     * the same scheme but works from a file.
     */
    public static Bitmap decodeSampledBitmapFromResource(byte[] imageByteArray,
                                                         int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decoding fills outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length, options);
    }

    /**
     * Picks how many source pixels per side fold into one: 1 when the image fits, otherwise the
     * smaller of the rounded height and width ratios, so neither side drops far below the request.
     * Example: 4000×3000 against 1024×1024 gives round(2.93)=3 and round(3.91)=4, so 3; 800×600
     * gives 1. BitmapFactory may round the value down to a power of two, which here is 2.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // When both sides are within the request, full size is kept.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Use the smaller of the two rounded ratios
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Decodes the picture at currentPhotoPath sampled down towards 1024×1024, so that a full-size
     * camera picture does not fill the memory. Returns null when the file holds no picture.
     */
    private Bitmap decodeCapturedPhoto() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // If the file holds no picture, the size check finds nothing larger than the request, the
        // sample size stays 1, and the second decode returns null.
        BitmapFactory.decodeFile(currentPhotoPath, options);
        // 1024 by 1024 is the target for every capture handled here.
        options.inSampleSize = calculateInSampleSize(options, 1024, 1024);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(currentPhotoPath, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes pair with the launches: 111 is the proof photo, 112 the Aadhaar photo,
        // 113–118 family photos 1–6, and 119–124 family Aadhaar photos 1–6. Every branch reads
        // currentPhotoPath, so that field must still point at the file made for the capture that
        // just returned. A result other than RESULT_OK, or a file that holds no picture, leaves the
        // previously stored value for that slot as it was.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            Bitmap bitmap = decodeCapturedPhoto();
            if (bitmap == null) {
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Quality 5 out of 100 trades image detail for a small upload. The JPEG bytes are then
            // Base64 encoded, which grows them by about 4/3; for example, 30,000 bytes become
            // 40,000 characters.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, bytes);
            // NO_WRAP leaves out line breaks, so the value is one unbroken string in the form
            // field.
            encodedPhoto = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            // Only the length is logged, never the image itself.
            Log.i("encodedPhoto", "photo length:" + encodedPhoto.length());
        } else if (requestCode == 112 && resultCode == RESULT_OK) {
            Bitmap bitmap = decodeCapturedPhoto();
            if (bitmap == null) {
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, bytes);
            encodedAadhaarPhoto = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            Log.i("encodedAadhaarPhoto", "photo length:" + encodedAadhaarPhoto.length());
        } else if (requestCode == 113 && resultCode == RESULT_OK) {
            Bitmap bitmap = decodeCapturedPhoto();
            if (bitmap == null) {
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, bytes);
            encodedFamilyPhoto1 = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            Log.i("encodedFamilyPhoto1", "photo length:" + encodedFamilyPhoto1.length());
        } else if (requestCode == 114 && resultCode == RESULT_OK) {
            Bitmap bitmap = decodeCapturedPhoto();
            if (bitmap == null) {
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, bytes);
            encodedFamilyPhoto2 = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            Log.i("encodedFamilyPhoto1", "photo length:" + encodedFamilyPhoto2.length());
        } else if (requestCode == 115 && resultCode == RESULT_OK) {
            Bitmap bitmap = decodeCapturedPhoto();
            if (bitmap == null) {
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, bytes);
            encodedFamilyPhoto3 = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            Log.i("encodedFamilyPhoto1", "photo length:" + encodedFamilyPhoto3.length());
        } else if (requestCode == 116 && resultCode == RESULT_OK) {
            Bitmap bitmap = decodeCapturedPhoto();
            if (bitmap == null) {
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, bytes);
            encodedFamilyPhoto4 = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            Log.i("encodedFamilyPhoto1", "photo length:" + encodedFamilyPhoto4.length());
        } else if (requestCode == 117 && resultCode == RESULT_OK) {
            Bitmap bitmap = decodeCapturedPhoto();
            if (bitmap == null) {
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, bytes);
            encodedFamilyPhoto5 = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            Log.i("encodedFamilyPhoto1", "photo length:" + encodedFamilyPhoto5.length());
        } else if (requestCode == 118 && resultCode == RESULT_OK) {
            Bitmap bitmap = decodeCapturedPhoto();
            if (bitmap == null) {
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, bytes);
            encodedFamilyPhoto6 = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            Log.i("encodedFamilyPhoto1", "photo length:" + encodedFamilyPhoto6.length());
        } else if (requestCode == 119 && resultCode == RESULT_OK) {
            Bitmap bitmap = decodeCapturedPhoto();
            if (bitmap == null) {
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, bytes);
            encodedFamilyAadhaarPhoto1 = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            Log.i("familyAadhaarPhoto1", "photo length:" + encodedFamilyAadhaarPhoto1.length());
        } else if (requestCode == 120 && resultCode == RESULT_OK) {
            Bitmap bitmap = decodeCapturedPhoto();
            if (bitmap == null) {
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, bytes);
            encodedFamilyAadhaarPhoto2 = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            Log.i("familyAadhaarPhoto2", "photo length:" + encodedFamilyAadhaarPhoto2.length());
        } else if (requestCode == 121 && resultCode == RESULT_OK) {
            Bitmap bitmap = decodeCapturedPhoto();
            if (bitmap == null) {
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, bytes);
            encodedFamilyAadhaarPhoto3 = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            Log.i("familyAadhaarPhoto3", "photo length:" + encodedFamilyAadhaarPhoto3.length());
        } else if (requestCode == 122 && resultCode == RESULT_OK) {
            Bitmap bitmap = decodeCapturedPhoto();
            if (bitmap == null) {
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, bytes);
            encodedFamilyAadhaarPhoto4 = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            Log.i("familyAadhaarPhoto4", "photo length:" + encodedFamilyAadhaarPhoto4.length());
        } else if (requestCode == 123 && resultCode == RESULT_OK) {
            Bitmap bitmap = decodeCapturedPhoto();
            if (bitmap == null) {
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, bytes);
            encodedFamilyAadhaarPhoto5 = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            Log.i("familyAadhaarPhoto5", "photo length:" + encodedFamilyAadhaarPhoto5.length());
        } else if (requestCode == 124 && resultCode == RESULT_OK) {
            Bitmap bitmap = decodeCapturedPhoto();
            if (bitmap == null) {
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, bytes);
            encodedFamilyAadhaarPhoto6 = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            Log.i("familyAadhaarPhoto6", "photo length:" + encodedFamilyAadhaarPhoto6.length());
        }
    }

    /**
     * Returns 25 entries: the placeholder, then the twelve English months of the current year,
     * then those of the next year, each written as the year followed by the month. Example: index
     * 1 is "Y January", index 13 is "Y+1 January", and index 24 is "Y+1 December". The length must
     * stay 1 + 12 + 12, or the loops overrun the array or leave nulls.
     */
    private String[] getMonthsAndYearsArray() {
        List<String> monthArray = new ArrayList<>();
        monthArray.add("January");
        monthArray.add("February");
        monthArray.add("March");
        monthArray.add("April");
        monthArray.add("May");
        monthArray.add("June");
        monthArray.add("July");
        monthArray.add("August");
        monthArray.add("September");
        monthArray.add("October");
        monthArray.add("November");
        monthArray.add("December");

        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int nextYear = currentYear + 1;
        int arrayLength = 25;
        int index = 1;

        String[] monthAndYearArray = new String[arrayLength];
        monthAndYearArray[0] = "-- Select --";

        for (String month : monthArray) {
            monthAndYearArray[index] = currentYear + " " + month;
            index++;
        }
        for (String month : monthArray) {
            monthAndYearArray[index] = nextYear + " " + month;
            index++;
        }
        return monthAndYearArray;
    }

    /**
     * Fills the day spinner with "1" to "31" and no placeholder, so a visible day count always
     * holds a number.
     */
    private void populateNoOfDaysSpinner() {
        int startNumber = 1;
        int endNumber = 31;
        List<String> daysArray = new ArrayList<>();

        for (int i = startNumber; i <= endNumber; i++) {
            daysArray.add(String.valueOf(i));
        }
        ArrayAdapter<String> daysArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, daysArray);
        noOfDaysSpinner.setAdapter(daysArrayAdapter);
    }

    /**
     * A placeholder then eight blood groups. The listener stores the shown text, and these group
     * labels are not localised.
     */
    private void populateBloodGroupSpinner() {
        List<String> bloodGroupArray = new ArrayList<>();
        bloodGroupArray.add(getString(R.string.select));
        bloodGroupArray.add("O+Ve");
        bloodGroupArray.add("O-Ve");
        bloodGroupArray.add("A+Ve");
        bloodGroupArray.add("A-Ve");
        bloodGroupArray.add("AB+Ve");
        bloodGroupArray.add("AB-Ve");
        bloodGroupArray.add("B+Ve");
        bloodGroupArray.add("B-Ve");
        ArrayAdapter<String> bloodGroupArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, bloodGroupArray);
        bloodGroupSpinner.setAdapter(bloodGroupArrayAdapter);
    }

    /**
     * Shown labels are localised; getKycApprovalSpinnerActualValues holds the English counterparts
     * in the same four positions.
     */
    private void populateKycApprovalSpinner() {
        List<String> kycApprovalArray = new ArrayList<>();
        kycApprovalArray.add(getString(R.string.select));
        kycApprovalArray.add(getString(R.string.aadhaar_kyc));
        kycApprovalArray.add(getString(R.string.bank_kyc));
        kycApprovalArray.add(getString(R.string.pan_kyc));
        ArrayAdapter<String> kycApprovalAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, kycApprovalArray);
        kycApprovalSpinner.setAdapter(kycApprovalAdapter);
    }

    /**
     * Rebuilt on each selection; each index equals the matching spinner position.
     */
    private List<String> getKycApprovalSpinnerActualValues() {
        List<String> kycApprovalActualValues = new ArrayList<>();
        kycApprovalActualValues.add("-- Select --");
        kycApprovalActualValues.add("Aadhaar KYC");
        kycApprovalActualValues.add("Bank KYC");
        kycApprovalActualValues.add("Pan KYC");
        return kycApprovalActualValues;
    }

    /**
     * Fills all six relationship dropdowns from one adapter with the placeholder and 24 localised
     * relationships. These must line up one for one with getRelationshipDropdownActualValues.
     */
    private void populateRelationshipDropdowns() {
        List<String> relationshipSpinnerArray = new ArrayList<>();
        relationshipSpinnerArray.add(getString(R.string.select));
        relationshipSpinnerArray.add(getString(R.string.adopted_daughter));
        relationshipSpinnerArray.add(getString(R.string.adopted_son));
        relationshipSpinnerArray.add(getString(R.string.brother));
        relationshipSpinnerArray.add(getString(R.string.daughter));
        relationshipSpinnerArray.add(getString(R.string.father));
        relationshipSpinnerArray.add(getString(R.string.father_in_law));
        relationshipSpinnerArray.add(getString(R.string.grand_daughter));
        relationshipSpinnerArray.add(getString(R.string.grand_father));
        relationshipSpinnerArray.add(getString(R.string.grand_father_in_law));
        relationshipSpinnerArray.add(getString(R.string.grand_mother));
        relationshipSpinnerArray.add(getString(R.string.grand_mother_in_law));
        relationshipSpinnerArray.add(getString(R.string.grand_son));
        relationshipSpinnerArray.add(getString(R.string.husband));
        relationshipSpinnerArray.add(getString(R.string.mother));
        relationshipSpinnerArray.add(getString(R.string.mother_in_law));
        relationshipSpinnerArray.add(getString(R.string.not_applicable));
        relationshipSpinnerArray.add(getString(R.string.nephew));
        relationshipSpinnerArray.add(getString(R.string.niece));
        relationshipSpinnerArray.add(getString(R.string.sister));
        relationshipSpinnerArray.add(getString(R.string.son));
        relationshipSpinnerArray.add(getString(R.string.spouse));
        relationshipSpinnerArray.add(getString(R.string.step_daughter));
        relationshipSpinnerArray.add(getString(R.string.step_son));
        relationshipSpinnerArray.add(getString(R.string.wife));
        ArrayAdapter<String> relationshipSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, relationshipSpinnerArray);
        familyMemberRelationshipValue1.setAdapter(relationshipSpinnerAdapter);
        familyMemberRelationshipValue2.setAdapter(relationshipSpinnerAdapter);
        familyMemberRelationshipValue3.setAdapter(relationshipSpinnerAdapter);
        familyMemberRelationshipValue4.setAdapter(relationshipSpinnerAdapter);
        familyMemberRelationshipValue5.setAdapter(relationshipSpinnerAdapter);
        familyMemberRelationshipValue6.setAdapter(relationshipSpinnerAdapter);
    }

    /**
     * English relationship names in upper case, in the same 25 positions as the shown list, so the
     * index equals the spinner position.
     */
    private List<String> getRelationshipDropdownActualValues() {
        List<String> relationshipSpinnerActualValues = new ArrayList<>();
        relationshipSpinnerActualValues.add("-- Select --");
        relationshipSpinnerActualValues.add("ADOPTED DAUGHTER");
        relationshipSpinnerActualValues.add("ADOPTED SON");
        relationshipSpinnerActualValues.add("BROTHER");
        relationshipSpinnerActualValues.add("DAUGHTER");
        relationshipSpinnerActualValues.add("FATHER");
        relationshipSpinnerActualValues.add("FATHER-IN-LAW");
        relationshipSpinnerActualValues.add("GRAND DAUGHTER");
        relationshipSpinnerActualValues.add("GRAND FATHER");
        relationshipSpinnerActualValues.add("GRAND FATHER-IN-LAW");
        relationshipSpinnerActualValues.add("GRAND MOTHER");
        relationshipSpinnerActualValues.add("GRAND MOTHER-IN-LAW");
        relationshipSpinnerActualValues.add("GRAND SON");
        relationshipSpinnerActualValues.add("HUSBAND");
        relationshipSpinnerActualValues.add("MOTHER");
        relationshipSpinnerActualValues.add("MOTHER-IN-LAW");
        relationshipSpinnerActualValues.add("NOT APPLICABLE");
        relationshipSpinnerActualValues.add("NEPHEW");
        relationshipSpinnerActualValues.add("NIECE");
        relationshipSpinnerActualValues.add("SISTER");
        relationshipSpinnerActualValues.add("SON");
        relationshipSpinnerActualValues.add("SPOUSE");
        relationshipSpinnerActualValues.add("STEP DAUGHTER");
        relationshipSpinnerActualValues.add("STEP SON");
        relationshipSpinnerActualValues.add("WIFE");
        return relationshipSpinnerActualValues;
    }

    /**
     * Fills all six gender dropdowns from one adapter with four entries, which line up with
     * getGenderDropdownActualValues.
     */
    private void populateGenderDropdowns() {
        List<String> genderSpinnerArray = new ArrayList<>();
        genderSpinnerArray.add(getString(R.string.select));
        genderSpinnerArray.add(getString(R.string.male));
        genderSpinnerArray.add(getString(R.string.female));
        genderSpinnerArray.add(getString(R.string.other));
        ArrayAdapter<String> genderSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, genderSpinnerArray);
        familyMemberGenderValue1.setAdapter(genderSpinnerAdapter);
        familyMemberGenderValue2.setAdapter(genderSpinnerAdapter);
        familyMemberGenderValue3.setAdapter(genderSpinnerAdapter);
        familyMemberGenderValue4.setAdapter(genderSpinnerAdapter);
        familyMemberGenderValue5.setAdapter(genderSpinnerAdapter);
        familyMemberGenderValue6.setAdapter(genderSpinnerAdapter);
    }

    /**
     * English genders for the same four positions as the shown list.
     */
    private List<String> getGenderDropdownActualValues() {
        List<String> genderActualValues = new ArrayList<>();
        genderActualValues.add("-- Select --");
        genderActualValues.add("Male");
        genderActualValues.add("Female");
        genderActualValues.add("other");
        return genderActualValues;
    }

}
