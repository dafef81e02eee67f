/*
 * Fragment that performs username and password login. A tap on the login button, when a connection
 * exists, copies the two fields and starts a background GET that carries the customer e-mail
 * number and the URL-encoded credentials. Get_Data interprets the reply in one of three ways: the
 * plain text "INVALIDUSER\n", a first JSON row whose UserNo is "INVALIDPASSWORD", or real user and
 * level numbers. On success it stores those numbers in GeneralDeclarations and swaps
 * LoginUserCompanyList into LoginUserFrame, and that fragment then uses glbUserNo for its own
 * request.
 */
package alrilin.flamingo;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import customfonts.MyEditText;
import customfonts.MyTextView;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginUserMain extends Fragment
{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    MyEditText txtUserName, txtPassword;
    MyTextView cmdLogin;

    private String mParam1;
    private String mParam2;
    /**
     * Copied from the input fields at click time and read later by the background task.
     */
    public String sUserName;
    public String sUserPwd;

    private String JSON_STRING;
    /**
     * A new instance is created on every successful login.
     */
    public  LoginUserCompanyList      loginUserCompanyList;

    public LoginUserMain() {
        // Required empty public constructor
    }

    public static LoginUserMain newInstance(String param1, String param2)
    {
        LoginUserMain fragment = new LoginUserMain();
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

    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void Get_Data()
    {

        try {

            // The comparison is exact, including the trailing newline. A null response throws here
            // and lands in the catch below.
            if (JSON_STRING.equals("INVALIDUSER\n"))
            {
                Toast.makeText(getContext(), "Invalid User Name",Toast.LENGTH_LONG).show();
                return;
            }

            //Parsing the fetched Json String to JSON Object
            JSONObject jsnDataObj =new JSONObject(JSON_STRING);
            //Storing the Array of JSON String to our JSON Array
            JSONArray result = jsnDataObj.getJSONArray("result");

            // Both fields are read before the password check, so a reply missing UserLevel throws
            // even for a bad password, and no toast appears.
            JSONObject jsn = result.getJSONObject(0);

            String sUserNo  = jsn.getString("UserNo");
            String sTempUserAccessLevel = jsn.getString("UserLevel");

            if (sUserNo.equals("INVALIDPASSWORD"))
            {
                Toast.makeText(getContext(), "Invalid Password",Toast.LENGTH_LONG).show();
            }
            else
            {
                // For example, UserNo "5" and UserLevel "2" store 5 and 2. Non-numeric text
                // throws, and no navigation happens.
                GeneralDeclarations.glbUserNo  = Integer.parseInt(sUserNo);
                GeneralDeclarations.glbUserAccessLevel   =  Integer.parseInt(sTempUserAccessLevel);
                loginUserCompanyList = new LoginUserCompanyList();
                // replace is committed without a back-stack entry, so Back does not return to the
                // login form.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.LoginUserFrame, loginUserCompanyList).commit();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void getJSON()
    {
        try {
            class GetJSON extends AsyncTask<Void,Void,String>{

                ProgressDialog loading;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    try {
                        // Non-cancelable dialog, so the user cannot start a second login while
                        // this one runs.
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
                        // URL-encoding keeps characters such as spaces or "&" from breaking the
                        // query; for example, "a b&c" becomes "a+b%26c".
                        s = rh.sendGetRequestThreeParam("http://www.appserver.example/php/client/GetUserID.php",
                                "?CustomerEMailNo=" +
                                        GeneralDeclarations.glbCustomerEmailNo,
                                "&User=" + URLEncoder.encode(sUserName, "UTF-8"),
                                "&Pwd=" + URLEncoder.encode(sUserPwd, "UTF-8"));
                        return s;
                    }
                    catch (Exception ex){
                        // Any failure, including an encoding error, yields null.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_login_user_main, container, false);

        txtUserName = (MyEditText) rootView.findViewById(R.id.txtUser_Name);
        txtPassword = (MyEditText) rootView.findViewById(R.id.txtpassword);

        cmdLogin = (MyTextView) rootView.findViewById(R.id.cmdLogin);

        cmdLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // No request is sent without a connection, and the fields are left untouched.
                if (!isNetworkAvailable())
                {
                    Snackbar.make(rootView, "Please Check Internet Connection", Snackbar.LENGTH_LONG).show();

                }else
                {

                    // Values are captured here, so edits made after the tap do not affect the
                    // request in flight.
                    sUserName = txtUserName.getText().toString();
                    sUserPwd = txtPassword.getText().toString();

                    getJSON(); //JSON Logic
                }

            }
        });

        return rootView;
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

}
