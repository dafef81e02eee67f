/*
 * Tests start-up: which first screen a device gets, how the device key is built and shown, and the
 * two date forms.
 */
package alrilin.flamingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void unregisteredDeviceStartsSignUpWhoseKeyPageShowsTheKey() {
        SignUp signUp = signIn(SignUp.class, R.id.txtAdminUser_Name, "shopadmin", R.id.txtAdmin_password, "admin123", R.id.cmdAdminNext);
        // Start-up stored today's date in the shown dd-MMM-yyyy form.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()), GeneralDeclarations.glbCurrentDate);

        String key = GeneralDeclarations.glbThisDeviceKey;
        // The 15-digit device id plus a 6-digit ddMMyy date gives a key of 21 letters.
        assertEquals(DEVICE_ID.length() + 6, key.length());
        TextView shown = signUp.findViewById(R.id.txtThisDeviceKey);
        // The page shows the key split and reordered: the letters from index 8 to the end, a
        // space, then the first 10 letters.
        assertEquals(key.substring(8) + " " + key.substring(0, key.length() - 11), shown.getText().toString());
    }

    @Test
    public void registeredDeviceStartsLoginForItsCustomer() {
        registeredDevice();
        // Zeroed first, so the check below proves start-up read it from the registration row.
        GeneralDeclarations.glbCustomerEmailNo = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next(main, LoginUser.class);
        assertTrue(main.isFinishing());
        assertEquals(CUSTOMER, GeneralDeclarations.glbCustomerEmailNo);
    }

    @Test
    public void datesTurnBetweenShownAndServerForms() {
        // ConvertDate turns the shown form into yyyy-MM-dd, and ConvertDateStr turns it back.
        assertEquals("2026-03-05", GeneralDeclarations.ConvertDate("05-Mar-2026"));
        assertEquals("2026-11-30", GeneralDeclarations.ConvertDate("30-Nov-2026"));
        assertEquals("05-Mar-2026", GeneralDeclarations.ConvertDateStr("2026-03-05"));
        assertEquals("30-Nov-2026", GeneralDeclarations.ConvertDateStr("2026-11-30"));
    }

    @Test
    public void deviceKeyMapsEachDigitOfIdAndDateToItsLetter() {
        String plain = new RegKey().getOrgValue(app);
        assertEquals(DEVICE_ID + new SimpleDateFormat("ddMMyy").format(new Date()), plain);
        String letters = "DPKOITUEGA";
        StringBuilder expected = new StringBuilder();
        // Each digit d becomes the letter at index d of the table.
        for (char digit : plain.toCharArray()) expected.append(letters.charAt(digit - '0'));
        assertEquals(expected.toString(), new RegKey().getKey(app));
    }
}
