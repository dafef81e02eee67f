/*
 * Tests sign-up. The admin login fetches the customer number and leads to the device-key page.
 * Sending the key stores it unapproved, so finishing sign-up is refused.
 */
package alrilin.flamingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTest {

    private SignUp adminLogin(String user, String password) {
        // Start-up opens SignUp here because no registered-device row is written first.
        return signIn(SignUp.class, R.id.txtAdminUser_Name, user, R.id.txtAdmin_password, password, R.id.cmdAdminNext);
    }

    @Test
    public void goodAdminReachesTheDeviceKeyPage() {
        SignUp signUp = adminLogin("shopadmin", "admin123");
        assertTrue(signUp.getSupportFragmentManager().findFragmentById(R.id.SignupFrame) instanceof SignUpSendDeviceKey);
        // The customer number comes from the server's admin record.
        assertEquals(CUSTOMER, GeneralDeclarations.glbCustomerEmailNo);

        // The '+' must reach the server encoded; sent raw, it would decode to a space and the
        // password would not match.
        SignUp owner = adminLogin("shopowner", "cash+carry");
        assertTrue(owner.getSupportFragmentManager().findFragmentById(R.id.SignupFrame) instanceof SignUpSendDeviceKey);
    }

    @Test
    public void wrongAdminNameOrPasswordIsRefused() {
        SignUp signUp = adminLogin("nobody", "admin123");
        assertEquals("Invalid User Name", ShadowToast.getTextOfLatestToast());
        // A refused login keeps the admin login fragment in place.
        assertTrue(signUp.getSupportFragmentManager().findFragmentById(R.id.SignupFrame) instanceof SignUpAdminLogin);

        adminLogin("shopadmin", "wrong");
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sentKeyIsStoredButNotAuthorizedSoFinishStays() {
        SignUp signUp = adminLogin("shopadmin", "admin123");
        String lookUp = "?DeviceKey=" + GeneralDeclarations.glbThisDeviceKey;
        // Before sending, the server has no record of this device's key.
        assertEquals("NOTFOUND\n", new RequestHandler().sendGetRequestParam(Config.URL_GET_DEVICE_KEY, lookUp));

        click(signUp.findViewById(R.id.cmdAdminSendKey));
        // Sending stores the key as inactive.
        assertTrue(new RequestHandler().sendGetRequestParam(Config.URL_GET_DEVICE_KEY, lookUp).contains("\"Active\":\"0\""));

        click(signUp.findViewById(R.id.cmdAdminSendKey));
        // A second send, with the key already stored but still inactive, ends in this toast.
        assertEquals("The Device Not Authorized", ShadowToast.getTextOfLatestToast());

        click(signUp.findViewById(R.id.cmdAdminSignupFinish));
        // Finish neither closes the screen nor opens another, and it writes no local registration
        // row.
        assertFalse(signUp.isFinishing());
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertEquals(0, new DBCls(app).getReadableDatabase().rawQuery("SELECT * FROM CHECKREGKEY", null).getCount());
    }
}
