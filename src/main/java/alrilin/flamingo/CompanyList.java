/*
 * Fetches the companies linked to the current customer from a web endpoint and lists them so the
 * user can pick one. onCreate checks connectivity and calls getJSON, whose AsyncTask requests
 * Config.URL_GET_COMPANYLIST off the main thread behind a progress dialog. The response is handed
 * to Get_Data through the JSON_STRING field. Get_Data parses it into the parallel SNAME and SNO
 * arrays that GeneralListViewAdapter draws, and tapping a name stores the company number globally
 * and opens Home.
 */
package alrilin.flamingo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import customfonts.MyTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyList extends AppCompatActivity {

    /**
     * Parallel arrays: SNAME[i] is the name and SNO[i] the number of the same company, in the
     * order the server sent them.
     */
    public String[] SNAME;
    public String[] SNO;

    ListView lstCompanies;
    GeneralListViewAdapter generalListViewAdapter;

    MyTextView cmdExit;

    /**
     * Raw response text, set in onPostExecute just before Get_Data parses it; it is null when the
     * background request threw.
     */
    private String JSON_STRING;

    public void Get_Data()
    {
        // Removing the old adapter first means a parse failure leaves the list empty instead of
        // showing earlier companies.
        lstCompanies.setAdapter(null);
        try
        {
            // Expects an object holding an array under Config.TAG_JSON_ARRAY. For
            // {"result":[{"CompanyName":"A","CompanyNo":"3"}]} it yields SNAME = {"A"} and SNO =
            // {"3"}. A null or malformed response, or an element missing either key, throws into
            // the catch, which only prints the trace.
            JSONObject jsonObject = new JSONObject(JSON_STRING);
            JSONArray array = jsonObject.getJSONArray(Config.TAG_JSON_ARRAY);
            ArrayList<String> SNAMEList = new ArrayList<String>();
            ArrayList<String> SNOList = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject jo = array.getJSONObject(i);

                String CompanyName = jo.getString("CompanyName");
                String CompanyNo = jo.getString("CompanyNo");

                SNAMEList.add(CompanyName);
                SNOList.add(CompanyNo);
            }

            SNAME = new String[SNAMEList.size()];
            SNO = new String[SNOList.size()];

            SNAME = SNAMEList.toArray(SNAME);
            SNO = SNOList.toArray(SNO);

            generalListViewAdapter = new GeneralListViewAdapter(CompanyList.this,SNAME,SNO);
            lstCompanies.setAdapter(generalListViewAdapter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void getJSON() {
        try {
            class GetJSON extends AsyncTask<Void, Void, String> {

                ProgressDialog loading;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    try {
                        // The two false arguments make the dialog non-indeterminate and not
                        // cancelable by the user, so only onPostExecute dismisses it; exceptions
                        // here are swallowed.
                        loading = ProgressDialog.show(CompanyList.this, "Processing", "Wait...", false, false);
                    } catch (Exception e) {
                    }
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // onPostExecute runs on the main thread, so the list can be changed here; if
                    // dismiss throws, the response is neither stored nor parsed, because the catch
                    // swallows everything.
                    try {
                        loading.dismiss();
                        JSON_STRING = s;
                        Get_Data();
                    } catch (Exception e) {
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    try {
                        // The customer number from GeneralDeclarations is sent as the
                        // CustomerEMail_No query parameter. Any exception during the request
                        // yields null, which Get_Data's parse then rejects.
                        String strcustemail = "?CustomerEMail_No=" + GeneralDeclarations.glbCustomerEmailNo;

                        RequestHandler rh = new RequestHandler();
                        String s = rh.sendGetRequestParam(Config.URL_GET_COMPANYLIST, strcustemail);
                        return s;
                    } catch (Exception e) {
                    }
                    return null;
                }
            }
            GetJSON gj = new GetJSON();
            gj.execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_list);

        cmdExit = (MyTextView)findViewById(R.id.cmdExitCompany);
        lstCompanies = (ListView)findViewById(R.id.lstCompanies);

        cmdExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without a connection no request is made, and the list stays empty until onCreate runs
        // again.
        if(isNetworkAvailable()){
            getJSON();
        }
        else
        {
            Snackbar.make(findViewById(android.R.id.content), "Please Check Internet Connection", Snackbar.LENGTH_LONG).show();
        }
    }

    protected class GeneralListViewAdapter extends BaseAdapter {
        public class Holder {
            MyTextView vName, vNo;
        }

        Context lstcontext;
        private LayoutInflater inflater = null;

        /**
         * Writes the passed arrays into the activity's SNAME and SNO fields, which Get_Data has
         * already set to these same arrays.
         */
        public GeneralListViewAdapter(Context lstcontext, String[] SNAMELocal, String[] SNOLocal) {
            super();
            this.lstcontext = lstcontext;

            SNAME = SNAMELocal;
            SNO = SNOLocal;

            inflater = (LayoutInflater) lstcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // SNO's length decides the row count, so SNAME must be at least as long; Get_Data
            // fills both in the same loop.
            return SNO.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder = new Holder();
            View mView;
            mView = inflater.inflate(R.layout.lyt_company_listview, parent, false);

            holder.vName = (MyTextView) mView.findViewById(R.id.txtGenerallstName);
            holder.vName.setText(SNAME[position]);

            holder.vNo = (MyTextView) mView.findViewById(R.id.txtGenerallstNo);
            holder.vNo.setText(SNO[position]);

            // Only the name view reacts to taps; the number view has no listener.
            holder.vName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the chosen number as an int for other screens to read, then passes
                    // the number and name to Home as the "CompanyNo" and "CompanyName" extras;
                    // finish drops this picker from the back stack.
                    GeneralDeclarations.glbCompanyNo = Integer.parseInt(SNO[position]);

                    Intent intent = new Intent(CompanyList.this,Home.class);
                    intent.putExtra("CompanyNo",SNO[position]);
                    intent.putExtra("CompanyName",SNAME[position]);
                    startActivity(intent);
                    finish();
                }
            });

            return mView;
        }
    }
}
