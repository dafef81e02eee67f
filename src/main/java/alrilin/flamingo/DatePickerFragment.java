package alrilin.flamingo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
    public String textDtpDate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        try
        {
            month = month + 1;
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            Date _Date = sdf.parse(day + "-" + month + "-" + year);
            String newFormat = sdf.format(_Date);
            sdf = new SimpleDateFormat("dd-MMM-yyyy");
            String date_to_string = sdf.format(_Date.getTime());

            // The field is looked up by id in this fragment's activity, which is new after a rotation
            ((TextView) getActivity().findViewById(GeneralDeclarations.dtpDate.getId())).setText(date_to_string);
            GeneralDeclarations.dtpDate = null;

        }
        catch (Exception ex)
        {
        }
    }
}
