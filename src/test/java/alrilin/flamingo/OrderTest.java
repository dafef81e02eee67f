/*
 * Tests the order flow. Most tests reach the dashboard, fill the order form, use the cart and
 * check out. They then check the local cart tables and what the test server stored, reading it
 * back through its order queries. The helpers chain in order: newOrder opens the form for one
 * ledger, add puts an item in the cart, and checkout books it. dropNetworkAfter imitates a lost
 * network by moving the HTTP proxy port, and reconnect restores the port.
 */
package alrilin.flamingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppTest {
    /**
     * Read once at class load, before any test changes the property, so reconnect can restore it.
     */
    private static final String PROXY_PORT = System.getProperty("http.proxyPort");

    /** After the app's first {@code reached} requests, the server is out of reach, as when the network drops. */
    private static void dropNetworkAfter(int reached) {
        // A one-slot array is used because the lambda cannot reassign a local variable; the
        // executor still runs each task at once on the calling thread.
        int[] left = {reached};
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // This is a post-decrement: with reached = 1 the first task sees 1 and runs normally,
            // while the second sees 0 and switches the proxy port to 1, which it and every later
            // task then use.
            if (left[0]-- == 0) System.setProperty("http.proxyPort", "1");
            task.run();
        });
    }

    @After
    public void reconnect() {
        // The proxy port is a JVM-wide property; left at 1, it would cut off the next test.
        System.setProperty("http.proxyPort", PROXY_PORT);
    }

    private int count(String table) {
        // Counts every row of a local table, to see what the form stored.
        return new DBCls(app).getReadableDatabase().rawQuery("SELECT * FROM " + table, null).getCount();
    }

    private Home newOrder(Dashboard dashboard) {
        click(dashboard.findViewById(R.id.cvneworder));
        Home home = next(dashboard, Home.class);
        // The ledger must be chosen before items; without it, add-to-cart is refused, as the first
        // test shows.
        pick(home.findViewById(R.id.txtLedgerName), "PatelStores");
        return home;
    }

    private void add(Home home, String item, String qty) {
        pick(home.findViewById(R.id.txtItemName), item);
        type(home, R.id.txtQty, qty);
        click(home.findViewById(R.id.cmdAddToCart));
    }

    /**
     * Checkout finishes the form activity, so a later order needs a fresh newOrder call.
     */
    private OrderConfirmed checkout(Home home) {
        click(home.findViewById(R.id.cmdCart));
        click(home.findViewById(R.id.cmdCheckoutCart));
        assertTrue(home.isFinishing());
        return next(home, OrderConfirmed.class);
    }

    /** Books Soap x4 and Rice x2 for PatelStores today. */
    private OrderConfirmed bookToday(Dashboard dashboard) {
        Home home = newOrder(dashboard);
        add(home, "Soap", "4");
        add(home, "Rice", "2");
        return checkout(home);
    }

    private String firstOrderToday() throws Exception {
        // Gives the UniqueNo of the first order the server lists for today in company 1.
        return orders().getJSONArray("result").getJSONObject(0).getString("UniqueNo");
    }

    private JSONObject orders() throws Exception {
        // The server takes dates as yyyy-MM-dd, so the shown date is converted, and today is used
        // as both ends of the range.
        String today = GeneralDeclarations.ConvertDate(GeneralDeclarations.glbCurrentDate);
        return new JSONObject(new RequestHandler().sendGetRequestFourParam(Config.URL_GET_ORDER,
                "?glbCustomerEMail_No=" + CUSTOMER, "&Company_No=1", "&start_date=" + today, "&end_date=" + today));
    }

    /** The items that the server holds for the order {@code unique}. */
    private JSONArray itemsOf(String unique) throws Exception {
        return new JSONObject(new RequestHandler().sendGetRequestThreeParam(Config.URL_GET_ORDER_ITEMS,
                "?glbCustomerEMail_No=" + CUSTOMER, "&Company_No=1", "&unique_entryNo=" + unique)).getJSONArray("result");
    }

    private static int drawableOf(OrderConfirmed screen) {
        // The resource the confirmation icon was built from tells a confirmed order (orderconfirm)
        // from a cancelled one (ordercancelled).
        return shadowOf(((ImageView) screen.findViewById(R.id.imgOrderIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void newOrderFormTakesServerMastersComputesAmountsAndAddsToCart() {
        Dashboard dashboard = dashboard();
        click(dashboard.findViewById(R.id.cvneworder));
        Home home = next(dashboard, Home.class);
        // Opening the form copies the server's masters into local temp tables: three items and two
        // ledgers from the seed.
        assertEquals(3, count("TEMP_MASTER_ITEM"));
        assertEquals(2, count("TEMP_MASTER_LEDGER"));
        AutoCompleteTextView ledger = home.findViewById(R.id.txtLedgerName);
        assertEquals(2, ledger.getAdapter().getCount());

        // Pressing add with no ledger chosen sets a field error and writes nothing to the cart.
        click(home.findViewById(R.id.cmdAddToCart));
        assertEquals("Please Specify Ledger Name", ledger.getError().toString());
        assertEquals(0, count("Temp_Order_Voucher_Items"));

        pick(ledger, "PatelStores");
        pick(home.findViewById(R.id.txtItemName), "Soap");
        // Picking an item fills its group, unit and rate from the item master.
        assertEquals("Home", text(home, R.id.txtItemGroup));
        assertEquals("Pcs", text(home, R.id.txtUnit));
        assertEquals("25.5", text(home, R.id.txtRate));
        type(home, R.id.txtQty, "4");
        // The subtotal is rate times quantity, 25.5 x 4 = 102.0; with no discount, the amount
        // equals it.
        assertEquals("102.0", text(home, R.id.txtSubTotal));
        assertEquals("102.0", text(home, R.id.txtAmount));
        // A lone decimal point counts as no discount, so the rate stays at 25.5.
        type(home, R.id.txtDiscountVal, ".");
        assertEquals("25.5", text(home, R.id.txtRate));

        // A flat discount comes off the rate: 25.5 - 5.5 = 20.0 per piece, so the amount is 20.0 x
        // 4 = 80.0.
        type(home, R.id.txtDiscountVal, "5.5");
        assertEquals("20.0", text(home, R.id.txtRate));
        assertEquals("80.0", text(home, R.id.txtAmount));
        // A discount equal to the whole rate is rejected with a toast.
        type(home, R.id.txtDiscountVal, "25.5");
        assertEquals("Invalid Discount", ShadowToast.getTextOfLatestToast());
        ((Spinner) home.findViewById(R.id.spnDiscount)).setSelection(1);
        // Spinner position 1 makes the discount a percentage: 10% of 25.5 is 2.55, which gives a
        // rate of 22.95.
        type(home, R.id.txtDiscountVal, "10");
        assertEquals("22.95", text(home, R.id.txtRate));

        click(home.findViewById(R.id.cmdAddToCart));
        // Adding creates the order header row, and the cart row keeps quantity 4, the discounted
        // amount 22.95 x 4 = 91.8 and the type '%'.
        assertEquals(1, count("Temp_Order_Voucher"));
        android.database.Cursor item = new DBCls(app).getReadableDatabase().rawQuery(
                "SELECT ItemName, Qty, Amount, DiscountType FROM Temp_Order_Voucher_Items", null);
        assertTrue(item.moveToFirst());
        assertEquals(Arrays.asList("Soap", "4", "91.8", "%"),
                Arrays.asList(item.getString(0), item.getString(1), item.getString(2), item.getString(3)));
        // After an add, the item and quantity fields are cleared for the next line.
        assertEquals("", text(home, R.id.txtItemName));
        assertEquals("", text(home, R.id.txtQty));

        add(home, "Rice", "2");
        android.database.Cursor rice = new DBCls(app).getReadableDatabase().rawQuery(
                "SELECT DiscountAmount FROM Temp_Order_Voucher_Items WHERE ItemName = 'Rice'", null);
        assertTrue(rice.moveToFirst());
        // Rice was added with no discount typed, so the earlier 10% is not carried onto it.
        assertEquals(0, rice.getDouble(0), 0);
    }

    @Test
    public void cartListsDeletesAndBooksWhatItShows() throws Exception {
        Dashboard dashboard = dashboard();
        Home empty = newOrder(dashboard);
        // Checking out an empty cart only shows the message, and no activity starts.
        click(empty.findViewById(R.id.cmdCart));
        click(empty.findViewById(R.id.cmdCheckoutCart));
        assertTrue(shows(empty.getWindow().getDecorView(), "Cart is Empty"));
        assertNull(shadowOf(empty).getNextStartedActivity());

        Home home = newOrder(dashboard);
        add(home, "Soap", "4");
        add(home, "Rice", "2");
        add(home, "Oil", "1");
        click(home.findViewById(R.id.cmdCart));
        assertEquals("Total Cart Items : 3", text(home, R.id.txtTotalCartItems));
        ListView list = home.findViewById(R.id.lstCartData);
        assertEquals("Rice", ((TextView) row(list, 1).findViewById(R.id.txtListItemName)).getText().toString());

        // Deleting row 0 removes Soap (4 x 25.5 = 102) and leaves Rice and Oil; the header total
        // drops to 200.0, so it follows deletions.
        click(row(list, 0).findViewById(R.id.cmdDeleteCartItem));
        assertEquals("Total Cart Items : 2", text(home, R.id.txtTotalCartItems));
        android.database.Cursor voucher = new DBCls(app).getReadableDatabase().rawQuery("SELECT Amount FROM Temp_Order_Voucher", null);
        assertTrue(voucher.moveToFirst());
        assertEquals(200.0, voucher.getDouble(0), 0.001);

        // Back pops the cart fragment and returns to the same form, whose order is still being
        // built.
        home.onBackPressed();
        add(home, "Soap", "1");
        // Soap x1 at 25.5 joins the order, so the server total is 200.0 + 25.5 = 225.5 across
        // three items, with Soap last.
        OrderConfirmed confirmed = checkout(home);
        assertEquals("1", text(confirmed, R.id.txtOrderNo));
        JSONObject order = orders().getJSONArray("result").getJSONObject(0);
        assertEquals(225.5, order.getDouble("Amount"), 0.001);
        JSONArray sent = itemsOf(order.getString("UniqueNo"));
        assertEquals(3, sent.length());
        assertEquals("Soap", sent.getJSONObject(2).getString("ItemName"));
    }

    @Test
    public void bookingSendsTheOrderAndItsItemsAndShowsTheOrderNo() throws Exception {
        Dashboard dashboard = dashboard();
        OrderConfirmed confirmed = bookToday(dashboard);

        // The first order today gets entry and order number 1 and is dated with the app's current
        // date.
        assertEquals("1", text(confirmed, R.id.txtOrderNo));
        assertEquals(GeneralDeclarations.glbCurrentDate, text(confirmed, R.id.txtOrderConfirmDate));
        assertEquals("PatelStores", text(confirmed, R.id.txtOrderConfirmLedger));
        assertEquals(R.drawable.orderconfirm, drawableOf(confirmed));

        JSONObject order = orders().getJSONArray("result").getJSONObject(0);
        assertEquals("1", order.getString("EntryNo"));
        assertEquals(2, itemsOf(order.getString("UniqueNo")).length());

        // An order with a lone point typed as its discount still books fully; it is today's second
        // order, hence index 1.
        Home pointOnly = newOrder(dashboard);
        type(pointOnly, R.id.txtDiscountVal, ".");
        add(pointOnly, "Oil", "1");
        assertEquals(R.drawable.orderconfirm, drawableOf(checkout(pointOnly)));
        assertEquals(1, itemsOf(orders().getJSONArray("result").getJSONObject(1).getString("UniqueNo")).length());

        Home dropped = newOrder(dashboard);
        add(dropped, "Soap", "1");
        // The checkout's first request reaches the server and the next one fails, which is enough
        // to give the cancelled icon.
        dropNetworkAfter(1);
        assertEquals(R.drawable.ordercancelled, drawableOf(checkout(dropped)));
    }

    @Test
    public void orderOutsideTheWorkingYearIsCancelled() {
        Dashboard dashboard = dashboard();
        Home home = newOrder(dashboard);
        // Months count from 0, so 0 is January, and 2020 lies outside the current April-to-March
        // working year.
        pickDate(home, home.findViewById(R.id.dtpOrderDate), 2020, 0, 15);
        assertEquals("15-Jan-2020", text(home, R.id.dtpOrderDate));
        add(home, "Soap", "1");
        OrderConfirmed cancelled = checkout(home);

        // The server refuses the out-of-range date, so no order number is given and the date is
        // shown in server form.
        assertEquals("N/A", text(cancelled, R.id.txtOrderNo));
        assertEquals("2020-01-15", text(cancelled, R.id.txtOrderConfirmDate));
        assertEquals(R.drawable.ordercancelled, drawableOf(cancelled));

        Home unsent = newOrder(dashboard);
        add(unsent, "Soap", "1");
        // When no request gets through at all, the screen likewise shows N/A and the cancelled
        // icon.
        dropNetworkAfter(0);
        OrderConfirmed noReply = checkout(unsent);
        assertEquals("N/A", text(noReply, R.id.txtOrderNo));
        assertEquals(R.drawable.ordercancelled, drawableOf(noReply));
    }

    @Test
    public void orderHistoryListsOrdersBetweenPickedDatesAndOpensOne() throws Exception {
        Dashboard dashboard = dashboard();
        bookToday(dashboard);
        String unique = firstOrderToday();
        click(dashboard.findViewById(R.id.cvorderhistory));
        OrderHistory history = next(dashboard, OrderHistory.class);
        Calendar today = Calendar.getInstance();
        // The range runs from the first of this month to today, so it holds the order booked
        // above.
        pickDate(history, history.findViewById(R.id.dtpStartDate), today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
        pickDate(history, history.findViewById(R.id.dtpEndDate), today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        click(history.findViewById(R.id.cmdViewData));

        ListView list = history.findViewById(R.id.lstOrderHistory);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("PatelStores", ((TextView) row(list, 0).findViewById(R.id.txtDispOrderLedgerName)).getText().toString());

        // Tapping a history row opens its details in view mode for that order's unique number.
        click(row(list, 0));
        Intent details = shadowOf(history).getNextStartedActivity();
        assertEquals(OrderHistoryDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("view", details.getStringExtra("FormType"));
        assertEquals(unique, details.getStringExtra("sUniqueOrderNo"));
    }

    @Test
    public void orderDetailsShowItemsWithStatusWordsAndPendingViewShowsTheCompanysItems() throws Exception {
        Dashboard dashboard = dashboard();
        bookToday(dashboard);
        // Two orders of two items each give the company four items on the server.
        bookToday(dashboard);
        String unique = firstOrderToday();

        Intent view = new Intent(app, OrderHistoryDetails.class).putExtra("FormType", "view").putExtra("sUniqueOrderNo", unique);
        OrderHistoryDetails details = Robolectric.buildActivity(OrderHistoryDetails.class, view).setup().get();
        idle();
        ListView list = details.findViewById(R.id.lstOrderHistoryDetails);
        assertEquals(2, list.getAdapter().getCount());
        // The view-mode list holds only the first order's items, each showing its status as a
        // word.
        assertEquals("APPROVED", ((TextView) row(list, 0).findViewById(R.id.txtListOrderStatus)).getText().toString());

        click(dashboard.findViewById(R.id.cvorderstatus));
        OrderHistoryDetails pending = next(dashboard, OrderHistoryDetails.class);
        // The pending view lists the company's items across both orders.
        assertEquals(4, ((ListView) pending.findViewById(R.id.lstOrderHistoryDetails)).getAdapter().getCount());
    }

    @Test
    public void dateSearchOpensTheNamedActivityWithBothDates() {
        // DateSearch opens the activity whose class name is held in this global field.
        GeneralDeclarations.dtForAct = "alrilin.flamingo.OrderHistory";
        DateSearch search = Robolectric.buildActivity(DateSearch.class).setup().get();
        pickDate(search, search.findViewById(R.id.dtpStartDate), 2026, 3, 1);
        click(search.findViewById(R.id.cmdViewData));
        // With only a start date set, View opens nothing.
        assertNull(shadowOf(search).getNextStartedActivity());

        pickDate(search, search.findViewById(R.id.dtpEndDate), 2026, 11, 31);
        click(search.findViewById(R.id.cmdViewData));
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(OrderHistory.class.getName(), opened.getComponent().getClassName());
        // Both dates are passed in shown form; month 3 is April and month 11 is December.
        assertEquals("01-Apr-2026", opened.getStringExtra("fromDate"));
        assertEquals("31-Dec-2026", opened.getStringExtra("toDate"));
    }

    @Test
    public void upgradeFromVersionTwoRebuildsTheCartItemsTable() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("ORDERDB"), null);
        // Builds an old version-2 database by hand, with a narrow cart table holding one row.
        old.execSQL("CREATE TABLE Temp_Order_Voucher_Items(UniqueEntryNo VARCHAR(50), ItemNo TINYINT)");
        old.execSQL("INSERT INTO Temp_Order_Voucher_Items VALUES('', 1)");
        old.setVersion(2);
        old.close();

        // Opening through DBCls runs its upgrade, and the table comes back empty with the full set
        // of cart columns.
        android.database.Cursor items = new DBCls(app).getWritableDatabase().rawQuery("SELECT * FROM Temp_Order_Voucher_Items", null);
        assertEquals(0, items.getCount());
        assertTrue(Arrays.asList(items.getColumnNames()).containsAll(Arrays.asList("CustomerEmailNo", "CompanyNo", "Sr_No",
                "ItemName", "GroupNo", "GroupName", "UnitNo", "Unit", "BaseRate", "Rate", "Qty", "SubTotal", "Discount",
                "Amount", "Order_Status", "Remarks", "DiscountType", "DiscountAmount")));
    }
}
