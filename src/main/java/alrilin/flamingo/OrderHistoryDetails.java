/*
 * Shows the item lines of orders fetched from a web service in a list. onCreate reads the FormType
 * extra and, when a network is up, calls getJSON. Its background task sends the customer and
 * company numbers, plus the chosen entry number in "view" mode, then hands the reply to Get_Data
 * on the UI thread. Get_Data parses the "result" array into fourteen parallel string arrays held
 * in the activity fields, and OrderHistoryViewAdapter renders row i from index i of each.
 * Get_Status separately fills a spinner with five fixed status labels.
 */
package alrilin.flamingo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import customfonts.MyTextView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistoryDetails extends AppCompatActivity {
	private ListView listview;
	public String JSON_STRING;
	public String JSON_STATUSSTRING;
	OrderHistoryViewAdapter orderListViewAdapter;
	TextView cmdView,txtViewNoCustomer;
	String sUniqueEntryNo;
	/**
	 * Parallel column arrays: index i of each belongs to the same JSON row, so all must have the
	 * same length, because the adapter counts rows by SORDERNO and reads every array at the same
	 * position.
	 */
	public String[] SUNIQUENO, SORDERNO, SORDERDATE, SSRNO, 
			SITEMNO, SITEMNAME, SGROUPNAME, SUNIT, SRATE, SQTY, SDISCOUNT,SSUBTOTAL,SAMOUNT, SORDERSTATUS;
	/**
	 * Taken from the FormType extra; "view" requests one order's items by sUniqueEntryNo, while
	 * any other value requests without an entry number.
	 */
	String strFormType;
	int returnResult =0;
	Button cmdDelCartItem;
	MyTextView cmdClose, dtp_StartDate,dtp_EndDate,txt_totcartitems;
	String searchCustomer;
	/**
	 * True only when an active network exists and reports connected; with no active network the
	 * result is false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager  = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	Spinner spnGeneralStatus;
	DBCls dbCls;
	/**
	 * Runs on the UI thread from onPostExecute because it ends by setting the list adapter.
	 * Expects JSON_STRING to be an object with a "result" array whose elements carry all fourteen
	 * keys; a missing key makes getString throw, the catch prints it and no adapter is set, so the
	 * list keeps what it had.
	 */
	public void Get_Data() {
		try	{
			JSONObject jsonObject = new JSONObject(JSON_STRING);
			JSONArray jsonArray = jsonObject.getJSONArray("result");
			
			ArrayList<String> listUniqueNo = new ArrayList<String>();
			ArrayList<String> listOrderNo = new ArrayList<String>();
			ArrayList<String> listOrderDate = new ArrayList<String>();
			ArrayList<String> listSrNo = new ArrayList<String>();
			ArrayList<String> listItemNo = new ArrayList<String>();
			ArrayList<String> listItemName = new ArrayList<String>();
			ArrayList<String> listGroupName = new ArrayList<String>();
			ArrayList<String> listUnit = new ArrayList<String>();
			ArrayList<String> listRate = new ArrayList<String>();
			ArrayList<String> listQty = new ArrayList<String>();
			ArrayList<String> listDiscount = new ArrayList<String>();
			ArrayList<String> listSubTotal = new ArrayList<String>();
			ArrayList<String> listAmount = new ArrayList<String>();
			ArrayList<String> listOrderStatus = new ArrayList<String>();
			
			// Each element adds exactly one value to every list, which keeps the fourteen lists
			// aligned by index.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				String sUniqueNo = jo.getString("UniqueNo");
				String sOrderNo = jo.getString("EntryNo");
				String sOrderDate = GeneralDeclarations.ConvertDateStr(jo.getString("EntryDate"));
				String sSrNo = jo.getString("SrNo");
				String sItemNo = jo.getString("ItemNo");
				String sItemName = jo.getString("ItemName");
				String sGroupName = jo.getString("GroupName");
				String sUnit = jo.getString("Unit");
				String sRate = jo.getString("Rate");
				String sQty = jo.getString("Qty");
				String sDiscount = jo.getString("Discount");
				String sSubTotal = jo.getString("SubTotal");
				String sAmount = jo.getString("Amount");
				String sOrderStatus = jo.getString("OrderStatus");
				// org.json's getString turns a JSON null into the text "null", so these two
				// columns show blank instead.
				if (sGroupName.equals("null")) {
					sGroupName = "";
				}
				if (sUnit.equals("null")) {
					sUnit = "";
				}
				
				// Maps the status code to its display label through the GeneralDeclarations
				// constants; a code matching none of the five is shown as received.
				if (sOrderStatus.equals(GeneralDeclarations.glbORDER_Status_Approval)) {
					sOrderStatus = GeneralDeclarations.glbORDER_Status_Approval_Str;
				} else if (sOrderStatus.equals(GeneralDeclarations.glbORDER_Status_Rate_Approval)) {
					sOrderStatus = GeneralDeclarations.glbORDER_Status_Rate_Approval_Str;
				} else if (sOrderStatus.equals(GeneralDeclarations.glbORDER_Status_Not_Approved)) {
					sOrderStatus = GeneralDeclarations.glbORDER_Status_Not_Approved_Str;
				} else if (sOrderStatus.equals(GeneralDeclarations.glbORDER_Status_Stock_Unavailable)) {
					sOrderStatus = GeneralDeclarations.glbORDER_Status_Stock_Unavailable_Str;
				} else if (sOrderStatus.equals(GeneralDeclarations.glbORDER_Status_Other)) {
					sOrderStatus = GeneralDeclarations.glbORDER_Status_Other_Str;
				}
				
				
				listUniqueNo.add(sUniqueNo);
				listOrderNo.add(sOrderNo);
				listOrderDate.add(sOrderDate);
				listSrNo.add(sSrNo);
				listItemNo.add(sItemNo);
				listItemName.add(sItemName);
				listGroupName.add(sGroupName);
				listUnit.add(sUnit);
				listRate.add(sRate);
				listQty.add(sQty);
				listDiscount.add(sDiscount);
				listSubTotal.add(sSubTotal);
				listAmount.add(sAmount);
				listOrderStatus.add(sOrderStatus);
				
			}

			// toArray fills and returns these pre-sized arrays; an empty "result" array gives
			// zero-length arrays and an empty list.
			SUNIQUENO = new String[listUniqueNo.size()];
			SORDERNO = new String[listOrderNo.size()];
			SORDERDATE = new String[listOrderDate.size()];
			SSRNO = new String[listSrNo.size()];
			SITEMNO = new String[listItemNo.size()];
			SITEMNAME = new String[listItemName.size()];
			SGROUPNAME = new String[listGroupName.size()];
			SUNIT = new String[listUnit.size()];
			SRATE = new String[listRate.size()];
			SQTY = new String[listQty.size()];
			SDISCOUNT = new String[listDiscount.size()];
			SSUBTOTAL = new String[listSubTotal.size()];
			SAMOUNT = new String[listAmount.size()];
			SORDERSTATUS = new String[listOrderStatus.size()];
			
			SUNIQUENO = listUniqueNo.toArray(SUNIQUENO);
			SORDERNO = listOrderNo.toArray(SORDERNO);
			SORDERDATE = listOrderDate.toArray(SORDERDATE);
			SSRNO = listSrNo.toArray(SSRNO);
			SITEMNO = listItemNo.toArray(SITEMNO);
			SITEMNAME = listItemName.toArray(SITEMNAME);
			SGROUPNAME = listGroupName.toArray(SGROUPNAME);
			SUNIT = listUnit.toArray(SUNIT);
			SRATE = listRate.toArray(SRATE);
			SQTY = listQty.toArray(SQTY);
			SDISCOUNT = listDiscount.toArray(SDISCOUNT);
			SSUBTOTAL = listSubTotal.toArray(SSUBTOTAL);
			SAMOUNT = listAmount.toArray(SAMOUNT);
			SORDERSTATUS = listOrderStatus.toArray(SORDERSTATUS);

			
			// The adapter constructor writes these same arrays back into the activity fields,
			// which getView then reads.
			orderListViewAdapter = new OrderHistoryViewAdapter(this.getApplicationContext(), SUNIQUENO,SORDERNO, SORDERDATE,SSRNO, SITEMNO, SITEMNAME, SGROUPNAME,SUNIT, SRATE, SQTY, SDISCOUNT, SSUBTOTAL,SAMOUNT,SORDERSTATUS);
			listview.setAdapter(orderListViewAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills spnGeneralStatus with five fixed labels in display order; it does not depend on the
	 * fetched data, so it can run before the request finishes.
	 */
	public void Get_Status() {
		try	{
			ArrayList<String> orderStatusList = new ArrayList<String>();
			
			orderStatusList.add("RATE APPROVAL");
			orderStatusList.add("APPROVED");
			orderStatusList.add("NOT APPROVED");
			orderStatusList.add("STOCK UNAVAILABLE");
			orderStatusList.add("OTHER");
			
			ArrayAdapter<String> statusarrayAdapter = new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_1, orderStatusList);
			spnGeneralStatus.setAdapter(statusarrayAdapter);
        } catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Starts the fetch and returns at once; the list is filled later, when onPostExecute calls
	 * Get_Data.
	 */
	public void getJSON(){		
		try	{
			class GetJSON extends AsyncTask<Void,Void,String> {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				@Override
				protected void onPostExecute(String s) {
					super.onPostExecute(s);

					try{
						// Stored in the field because Get_Data reads its input from JSON_STRING,
						// not from a parameter.
						JSON_STRING = s;
						Get_Data();
					}
					catch (Exception e) {
					}
				}
				/**
				 * Runs off the UI thread. In "view" mode the entry number is URL-encoded as the
				 * third query part, while the customer and company values are appended as they
				 * are; any exception returns null instead of a reply.
				 */
				@Override
				protected String doInBackground(Void... params) {
					try {
						RequestHandler rh = new RequestHandler();
						
						String s;
						if (strFormType.equals("view")) {
							s = rh.sendGetRequestThreeParam("http://www.vendor-host.example/php/client/GetOrderItems.php", "?glbCustomerEMail_No=" + GeneralDeclarations.glbCustomerEmailNo,"&Company_No=" + GeneralDeclarations.glbCompanyNo,"&unique_entryNo=" + URLEncoder.encode(sUniqueEntryNo, "UTF-8"));
						}else {
							s = rh.sendGetRequestTwoParam("http://www.vendor-host.example/php/client/GetOrderItems.php", "?glbCustomerEMail_No=" + GeneralDeclarations.glbCustomerEmailNo,"&Company_No=" + GeneralDeclarations.glbCompanyNo);
						}
						return s;

					} catch (Exception ex1){
						return null;
					}
				}
			}
			// A new task is made per call, since an AsyncTask instance can be executed only once.
			GetJSON gj = new GetJSON();
			gj.execute();

		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	 /**
	  * The launching intent must carry extras with FormType, and in "view" mode also
	  * sUniqueOrderNo. Without a network neither the fetch nor the status spinner is set up, and
	  * the list stays empty.
	  */
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_order_history_details);
			cmdClose = (MyTextView) findViewById(R.id.cmdClose);
			dbCls = new DBCls(getApplicationContext());
			spnGeneralStatus = (Spinner) findViewById(R.id.spnGeneralListView);
			strFormType = getIntent().getExtras().getString("FormType");
			
			if (strFormType.equals("view")) {
				sUniqueEntryNo = getIntent().getExtras().getString("sUniqueOrderNo");
			} else{
				// Empty in other modes, where doInBackground does not send an entry number.
				sUniqueEntryNo = "";
			}
			
			listview = (ListView) findViewById(R.id.lstOrderHistoryDetails);

				if(isNetworkAvailable()) {
					getJSON();
					Get_Status();
				}

		    cmdClose.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		          finish();
		        }
		      });	        
	 }
	 
	 /**
	  * Inner class: the column names in its constructor and getView resolve to the activity's
	  * arrays, so it shares them with Get_Data rather than keeping copies.
	  */
	 protected class OrderHistoryViewAdapter extends BaseAdapter {
			private LayoutInflater inflater = null;
			Context context;

				public ArrayAdapter<String> statusarrayAdapter;

			
			public OrderHistoryViewAdapter(Context context, String[] Srctxt_SUNIQUENO, String[] Srctxt_SORDERNO,
											String[] Srctxt_SORDERDATE, String[] Srctxt_SSRNO, 	String[] Srctxt_SITEMNO,
											String[] Srctxt_SITEMNAME,
											String[] Srctxt_SGROUPNAME, String[] Srctxt_SUNIT,
											String[] Srctxt_SRATE, String[] Srctxt_SQTY,
											String[] Srctxt_SDISCOUNT, String[] Srctxt_SSUBTOTAL,
										   String[] Srctxt_SAMOUNT, String[] Srctxt_SORDERSTATUS) {

				this.context = context;
				SUNIQUENO = Srctxt_SUNIQUENO;
				SORDERNO = Srctxt_SORDERNO;
				SORDERDATE = Srctxt_SORDERDATE;
				SSRNO = Srctxt_SSRNO;
				SITEMNO = Srctxt_SITEMNO;
				SITEMNAME = Srctxt_SITEMNAME;
				SGROUPNAME = Srctxt_SGROUPNAME;
				SUNIT = Srctxt_SUNIT;
				SRATE = Srctxt_SRATE;
				SQTY = Srctxt_SQTY;
				SDISCOUNT = Srctxt_SDISCOUNT;
				SSUBTOTAL = Srctxt_SSUBTOTAL;
				SAMOUNT = Srctxt_SAMOUNT;
				SORDERSTATUS = Srctxt_SORDERSTATUS;

				 // Taken from the passed context, which Get_Data supplies as the application
				 // context.
				 inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Spinner Data
				ArrayList<String> spStatusList = new ArrayList<String>();

				spStatusList.add("RATE APPROVAL");
				spStatusList.add("APPROVED");
				spStatusList.add("NOT APPROVED");
				spStatusList.add("STOCK UNAVAILABLE");
				spStatusList.add("OTHER");

					statusarrayAdapter = new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_1, spStatusList);
				notifyDataSetChanged();

			}
			
			/**
			 * Returns the row index itself, not row data; rows are read by indexing the column
			 * arrays.
			 */
			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			/**
			 * Row count comes from SORDERNO alone; every other column array must be at least this
			 * long or getView throws.
			 */
			public int getCount() {
				return SORDERNO.length;
			}

			/**
			 * Inflates a new row on each call, ignoring convertView, and fills every text field
			 * from index position of the column arrays. The row's status spinner is hidden with
			 * INVISIBLE, which keeps its space in the layout, and gets no adapter here.
			 */
			@Override
			public  View getView(int position, View convertView, ViewGroup parent) {

				final Holder holder = new Holder();

				final View rowView;
				rowView = inflater.inflate(R.layout.orderdetails_listview, parent, false);
				holder.vtxtDispUniqueNo = (TextView) rowView.findViewById(R.id.txtDispUniqueOrderNo);
				holder.vtxtDispUniqueNo.setText(SUNIQUENO[position]);
				
				holder.vtxtDispOrderNo = (TextView) rowView.findViewById(R.id.txtListOrderNo);
				holder.vtxtDispOrderNo.setText(SORDERNO[position]);
				
				holder.vtxtDispOrderDate = (TextView) rowView.findViewById(R.id.txtListOrderDate);
				holder.vtxtDispOrderDate.setText(SORDERDATE[position]);

					holder.vtxtItemSrNo = (TextView) rowView.findViewById(R.id.txtDispOrderSrNo);
					holder.vtxtItemSrNo.setText(SSRNO[position]);
				
				holder.vtxtDispItemNo = (TextView) rowView.findViewById(R.id.txtListItemNo);
				holder.vtxtDispItemNo.setText(SITEMNO[position]);
				
				holder.vtxtDispItemName = (TextView) rowView.findViewById(R.id.txtListItemName);
				holder.vtxtDispItemName.setText(SITEMNAME[position]);
				
				holder.vtxtDispGroupName = (TextView) rowView.findViewById(R.id.txtListItemGroup);
				holder.vtxtDispGroupName.setText(SGROUPNAME[position]);
				
				holder.vtxtDispUnit = (TextView) rowView.findViewById(R.id.txtListItemUnit);
				holder.vtxtDispUnit.setText(SUNIT[position]);
				
				holder.vtxtDispRate = (TextView) rowView.findViewById(R.id.txtListItemRate);
				holder.vtxtDispRate.setText(SRATE[position]);
				
				holder.vtxtDispQty = (TextView) rowView.findViewById(R.id.txtListItemQty);
				holder.vtxtDispQty.setText(SQTY[position]);

				holder.vtxtDispDiscount = (TextView) rowView.findViewById(R.id.txtListItemDiscount);
				holder.vtxtDispDiscount.setText(SDISCOUNT[position]);
				

				holder.vtxtDispSubtotal = (TextView) rowView.findViewById(R.id.txtListItemSubtotal);
				holder.vtxtDispSubtotal.setText(SSUBTOTAL[position]);
				
				holder.vtxtDispOrderAmount = (TextView) rowView.findViewById(R.id.txtListItemAmount);
				holder.vtxtDispOrderAmount.setText(SAMOUNT[position]);

				holder.vtxtDispOrderStatus = (TextView) rowView.findViewById(R.id.txtListOrderStatus);
				holder.vtxtDispOrderStatus.setText(SORDERSTATUS[position]);
				
				holder.vSpnOrderStatus = (Spinner) rowView.findViewById(R.id.spnOrderStatus);
				holder.vSpnOrderStatus.setVisibility(View.INVISIBLE);

				return rowView;
			}

			/**
			 * Holds one row's views; a new one is made per getView call and is not stored on the
			 * row view, so it is not reused.
			 */
			public class Holder {

				TextView vtxtDispUniqueNo;
				TextView vtxtDispOrderNo;
				TextView vtxtDispOrderDate;	
				TextView vtxtItemSrNo;
				TextView vtxtDispItemNo;
				TextView vtxtDispItemName;
				TextView vtxtDispGroupName;
				TextView vtxtDispUnit;
				TextView vtxtDispRate;
				TextView vtxtDispQty;
				TextView vtxtDispDiscount;
				TextView vtxtDispSubtotal;
				TextView vtxtDispOrderAmount;
				TextView vtxtDispOrderStatus;
				Spinner vSpnOrderStatus;
				int iStatusNo;

			}

		}
	
	
}
