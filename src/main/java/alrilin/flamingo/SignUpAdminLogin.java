/*
 * Lets an administrator sign in during device sign-up. The button handler copies the typed user
 * name and password into public fields. getJSON then sends them URL-encoded in a background GET
 * request, and onPostExecute stores the reply in JSON_STRING before calling Get_Data on the UI
 * thread. Get_Data checks the reply for the invalid-user and invalid-password markers; on success
 * it saves the customer number in GeneralDeclarations and swaps the sign-up frame to
 * SignUpSendDeviceKey. The fields must be set before getJSON runs, because the task reads them in
 * doInBackground.
 */
package alrilin.flamingo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import customfonts.MyEditText;
import customfonts.MyTextView;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignUpAdminLogin extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    //public fields

    public String sAdminUser, sAdminPwd, sKey, sThisDeviceActive;
    public SignUpSendDeviceKey signUpSendDeviceKey;

    private String mParam1;
    private String mParam2;
    /**
     * Raw server reply from the last lookup, set in onPostExecute; it is null when the request
     * threw.
     */
    private String JSON_STRING;

    MyTextView cmdAdminLogin;
    MyEditText
            txtAdminUserName,
            txtAdminPassword;

    /**
     * True only when an active network exists and reports itself connected; a null NetworkInfo
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        FragmentActivity activity = getActivity();
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Runs on the UI thread after the reply arrives. An unknown user comes back as the plain text
     * INVALIDUSER plus a newline, so that exact string is matched before any JSON parsing. A null
     * reply throws on equals and is only logged.
     */
    public void Get_Data() {
        try {
            if (!JSON_STRING.equals("INVALIDUSER\n")) {

                try {
                    // Expected shape is {"result":[{"CustomerNo":...}]}; only the first row is
                    // read, and a missing key or an empty array throws into the inner catch.
                    JSONObject jsonObject = new JSONObject(JSON_STRING);
                    JSONArray SqlDataArray = jsonObject.getJSONArray("result");
                    JSONObject SqlDataNo = SqlDataArray.getJSONObject(0);
                    String sCustomerNo = SqlDataNo.getString("CustomerNo");
                    // A known user with a wrong password still returns a row, with INVALIDPASSWORD
                    // in place of the number.
                    if (!sCustomerNo.equals("INVALIDPASSWORD")) {
                        // parseInt throws on any other non-numeric value; that is caught below and
                        // leaves the global unchanged. The stored number is later posted with the
                        // device key.
                        GeneralDeclarations.glbCustomerEmailNo = Integer.parseInt(sCustomerNo);
                        signUpSendDeviceKey = new SignUpSendDeviceKey();
                        // Replaces whatever occupies SignupFrame, so the hosting activity must
                        // provide that container.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.SignupFrame, signUpSendDeviceKey).commit();
                    } else {
                        Toast.makeText(getContext(), "Invalid Password", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getContext(), "Invalid User Name", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getJSON() {
        try {
            // Declared locally so it can reach the fragment's fields; doInBackground runs on a
            // worker thread and onPostExecute back on the UI thread.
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
                        Get_Data();
                    } catch (Exception ex) {
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    try {

                        RequestHandler rh = new RequestHandler();
                        // Both values are URL-encoded as UTF-8, so an & or a space in the password
                        // cannot split the query. The two pieces are passed already prefixed with
                        // ? and &.
                        String s = rh.sendGetRequestTwoParam(
                                "http://www.vendor.example/php/client/GetAdminID.php",
                                "?AdminUser=" + URLEncoder.encode(sAdminUser, "UTF-8"),
                                "&AdminPwd=" + URLEncoder.encode(sAdminPwd, "UTF-8")
                        );
                        return s;

                    } catch (Exception e) {
                        // Any network or encoding failure yields null, which Get_Data then fails
                        // on and logs.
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

    public static SignUpAdminLogin newInstance(String param1, String param2) {
        SignUpAdminLogin fragment = new SignUpAdminLogin();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SignUpAdminLogin() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sign_up_admin_login, container, false);

        txtAdminUserName
                = (MyEditText) view.findViewById(R.id.txtAdminUser_Name);

        txtAdminPassword
                = (MyEditText) view.findViewById(R.id.txtAdmin_password);

        cmdAdminLogin
                = (MyTextView) view.findViewById(R.id.cmdAdminNext);

        cmdAdminLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at click time, so each press sends the current text.
                sAdminUser = txtAdminUserName.getText().toString();
                sAdminPwd = txtAdminPassword.getText().toString();
                getJSON();
            }
        });
        return view;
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
