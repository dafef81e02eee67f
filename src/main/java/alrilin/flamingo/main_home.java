/*
 * Runs an order-entry screen that builds a local cart in SQLite. Each time the view is created it
 * empties the temporary tables, then loads item and ledger lists in the background into local
 * tables and autocomplete adapters, and fills the godown and discount spinners from fixed lists.
 * Picking a ledger or item looks its row up locally and keeps its numbers, names and base rate in
 * fields. Edits to quantity, rate and discount flow through calDiscount and calSubTotal into the
 * rate, subtotal and amount views. The add-to-cart button appends a line, recomputes totals by
 * SQL, writes the single header row with EntryNo 1 and clears the item fields.
 */
package alrilin.flamingo;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.Toast;

import customfonts.MyEditText;
import customfonts.MyTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class main_home extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the argument bundle in onCreate; they stay null when the fragment was built
     * without arguments.
     */
    private String mParam1;
    private String mParam2;

    public main_home() {
        // Required empty public constructor
    }

    /**
     * Created in onCreateView, so every fill, parse and click method that queries the database
     * must only run after the view exists.
     */
    DBCls dbCls;
    /**
     * Label of the chosen discount type ("RS" or "%"), set by the discount spinner; calDiscount
     * treats the empty starting value like "RS".
     */
    String selDiscount = "";

    /**
     * Item fields copied from TEMP_MASTER_ITEM when an item is picked from the autocomplete list,
     * then written into the cart line by the add-to-cart handler.
     */
    int iItemNo;
    String iItemName; String iGroupName;
    String iUnitName;
    int iGodownNo;
    int iLedgerNo;
    String iLedgerName;
    /**
     * iSrNo is replaced by max(Sr_No)+1 before each insert, so its starting value of 1 is only a
     * default.
     */
    int iSrNo = 1;int iGroupNo;int iUnitNo;
    /**
     * Base rate of the picked item: calDiscount derives the shown rate from it, and the rate focus
     * listener uses it as the lowest rate allowed without a discount.
     */
    float iRate;
    /**
     * Totals over all cart lines, re-read by SQL after each insert and copied into the header row.
     */
    float iTotalQty;
    float iTotalAmount;
    /**
     * Discount in money terms from the last calDiscount run, saved with the cart line.
     */
    float iDiscountAmount;

    MyTextView dtpOrderDate;
    MyTextView cmdAddToCart;

    AutoCompleteTextView txtLedgerName;
    MyEditText txtDeliverAT;
    Spinner spnGodownName;
    AutoCompleteTextView txtItemName;
    MyTextView txtItemGroup;
    MyTextView txtUnit;

    MyEditText txtRate;

    MyEditText txtQty;
    MyTextView txtSubtotal;
    MyEditText txtDiscountVal;
    Spinner spnDiscount;
    MyTextView txtDiscount;
    MyTextView txtAmount;
    MyEditText txtRemarks;

    /**
     * Packs both values into the argument bundle so they survive fragment re-creation; onCreate
     * unpacks them.
     */
    public static main_home newInstance(String param1, String param2) {
        main_home fragment = new main_home();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * True only when there is an active network that reports itself connected; a null active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Raw server reply, written by the background task's onPostExecute just before Get_GodownData
     * parses it.
     */
    public String JSON_GODOWNSTRING;
    /**
     * Expects a JSON object whose "result" array holds GodownNo and GodownName, and treats the
     * exact reply "NOITEMS\n" as empty. Each entry is inserted into TEMP_MASTER_GODOWN under the
     * current customer and company numbers, and the names feed the godown spinner. A null reply
     * throws at equals and is caught, so nothing changes.
     */
    public void Get_GodownData() {
        try {
            if (!JSON_GODOWNSTRING.equals("NOITEMS\n")) {
                JSONObject jsonObject = new JSONObject(JSON_GODOWNSTRING);
                JSONArray result = jsonObject.getJSONArray("result");
                int cemno = GeneralDeclarations.glbCustomerEmailNo;
                int compno = GeneralDeclarations.glbCompanyNo;
                ArrayList<String> godownNames = new ArrayList<String>();
                godownNames.clear();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject jo = result.getJSONObject(i);
                    // The number comes as a string; a non-numeric value throws, which stops the
                    // loop with earlier rows already inserted and the spinner unchanged.
                    int GodownNo = Integer.parseInt(jo.getString("GodownNo"));
                    String GodownName = jo.getString("GodownName");
                    // Values go in table column order: customer email number, company number,
                    // godown number, name.
                    dbCls.getWritableDatabase().execSQL("INSERT INTO TEMP_MASTER_GODOWN VALUES (?,?,?,?)", new Object[]{cemno, compno, GodownNo, GodownName});
                    godownNames.add(GodownName);
                }
                ArrayAdapter<String> adap = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, godownNames);
                spnGodownName.setAdapter(adap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fetches the godown list off the UI thread; onPostExecute runs back on the UI thread, so
     * Get_GodownData can touch the spinner.
     */
    public void getGodownJSON() {
        try {
            class GetGodownJSON extends AsyncTask<Void, Void, String> {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    try {
                        JSON_GODOWNSTRING = s;
                        Get_GodownData();
                    } catch (Exception e) {
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    try {
                        RequestHandler rh = new RequestHandler();
                        // The query string is passed as two ready-made pieces, the first starting
                        // with "?" and the second with "&". Any exception yields null, which the
                        // parse step absorbs.
                        String s = rh.sendGetRequestTwoParam("http://www.vendor-host.example/php/ClientA/GetMasterGodown.php", "?CustomerEMail_No=" + GeneralDeclarations.glbCustomerEmailNo, "&Company_No=" + GeneralDeclarations.glbCompanyNo);
                        return s;
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
            GetGodownJSON gij = new GetGodownJSON();
            gij.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Puts two fixed names into the godown spinner; the add-to-cart handler maps these exact
     * strings to godown numbers, so both places must change together.
     */
    public void fillGodownData() {
        ArrayList<String> godownNames = new ArrayList<String>();
        godownNames.add("Bedi Gate");
        godownNames.add("Kalawad Gate");
        ArrayAdapter<String> adap = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, godownNames);
        spnGodownName.setAdapter(adap);
    }

    /**
     * Rebuilds the item autocomplete from the names already stored in TEMP_MASTER_ITEM; when the
     * table is empty the existing adapter is left as it is.
     */
    public void fillItemData() {
        Cursor c = dbCls.getReadableDatabase().rawQuery("Select * from TEMP_MASTER_ITEM", null);
        if(c.getCount()>0){
            ArrayList<String> itemNames = new ArrayList<String>();itemNames.clear();
            while(c.moveToNext()){
                itemNames.add(c.getString(c.getColumnIndex("ItemName")));
            }
            ArrayAdapter<String> adap = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, itemNames);
            txtItemName.setAdapter(adap);
        }
    }
    /**
     * Same as fillItemData but for ledger names from TEMP_MASTER_LEDGER and the ledger
     * autocomplete.
     */
    public void fillLedgerData() {
        Cursor c = dbCls.getReadableDatabase().rawQuery("Select * from TEMP_MASTER_LEDGER", null);
        if(c.getCount()>0){
            ArrayList<String> ledgerNames = new ArrayList<String>();ledgerNames.clear();
            while(c.moveToNext()){
                ledgerNames.add(c.getString(c.getColumnIndex("LedgerName")));
            }
            ArrayAdapter<String> adap = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, ledgerNames);
            txtLedgerName.setAdapter(adap);
        }
    }
    /**
     * The two labels here must match the strings calDiscount compares against selDiscount.
     */
    public void fillDiscountData() {
        ArrayList<String> discountTypes = new ArrayList<String>();
        discountTypes.add("RS");
        discountTypes.add("%");
        ArrayAdapter<String> adap = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, discountTypes);
        spnDiscount.setAdapter(adap);
    }

    /**
     * Raw ledger reply, set in onPostExecute before Get_LedgerData runs.
     */
    public String JSON_LEDGERSTRING;
    /**
     * Same parse-and-store steps as Get_GodownData, for LedgerNo and LedgerName into
     * TEMP_MASTER_LEDGER and the ledger autocomplete; a null or malformed reply is caught.
     */
    public void Get_LedgerData() {
        try {
            if (!JSON_LEDGERSTRING.equals("NOITEMS\n")) {
                JSONObject jsonObject = new JSONObject(JSON_LEDGERSTRING);
                JSONArray result = jsonObject.getJSONArray("result");
                int cemno = GeneralDeclarations.glbCustomerEmailNo;
                int compno = GeneralDeclarations.glbCompanyNo;
                ArrayList<String> ledgerNames = new ArrayList<String>();
                ledgerNames.clear();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject jo = result.getJSONObject(i);
                    int LedgerNo = Integer.parseInt(jo.getString("LedgerNo"));
                    String LedgerName = jo.getString("LedgerName");
                    dbCls.getWritableDatabase().execSQL("INSERT INTO TEMP_MASTER_LEDGER VALUES (?,?,?,?)", new Object[]{cemno, compno, LedgerNo, LedgerName});
                    ledgerNames.add(LedgerName);
                }
                ArrayAdapter<String> adap = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, ledgerNames);
                txtLedgerName.setAdapter(adap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fetches the ledger list on a background thread and hands the reply to Get_LedgerData on the
     * UI thread.
     */
    public void getLedgerJSON() {
        try {
            class GetLedgerJSON extends AsyncTask<Void, Void, String> {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    try {
                        JSON_LEDGERSTRING = s;
                        Get_LedgerData();
                    } catch (Exception e) {
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    try {
                        RequestHandler rh = new RequestHandler();
                        String s = rh.sendGetRequestTwoParam("http://www.vendor-host.example/php/ClientA/GetMasterLedger.php", "?CustomerEMail_No=" + GeneralDeclarations.glbCustomerEmailNo, "&Company_No=" + GeneralDeclarations.glbCompanyNo);
                        return s;
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
            GetLedgerJSON gij = new GetLedgerJSON();
            gij.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw item reply, set in onPostExecute before Get_ItemData runs.
     */
    public String JSON_ITEMSTRING;
    /**
     * Parses item rows with their group, unit and rate, stores them in TEMP_MASTER_ITEM and fills
     * the item autocomplete. The item click handler later reads the same rows back by name.
     */
    public void Get_ItemData() {
        try {
            if (!JSON_ITEMSTRING.equals("NOITEMS\n")) {
                JSONObject jsonObject = new JSONObject(JSON_ITEMSTRING);
                JSONArray result = jsonObject.getJSONArray("result");
                int cemno = GeneralDeclarations.glbCustomerEmailNo;
                int compno = GeneralDeclarations.glbCompanyNo;
                ArrayList<String> itemNames = new ArrayList<String>();
                itemNames.clear();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject jo = result.getJSONObject(i);
                    int ItemNo = Integer.parseInt(jo.getString("ItemNo"));
                    String ItemName = jo.getString("ItemName");
                    int GroupNo = Integer.parseInt(jo.getString("GroupNo"));
                    String GroupName = jo.getString("GroupName");
                    int UnitNo = Integer.parseInt(jo.getString("UnitNo"));
                    String UnitName = jo.getString("UnitName");
                    float Rate = Float.parseFloat(jo.getString("Rate"));
                    // Nine values in column order: customer, company, item number, item name,
                    // group number, group name, unit number, unit name, rate.
                    dbCls.getWritableDatabase().execSQL("INSERT INTO TEMP_MASTER_ITEM VALUES (?,?,?,?,?,?,?,?,?)", new Object[]{cemno, compno, ItemNo, ItemName, GroupNo, GroupName, UnitNo, UnitName, Rate});
                    itemNames.add(ItemName);
                }
                ArrayAdapter<String> adap = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, itemNames);
                txtItemName.setAdapter(adap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fetches the item list on a background thread and hands the reply to Get_ItemData on the UI
     * thread.
     */
    public void getItemJSON() {
        try {
            class GetItemJSON extends AsyncTask<Void, Void, String> {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    try {
                        JSON_ITEMSTRING = s;
                        Get_ItemData();
                    } catch (Exception e) {
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    try {
                        RequestHandler rh = new RequestHandler();
                        String s = rh.sendGetRequestTwoParam("http://www.vendor-host.example/php/ClientA/GetMasterItem.php", "?CustomerEMail_No=" + GeneralDeclarations.glbCustomerEmailNo, "&Company_No=" + GeneralDeclarations.glbCompanyNo);
                        return s;
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
            GetItemJSON gij = new GetItemJSON();
            gij.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the picker through the activity's framework fragment manager; the date click handler
     * first stores the target view in GeneralDeclarations.dtpDate.
     */
    public void showDatePickerDialog(View v) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.show(getActivity().getFragmentManager(), "DatePicker");
    }

    /**
     * Copies the subtotal text into the amount view and blanks the discount label. The subtotal
     * text must already hold a number, as calSubTotal writes it, or parseDouble throws.
     */
    private void calAmount() {
        Double t_Discount = 0.00;
        Double t_DiscountAmount = 0.00;
        if (txtDiscountVal.getText().toString().equals("")) {
        } else t_Discount = Double.parseDouble(txtDiscountVal.getText().toString());

        Double t_SubTotal = Double.parseDouble(txtSubtotal.getText().toString());

        txtDiscount.setText("");
        txtAmount.setText(String.valueOf(t_SubTotal));
    }
    /**
     * Multiplies quantity by rate, treating an empty field or a lone "." as 0. For example,
     * quantity "3" and rate "12.5" give 37.5, written to both subtotal and amount. The amount
     * equals the subtotal because calDiscount has already folded any discount into the rate.
     */
    private void calSubTotal() {
        Double t_Qty = 0.00;
        Double t_Rate = 0.00;

        if (txtQty.getText().toString().isEmpty() || txtQty.getText().toString().equals(".")) {
        } else t_Qty = Double.parseDouble(txtQty.getText().toString());

        if (txtRate.getText().toString().equals("") || txtRate.getText().toString().equals(".")) {
        } else t_Rate = Double.parseDouble(txtRate.getText().toString());

        Double t_Subtotal = t_Qty * t_Rate;
        txtSubtotal.setText(String.valueOf(t_Subtotal));
        txtAmount.setText(String.valueOf(t_Subtotal));
    }
    /**
     * Fails silently when the date is empty and with a field error when the ledger text is empty.
     * Only the text is checked, so iLedgerNo keeps whatever the last pick from the list set.
     */
    private Boolean Validation() {
        if(dtpOrderDate.getText().toString().length()==0){
            return false;
        }
        if (txtLedgerName.getText().toString().length() == 0) {
            txtLedgerName.requestFocus();
            txtLedgerName.setError("Please Specify Ledger Name");
            return false;
        } else txtLedgerName.setError(null);

        return true;
    }

    /**
     * Resets only the item part, so the next line goes to the same order with the same date,
     * ledger and godown. Clearing the discount field fires its watcher and so calDiscount while
     * iRate still holds the old base rate; the rate, quantity and amount are blanked afterwards.
     * Clearing quantity hits the watcher's empty-text return, so the subtotal view keeps its last
     * value.
     */
    private void Clear_Data(){
        iItemNo = 0;txtItemName.setText("");iItemName = "";iGroupNo = 0;txtItemGroup.setText("");iGroupName = "";txtDiscountVal.setText("");
        iUnitNo = 0; txtUnit.setText("");iUnitName = "";iRate = 0; txtRate.setText(""); txtQty.setText("");txtAmount.setText("");txtRemarks.setText("");
        txtItemName.requestFocus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Hide Keyboard....
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the fragment root's window token so the keyboard is not open when the screen first
        // shows.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Recomputes the shown rate from the base rate iRate, not from what was typed, so a
     * hand-raised rate is overwritten whenever the discount or its type changes. A base rate of
     * 200 with 5 "RS" gives 195 and iDiscountAmount 5; with 5 "%" it gives 190 and iDiscountAmount
     * 10. A zero or blank discount restores the rate to 200.
     */
    private void calDiscount() {
        float t_DiscountVal = 0;float t_Amount=0;float t_NetAmount=0;iDiscountAmount = 0;
        if(txtDiscountVal.getText().toString().isEmpty() || txtDiscountVal.getText().toString().equals(".")) t_DiscountVal = 0;
        else t_DiscountVal = Float.parseFloat(txtDiscountVal.getText().toString());

        t_Amount = iRate;
        t_NetAmount = t_Amount;
        if(t_DiscountVal>0) {
            if(selDiscount.equals("RS") || selDiscount.trim().equals("")){
                iDiscountAmount = t_DiscountVal;
                t_NetAmount = t_Amount - t_DiscountVal;
            }else if(selDiscount.equals("%")) {t_NetAmount = t_Amount - (t_Amount * t_DiscountVal / 100);iDiscountAmount = t_Amount * t_DiscountVal / 100;}
            // A discount that leaves nothing (for example 250 RS on 200) shows a toast and returns
            // before the rate and subtotal are touched, though iDiscountAmount already holds the
            // computed value.
            if(t_NetAmount<=0) {
                Toast.makeText(getActivity().getApplicationContext(), "Invalid Discount", Toast.LENGTH_LONG).show();
                return;
            }
            // Setting the rate text does not fire a rate listener, since the rate field only has a
            // focus listener, so the subtotal is refreshed explicitly below.
            txtRate.setText(String.valueOf(t_NetAmount));
        }else txtRate.setText(String.valueOf(iRate));
        calSubTotal();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The steps run in this order: empty the temp tables, bind views, attach listeners, then
        // start loading data. Every creation of the view drops all cart lines and the header row.
        final View rootView = inflater.inflate(R.layout.fragment_main_home, container, false);

        dbCls = new DBCls(getContext());
        // Clearing the master tables before reloading keeps repeated downloads from adding
        // duplicate rows, since the Get_ methods only insert.
        dbCls.getWritableDatabase().execSQL("DELETE FROM TEMP_MASTER_ITEM");
        dbCls.getWritableDatabase().execSQL("DELETE FROM TEMP_MASTER_LEDGER");
        dbCls.getWritableDatabase().execSQL("DELETE FROM TEMP_MASTER_GODOWN");
        dbCls.getWritableDatabase().execSQL("DELETE FROM Temp_Order_Voucher");
        dbCls.getWritableDatabase().execSQL("DELETE FROM Temp_Order_Voucher_Items");

        dtpOrderDate=(MyTextView)rootView.findViewById(R.id.dtpOrderDate);
        cmdAddToCart = (MyTextView)rootView.findViewById(R.id.cmdAddToCart);


        txtLedgerName=(AutoCompleteTextView)rootView.findViewById(R.id.txtLedgerName);
        txtDeliverAT=(MyEditText)rootView.findViewById(R.id.txtDeliverAt);
        spnGodownName=(Spinner)rootView.findViewById(R.id.spnGodownName);
        txtItemName=(AutoCompleteTextView)rootView.findViewById(R.id.txtItemName);
        txtItemGroup=(MyTextView)rootView.findViewById(R.id.txtItemGroup);
        txtUnit=(MyTextView)rootView.findViewById(R.id.txtUnit);
        txtRate=(MyEditText)rootView.findViewById(R.id.txtRate);
        txtQty=(MyEditText)rootView.findViewById(R.id.txtQty);
        txtSubtotal=(MyTextView)rootView.findViewById(R.id.txtSubTotal);

        txtDiscountVal=(MyEditText)rootView.findViewById(R.id.txtDiscountVal);
        spnDiscount=(Spinner)rootView.findViewById(R.id.spnDiscount);
        txtDiscount=(MyTextView)rootView.findViewById(R.id.txtDiscount);
        txtAmount=(MyTextView)rootView.findViewById(R.id.txtAmount);
        txtRemarks=(MyEditText)rootView.findViewById(R.id.txtOrderRemarks1);

        // Stores the chosen type label and recomputes the rate, subtotal and amount for it.
        spnDiscount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                selDiscount = spnDiscount.getAdapter().getItem(position).toString();
                calDiscount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // When the rate field loses focus with no discount entered, a rate below the base rate is
        // put back to the base rate. For example, with a base rate of 50, typing 45 shows a toast
        // and restores 50. With a positive discount the check is skipped, because calDiscount
        // itself sets a rate below base.
        txtRate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    Double t_DiscountVal = 0.00;Double t_Rate = 0.00;

                    if (txtRate.getText().toString().isEmpty() || txtRate.getText().toString().equals(".")) {
                    } else t_Rate = Double.parseDouble(txtRate.getText().toString());

                    if (txtDiscountVal.getText().toString().isEmpty() || txtDiscountVal.getText().toString().equals(".")) {
                    } else t_DiscountVal = Double.parseDouble(txtDiscountVal.getText().toString());
                    // The early return also skips calSubTotal, which calDiscount has already run
                    // for the discounted rate.
                    if(t_DiscountVal>0) return;

                    if(iRate>t_Rate){
                        Toast.makeText(getActivity().getApplicationContext(), "Rate Should not Less Than Base Rate", Toast.LENGTH_LONG).show();
                        txtRate.setText(String.valueOf(iRate));

                    }
                    calSubTotal();
                }
            }
        });

        // Refreshes the subtotal on each quantity edit; a blank field is ignored, so the subtotal
        // keeps its last value.
        txtQty.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (txtQty.getText().toString().trim().equals("")){return;}else{
                    calSubTotal();
                }
            }
            public void afterTextChanged(Editable s) {
            }
        });


        // Runs on every change, including clearing, which restores the base rate through
        // calDiscount.
        txtDiscountVal.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calDiscount();
            }
            public void afterTextChanged(Editable s) {
            }
        });




        dtpOrderDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date picker writes into this shared static view, so it must be set before
                // the dialog opens.
                GeneralDeclarations.dtpDate =(MyTextView)rootView.findViewById(R.id.dtpOrderDate);
                showDatePickerDialog(v);
            }
        });

        // Loads the ledger number and name for the exact picked name under the current customer
        // and company; with duplicate names the first row wins. Typing a name without picking from
        // the list leaves the earlier values.
        txtLedgerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                String sTemp = txtLedgerName.getAdapter().getItem(position).toString();
                // The customer and company numbers are joined into the SQL as numbers, while the
                // name is passed as a bound parameter.
                String sSQLSTR = "Select * from TEMP_MASTER_LEDGER where CustomerEmailNo =" + GeneralDeclarations.glbCustomerEmailNo + " and CompanyNo=" + GeneralDeclarations.glbCompanyNo + " and LEDGERNAME=?";
                Cursor c = dbCls.getReadableDatabase().rawQuery(sSQLSTR, new String[]{sTemp});
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    iLedgerNo = c.getInt(c.getColumnIndex("LedgerNo"));
                    iLedgerName = c.getString(c.getColumnIndex("LEDGERNAME"));
                }
                c.close();
            }
        });

        // Loads the picked item's numbers, names and base rate, and shows group, unit and rate.
        // Setting the rate text does not recompute the subtotal; that happens on the next quantity
        // edit, discount change or when the rate field loses focus.
        txtItemName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                try {
                    String sTemp = txtItemName.getAdapter().getItem(position).toString();
                    String sSQLSTR = "Select * from TEMP_MASTER_ITEM where CustomerEmailNo =" + GeneralDeclarations.glbCustomerEmailNo + " and CompanyNo=" + GeneralDeclarations.glbCompanyNo + " and ITEMNAME=?";
                    Cursor c = dbCls.getReadableDatabase().rawQuery(sSQLSTR, new String[]{sTemp});
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        iItemNo = c.getInt(c.getColumnIndex("ItemNo"));
                        iItemName = c.getString(c.getColumnIndex("ITEMNAME"));
                        iGroupNo = c.getInt(c.getColumnIndex("ITEMGROUPNO"));
                        iUnitNo = c.getInt(c.getColumnIndex("UNITNO"));
                        iGroupName = c.getString(c.getColumnIndex("ITEMGROUPNAME"));
                        iUnitName = c.getString(c.getColumnIndex("UNITNAME"));
                        iRate = c.getFloat(c.getColumnIndex("RATE"));
                        txtItemGroup.setText(iGroupName);
                        txtUnit.setText(iUnitName);
                        txtRate.setText(String.valueOf(iRate));
                    }
                    c.close();
                }catch (Exception e){e.printStackTrace();}
            }
        }            );

        // After validation it inserts one cart line, re-sums all lines and writes the totals into
        // the single header row, then clears the item fields. Any exception, such as an unparsable
        // rate, is printed and leaves the form as it was.
        cmdAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Validation() == false) return;

                try {

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("UniqueEntryNo", "");
                    contentValues.put("CustomerEmailNo", GeneralDeclarations.glbCustomerEmailNo);
                    contentValues.put("CompanyNo", GeneralDeclarations.glbCompanyNo);
                    Cursor rows = dbCls.getReadableDatabase().rawQuery("Select ifnull(max(Sr_No),0)+1 from Temp_Order_Voucher_Items", null);
                    rows.moveToFirst(); iSrNo = rows.getInt(0); rows.close();
                    contentValues.put("Sr_No", iSrNo);
                    contentValues.put("ItemNo", iItemNo);contentValues.put("ItemName", iItemName);
                    contentValues.put("GroupNo", iGroupNo); contentValues.put("GroupName", iGroupName);
                    contentValues.put("UnitNo", iUnitNo); contentValues.put("Unit", iUnitName);
                    // Stores both the possibly discounted rate from the field and the base rate;
                    // an empty or "." rate throws here before anything is inserted.
                    contentValues.put("Rate", Float.parseFloat(txtRate.getText().toString())); contentValues.put("BaseRate", iRate);

                    contentValues.put("Qty", txtQty.getText().toString());
                    contentValues.put("SubTotal",txtSubtotal.getText().toString());contentValues.put("Discount", txtDiscountVal.getText().toString());
                    contentValues.put("Amount", txtAmount.getText().toString());contentValues.put("Order_Status", "");contentValues.put("Remarks", txtRemarks.getText().toString());
                    contentValues.put("DiscountType",spnDiscount.getSelectedItem().toString());
                    contentValues.put("DiscountAmount",iDiscountAmount);
                    dbCls.getWritableDatabase().insert("Temp_Order_Voucher_Items", null, contentValues);
                    // Totals are re-read over every cart line rather than added to, so they stay
                    // in step with the table.
                    rows = dbCls.getReadableDatabase().rawQuery("Select sum(Qty), sum(Amount) from Temp_Order_Voucher_Items", null);
                    rows.moveToFirst(); iTotalQty = rows.getFloat(0); iTotalAmount = rows.getFloat(1); rows.close();

                    // Godown numbers for the two fixed godown names
                    iGodownNo = 0;
                    // Any godown name other than these two leaves iGodownNo at 0.
                    if(spnGodownName.getSelectedItem().toString().equals("Bedi Gate")) iGodownNo = 2;
                    else if(spnGodownName.getSelectedItem().toString().equals("Kalawad Gate")) iGodownNo = 1;

                    ContentValues cVMain = new ContentValues();
                    cVMain.put("EntryDate", dtpOrderDate.getText().toString()); cVMain.put("LedgerNo", iLedgerNo); cVMain.put("LedgerName", iLedgerName);
                    cVMain.put("DeliverAT", txtDeliverAT.getText().toString());cVMain.put("GodownNo", iGodownNo);cVMain.put("TotalQty", iTotalQty);
                    cVMain.put("Amount", iTotalAmount); cVMain.put("Remarks","");
                    // The header is one row with EntryNo "1": the first line inserts it with its
                    // fixed columns, and later lines only update the shared totals, ledger, date
                    // and godown.
                    Cursor c = dbCls.getReadableDatabase().rawQuery("Select * from Temp_Order_Voucher", null);
                    if(c.getCount()==0) {
                        cVMain.put("UniqueEntryNo", "");
                        cVMain.put("EntryNo", "1");
                        cVMain.put("EntryType", "");
                        cVMain.put("CustomerEmailNo", GeneralDeclarations.glbCustomerEmailNo);
                        cVMain.put("CompanyNo", GeneralDeclarations.glbCompanyNo);
                        dbCls.getWritableDatabase().insert("Temp_Order_Voucher", null, cVMain);
                    }else{
                        dbCls.getWritableDatabase().update("Temp_Order_Voucher", cVMain,"EntryNo=1",null);
                    }
                    c.close();


                    // Runs only after a successful insert, so a failed add keeps the entered
                    // values for correction.
                    Clear_Data();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The item and ledger lists, and also the godown and discount spinners, are only filled
        // when a connection is present. The progress dialog is dismissed as soon as the background
        // tasks start, so the lists fill in later when their replies arrive.
        if (isNetworkAvailable() == true) {
            try {
                final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "Processing", "Wait...", false, false);
                getItemJSON();
                getLedgerJSON();
                fillGodownData();
                fillDiscountData();
                progressDialog.dismiss();
            } catch (Exception e) {
            }

        } else {
            Snackbar.make(rootView, "Please Check Internet Connection", Snackbar.LENGTH_LONG).show();
        }



        // Defaults the order date to the shared current date, which Validation requires to be
        // non-empty.
        dtpOrderDate.setText(GeneralDeclarations.glbCurrentDate);
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onButtonPressed(Uri uri) {
    }
}
