/*
 * Shows the result of booking the locally staged order on the web server. onCreate reads the
 * header row of Temp_Order_Voucher into fields through Get_Data, then SaveOnline posts those
 * fields to BookOrder.php in the background. The reply becomes UniqueOrder_No, which decides
 * whether the confirmed or the cancelled image and an order number are shown. Only after that
 * reply does SaveItemsOnline queue one background post per row of Temp_Order_Voucher_Items to
 * BookOrderItems.php, each tagged with the same UniqueOrder_No. The activity's fields are the
 * state shared between these steps, and the item count must be set before the header reply is
 * handled.
 */
package alrilin.flamingo;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import customfonts.MyTextView;

import java.util.HashMap;

public class OrderConfirmed extends AppCompatActivity {

//Local Variables
    MyTextView txtorder_no, txtOrderConfirm_Date, txtOrderConfirm_Ledger,cmdConfirmOrder;
    ImageView imgOrderCnf;
    DBCls dbCls;
    /**
     * Holds the server's reply to the header post. It starts empty, is replaced by the raw reply,
     * and becomes "ERROR" when that reply is shorter than 17 characters, which stops every item
     * upload.
     */
    String UniqueOrder_No = "";
    /**
     * iCurrentOrderSrNo is the Sr_No of the last item row read by an upload task; each task
     * advances it by one rather than taking the loop index. iTotalCartItems is the row count of
     * Temp_Order_Voucher_Items, set at the end of onCreate.
     */
    int iCurrentOrderSrNo = 0,iTotalCartItems = 0;
    /**
     * Header values copied from Temp_Order_Voucher by Get_Data and sent by SaveOnline; they stay
     * null if that table has no row.
     */
    String iUniqueEntryNo,iEntryNo,iEntryType,iEntryDate,iLedgerNo,iLedgerName,
            iTotalQty,iAmount,iRemarks,iDeliverAT,iGodownNo;
    String JSON_STRING,JSON_STRINGITEMS,iStartDate,iEndDate;
    /**
     * Copied from GeneralDeclarations whenever a row is read, not when the activity is
     * constructed.
     */
    int iCustomerEmailNo,iCompanyNo;




    /**
     * Loads the first row of Temp_Order_Voucher into the header fields and works out the
     * working-year bounds; any exception is printed and leaves the fields as they were.
     */
    private void Get_Data() {
        try {

            // Working year runs from 1 April to 31 March
            iStartDate = GeneralDeclarations.glbWorkingYear.substring(0, 4) + "-04-01";
            // The year string is read as two four-digit years: characters 0 to 3 give the start
            // year and everything from index 5 gives the end year, so exactly one separator
            // character is expected between them.
            iEndDate = GeneralDeclarations.glbWorkingYear.substring(5) + "-03-31";

            String strSQL = "Select * from Temp_Order_Voucher";
            Cursor c1 = dbCls.getReadableDatabase().rawQuery(strSQL, null);
            // Only the first row is used. With no rows the header fields stay null, though
            // onCreate calls this only after it has seen at least one row.
            if (c1.getCount() > 0) {
                c1.moveToFirst();
                iUniqueEntryNo = c1.getString(c1.getColumnIndex("UniqueEntryNo"));
                iEntryNo = c1.getString(c1.getColumnIndex("EntryNo"));
                iEntryType = c1.getString(c1.getColumnIndex("EntryType"));
                iCustomerEmailNo = GeneralDeclarations.glbCustomerEmailNo;
                iCompanyNo = GeneralDeclarations.glbCompanyNo;
                iEntryDate = c1.getString(c1.getColumnIndex("EntryDate"));
                // EntryDate is converted once here; the converted value is what SaveOnline posts
                // and, on failure, what is shown as the date.
                iEntryDate = GeneralDeclarations.ConvertDate(iEntryDate);
                iLedgerNo = c1.getString(c1.getColumnIndex("LedgerNo"));
                iLedgerName = c1.getString(c1.getColumnIndex("LedgerName"));
                iTotalQty = c1.getString(c1.getColumnIndex("TotalQty"));
                iAmount = c1.getString(c1.getColumnIndex("Amount"));
                iRemarks = c1.getString(c1.getColumnIndex("Remarks"));
                iDeliverAT = c1.getString(c1.getColumnIndex("DeliverAT"));
                iGodownNo = c1.getString(c1.getColumnIndex("GodownNo"));
            }
            c1.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts one background upload per staged item and returns true as soon as they are queued,
     * not when they finish. It returns false without queuing anything when the header booking
     * failed.
     */
    private Boolean SaveItemsOnline() {
        try {
            if (UniqueOrder_No.equals("ERROR") ) {
                return false;
            } else {
                // The loop only fixes how many tasks start; which row each task sends comes from
                // the shared counter.
                for(int iCounter = 1; iCounter <= iTotalCartItems; iCounter++){
                    class AddOrderItems extends AsyncTask<Void, Void, String> {

                        ProgressDialog loading;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }
                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            JSON_STRINGITEMS = s;
                            // A missing or empty reply for any item switches the icon to the
                            // cancelled image, even after the header showed a confirmation.
                            if (s == null || s.isEmpty()) imgOrderCnf.setImageResource(R.drawable.ordercancelled);
                        }

                        @Override
                        protected String doInBackground(Void... params) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            try {
                                // Tasks started with execute() run one at a time on AsyncTask's
                                // default serial executor, so the first task reads Sr_No 1, the
                                // second Sr_No 2, and so on up to iTotalCartItems. This relies on
                                // the staged rows being numbered from 1 without gaps.
                                iCurrentOrderSrNo += 1;
                                Cursor c21;
                                String strSQL = "Select * from Temp_Order_Voucher_Items where Sr_No=" + iCurrentOrderSrNo ;
                                c21 = dbCls.getReadableDatabase().rawQuery(strSQL,null);

                                // A missing row makes the task return null, which onPostExecute
                                // treats like a failed upload.
                                if (c21.getCount() > 0) {
                                    c21.moveToFirst();
                                    String iUnNo = UniqueOrder_No;
                                    iCustomerEmailNo = GeneralDeclarations.glbCustomerEmailNo;
                                    iCompanyNo = GeneralDeclarations.glbCompanyNo;
                                    String iSrNo = c21.getString(c21.getColumnIndex("Sr_No"));
                                    String iItem_No = c21.getString(c21.getColumnIndex("ItemNo"));
                                    String iItem_Name = c21.getString(c21.getColumnIndex("ItemName"));
                                    String iGroup_No = c21.getString(c21.getColumnIndex("GroupNo"));
                                    String iGroup_Name = c21.getString(c21.getColumnIndex("GroupName"));
                                    String iUnit_No = c21.getString(c21.getColumnIndex("UnitNo"));
                                    String i_Unit = c21.getString(c21.getColumnIndex("Unit"));
                                    String i_Rate = c21.getString(c21.getColumnIndex("Rate"));
                                    String i_BaseRate = c21.getString(c21.getColumnIndex("BaseRate"));
                                    String i_Qty = c21.getString(c21.getColumnIndex("Qty"));
                                    String i_SubTotal = c21.getString(c21.getColumnIndex("SubTotal"));
                                    String i_Discount = c21.getString(c21.getColumnIndex("Discount"));
                                    String i_Amount = c21.getString(c21.getColumnIndex("Amount"));
                                    String iOrder_Status = c21.getString(c21.getColumnIndex("Order_Status"));
                                    String i_Remarks = c21.getString(c21.getColumnIndex("Remarks"));
                                    String i_DiscType = c21.getString(c21.getColumnIndex("DiscountType"));
                                    String i_DiscAmount = c21.getString(c21.getColumnIndex("DiscountAmount"));
                                    // The cursor is closed once all columns have been copied; the
                                    // else branch closes it on the other path.
                                    c21.close();
                                    // Status is "" when a positive discount is set, otherwise "A"
                                    if (i_Discount.trim().equals("") || i_Discount.trim().equals("."))
                                        iOrder_Status = "A";
                                    else
                                    if (Double.parseDouble(i_Discount) > 0 )
                                        iOrder_Status = "";
                                    else
                                        iOrder_Status = "A";



                                    // Every item is tagged with the number the server returned for
                                    // the header, which links the rows to that order.
                                    hashMap.put("UniqueOrder_No", UniqueOrder_No);
                                    hashMap.put("glbMainCompanyEmail_No", String.valueOf(iCustomerEmailNo));
                                    hashMap.put("glbCompany_No", String.valueOf(iCompanyNo));
                                    hashMap.put("iSr_No", iSrNo);
                                    hashMap.put("iItem_No", iItem_No);
                                    hashMap.put("iItem_Name", iItem_Name);
                                    hashMap.put("iGroup_No", iGroup_No);
                                    hashMap.put("iGroup_Name", iGroup_Name);
                                    hashMap.put("iUnit_No", iUnit_No);
                                    hashMap.put("i_Unit", i_Unit);
                                    hashMap.put("i_Rate", i_Rate);
                                    hashMap.put("i_Qty", i_Qty);
                                    hashMap.put("i_SubTotal", i_SubTotal);
                                    hashMap.put("i_Discount", i_Discount);
                                    hashMap.put("i_Amount", i_Amount);
                                    // For example, a Discount of "5" sends an empty status, while
                                    // "0", "" or "." send "A".
                                    hashMap.put("iOrder_Status", iOrder_Status);
                                    hashMap.put("i_Remarks", i_Remarks);
                                    hashMap.put("i_BaseRate", i_BaseRate);
                                    hashMap.put("i_DiscType", i_DiscType);
                                    hashMap.put("i_DiscAmount", i_DiscAmount);

                                    RequestHandler rh = new RequestHandler();
                                    // This is a blocking POST; running it inside doInBackground
                                    // keeps the network call off the UI thread.
                                    String res = rh.sendPostRequest("http://www.orders.example/php/shop/BookOrderItems.php", hashMap);
                                    return res;
                                }else{
                                    c21.close();
                                    return null;
                                }
                            } catch (Exception e) {
                                return null;
                            }
                        }
                    }
                    AddOrderItems addOrderItems = new AddOrderItems();
                    addOrderItems.execute();
                }//For Loop
            }
            return true;
        }
        catch (Exception e){
            return false;
        }
    }

    /**
     * Posts the header in the background and returns true once the task is queued. The outcome is
     * only known in onPostExecute, which updates the screen and then starts the item uploads.
     */
    private Boolean SaveOnline() {
        try {
            class AddOrder extends AsyncTask<Void, Void, String> {

                ProgressDialog loading;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    JSON_STRING = s;
                    // No reply, or one too short to hold an order no, is a failed booking
                    if (UniqueOrder_No.length() < 17) UniqueOrder_No = "ERROR";

                    if (UniqueOrder_No.equals("ERROR")  ) {
                        imgOrderCnf.setImageResource(R.drawable.ordercancelled);
                        txtorder_no.setText("N/A");
                        // On failure the date is shown as Get_Data converted it, while the success
                        // branch also passes it through ConvertDateStr for display.
                        txtOrderConfirm_Date.setText(iEntryDate);
                        txtOrderConfirm_Ledger.setText(iLedgerName);
                    }else{
                        imgOrderCnf.setImageResource(R.drawable.orderconfirm);
                        // With a reply of 20 characters, substring(17) shows its last three
                        // characters as the order number; a reply of exactly 17 characters shows
                        // an empty number.
                        txtorder_no.setText(UniqueOrder_No.substring(17));
                        txtOrderConfirm_Date.setText(GeneralDeclarations.ConvertDateStr(iEntryDate));
                        txtOrderConfirm_Ledger.setText(iLedgerName);
                    }

                    // Called from onPostExecute so that UniqueOrder_No already holds the reply; on
                    // the "ERROR" path it returns without uploading.
                    SaveItemsOnline();
                }

                @Override
                protected String doInBackground(Void... params) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    try{
                        hashMap.put("glbMainCompanyEmail_No",String.valueOf(iCustomerEmailNo));
                        hashMap.put("glbCompany_No",String.valueOf(iCompanyNo));
                        hashMap.put("start_date",iStartDate);
                        hashMap.put("end_date",iEndDate);
                        hashMap.put("Entry_Date",iEntryDate);
                        hashMap.put("i_LedgerNo",iLedgerNo);
                        hashMap.put("i_LedgerName",iLedgerName);
                        hashMap.put("i_TotalQty",iTotalQty);
                        hashMap.put("i_Amount",iAmount);
                        hashMap.put("i_Remarks",iRemarks);
                        hashMap.put("i_DeliverAT",iDeliverAT);
                        hashMap.put("i_GodownNo",iGodownNo);
                        hashMap.put("i_UserNo",String.valueOf(GeneralDeclarations.glbUserNo));

                        RequestHandler rh = new RequestHandler();

                        String res = rh.sendPostRequest("http://www.orders.example/php/shop/BookOrder.php", hashMap);
                        // The field is written on the background thread and read in onPostExecute,
                        // which AsyncTask runs on the UI thread after this method returns.
                        UniqueOrder_No = res;
                        return res;
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
            AddOrder addOrder = new AddOrder();
            addOrder.execute();
            return true;
        } catch (Exception e) {
            return false;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmed);
        // The database helper must exist before the staging tables are queried below.
        dbCls = new DBCls(this);

        imgOrderCnf=(ImageView)findViewById(R.id.imgOrderIcon);
        txtorder_no=(MyTextView)findViewById(R.id.txtOrderNo);
        txtOrderConfirm_Date=(MyTextView)findViewById(R.id.txtOrderConfirmDate);
        txtOrderConfirm_Ledger=(MyTextView)findViewById(R.id.txtOrderConfirmLedger);
        cmdConfirmOrder=(MyTextView)findViewById(R.id.cmdConfirmOrder);

        // The button only closes this screen; uploads that are already queued keep running.
        cmdConfirmOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String strSQL = "Select * from Temp_Order_Voucher";
        Cursor c1 = dbCls.getReadableDatabase().rawQuery(strSQL, null);
        // The header is booked only if a staged header row exists; otherwise nothing is posted and
        // the screen keeps its layout defaults.
        if( c1.getCount() > 0) {
            Get_Data();
            // Save Data on-line
            SaveOnline();
        }
        c1.close();

        strSQL = "Select * from Temp_Order_Voucher_Items order by Sr_No";
        c1 = dbCls.getReadableDatabase().rawQuery(strSQL, null);
        // This is set after SaveOnline has started, yet still in time: onPostExecute runs on the
        // UI thread, which cannot handle it until onCreate returns, so SaveItemsOnline sees this
        // count.
        iTotalCartItems = c1.getCount();
        c1.close();

    }

}
