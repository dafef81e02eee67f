/*
 * Fragment that lists the companies a logged-in user can open and hands the chosen one to the
 * dashboard. When its view is created and a network connection exists, it starts two independent
 * background GET requests. One stores a working year in GeneralDeclarations.glbWorkingYear. The
 * other fetches the company list for the customer e-mail number and user number already held in
 * GeneralDeclarations, and parses it into the parallel arrays SNAME and SNO. The inner adapter
 * reads those arrays to build one row per company, and tapping a name stores that company's number
 * as glbCompanyNo, opens Dashboard and finishes the host activity.
 */
package alrilin.flamingo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import customfonts.MyTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginUserCompanyList extends Fragment
{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Raw response bodies, each written in its task's onPostExecute just before the matching
     * parser reads it.
     */
    private String JSON_STRING;
    private String JSON_WORKINGYEARSTRING;

    GeneralListViewAdapter generalListViewAdapter;
    /**
     * Parallel arrays in which index i of each belongs to the same company; the adapter's
     * constructor assigns them again, so the fragment and the adapter share them.
     */
    public String[] SNAME;
    public String[] SNO;

    ListView        lstCompanies;
    MyTextView cmdExit;

    public LoginUserCompanyList() {
        // Required empty public constructor
    }

    /**
     * The two strings go into the arguments bundle so onCreate can restore them into mParam1 and
     * mParam2, including after the fragment is recreated.
     */
    public static LoginUserCompanyList newInstance(String param1, String param2) {
        LoginUserCompanyList fragment = new LoginUserCompanyList();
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
     * True only when an active network exists and reports itself connected; a null active network
     * counts as offline.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        final View rootView = inflater.inflate(R.layout.fragment_login_user_company_list, container, false);

        lstCompanies  =  (ListView) rootView.findViewById(R.id.lstCompanies);
        cmdExit     = (MyTextView) rootView.findViewById(R.id.cmdExitCompany);

        // Offline, neither request starts and the list stays empty, but the exit button below is
        // still wired.
        if (!isNetworkAvailable())
        {
            Snackbar.make(rootView, "Please Check Internet Connection", Snackbar.LENGTH_LONG).show();

        }else
        {
            // Both calls only schedule their tasks and return at once; results arrive later on the
            // UI thread.
            getWorkingYearJSON();
            getJSON();

        }

        cmdExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //finish App
                getActivity().finish();
            }
        });

        return rootView;
    }

    // Fills the company list from the fetched JSON
    public void Get_Data(){


        // Clearing the adapter first means a failed parse below leaves an empty list rather than
        // stale rows.
        lstCompanies.setAdapter(null);

        try
        {
            //Parsing the fetched Json String to JSON Object
            JSONObject jsnDataObj =new JSONObject(JSON_STRING);

            //Storing the Array of JSON String to our JSON Array
            JSONArray result = jsnDataObj.getJSONArray("result");

            // Both lists are filled in the same loop, so their indices stay aligned. For example,
            // [{CompanyName:"A",CompanyNo:"3"},{CompanyName:"B",CompanyNo:"7"}] gives SNAME
            // {"A","B"} and SNO {"3","7"}.
            ArrayList<String> lstName = new ArrayList<String>();
            ArrayList<String> lstNo = new ArrayList<String>();

            //Traversing through all the items in the json array
            for(int i=0; i < result.length(); i++)
            {
                JSONObject jsnDataRow    = result.getJSONObject(i);

                // getString throws when a key is missing, which abandons the whole list through
                // the catch below.
                String sName = jsnDataRow.getString("CompanyName");
                String sNo = jsnDataRow.getString("CompanyNo");

                lstName.add(sName);
                lstNo.add(sNo);
            }

            SNAME = new String[lstName.size()];
            SNO = new String[lstNo.size()];

            SNAME    = lstName.toArray(SNAME);
            SNO      = lstNo.toArray(SNO);

            // The adapter gets the application context, which it uses only to obtain its
            // LayoutInflater.
            generalListViewAdapter = new GeneralListViewAdapter(getActivity().getApplicationContext(), SNAME, SNO);
            lstCompanies.setAdapter(generalListViewAdapter);

        } catch (Exception e)
        {
             // Any parse failure ends here, including one caused by a null response from a failed
             // request.
             e.printStackTrace();
        }

    }

    public void Get_WorkingYear(){


        try
        {
            //Parsing the fetched Json String to JSON Object
            JSONObject jsnDataObj =new JSONObject(JSON_WORKINGYEARSTRING);

            //Storing the Array of JSON String to our JSON Array
            JSONArray jarray   = jsnDataObj.getJSONArray("result");

            // Only the first row is read; an empty array throws and glbWorkingYear keeps whatever
            // value it had.
            JSONObject jsn     = jarray.getJSONObject(0);

            GeneralDeclarations.glbWorkingYear = jsn.getString("WorkingYear");

        }  catch (Exception e)
        {

            e.printStackTrace();
        }

    }

    public void getWorkingYearJSON()
    {
        try {
            // doInBackground runs off the UI thread, and onPostExecute runs on it, where the
            // result is stored and parsed.
            class GetWorkingYearJSON extends AsyncTask<Void,Void,String>{

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    try {
                        // A null result from a failed request is passed on unchanged and left to
                        // Get_WorkingYear's exception handling.
                        JSON_WORKINGYEARSTRING = s;
                        Get_WorkingYear();

                    }
                    catch (Exception ex){
                    }

                }

                @Override
                protected String doInBackground(Void... params) {
                    String s;
                    RequestHandler rh = new RequestHandler();

                    try {
                        s = rh.sendGetRequest("http://www.appserver.example/php/client/GetWorkingYear.php");
                        return s;
                    }
                    catch (Exception ex){
                        return null;
                    }
                }
            }

            GetWorkingYearJSON gj = new GetWorkingYearJSON();
            gj.execute();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void getJSON()
    {
        try {
            class GetJSON extends AsyncTask<Void,Void,String>{

                /**
                 * Dialog shown in onPreExecute and dismissed in onPostExecute.
                 */
                ProgressDialog loading;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    try {
                        // The last argument makes the dialog non-cancelable, so the user cannot
                        // dismiss it while the request runs.
                        loading = ProgressDialog.show(getContext(), "Processing", "Wait...", false, false);
                    }
                    catch (Exception ex){

                    }

                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    try {
                        loading.dismiss();
                        JSON_STRING = s;
                        Get_Data();

                    }
                    catch (Exception ex){
                    }

                }

                @Override
                protected String doInBackground(Void... params) {
                    String s;
                    RequestHandler rh = new RequestHandler();

                    try {
                        // Each query fragment carries its own "?" or "&" separator, and the two
                        // numbers are appended as their decimal text.
                        s = rh.sendGetRequestTwoParam("http://www.appserver.example/php/client/GetCompanyList.php",
                                "?CustomerEMail_No="
                                + GeneralDeclarations.glbCustomerEmailNo
                                , "&UserNo=" + GeneralDeclarations.glbUserNo);
                        return s;
                    }
                    catch (Exception ex){
                        // Any exception becomes a null result rather than propagating out of the
                        // background thread.
                        return null;
                    }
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

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Adapter that builds company rows straight from the outer SNAME and SNO arrays.
     */
    protected class GeneralListViewAdapter extends BaseAdapter
    {
        Context lstcontext;
        private LayoutInflater inflater = null;

        public GeneralListViewAdapter(Context context, String[] lstname, String[] lstno){

            lstcontext = context;
            // These assignments write the outer fields, not adapter fields.
            SNAME    = lstname;
            SNO = lstno;
            inflater = (LayoutInflater) lstcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The row count comes from SNO, so SNAME must be at least as long for getView to index
            // it.
            return SNO.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a company record; getItemId does the same.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class Holder
        {
            MyTextView vName;
            MyTextView vNo;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so the Holder only
            // groups the two views locally.
            Holder  holder=new Holder();

            View rowView;

            rowView= inflater.inflate(R.layout.lyt_company_listview, parent, false);

            holder.vName =(MyTextView) rowView.findViewById(R.id.txtGenerallstName);
            holder.vName.setText(SNAME[position]);

            holder.vNo =(MyTextView) rowView.findViewById(R.id.txtGenerallstNo);
            holder.vNo.setText(SNO[position]);

            // Only the name text reacts to taps, not the number beside it.
            holder.vName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // CompanyNo must be a decimal integer string; for example, "12" stores 12 as
                    // the current company.
                    int nNo = Integer.parseInt(SNO[position]);

                    GeneralDeclarations.glbCompanyNo = nNo;

                        // The Dashboard is started before the activity finishes, so the new screen
                        // replaces the whole login flow.
                        Intent myIntent = new Intent(getContext(), Dashboard.class);

                        startActivity(myIntent);

                        //finish app
                        getActivity().finish();

                }
            });

            return  rowView;
        }

    }

}
