/*
 * Routes the app at start-up. It stores the device key and today's date (as dd-MMM-yyyy, e.g.
 * 05-Mar-2026) in global fields. If the local CHECKREGKEY table holds an active row, it takes that
 * row's customer number and opens LoginUser; otherwise it opens SignUp. It then finishes itself,
 * so Back does not return here.
 */
package alrilin.flamingo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GeneralDeclarations.glbThisDeviceKey = new RegKey().getKey(this);
        GeneralDeclarations.glbCurrentDate = new SimpleDateFormat("dd-MMM-yyyy").format(Calendar.getInstance().getTime());

        Class<?> next = SignUp.class;
        Cursor c = new DBCls(this).getReadableDatabase().rawQuery("SELECT CompanyEmailNo FROM CHECKREGKEY WHERE Active = 1", null);
        if (c.moveToFirst()) {
            GeneralDeclarations.glbCustomerEmailNo = c.getInt(0);
            next = LoginUser.class;
        }
        c.close();

        startActivity(new Intent(this, next));
        finish();
    }
}
