/*
 * Shows the rows of the local SQLite table Temp_Order_Voucher_Items as a cart list, lets the user
 * delete a line, and leads on to checkout. onCreateView opens DBCls and binds the views. Get_Data
 * runs from there and again from onResume; it reads every row into thirteen parallel String
 * arrays, and the inner CartListViewAdapter draws those arrays by position. The delete button in
 * each row removes the matching items, renumbers Sr_No, recomputes the voucher totals and calls
 * Get_Data again, so the list, the item label and totCartItems all come from one reload path. The
 * checkout button reads totCartItems to choose between an empty-cart message and opening
 * OrderConfirmed.
 */
package alrilin.flamingo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import customfonts.MyTextView;
import customfonts.MyTextView1;

/**
 * Use the {@link CartFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CartFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Row count from the last Get_Data run, reset to 0 when the table was empty; the checkout
     * click refuses to proceed on 0.
     */
    int totCartItems=0;
    ListView lstCartData;
    CartListViewAdapter cartListViewAdapter;
    MyTextView txtTotalCartItems;
    TextView txtNoCartDataListView;

    /**
     * Parallel arrays with one entry per cart row in Sr_No order, so index i in every array
     * describes the same row. Get_Data allocates them, and the adapter constructor assigns the
     * same references back, so the fragment and the adapter read one shared set of arrays.
     */
    public String[] sListSrNo;
    public String[] sListItemNo;
    public String[] sListItemGroupNo;
    public String[] sListItemGroupName;
    public String[] sListItemUnitNo;
    public String[] sListItemUnitName;
    public String[] sListItemRate;
    public String[] sListItemQty;
    public String[] sListSubTotal;
    public String[] sListItemDiscount;
    public String[] sListItemAmount;
    public String[] sListItemRemarks;
    public String[] sListItemName;

    DBCls dbCls;
    MyTextView cmdCheckout;
    MyTextView cmdCheckoutCart;
    MyTextView txt_totcartitems;

    MyTextView vtxtListItemNo,vtxtListItemName,vListItemGroupNo,vListItemGroupName,vListItemUnitNo,vListItemUnitName,
            vListItemRate,vListSubTotal,vListItemDiscount,vListItemAmount,vListItemRemarks;

    public CartFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings in the argument Bundle, which the framework keeps when it recreates the
     * fragment; onCreate unpacks them again.
     */
    public static CartFragment newInstance(String param1, String param2) {
        CartFragment fragment = new CartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the empty constructor instead of
        // newInstance, and the two fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Reloads the whole cart from the database and installs a new adapter. It needs dbCls,
     * lstCartData, txtNoCartDataListView and txtTotalCartItems to be set, and onCreateView sets
     * them before any caller runs.
     */
    public void Get_Data(){

        SQLiteDatabase dc = dbCls.getReadableDatabase();

        // Ordering by Sr_No makes array index i follow the display numbers that the delete handler
        // rewrites as 1..n.
        Cursor cart = dc.rawQuery("Select * from Temp_Order_Voucher_Items order by Sr_No",null);
        int Count=cart.getCount();
        int i = 0;
        // When there are rows, the list is shown and the empty-cart text hidden; with none, the
        // else branch swaps the two views and resets totCartItems.
        if(Count>0){
            lstCartData.setVisibility(View.VISIBLE);
            txtNoCartDataListView.setVisibility(View.GONE);

            sListItemNo = new String[Count];
            sListSrNo = new String[Count];
            sListItemName = new String[Count];
            sListItemGroupNo = new String[Count];
            sListItemGroupName = new String[Count];
            sListItemUnitNo = new String[Count];
            sListItemUnitName = new String[Count];
            sListItemRate = new String[Count];
            sListItemQty = new String[Count];
            sListSubTotal = new String[Count];
            sListItemDiscount = new String[Count];
            sListItemAmount = new String[Count];
            sListItemRemarks = new String[Count];

            // The do-while runs its body before testing moveToNext, which works only because Count
            // > 0 means moveToFirst landed on a row.
            cart.moveToFirst();
            do
            {
                String SrNo = cart.getString(cart.getColumnIndex("Sr_No"));
                String ItemNo = cart.getString(cart.getColumnIndex("ItemNo"));
                String ItemName = cart.getString(cart.getColumnIndex("ItemName"));
                String GroupNo = cart.getString(cart.getColumnIndex("GroupNo"));
                String GroupName = cart.getString(cart.getColumnIndex("GroupName"));
                String UnitNo = cart.getString(cart.getColumnIndex("UnitNo"));
                String UnitName = cart.getString(cart.getColumnIndex("Unit"));
                String Rate = cart.getString(cart.getColumnIndex("Rate"));
                String Qty = cart.getString(cart.getColumnIndex("Qty"));
                String SubTotal = cart.getString(cart.getColumnIndex("SubTotal"));
                String Discount = cart.getString(cart.getColumnIndex("Discount"));
                String Amount = cart.getString(cart.getColumnIndex("Amount"));
                String Remarks = cart.getString(cart.getColumnIndex("Remarks"));

                // Empty column values get defaults. The number-like fields (Sr_No, ItemNo,
                // GroupNo, UnitNo, Rate, Qty, SubTotal, Discount, Amount) become "0", and
                // ItemName, GroupName, UnitName and Remarks become "". As a result, the delete
                // handler's Integer.parseInt sees "0" for a blank ItemNo.
                if(SrNo.length() > 0){
                    sListSrNo[i] = SrNo;
                }else {
                    sListSrNo[i] = "0";
                }
                if(ItemNo.length() > 0){
                    sListItemNo[i] = ItemNo;
                }else {
                    sListItemNo[i] = "0";
                }
                if(ItemName.length() > 0){
                    sListItemName[i] = ItemName;
                }else {
                    sListItemName[i] = "";
                }
                if(GroupNo.length() > 0){
                    sListItemGroupNo[i] = GroupNo;
                }else {
                    sListItemGroupNo[i] = "0";
                }
                if(GroupName.length() > 0){
                    sListItemGroupName[i] = GroupName;
                }else {
                    sListItemGroupName[i] = "";
                }
                if(UnitNo.length() > 0){
                    sListItemUnitNo[i] = UnitNo;
                }else {
                    sListItemUnitNo[i] = "0";
                }
                if(UnitName.length() > 0){
                    sListItemUnitName[i] = UnitName;
                }else {
                    sListItemUnitName[i] = "";
                }
                if(Rate.length() > 0){
                    sListItemRate[i] = Rate;
                }else {
                    sListItemRate[i] = "0";
                }
                if(Qty.length() > 0){
                    sListItemQty[i] = Qty;
                }else {
                    sListItemQty[i] = "0";
                }
                if(SubTotal.length() > 0){
                    sListSubTotal[i] = SubTotal;
                }else {
                    sListSubTotal[i] = "0";
                }
                if(Discount.length() > 0){
                    sListItemDiscount[i] = Discount;
                }else {
                    sListItemDiscount[i] = "0";
                }
                if(Amount.length() > 0){
                    sListItemAmount[i] = Amount;
                }else {
                    sListItemAmount[i] = "0";
                }
                if(Remarks.length() > 0){
                    sListItemRemarks[i] = Remarks;
                }else {
                    sListItemRemarks[i] = "";
                }
                // i counts the rows read; after three rows totCartItems ends at 3 and the label
                // reads "Total Cart Items : 3".
                i++;
                totCartItems=i;
            } while (cart.moveToNext());

            // Each reload builds a new adapter over the freshly allocated arrays and installs it,
            // replacing whatever the list showed before.
            cartListViewAdapter = new CartListViewAdapter(getActivity().getApplicationContext(),sListSrNo,sListItemNo,sListItemName,sListItemGroupNo,sListItemGroupName,
                    sListItemUnitNo,sListItemUnitName,sListItemRate,sListItemQty,sListSubTotal,sListItemDiscount,sListItemAmount,sListItemRemarks);
            lstCartData.setAdapter(cartListViewAdapter);
        }else {
            totCartItems=0;
            lstCartData.setVisibility(View.GONE);
            txtNoCartDataListView.setVisibility(View.VISIBLE);
        }
        // The cursor is closed on both branches before the label is set; on an empty table i is
        // still 0, so the label reads "Total Cart Items : 0".
        cart.close();
        txtTotalCartItems.setText("Total Cart Items : "+i);
    }

    /**
     * True only when there is an active network that reports itself connected; onCreateView uses
     * it to decide whether to load the cart at once.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Reloads on each resume so the list reflects rows changed while the fragment was not in
     * front. The lifecycle calls onCreateView first, so the views Get_Data touches are already
     * bound.
     */
    @Override
    public void onResume() {
        Get_Data();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cart, container, false);

        // DBCls must exist before Get_Data runs, whether from here, from onResume or from the
        // delete handler.
        dbCls = new DBCls(getContext());
        lstCartData = (ListView)view.findViewById(R.id.lstCartData);
        cmdCheckoutCart = (MyTextView)view.findViewById(R.id.cmdCheckoutCart);
        txtTotalCartItems = (MyTextView)view.findViewById(R.id.txtTotalCartItems);
        txtNoCartDataListView = (TextView)view.findViewById(R.id.txtNoCartDataListView);

        // The cart table is local, but this first load runs only when a connection is reported.
        // Without one, a Snackbar is shown, and the list is still filled by the Get_Data call in
        // onResume.
        if(isNetworkAvailable()){
            Get_Data();
        }
        else
        {
            Snackbar.make(view, "Please Check Internet Connection", Snackbar.LENGTH_LONG).show();
        }

        cmdCheckoutCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // totCartItems holds the count from the latest Get_Data, including reloads after a
                // delete, so emptying the cart row by row also blocks checkout.
                if (totCartItems == 0){
                    Snackbar.make(getView(), "Cart is Empty", Snackbar.LENGTH_LONG).show();
                }
                else {
                    // Finishing the host activity after starting OrderConfirmed removes it from
                    // the back stack, so Back from the confirmation screen does not return to this
                    // cart.
                    Intent intent = new Intent(getActivity(),OrderConfirmed.class);
                    startActivity(intent);
                    getActivity().finish();
                }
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

    public void onButtonPressed(Uri uri) {

    }

    /**
     * Draws one row per array index. getCount uses sListItemNo.length, so all thirteen arrays must
     * have the same length, which Get_Data ensures by sizing each to Count.
     */
    protected class CartListViewAdapter extends BaseAdapter
    {
        public class Holder
        {
            MyTextView vtxtSrNo,vtxtListItemNo,vListItemUnitNo,vListItemUnitName,vListItemRate,vListItemQty,
                    vListItemDiscount,vListItemAmount,vListItemRemarks,vListSubTotal,vListItemGroupNo,vListItemGroupName;
            MyTextView1 vtxtListItemName;
            Button vDeleteItem;
        }

        Context context;
        private LayoutInflater inflater=null;
        public CartListViewAdapter(Context context, String[] sListSrNoLocal, String[] sListItemNoLocal, String[] sListItemNameLocal,
                                   String[] sListItemGroupNoLocal, String[] sListItemGroupNameLocal, String[] sListItemUnitNoLocal,
                                   String[] sListItemUnitNameLocal, String[] sListItemRateLocal, String[] sListItemQtyLocal,
                                   String[] sSubTotal, String[] sListItemDiscountLocal, String[] sListItemAmountLocal, String[] sListItemRemarksLocal) {
            super();
            this.context = context;

            // These assignments write to the enclosing fragment's fields, which Get_Data has just
            // filled with these same arrays.
            sListSrNo = sListSrNoLocal;
            sListItemNo = sListItemNoLocal;
            sListItemName = sListItemNameLocal;
            sListItemGroupNo = sListItemGroupNoLocal;
            sListItemGroupName = sListItemGroupNameLocal;
            sListItemUnitNo = sListItemUnitNoLocal;
            sListItemUnitName = sListItemUnitNameLocal;
            sListItemRate = sListItemRateLocal;
            sListItemQty = sListItemQtyLocal;
            sListSubTotal = sSubTotal;
            sListItemDiscount = sListItemDiscountLocal;
            sListItemAmount = sListItemAmountLocal;
            sListItemRemarks = sListItemRemarksLocal;

            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return sListItemNo.length;
        }

        @Override
        public Object getItem(int position) {
            // Both getItem and getItemId return the position itself; rows are identified only by
            // their index into the arrays.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each call inflates a new cart_listview row and fills every text view from the arrays at
         * position. The Holder is local to the call and only groups the looked-up views.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder = new Holder();
            View mView;
            mView=inflater.inflate(R.layout.cart_listview,parent,false);

            holder.vtxtSrNo = (MyTextView) mView.findViewById(R.id.txtSrNo);
            holder.vtxtSrNo.setText(sListSrNo[position]);

            holder.vtxtListItemNo = (MyTextView) mView.findViewById(R.id.txtListItemNo);
            holder.vtxtListItemNo.setText(sListItemNo[position]);

            holder.vtxtListItemName = (MyTextView1) mView.findViewById(R.id.txtListItemName);
            holder.vtxtListItemName.setText(sListItemName[position]);

            holder.vListItemGroupNo = (MyTextView) mView.findViewById(R.id.txtListItemGroupNo);
            holder.vListItemGroupNo.setText(sListItemGroupNo[position]);

            holder.vListItemGroupName = (MyTextView) mView.findViewById(R.id.txtListItemGroupName);
            holder.vListItemGroupName.setText(sListItemGroupName[position]);

            holder.vListItemUnitNo = (MyTextView) mView.findViewById(R.id.txtListItemUnitNo);
            holder.vListItemUnitNo.setText(sListItemUnitNo[position]);

            holder.vListItemUnitName = (MyTextView) mView.findViewById(R.id.txtListUnitName);
            holder.vListItemUnitName.setText(sListItemUnitName[position]);

            holder.vListItemRate = (MyTextView) mView.findViewById(R.id.txtListItemRate);
            holder.vListItemRate.setText(sListItemRate[position]);

            holder.vListItemQty = (MyTextView) mView.findViewById(R.id.txtListItemQty);
            holder.vListItemQty.setText(sListItemQty[position]);

            holder.vListSubTotal = (MyTextView) mView.findViewById(R.id.txtListSubTotal);
            holder.vListSubTotal.setText(sListSubTotal[position]);

            holder.vListItemDiscount = (MyTextView) mView.findViewById(R.id.txtListItemDiscount);
            holder.vListItemDiscount.setText(sListItemDiscount[position]);

            holder.vListItemAmount = (MyTextView) mView.findViewById(R.id.txtListItemAmount);
            holder.vListItemAmount.setText(sListItemAmount[position]);
            
            holder.vListItemRemarks = (MyTextView) mView.findViewById(R.id.txtListItemRemarks);
            holder.vListItemRemarks.setText(sListItemRemarks[position]);

            holder.vDeleteItem = (Button)mView.findViewById(R.id.cmdDeleteCartItem);
            // The listener captures position, so a tap acts on the row index this view was built
            // for.
            holder.vDeleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    SQLiteDatabase dc = dbCls.getWritableDatabase();
                    // Deletes every row whose ItemNo equals this row's item number, so several
                    // lines for the same item are removed together; a blank ItemNo was stored as
                    // "0" and matches rows with ItemNo 0.
                    dc.execSQL("Delete from Temp_Order_Voucher_Items where ItemNo =" + Integer.parseInt(sListItemNo[position]));
                    // Renumbers the remaining rows 1..n in their old Sr_No order; with rows
                    // numbered 1, 2, 3 and row 2 deleted, the old 3 becomes 2. The update matches
                    // on rowid because Sr_No itself is being rewritten.
                    Cursor rows = dc.rawQuery("Select rowid from Temp_Order_Voucher_Items order by Sr_No", null);
                    for (int srNo = 1; rows.moveToNext(); srNo++)
                        dc.execSQL("Update Temp_Order_Voucher_Items set Sr_No = ? where rowid = ?", new Object[]{srNo, rows.getLong(0)});
                    rows.close();
                    // Writes the summed Qty and Amount of the remaining items into every row of
                    // Temp_Order_Voucher; ifnull turns the sum over an empty table into 0.
                    dc.execSQL("Update Temp_Order_Voucher set TotalQty = (Select ifnull(sum(Qty),0) from Temp_Order_Voucher_Items), Amount = (Select ifnull(sum(Amount),0) from Temp_Order_Voucher_Items)");
                    // Reloads from the database so the list, the item label and totCartItems
                    // reflect the delete. After the last row goes, the list is hidden and the
                    // empty-cart text is shown.
                    Get_Data();
                }
            });
            return mView;
        }
    }

}
