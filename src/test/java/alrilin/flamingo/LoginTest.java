/*
 * Tests login and company selection against the test server's seed data. Most tests register the
 * device, sign in, and check the fragment shown, the global user, company and working-year fields,
 * and which activity opens next. One test opens CompanyList directly.
 */
package alrilin.flamingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void goodUserReachesTheCompanyListAndWrongOnesAreRefused() {
        registeredDevice();
        // Each failed login leaves a toast, and the latest toast tells an unknown user name apart
        // from a wrong password.
        login("nobody", "ravi123");
        assertEquals("Invalid User Name", ShadowToast.getTextOfLatestToast());
        login("ravi", "wrong");
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());

        LoginUser login = login("ravi", "ravi123");
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.LoginUserFrame) instanceof LoginUserCompanyList);
        // The user number comes from the server's answer for the user who signed in.
        assertEquals(7, GeneralDeclarations.glbUserNo);

        // The '&' in this password matches only if the app sends it URL-encoded, because the
        // server splits parameters on '&'.
        LoginUser other = login("meena", "salt&pepper");
        assertTrue(other.getSupportFragmentManager().findFragmentById(R.id.LoginUserFrame) instanceof LoginUserCompanyList);
        assertEquals(8, GeneralDeclarations.glbUserNo);
    }

    @Test
    public void companyListShowsTheCustomersCompaniesAndOpensTheDashboard() {
        registeredDevice();
        // Cleared first, so the check below proves that login fetched the working year.
        GeneralDeclarations.glbWorkingYear = null;
        LoginUser login = login("ravi", "ravi123");
        LocalDate today = LocalDate.now();
        // Working years run from April to March: in March 2026 this expects 2025-2026, and in
        // April 2026 it expects 2026-2027.
        int first = today.getMonthValue() >= 4 ? today.getYear() : today.getYear() - 1;
        assertEquals(first + "-" + (first + 1), GeneralDeclarations.glbWorkingYear);

        ListView list = login.findViewById(R.id.lstCompanies);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("FlamingoAgencies", ((TextView) row(list, 1).findViewById(R.id.txtGenerallstName)).getText().toString());

        // Row 1 is the second company, so the chosen company number becomes 2, and login finishes
        // as the Dashboard opens.
        click(row(list, 1).findViewById(R.id.txtGenerallstName));
        assertEquals(2, GeneralDeclarations.glbCompanyNo);
        next(login, Dashboard.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void companyListExitCloses() {
        registeredDevice();
        LoginUser login = login("ravi", "ravi123");
        click(login.findViewById(R.id.cmdExitCompany));
        assertTrue(login.isFinishing());
    }

    @Test
    public void companyListActivityListsTheCustomersCompaniesAndOpensHome() {
        // Set by hand because this screen is opened without the start-up and login that normally
        // set it.
        GeneralDeclarations.glbCustomerEmailNo = CUSTOMER;
        CompanyList screen = Robolectric.buildActivity(CompanyList.class).setup().get();
        idle();
        ListView list = screen.findViewById(R.id.lstCompanies);
        assertEquals(2, list.getAdapter().getCount());

        click(row(list, 0).findViewById(R.id.txtGenerallstName));
        assertEquals(1, GeneralDeclarations.glbCompanyNo);
        next(screen, Home.class);

        // A second instance checks the exit button on its own.
        CompanyList again = Robolectric.buildActivity(CompanyList.class).setup().get();
        click(again.findViewById(R.id.cmdExitCompany));
        assertTrue(again.isFinishing());
    }

    @Test
    public void dashboardCardsOpenTheirScreensAndExitCloses() {
        Dashboard dashboard = dashboard();
        click(dashboard.findViewById(R.id.cvneworder));
        next(dashboard, Home.class);
        click(dashboard.findViewById(R.id.cvorderstatus));
        // Peeking reads the intent without consuming it, so next() below can still take it and
        // check it.
        Intent status = org.robolectric.Shadows.shadowOf(dashboard).peekNextStartedActivity();
        assertEquals("pendingview", status.getStringExtra("FormType"));
        next(dashboard, OrderHistoryDetails.class);
        click(dashboard.findViewById(R.id.cvorderhistory));
        next(dashboard, OrderHistory.class);
        click(dashboard.findViewById(R.id.cvexit));
        assertTrue(dashboard.isFinishing());
    }
}
