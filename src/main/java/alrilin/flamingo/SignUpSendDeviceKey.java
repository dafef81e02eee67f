/*
 * Registers this device's key for the customer found by the admin login, and lets the user finish
 * sign-up once the server marks the key active. Both buttons call getJSON, which looks the key up
 * in a background GET request and hands the reply to Get_Data on the UI thread. An unknown key
 * (NOTFOUND) triggers SaveOnline, which posts the customer number, today's date and the key. A
 * known key has its Active flag copied into sThisDeviceActive. The finish button writes a
 * CHECKREGKEY row and opens LoginUser only when that flag is already "1". GeneralDeclarations must
 * hold the device key and the customer number before the view is created.
 */
package alrilin.flamingo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import customfonts.MyTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignUpSendDeviceKey extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * sThisDeviceActive holds the server's Active flag as text, "1" or "0", and starts as "0" in
     * onCreateView. JSONREG_STRING keeps the registration reply.
     */
    public String JSON_STRING,JSONREG_STRING,sThisDeviceActive;
    DBCls dbCls;

    MyTextView cmdSendKey ,cmdFinish,txtThisDeviceKey;

    String strThisDeviceKey;

    /**
     * Returns true as soon as the registration task is started, not when the server accepts it; it
     * returns false only if creating or starting the task throws.
     */
    private Boolean SaveOnline() {
        try {
            class RegDevice extends AsyncTask<Void, Void, String> {
                ProgressDialog loading;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The dialog is not cancelable, so it blocks input until onPostExecute
                    // dismisses it.
                    loading = ProgressDialog.show(getActivity(), "Processing...", "Wait...", false, false);
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    JSONREG_STRING = s;
                    loading.dismiss();
                }

                @Override
                protected String doInBackground(Void... v) {
                    HashMap<String, String> params = new HashMap<>();
                    try {
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // Uses the device's default time zone, with year, month and day
                        // zero-padded and joined by hyphens.
                        String sRegDate = dateFormat.format(cal.getTime());

                        // Form fields sent to the server: the customer number from the admin
                        // login, the registration date and the raw device key.
                        params.put("CustomerEmailNo", String.valueOf(GeneralDeclarations.glbCustomerEmailNo).toString());
                        params.put("RegDate", sRegDate);
                        params.put("AndroidDeviceKey",GeneralDeclarations.glbThisDeviceKey);

                        RequestHandler rh = new RequestHandler();
                        String res = rh.sendPostRequest("http://www.vendor.example/php/client/SaveAndroidDeviceKey.php", params);
                        return res;
                    } catch (Exception e) {
                        // On failure nothing is posted and null is returned, which then lands in
                        // JSONREG_STRING.
                        return null;
                    }
                }
            }

            RegDevice rg = new RegDevice();
            rg.execute();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Dispatches on the lookup reply. The plain text NOTFOUND plus a newline means the key is not
     * on the server yet, so it is registered; any other reply is parsed as JSON. A null reply
     * throws on equals and is only logged.
     */
    public void Get_Data() {
        try {
            if (JSON_STRING.equals("NOTFOUND\n")) {

                Boolean bSave = SaveOnline();
                if(!bSave){
                    Toast.makeText(getContext(),"Save Device Key Failed",Toast.LENGTH_LONG).show();
                }


            } else {
                JSONObject jsonObject = new JSONObject(JSON_STRING);
                // Only the first row of result is read; its Active value becomes the flag that the
                // finish button checks.
                JSONArray SqlDataArray = jsonObject.getJSONArray("result");
                JSONObject SqlDataNo = SqlDataArray.getJSONObject(0);
                SqlDataNo.getString("DeviceKey");
                sThisDeviceActive=SqlDataNo.getString("Active");

            }
            // Also reached after a new registration, where the flag keeps its earlier value. A
            // freshly saved key therefore reports not authorized until a later lookup finds it
            // active.
            if(sThisDeviceActive.equals("0")){
                Toast.makeText(getContext(),"The Device Not Authorized",Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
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
                    // A failure to show the dialog is swallowed and leaves loading null; dismiss
                    // in onPostExecute then throws, and Get_Data is skipped.
                    try {
                        loading
                                = ProgressDialog
                                .show(
                                        getContext(), "Processing", "Wait...", false, false);
                    } catch (Exception ex) {
                    }
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    try {
                        loading.dismiss();
                        JSON_STRING = s;
                        Get_Data();
                    } catch (Exception ex) {
                    }
                }

                @Override
                protected String doInBackground(Void... params) {

                    try {
                        RequestHandler rh = new RequestHandler();
                        String s = rh.sendGetRequestParam(
                                "http://www.vendor.example/php/client/GetAndroidDeviceKey.php",
                                "?DeviceKey=" + GeneralDeclarations.glbThisDeviceKey
                        );
                        return s;

                    } catch (Exception e) {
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

    public static SignUpSendDeviceKey newInstance(String param1, String param2) {
        SignUpSendDeviceKey fragment = new SignUpSendDeviceKey();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SignUpSendDeviceKey() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.fragment_sign_up_send_device_key, container, false);

            txtThisDeviceKey=(MyTextView)view.findViewById(R.id.txtThisDeviceKey);
            cmdSendKey = (MyTextView) view.findViewById(R.id.cmdAdminSendKey);
            cmdFinish=(MyTextView)view.findViewById(R.id.cmdAdminSignupFinish);

            sThisDeviceActive="0";
            dbCls=new DBCls(getContext());

            // Shows the key with its first eight characters moved to the end. For a 20-character
            // key the text is characters 8–19, a space, then characters 0–8 (end index length
            // minus 11 = 9). Keys shorter than 11 characters make substring throw, which the outer
            // catch turns into a null view.
            String sThisStr=(GeneralDeclarations.glbThisDeviceKey.substring(8)+" "+ GeneralDeclarations.glbThisDeviceKey.substring(0,GeneralDeclarations.glbThisDeviceKey.length()-11)) ;
            txtThisDeviceKey.setText(sThisStr);

            cmdSendKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getJSON();
                }
            });

            cmdFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getJSON only starts the lookup, so the check below reads the flag left by an
                    // earlier completed lookup. A first press on a fresh view sees "0".
                    getJSON();
                    if(sThisDeviceActive.equals("1")){
                        // Clearing the table first keeps CHECKREGKEY at a single row, holding 1
                        // and the customer number.
                        dbCls.getWritableDatabase().execSQL("DELETE FROM CHECKREGKEY");
                        dbCls.getWritableDatabase().execSQL("INSERT INTO CHECKREGKEY VALUES("+1+","+ GeneralDeclarations.glbCustomerEmailNo+")");
                        // The hosting activity is finished before LoginUser is started, so the
                        // sign-up screens are not left on the back stack.
                        getActivity().finish();
                        Intent LL=new Intent(getContext(),LoginUser.class);
                        startActivity(LL);
                    }
                }
            });
            return view;
        } catch (Exception e) {
            // On any setup failure the fragment returns no view.
            e.printStackTrace();
        }
        return null;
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
