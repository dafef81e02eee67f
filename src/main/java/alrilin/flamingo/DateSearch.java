/*
 * Lets the user choose a start and end date, then opens the activity named in
 * GeneralDeclarations.dtForAct for that range. Tapping a date field records it in
 * GeneralDeclarations.dtpDate and shows DatePickerFragment, which writes the chosen date into that
 * field. The view button passes both dates as extras and closes this screen once the opened
 * activity returns.
 */
package alrilin.flamingo;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import customfonts.MyTextView;

public class DateSearch extends AppCompatActivity
{
    MyTextView dtp_StartDate,dtp_EndDate;
    TextView cmdView;

    public void showDatePickerDialog(View v)
    {
        DialogFragment newFragment1 = new DatePickerFragment();
        newFragment1.show(getFragmentManager(), "DatePicker");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Request code 10 matches the launch in the view button, so this screen closes whenever
        // that activity returns, whatever its result code.
        if(requestCode == 10 )
        {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_search);

        dtp_StartDate = (MyTextView)findViewById(R.id.dtpStartDate);
        dtp_EndDate = (MyTextView)findViewById(R.id.dtpEndDate);
        cmdView = (TextView)findViewById(R.id.cmdViewData);

        dtp_StartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The picker fills whichever field is stored here, so it has to be set before the
                // dialog opens.
                GeneralDeclarations.dtpDate = (MyTextView)findViewById(R.id.dtpStartDate);
                showDatePickerDialog(v);
            }
        });

        dtp_EndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                GeneralDeclarations.dtpDate = (MyTextView)findViewById(R.id.dtpEndDate);
                showDatePickerDialog(v);
            }
        });


        cmdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    String _StartDate = dtp_StartDate.getText().toString().trim();
                    String _EndDate = dtp_EndDate.getText().toString().trim();

                    // Nothing happens unless a target activity name was set and both fields hold
                    // text; the dates are passed in the dd-MMM-yyyy form the picker writes.
                    if(GeneralDeclarations.dtForAct != null)
                    {
                        if(!_StartDate.equals("") && !_EndDate.equals(""))
                        {
                            // Class.forName needs a fully qualified class name; an unknown name
                            // throws and is only printed below.
                            Intent intent = new Intent(DateSearch.this, Class.forName(GeneralDeclarations.dtForAct));
                            intent.putExtra("fromDate", _StartDate);
                            intent.putExtra("toDate", _EndDate);

                            startActivityForResult(intent,10);
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

            }
        });

    }

}
