/*
 * Lists the customer's past orders between two chosen dates and opens the details of a tapped one.
 * Tapping the view button converts the two date fields and, when a network connection is up,
 * getJSON fetches GetOrder.php in the background. The reply is stored in JSON_STRING and parsed by
 * Get_Data into five parallel string arrays that back OrderHistoryViewAdapter. Each list row
 * carries its unique order number, which is passed to OrderHistoryDetails when the row is tapped.
 * onActivityResult can rerun Get_Data, which reparses the last stored reply without making a new
 * request.
 */
package alrilin.flamingo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import customfonts.MyTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistory extends AppCompatActivity {

    //Local Var
    int returnResult = 0;
    MyTextView dtp_StartDate, dtp_EndDate, cmdCheckout,txt_totcartitems;
    Button cmdDelCartItem;
    TextView cmdView,txtViewNoCustomer;
    private ListView listview;
    /**
     * FrmDate and ToDate hold the converted dates that are sent as start_date and end_date.
     */
    String searchCustomer,FrmDate,ToDate;
    OrderHistoryViewAdapter orderListViewAdapter;
    /**
     * Raw text of the last GetOrder.php reply; it is null if the request failed.
     */
    public String JSON_STRING;
    /**
     * Parallel arrays: index i in each holds one field of the i-th order from the last parsed
     * reply. The adapter reads them directly rather than keeping its own copies.
     */
    public String[] SUNIQUENO,SORDERNO,SORDERDATE,SLEDGERNAME,SORDERAMOUNT;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 112 reparses the stored reply and rebuilds the list. No new request is made,
        // so changes on the server appear only after another fetch.
        if (resultCode == 112) {
            Get_Data();
        }
    }
//Function Network Available
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; with no active
        // network the info is null and the result is false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

//Function for Get Data from JSON
    public void Get_Data() {
        try {
            ArrayList<String> listUNIQUENO = new ArrayList<String>();
            ArrayList<String> listORDERNO = new ArrayList<String>();
            ArrayList<String> listORDERDATE = new ArrayList<String>();
            ArrayList<String> listLEDGERNAME = new ArrayList<String>();
            ArrayList<String> listORDERAMOUNT = new ArrayList<String>();
            JSONObject jsonObject = new JSONObject(JSON_STRING);
            JSONArray result = jsonObject.getJSONArray("result");

            for (int i = 0; i < result.length(); i++) {
                JSONObject jo = result.getJSONObject(i);

                String sUniqueNo = jo.getString("UniqueNo");
                String sOrderNo = jo.getString("EntryNo");
                String sEntryDate = jo.getString("EntryDate");
                // Only EntryDate is reformatted for display; the other values are shown as
                // received.
                String sOrderDate = GeneralDeclarations.ConvertDateStr(sEntryDate);
                String sLedgerName = jo.getString("LedgerName");
                String sAmount = jo.getString("Amount");
                listUNIQUENO.add(sUniqueNo);
                listORDERNO.add(sOrderNo);
                listORDERDATE.add(sOrderDate);
                listLEDGERNAME.add(sLedgerName);
                listORDERAMOUNT.add(sAmount);
            }
            SUNIQUENO = new String[listUNIQUENO.size()];
            SORDERNO = new String[listORDERNO.size()];
            SORDERDATE = new String[listORDERDATE.size()];
            SLEDGERNAME = new String[listLEDGERNAME.size()];
            SORDERAMOUNT = new String[listORDERAMOUNT.size()];
            // toArray fills the presized arrays, so all five have the same length as the result
            // array.
            SUNIQUENO = listUNIQUENO.toArray(SUNIQUENO);
            SORDERNO = listORDERNO.toArray(SORDERNO);
            SORDERDATE = listORDERDATE.toArray(SORDERDATE);
            SLEDGERNAME = listLEDGERNAME.toArray(SLEDGERNAME);
            SORDERAMOUNT = listORDERAMOUNT.toArray(SORDERAMOUNT);

            // A new adapter is created on every parse rather than the old one being updated.
            orderListViewAdapter = new OrderHistoryViewAdapter(getApplicationContext(), SUNIQUENO, SORDERNO, SORDERDATE,SLEDGERNAME,SORDERAMOUNT);
            listview.setAdapter(orderListViewAdapter);
        } catch (Exception e) {
             e.printStackTrace();
        }
    }

//Function for Get JSON from Web Server
    public void getJSON() {
        try {
            class GetJSON extends AsyncTask<Void, Void, String> {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    try {

                        JSON_STRING = s;
                        // Parsing happens here on the UI thread, which is needed because Get_Data
                        // sets the ListView adapter.
                        Get_Data();
                    } catch (Exception e) {
                    }
                }
                @Override
                protected String doInBackground(Void... v) {
                    try {
                        RequestHandler rh = new RequestHandler();
                        // Each query fragment carries its own "?" or "&" prefix, so the four are
                        // joined in this order to form the query string.
                        String res = rh.sendGetRequestFourParam("http://www.orders.example/php/shop/GetOrder.php",
                                "?glbCustomerEMail_No=" + GeneralDeclarations.glbCustomerEmailNo,
                                "&Company_No=" + GeneralDeclarations.glbCompanyNo,
                                "&start_date="+FrmDate,
                                "&end_date="+ToDate
                        );
                        return res;
                    } catch (Exception e) {
                        // A failed request returns null, which onPostExecute stores and Get_Data
                        // then fails to parse, so the list keeps its old rows.
                        return null;
                    }
                }
            }
            GetJSON gj = new GetJSON();
            gj.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both date fields share this picker; their click handlers set GeneralDeclarations.dtpDate to
     * the tapped field just before calling this.
     */
    public void showDatePickerDialog(View v) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "DatePicker");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);

        dtp_StartDate = (MyTextView) findViewById(R.id.dtpStartDate);
        dtp_EndDate = (MyTextView) findViewById(R.id.dtpEndDate);
        cmdView = (TextView) findViewById(R.id.cmdViewData);
        listview = (ListView) findViewById(R.id.lstOrderHistory);

        dtp_StartDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GeneralDeclarations.dtpDate = (MyTextView) findViewById(R.id.dtpStartDate);
                showDatePickerDialog(v);
            }
        });

        dtp_EndDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GeneralDeclarations.dtpDate = (MyTextView) findViewById(R.id.dtpEndDate);
                showDatePickerDialog(v);
            }
        });

        cmdView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    FrmDate = dtp_StartDate.getText().toString();
                    ToDate = dtp_EndDate.getText().toString();

                    FrmDate = GeneralDeclarations.ConvertDate(FrmDate);
                    ToDate = GeneralDeclarations.ConvertDate(ToDate);

                    // Without a connection the tap does nothing and the list keeps its last
                    // contents.
                    if (isNetworkAvailable()) {
                        getJSON();
                    }
                } catch (Exception e) {
                }
            }
        });

    }

//Class Order History View Adapter
    protected class OrderHistoryViewAdapter extends BaseAdapter {

        Context context;
        private LayoutInflater inflater = null;
        /**
         * The constructor writes the arrays back to the activity's fields, which Get_Data has
         * already set to the same arrays, so getCount and getView read the outer fields.
         */
        public OrderHistoryViewAdapter(Context context, String[] suniqueno, String[] sorderno, String[] sorderdate, String[] sledgername,String[] sorderamount) {
            this.context = context;
            SUNIQUENO = suniqueno;
            SORDERNO = sorderno;
            SORDERDATE = sorderdate;
            SLEDGERNAME = sledgername;
            SORDERAMOUNT = sorderamount;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.notifyDataSetChanged();
        }
        @Override
        public int getCount() {

            // The row count follows SORDERNO; the other arrays are read at the same positions and
            // have the same length after Get_Data.
            return SORDERNO.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not an order object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class Holder
        {
            TextView vtxtDispUniqueNo;
            TextView vtxtDispOrderNo;
            TextView vtxtDispOrderDate;
            TextView vtxtDispOrderLedgerName;
            TextView vtxtDispOrderAmount;
            TextView vtxtDispOrderStatus;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated and a fresh Holder built on every call; convertView is not
            // reused.
            final Holder holder = new Holder();
            final View rowView;
            rowView = inflater.inflate(R.layout.orderhistory_listview, parent, false);

            holder.vtxtDispUniqueNo = (TextView) rowView.findViewById(R.id.txtDispUniqueNo);
            holder.vtxtDispUniqueNo.setText(SUNIQUENO[position]);

            holder.vtxtDispOrderNo = (TextView) rowView.findViewById(R.id.txtDispOrderNo);
            holder.vtxtDispOrderNo.setText(SORDERNO[position]);

            holder.vtxtDispOrderDate = (TextView) rowView.findViewById(R.id.txtDispOrderDate);
            holder.vtxtDispOrderDate.setText(SORDERDATE[position]);

            holder.vtxtDispOrderAmount = (TextView) rowView.findViewById(R.id.txtDispOrderAmount);
            holder.vtxtDispOrderAmount.setText(SORDERAMOUNT[position]);

            holder.vtxtDispOrderLedgerName = (TextView) rowView.findViewById(R.id.txtDispOrderLedgerName);
            holder.vtxtDispOrderLedgerName.setText(SLEDGERNAME[position]);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                  // The unique number is read back from the row's own text view, so it matches the
                  // order shown in that row.
                  String suid = holder.vtxtDispUniqueNo.getText().toString();
                  Intent open_editorderPage;
                  open_editorderPage = new Intent(OrderHistory.this, OrderHistoryDetails.class);
                  // The "view" form type and the unique order number are the extras passed to
                  // OrderHistoryDetails.
                  open_editorderPage.putExtra("FormType", "view");
                  open_editorderPage.putExtra("sUniqueOrderNo", suid);
                  startActivity(open_editorderPage);
                }
            });
            return rowView;
        }
    }


}
