/*
 * Holds process-wide static state shared by the screens. This covers the session's customer,
 * company and user numbers, the date field a picker should fill, the activity a date search should
 * open, and the order status codes with their display text. Its static helpers turn month names
 * into numbers and back, and convert date strings between yyyy-MM-dd and dd-MMM-yyyy by fixed
 * character positions.
 */
package alrilin.flamingo;

import android.app.Activity;

import customfonts.MyTextView;

import java.util.ArrayList;

public class GeneralDeclarations
{
    public static String glbThisDeviceKey;

    public static MyTextView dtpDate;
    public static String dtForAct;
    public static Activity ActToFinish;

    public static int glbCustomerEmailNo,glbCompanyNo,glbUserNo,glbUserAccessLevel;
    public static String glbWorkingYear,glbCurrentDate;

    /**
     * Each short status code pairs with the _Str field of the same name below, for example RA with
     * RATE APPROVAL.
     */
    public static String glbORDER_Status_Approval = "A";
    public static String glbORDER_Status_Rate_Approval = "RA";
    public static String glbORDER_Status_Stock_Unavailable= "SU";
    public static String glbORDER_Status_Not_Approved = "NA";
    public static String glbORDER_Status_Other = "O";

    public static String glbORDER_Status_Approval_Str = "APPROVED";
    public static String glbORDER_Status_Rate_Approval_Str = "RATE APPROVAL";
    public static String glbORDER_Status_Stock_Unavailable_Str = "STOCK UNAVAILABLE";
    public static String glbORDER_Status_Not_Approved_Str = "NOT APPROVED";
    public static String glbORDER_Status_Other_Str = "OTHER";

    public static int GetMonthVal(String _dtMonth)
    {
        ArrayList<String> months = new ArrayList<String>();
        months.add(0,"Jan");
        months.add(1,"Feb");
        months.add(2,"Mar");
        months.add(3,"Apr");
        months.add(4,"May");
        months.add(5,"Jun");
        months.add(6,"Jul");
        months.add(7,"Aug");
        months.add(8,"Sep");
        months.add(9,"Oct");
        months.add(10,"Nov");
        months.add(11,"Dec");
        // The match is exact and case-sensitive: Jul gives index 6 and returns 7, while JUL or any
        // unknown name gives -1 and returns 0.
        int _month = months.indexOf(_dtMonth);
        _month = _month + 1;
        return _month;
    }

    public static String GetMonthStr(int _monthVal)
    {
        ArrayList<String> months = new ArrayList<String>();
        months.add(0,"Jan");
        months.add(1,"Feb");
        months.add(2,"Mar");
        months.add(3,"Apr");
        months.add(4,"May");
        months.add(5,"Jun");
        months.add(6,"Jul");
        months.add(7,"Aug");
        months.add(8,"Sep");
        months.add(9,"Oct");
        months.add(10,"Nov");
        months.add(11,"Dec");
        // Takes 1 to 12; any other value throws IndexOutOfBoundsException.
        return months.get(_monthVal-1);
    }

    // yyyy-MM-dd -> dd-MMM-yyyy
    public static String ConvertDateStr(String _date)
    {
        String _FinalDate;
        // Slices at fixed positions, so a one-digit month or day shifts every slice; a month of 07
        // parses to 7 and becomes Jul.
        String _dtYear = _date.substring(0,4);
        String _dtMonth = _date.substring(5,7);
        String _dtDay = _date.substring(8,10);

        int _dtMonthInt = Integer.parseInt(_dtMonth);
        _dtMonth = GetMonthStr(_dtMonthInt);

        _FinalDate = _dtDay + "-" + _dtMonth + "-" + _dtYear;

        return _FinalDate;
    }

    // dd-MMM-yyyy -> yyyy-MM-dd
    public static String ConvertDate(String _date)
    {
        String _FinalDate;
        // The day must be two characters, or the month and year slices fall on the wrong
        // positions.
        String _dtDay = _date.substring(0,2);
        String _dtMonth = _date.substring(3,6);
        String _dtYear = _date.substring(7,11);

        int _dtMonthInt = GetMonthVal(_dtMonth);

             // Pads single-digit months so Jul becomes 07; an unrecognized month name gives 0 and
             // so 00.
             if ( _dtMonthInt < 10 ) { _dtMonth = "0" + _dtMonthInt; }
        else { _dtMonth = String.valueOf(_dtMonthInt); }

        _FinalDate = _dtYear + "-" + _dtMonth + "-" + _dtDay;
        return  _FinalDate;
    }

}
