/*
 * Builds device-bound strings from the telephony device ID followed by today's two-digit day,
 * month and year. getKey also turns every digit of that string into a letter through convertID.
 */
package alrilin.flamingo;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class RegKey {
	TelephonyManager telephonyManager;  
	String DvID;

	/**
	 * Looks up each character's numeric value in the ten-entry table, so the input must be decimal
	 * digits only; a character whose value is not 0 to 9 gives an index outside the list, and get
	 * throws.
	 */
	private String convertID (String idNo){
		ArrayList<String> strSTArrLetters = new ArrayList<String>();

		String strIDNoDet = "";
		int iLetterNo = 0 ;

		strSTArrLetters.add(0, "D");
		strSTArrLetters.add(1, "P");
		strSTArrLetters.add(2, "K");
		strSTArrLetters.add(3, "O");
		strSTArrLetters.add(4, "I");
		strSTArrLetters.add(5, "T");
		strSTArrLetters.add(6, "U");
		strSTArrLetters.add(7, "E");
		strSTArrLetters.add(8, "G");
		strSTArrLetters.add(9, "A");


		// each digit is replaced by the letter at its index
		int iNoOfDigits = idNo.length();
		for (int i=0; i < iNoOfDigits;i++) {
			iLetterNo = Character.getNumericValue(idNo.charAt(i));
			strIDNoDet = strIDNoDet + strSTArrLetters.get(iLetterNo);
		}
		return strIDNoDet;
	}
	
	public String getOrgValue(Context context) {
		String OrgValue = "";
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
		DvID = telephonyManager.getDeviceId() ;
		Calendar cal = Calendar.getInstance();
		int y = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1 below; DecimalFormat("00") pads, so day 7
		// becomes "07" and month index 0 becomes "01".
		int m = cal.get(Calendar.MONTH);
		int d = cal.get(Calendar.DAY_OF_MONTH);
		DecimalFormat df = new DecimalFormat("00");
		String strDay = df.format(d);
		m = m + 1;
		String strmonth = df.format(m);
		// Takes characters 2 and 3, the last two digits of a four-digit year.
		String stryr = String.valueOf(y).substring(2, 4);
		OrgValue = DvID + strDay + strmonth + stryr;
		return OrgValue;
	} 
	public String getKey(Context context) {	
		String RegKey = "";
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
		DvID = telephonyManager.getDeviceId() ;	
		Calendar cal = Calendar.getInstance();

		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH);
		int d = cal.get(Calendar.DAY_OF_MONTH);
		DecimalFormat df = new DecimalFormat("00");
		String strDay = df.format(d);
		m = m + 1;
		String strmonth = df.format(m);
		String stryr = String.valueOf(y).substring(2, 4);

		// Same composition as getOrgValue, so the key is that value with its digits replaced by
		// letters.
		RegKey = DvID + strDay + strmonth + stryr;
		RegKey = convertID(RegKey);
		
		return RegKey;
	} 
}
