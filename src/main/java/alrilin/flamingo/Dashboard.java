/*
 * Home screen whose four cards open the new-order screen, the pending order status view or the
 * order history, or close this screen. It also carries two background loaders that fetch the
 * ledger and item master lists for the session's customer and company and copy them into the local
 * tables. Each loader runs RequestHandler inside an AsyncTask, then on the main thread stores the
 * reply in a JSON_ field. It then calls the matching Get_ method, which parses the result array
 * and inserts one row per entry.
 */
package alrilin.flamingo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity {

    CardView cvNewOrder,cvOrderStatus,cvOrderHistory,cvExit;
    /**
     * Created in onCreate; both Get_ methods write through it, so they can only run after onCreate
     * has finished.
     */
    DBCls dbCls;
    /**
     * Each JSON_ field holds the latest raw server reply for its list, set in onPostExecute just
     * before the matching Get_ method parses it.
     */
    public String JSON_ITEMSTRING;
    public String JSON_GODOWNSTRING;
    public String JSON_LEDGERSTRING;

    public void Get_LedgerData()
    {
        try
        {
            // The server answers NOITEMS plus a newline when it has nothing to send, and any other
            // text is parsed as an object with a result array. A null reply from a failed fetch
            // throws here and ends in the catch below.
            if(!JSON_LEDGERSTRING.equals("NOITEMS\n"))
            {
                JSONObject jsonObject = new JSONObject(JSON_LEDGERSTRING);
                JSONArray result = jsonObject.getJSONArray("result");

                // Every row is tagged with the session's customer and company numbers so lists of
                // different companies can share TEMP_MASTER_LEDGER.
                int _GLBCustomerEmail_No = GeneralDeclarations.glbCustomerEmailNo;
                int _GLBCompany_No = GeneralDeclarations.glbCompanyNo;

                String _LedgerName;
                ArrayList<String> _LedgerNameList = new ArrayList<String>();
                _LedgerNameList.clear();

                for (int i = 0; i < result.length(); i++)
                {
                    int _LedgerNo;

                    JSONObject jo = result.getJSONObject(i);
                    // LedgerNo arrives as a string and is parsed to int; a non-numeric value
                    // throws and stops the loop, and rows already inserted stay because each
                    // INSERT runs on its own.
                    _LedgerNo = Integer.parseInt(jo.getString("LedgerNo"));
                    _LedgerName = jo.getString("LedgerName");

                    dbCls.getWritableDatabase().execSQL("INSERT INTO TEMP_MASTER_LEDGER VALUES (?,?,?,?)",
                            new Object[]{_GLBCustomerEmail_No, _GLBCompany_No, _LedgerNo, _LedgerName});

                    _LedgerNameList.add(_LedgerName);

                }

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void getLedgerJSON()
    {
        try
        {
            // Declared inside the method so each call builds a fresh task, since an AsyncTask
            // instance can be executed only once.
            class GetLedgerJSON extends AsyncTask<Void,Void,String>
            {
                @Override
                protected void onPreExecute()
                {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(String s)
                {
                    super.onPostExecute(s);

                    try
                    {
                        // onPostExecute runs on the main thread after doInBackground returns, so
                        // the reply is stored and parsed here rather than in the background.
                        JSON_LEDGERSTRING = s;
                        Get_LedgerData();
                    }
                    catch (Exception ex)
                    {
                    }

                }

                @Override
                protected String doInBackground(Void... arg0)
                {
                    try
                    {
                        RequestHandler rh = new RequestHandler();
                        // The query is passed in two pieces; with customer 12 and company 3 they
                        // read ?CustomerEMail_No=12 and &Company_No=3.
                        String s = rh.sendGetRequestTwoParam("http://www.orders.example/php/shop/GetMasterLedger.php","?CustomerEMail_No=" + GeneralDeclarations.glbCustomerEmailNo ,"&Company_No="  + GeneralDeclarations.glbCompanyNo );
                        return s;
                    }
                    catch (Exception e)
                    {
                        // A failed request yields null, which onPostExecute stores unchanged and
                        // Get_LedgerData then rejects in its catch.
                        return null;
                    }

                }

            }

            GetLedgerJSON gj = new GetLedgerJSON();
            // execute returns at once; the ledger rows reach the table only after the request and
            // onPostExecute complete.
            gj.execute();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }


    public void Get_ItemData()
    {
        try
        {
            // Same reply contract as the ledger list: NOITEMS with a newline means an empty list,
            // and a null reply ends in the catch.
            if(!JSON_ITEMSTRING.equals("NOITEMS\n"))
            {
                JSONObject jsonObject = new JSONObject(JSON_ITEMSTRING);
                JSONArray result = jsonObject.getJSONArray("result");

                int _GLBCustomerEmail_No = GeneralDeclarations.glbCustomerEmailNo;
                int _GLBCompany_No = GeneralDeclarations.glbCompanyNo;

                int _ItemNo,_GroupNo,_UnitNo;
                String _ItemName, _GroupName, _UnitName;
                float _Rate;
                ArrayList<String> ItemNameList = new ArrayList<String>();
                ItemNameList.clear();

                for (int i = 0; i < result.length(); i++)
                {
                    JSONObject jo = result.getJSONObject(i);

                    // ItemNo, GroupNo and UnitNo are all sent as strings, and a non-numeric one
                    // aborts the remaining rows while keeping those already inserted.
                    _ItemNo = Integer.parseInt(jo.getString("ItemNo"));
                    _ItemName = jo.getString("ItemName");

                    _GroupNo = Integer.parseInt(jo.getString("GroupNo"));
                    _GroupName = jo.getString("GroupName");

                    _UnitNo = Integer.parseInt(jo.getString("UnitNo"));
                    _UnitName = jo.getString("UnitName");
                    // Rate text such as 45.50 parses to 45.5f and is then stored as 45.5.
                    _Rate = Float.parseFloat(jo.getString("Rate"));

                    // Rate is bound as its text form so the stored value matches the float's printed value
                    dbCls.getWritableDatabase().execSQL("INSERT INTO TEMP_MASTER_ITEM VALUES (?,?,?,?,?,?,?,?,?)",
                            new Object[]{_GLBCustomerEmail_No, _GLBCompany_No, _ItemNo, _ItemName, _GroupNo, _GroupName, _UnitNo, _UnitName, String.valueOf(_Rate)});

                    ItemNameList.add(_ItemName);

                }

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void getItemJSON()
    {
        try
        {
            class GetItemJSON extends AsyncTask<Void,Void,String>
            {
                @Override
                protected void onPreExecute()
                {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(String s)
                {
                    super.onPostExecute(s);

                    try
                    {
                        // Set before Get_ItemData runs, because that method reads the reply only
                        // from this field.
                        JSON_ITEMSTRING = s;
                        Get_ItemData();
                    }
                    catch (Exception ex)
                    {
                    }

                }

                @Override
                protected String doInBackground(Void... arg0)
                {
                    try
                    {
                        RequestHandler rh = new RequestHandler();
                        String s = rh.sendGetRequestTwoParam("http://www.orders.example/php/shop/GetMasterItem.php","?CustomerEMail_No=" + GeneralDeclarations.glbCustomerEmailNo ,"&Company_No="  + GeneralDeclarations.glbCompanyNo );
                        return s;
                    }
                    catch (Exception e)
                    {
                        return null;
                    }

                }

            }

            GetItemJSON gj = new GetItemJSON();
            gj.execute();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // The helper must exist before any fetch started from this activity reaches its Get_
        // method.
        dbCls = new DBCls(this);

        cvNewOrder = (CardView) findViewById(R.id.cvneworder);
        cvNewOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Dashboard.this,Home.class);
                startActivity(i);
            }
        });

        cvOrderStatus = (CardView) findViewById(R.id.cvorderstatus);
        cvOrderStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Dashboard.this,OrderHistoryDetails.class);
                // The order-status card opens the same details screen used elsewhere, passing
                // FormType set to pendingview in its extras.
                i.putExtra("FormType","pendingview");
                startActivity(i);
            }
        });

        cvOrderHistory = (CardView) findViewById(R.id.cvorderhistory);
        cvOrderHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Dashboard.this,OrderHistory.class);
                startActivity(i);
            }
        });

        cvExit = (CardView) findViewById(R.id.cvexit);
        cvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this activity.
                finish();
            }
        });
    }
}
