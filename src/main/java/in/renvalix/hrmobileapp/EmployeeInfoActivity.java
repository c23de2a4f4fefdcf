/*
 * Fills the employee-info screen from the starting intent's extras, putting each of the eight
 * string extras into its matching value TextView by id, with no server call.
 */
package in.renvalix.hrmobileapp;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the employee details that DashboardActivity passes as extras, each under its label.
 */
public class EmployeeInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_info);
        // getExtras returns null for an intent with no extras, so this screen needs to be started
        // with them; a single missing key only leaves its field blank because getString returns
        // null.
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.employeeNameValue)).setText(extras.getString("employeeName"));
        ((TextView) findViewById(R.id.employeeNumberValue)).setText(extras.getString("employeeNumber"));
        ((TextView) findViewById(R.id.idNumberValue)).setText(extras.getString("idNumber"));
        ((TextView) findViewById(R.id.dobValue)).setText(extras.getString("dob"));
        ((TextView) findViewById(R.id.bloodGroupValue)).setText(extras.getString("bloodGroup"));
        ((TextView) findViewById(R.id.dojValue)).setText(extras.getString("doj"));
        ((TextView) findViewById(R.id.currentAddressValue)).setText(extras.getString("currentAddress"));
        ((TextView) findViewById(R.id.fatherNameValue)).setText(extras.getString("fatherName"));
    }
}
