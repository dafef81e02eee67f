/*
 * Opens the local SQLite database ORDERDB at schema version 3 and defines its tables. There is a
 * registration flag table and three master lists (items, ledgers, godowns) tagged by customer
 * email number and company number. There is also an order voucher header table and a line-item
 * table, which share a UniqueEntryNo column. onCreate builds every table on a fresh install, and
 * onUpgrade rebuilds only the line-item table.
 */
package alrilin.flamingo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBCls extends SQLiteOpenHelper
{
    SQLiteDatabase dbs;

    DBCls(Context context)
    {
        // Raising the version number above 3 makes SQLiteOpenHelper call onUpgrade on existing
        // installs the next time the database is opened, instead of onCreate.
        super(context, "ORDERDB",null,3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS CHECKREGKEY(Active INT,CompanyEmailNo INT)");

        // The master tables have no key or unique constraint, so loading the same list twice
        // stores every row twice; a reload has to clear them first to avoid duplicates.
        db.execSQL("CREATE TABLE IF NOT EXISTS TEMP_MASTER_ITEM(CustomerEmailNo INT,CompanyNo INT,ItemNo INT,ITEMNAME VARCHAR(50)," +
                "ITEMGROUPNO INT,ITEMGROUPNAME VARCHAR(10),UNITNO INT,UNITNAME VARCHAR(5),RATE DECIMAL(8,3))");

        db.execSQL("CREATE TABLE IF NOT EXISTS TEMP_MASTER_LEDGER(CustomerEmailNo INT,CompanyNo INT,LedgerNo INT,LEDGERNAME VARCHAR(30))");

        db.execSQL("CREATE TABLE IF NOT EXISTS TEMP_MASTER_GODOWN(CustomerEmailNo INT,CompanyNo INT,GodownNo INT,GODOWNNAME VARCHAR(10))");

        db.execSQL("CREATE TABLE IF NOT EXISTS Temp_Order_Voucher(UniqueEntryNo VARCHAR(50),EntryNo INT,EntryType VARCHAR(2),CustomerEmailNo INT,CompanyNo INT,EntryDate TEXT,"+
                "LedgerNo TINYINT,LedgerName VARCHAR(30),TotalQty DECIMAL(8,3),Amount DECIMAL(8,3),"+
                "Remarks VARCHAR(50),DeliverAT VARCHAR(50),GodownNo TINYINT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS Temp_Order_Voucher_Items(UniqueEntryNo VARCHAR(50),CustomerEmailNo INT,CompanyNo INT,"+
                "Sr_No TINYINT,ItemNo TINYINT,ItemName VARCHAR(50),GroupNo TINYINT,GroupName VARCHAR(5),UnitNo TINYINT,Unit VARCHAR(5),BaseRate DECIMAL(8,3),"+
                "Rate DECIMAL(8,3),Qty DECIMAL(8,3),SubTotal DECIMAL(8,3),Discount DECIMAL(8,3),Amount DECIMAL(8,3),Order_Status VARCHAR(1),"+
                "Remarks VARCHAR(20),DiscountType VARCHAR(3),DiscountAmount DECIMAL(8,3))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Only Temp_Order_Voucher_Items is dropped and recreated, so its stored rows are lost on
        // upgrade while every other table keeps its data.
        if(newVersion>oldVersion)
        {
            db.execSQL("DROP TABLE IF EXISTS Temp_Order_Voucher_Items");
            db.execSQL("CREATE TABLE IF NOT EXISTS Temp_Order_Voucher_Items(UniqueEntryNo VARCHAR(50),CustomerEmailNo INT,CompanyNo INT,"+
                    "Sr_No TINYINT,ItemNo TINYINT,ItemName VARCHAR(50),GroupNo TINYINT,GroupName VARCHAR(5),UnitNo TINYINT,Unit VARCHAR(5),BaseRate DECIMAL(8,3),"+
                    "Rate DECIMAL(8,3),Qty DECIMAL(8,3),SubTotal DECIMAL(8,3),Discount DECIMAL(8,3),Amount DECIMAL(8,3),Order_Status VARCHAR(1),"+
                    "Remarks VARCHAR(20),DiscountType VARCHAR(3),DiscountAmount DECIMAL(8,3))");
        }
    }

}
