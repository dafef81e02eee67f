/*
 * Holds the fixed endpoint addresses of the PHP server used by the app's network calls, plus the
 * key under which responses carry their result array. All are compile-time constants, so pointing
 * the app at another server means editing this class.
 */
package alrilin.flamingo;

/**
 * TAG_JSON_ARRAY is read by CompanyList.Get_Data as the name of the array inside the response
 * object.
 */
public class Config {
    //Device
    public static final String URL_GET_DEVICE_KEY = "http://www.orderbook.example/php/shop/GetAndroidDeviceKey.php";
    public static final String URL_SAVE_DEVICE_KEY = "http://www.orderbook.example/php/shop/SaveAndroidDeviceKey.php";

    //Admin
    public static final String URL_GET_ADMINID = "http://www.orderbook.example/php/shop/GetAdminID.php";

    //Company
    public static final String URL_GET_WORKINGYEAR = "http://www.orderbook.example/php/shop/GetWorkingYear.php";

    //User
    public static final String URL_GET_USERID = "http://www.orderbook.example/php/shop/GetUserID.php";
    /**
     * CompanyList.getJSON sends its GET request here with a CustomerEMail_No query parameter.
     */
    public static final String URL_GET_COMPANYLIST = "http://www.orderbook.example/php/shop/GetCompanyList.php";

    public static final String URL_GET_MASTER_GODOWN = "http://www.orderbook.example/php/shop/GetMasterGodown.php";

    public static final String URL_GET_MASTER_LEDGER = "http://www.orderbook.example/php/shop/GetMasterLedger.php";

    public static final String URL_GET_MASTER_ITEM = "http://www.orderbook.example/php/shop/GetMasterItem.php";

    public static final String URL_SAVE_ORDER = "http://www.orderbook.example/php/shop/BookOrder.php";

    public static final String URL_SAVE_ORDER_ITEMS = "http://www.orderbook.example/php/shop/BookOrderItems.php";

    public static final String URL_GET_ORDER = "http://www.orderbook.example/php/shop/GetOrder.php";

    public static final String URL_GET_ORDER_ITEMS = "http://www.orderbook.example/php/shop/GetOrderItems.php";

    public static final String URL_UPDATE_ORDERSTATUS = "http://www.orderbook.example/php/shop/UpdateOrderStatus.php";

    //json tag
    public static final String TAG_JSON_ARRAY="result";
}
