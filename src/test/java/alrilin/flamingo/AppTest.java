package alrilin.flamingo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The host of each test: the server stand-in with fresh data, a device id, and helpers that act as a person. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String DEVICE_ID = "358240051111110";
    static final int CUSTOMER = 101;

    Application app;
    private HttpServer server;

    @Before
    public void startHost() throws Exception {
        server = (HttpServer) Class.forName("OrderServer").getMethod("start", int.class, Path.class)
                .invoke(null, Integer.getInteger("http.proxyPort"), Path.of(System.getProperty("stub.seed")));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
    }

    @After
    public void stopHost() {
        server.stop(0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The activity that {@code from} started last, checked to be {@code type}, created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** A registered device: the CHECKREGKEY row that the device-key page writes once the server activates it. */
    void registeredDevice() {
        ContentValues row = new ContentValues();
        row.put("Active", 1);
        row.put("CompanyEmailNo", CUSTOMER);
        new DBCls(app).getWritableDatabase().insert("CHECKREGKEY", null, row);
    }

    /** Starts the app, which must open {@code screen}, and signs in there: two fields, then the button. */
    static <T extends Activity> T signIn(Class<T> screen, int userField, String user, int passwordField, String password, int button) {
        T activity = next(Robolectric.buildActivity(MainActivity.class).setup().get(), screen);
        type(activity, userField, user);
        type(activity, passwordField, password);
        click(activity.findViewById(button));
        return activity;
    }

    static LoginUser login(String user, String password) {
        return signIn(LoginUser.class, R.id.txtUser_Name, user, R.id.txtpassword, password, R.id.cmdLogin);
    }

    /** Start, log in as the seed's user and pick company 1: the Dashboard. */
    Dashboard dashboard() {
        registeredDevice();
        LoginUser login = login("ravi", "ravi123");
        click(row(login.findViewById(R.id.lstCompanies), 0).findViewById(R.id.txtGenerallstName));
        return next(login, Dashboard.class);
    }

    static View row(View list, int position) {
        ListView listView = (ListView) list;
        return listView.getAdapter().getView(position, null, listView);
    }

    /** Chooses {@code name} from an auto-complete field's suggestions. */
    static void pick(AutoCompleteTextView field, String name) {
        field.setText(name);
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (field.getAdapter().getItem(i).equals(name)) field.getOnItemClickListener().onItemClick(null, field, i, i);
        }
        idle();
    }

    /** Opens the date field's DatePickerFragment and sets the date (month from 0) with its OK button. */
    static void pickDate(Activity activity, View field, int year, int month, int day) {
        click(field);
        activity.getFragmentManager().executePendingTransactions();
        DatePickerFragment picker = (DatePickerFragment) activity.getFragmentManager().findFragmentByTag("DatePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity.getFragmentManager().executePendingTransactions();
    }

    /** Whether some view on the activity's screen shows {@code text}, such as a Snackbar's. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
