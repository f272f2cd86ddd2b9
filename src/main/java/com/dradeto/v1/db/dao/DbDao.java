/*
 * Wraps the app database in one process-wide instance that offers generic table insert, delete and
 * query, plus helpers for the token and cache tables. Every write is followed by a ContentResolver
 * change notification on a URI built from the table name. getInfo registers its cursor on that
 * same URI, so the cursor learns when its table changes. getCacheData returns a cursor without
 * that registration.
 */
package com.dradeto.v1.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dradeto.v1.db.DbHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DbDao {

	private static DbDao instance=null;
	private Context ctx;
	private DbHelper dbHelper;
	
	private DbDao(Context ctx){
		this.ctx=ctx;
		// Opens annie.db at schema version 2, so DbHelper creates or upgrades the tables,
		// cacheData included, on first access.
		dbHelper=new DbHelper(ctx, "annie.db",2);
	}
	
	/**
	 * The first Context given builds the instance and is kept for all later notifications.
	 */
	public static DbDao getInstance(Context ctx){
		if(instance==null){
			synchronized (DbDao.class) {
				if(instance==null)
					instance=new DbDao(ctx);
				return instance;
			}
		}
		return instance;
	}
	
	
	/**
	 * 向数据库表中添加数据
	 * @param maps 存储key，value的map集合
	 * @param table 向哪个表中添加数据
	 */
	public void addInfo(Map<String, String> maps, String table) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		Set<String> keySet = maps.keySet();
		Iterator<String> iterator = keySet.iterator();
		// Copies each map entry into ContentValues, using the key as the column name, so every key
		// must name a column of the target table.
		while(iterator.hasNext()){
			Object k = iterator.next();
			String v = maps.get(k);
			values.put(k.toString(), v);
		}
		// The insert is followed by a notification on this table's URI, so cursors obtained from
		// getInfo for the same table see the change.
		db.insert(table, null, values);
		//发出通知 表的内容改变了
		ctx.getContentResolver().notifyChange(getUri(table), null);
	}

	/**
	 * 删除中数据库表中的所有数据
	 * @param table 表名
	 */
	public void removeInfo(String table) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(table, null, null);
		ctx.getContentResolver().notifyChange(getUri(table), null);
	}
	
	/**
	 * 更新某一条记录
	 * @param table 表名
	 * @param newToken 值
	 * @param phone where条件
	 */
	public void updateInfo(String table,String newToken,String phone){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("token", newToken);
		// Sets only the token column on rows whose phonenumber matches, so the table must have
		// both columns, as the token table does.
		db.update(table, values, "phonenumber=?", new String[]{phone});
		ctx.getContentResolver().notifyChange(getUri(table), null);
	}
	/**
	 * 更新缓存
	 */
	public void updateCache(ContentValues values,String category,String cateId){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Rows are matched by category and cateId; SQLite applies the column's integer affinity to
		// the bound text, so "5" matches a stored 5.
		db.update("cacheData", values, "category=? and cateId=?", new String[]{category,cateId});
		ctx.getContentResolver().notifyChange(getUri("cacheData"), null);
	}
	/**
	 * 添加缓存
	 * @param table 表名
	 */
	public void addCache(ContentValues values,String table){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.insert(table,null, values);
		ctx.getContentResolver().notifyChange(getUri(table), null);
	}
	/**
	 * 查询数据库表中所有的内容
	 * @param table 表名
	 */
	public Cursor getInfo(String table){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(table, null, null, null, null, null, null);
		// Registering on the table's URI lets the write methods' notifyChange mark this cursor's
		// content as changed.
		cursor.setNotificationUri(ctx.getContentResolver(), getUri(table));
		return cursor;
	}
	
	/**
	 * 查询缓存数据库中的数据
	 */
	public Cursor getCacheData(String category,String cateId){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Columns come back in the order startTime, cacheTime, data, and the caller must close the
		// cursor.
		Cursor cursor = db.rawQuery("select startTime,cacheTime,data from cacheData where category=? and cateId=?",new String[]{category,cateId});
		return cursor;
	}
	 
	/**
	 * 获取一条ur地址
	 * @param table 表名
	 * @return uri
	 */
	private Uri getUri(String table){
		// A null or empty table name gives the base authority URI; otherwise a dot and the table
		// name are appended, so "orders" yields the base followed by ".orders".
		if(TextUtils.isEmpty(table)){
			return Uri.parse("content://welcome.to.annie");
		}
		return Uri.parse("content://welcome.to.annie."+table);
	}
}
