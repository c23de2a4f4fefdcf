package in.renvalix.hrmobileapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import hrserver.HrServer;
import in.renvalix.hrmobileapp.rest.RestClient;

/**
 * Drives the app as a user would, against the stand-in HR server: starts it once, points the app
 * at it, and waits on the main looper for the replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    static final String MOBILE = "9876543210";
    static final String EMPLOYEE = "E1001";
    static HrServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new HrServer(HrServer.DATA_FILE);
        }
        System.setProperty("hr.baseUrl", server.baseUrl());
    }

    /** FileProvider caches its roots in a static; each test has its own data folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    static SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_details", 0);
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    static void waitForToast(String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits for the app to start the given activity and returns its intent. */
    static Intent waitForStart(Class<?> activity) throws Exception {
        return waitForIntent("start of " + activity.getSimpleName(),
                next -> next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName()));
    }

    /** Waits for the app to start an activity by action (a viewer, the dialer) and returns its intent. */
    static Intent waitForAction(String action) throws Exception {
        return waitForIntent(action, next -> next.getComponent() == null && action.equals(next.getAction()));
    }

    private static Intent waitForIntent(String what, java.util.function.Predicate<Intent> wanted) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(what, () -> {
            for (Intent next; started[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started[0] = wanted.test(next) ? next : null;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Opens a screen and lets its first frame's callbacks run, as they do before a user can touch it. */
    static <T extends Activity> T open(Class<T> activity, Intent intent) {
        T opened = Robolectric.buildActivity(activity, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    static <T extends Activity> T follow(Class<T> activity) throws Exception {
        return open(activity, waitForStart(activity));
    }

    /** Clicks the visible view that shows the given text. */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    static View find(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks a button of the newest platform or support dialog and idles. */
    static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CharSequence dialogTitle() {
        return shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    /** From the start: go to login, ask for the OTP, enter the one the server sent (if it asks); leaves the announcements screen started. */
    static LoginActivity logIn(String mobile, String employee) throws Exception {
        pref().edit().clear().commit();
        LoginFirstPage first = open(LoginFirstPage.class, new Intent());
        click(first, string(R.string.go_to_login));
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.mobileNumber, mobile);
        type(login, R.id.employeeNumber, employee);
        login.findViewById(R.id.generateOtp).performClick();
        waitFor("OTP field or login", () -> login.findViewById(R.id.otp).getVisibility() == View.VISIBLE || pref().contains("mobileNumber"));
        if (!pref().contains("mobileNumber")) {
            type(login, R.id.otp, server.lastOtp(mobile));
            login.findViewById(R.id.generateOtp).performClick();
        }
        return login;
    }

    /** Logs in, accepts the POSH declaration on the announcements screen, and goes Up to the dashboard. */
    static DashboardActivity dashboard(String mobile, String employee) throws Exception {
        logIn(mobile, employee);
        VideoListActivity videos = follow(VideoListActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor("POSH accepted", () -> pref().getBoolean("poshAccepted", false));
        shadowOf(videos).clickMenuItem(android.R.id.home);
        return follow(DashboardActivity.class);
    }

    /** Runs the action while the server answers every path with an HTTP error. */
    static void withServerFailing(Callable<Void> action) throws Exception {
        Field baseUrl = RestClient.class.getDeclaredField("baseUrl");
        baseUrl.setAccessible(true);
        Object old = baseUrl.get(null);
        baseUrl.set(null, old + "missing/");
        try {
            action.call();
        } finally {
            baseUrl.set(null, old);
        }
    }
}
