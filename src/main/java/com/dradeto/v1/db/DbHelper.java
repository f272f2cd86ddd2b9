/*
 * Creates and upgrades the app's local SQLite schema through SQLiteOpenHelper. onCreate builds all
 * five tables at the current version. onUpgrade replays each version's steps in order, so an older
 * install ends up with the same tables.
 */
package com.dradeto.v1.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper{

	/**
	 * @param name  创建数据库的名字
	 * @param version 创建数据库的版本号
	 */
	public DbHelper(Context context, String name, int version) {
		// No cursor factory is passed, so queries return the default cursor type.
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// phonenumber is the primary key, so a phone number can hold at most one token row and a
		// second insert for it is rejected.
		db.execSQL("create table token(phonenumber varchar(50) primary key,token varchar(200));");
		db.execSQL("create table user(_id integer primary key autoincrement,group_id varchar(50),group_title varchar(50),group_image_url varchar(100),_date datetime);");
		db.execSQL("create table idcard(phonenumber varchar(50),idcard_id varchar(50));");
		db.execSQL("create table orders(_id integer primary key autoincrement,phonenumber varchar(50),order_id varchar(50),order_created_time varchar(20),installment_amount varchar(20),"
				+ "number_of_installments_paid varchar(20),product_name varchar(100),product_image varchar(100));");
		db.execSQL("create table cacheData(_id integer primary key autoincrement,startTime varchar(100),cacheTime varchar(100),category varchar(10),cateId integer,data text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs every step after the old version up to the new one, in order, so a jump from 1 to 3
		// would apply the steps for 2 and then 3; versions without a case change nothing.
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			switch (i) {
			// Version 2 adds cacheData with the same definition onCreate uses, so fresh and
			// upgraded databases match.
			case 2:
				db.execSQL("create table cacheData(_id integer primary key autoincrement,startTime varchar(100),cacheTime varchar(100),category varchar(10),cateId integer,data text)");
				break;
			}
		}
	}

}
