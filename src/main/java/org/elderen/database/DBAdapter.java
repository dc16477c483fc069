/*
 * Keeps notification messages and notification types in a local SQLite database. A caller builds
 * the adapter with a Context, calls open() to get a writable database, then uses the insert,
 * query, delete and update methods, and finally calls close(). The nested helper creates both
 * tables the first time the database file is opened. Cursors returned here are left for the caller
 * to read and close.
 */
package org.elderen.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {
	
	public static final String id="";
	public static final String title="";
	public static final String content="";
	public static final String send_time="";
	public static final String message_id="";
	public static final String picture_name="";
	
	public static final String type_id="";
	public static final String type_name="";
	public static final String use_flag="";
	public static final String order_num="";
	public static final String type_content="";
	public static final String default_send="";
	
	private static final String DATABASE_NAME = "cqcoal";
	private static final String DATABASE_TABLE_NOTIFICATION = "cqcoal_notification";
	private static final String DATABASE_TABLE_TYPE = "cqcoal_notification_type";
	/**
	 * Raising this number makes the helper run onUpgrade on the next open.
	 */
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Because id is an integer primary key it is the row id, so inserting an id already present
	 * fails.
	 */
	private static final String DATABASE_TABLE_NOTIFICATION_CREATE =
			"create table " + DATABASE_TABLE_NOTIFICATION + " (id integer primary key, "
			+ "message_id text not null, title text not null,content text not null, send_time text not null,picture_name text not null);";
	
	/**
	 * order_num is the sort key that every type query orders by.
	 */
	private static final String DATABASE_TABLE_TYPE_CREATE =
			"create table " + DATABASE_TABLE_TYPE + " (type_id integer primary key, "
			+ "type_name text not null, picture_name text not null,type_content text not null, use_flag text not null,order_num integer,default_send text);";
	
	private final Context context; 
	private DatabaseHelper DBHelper;
	/**
	 * Stays null until open() runs, so each data method needs open() called first.
	 */
	private SQLiteDatabase db;
	private static final String TAG = "DBAdapter";

	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper{
		
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file does not exist yet, creating both tables.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_TABLE_NOTIFICATION_CREATE);
			db.execSQL(DATABASE_TABLE_TYPE_CREATE);
		}

		/**
		 * Runs when the stored version is lower than DATABASE_VERSION, and notification rows are
		 * lost.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_NOTIFICATION);
			onCreate(db);
		}
	}
	
	 //---opens the database---
    public DBAdapter open() throws SQLException 
    {
        // The first call creates the file, or upgrades it, through the helper callbacks.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---    
    public void close() 
    {
        // The db field still refers to the closed database, so open() must be called again before
        // further use.
        DBHelper.close();
    }
	
    //---插入一条消息---
    public long insertNotification(int id,String message_id, String title,String content,String send_time,String picture_name) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", id);
        initialValues.put("message_id", message_id);
        initialValues.put("title", title);
        initialValues.put("content", content);
        initialValues.put("send_time", send_time);
        initialValues.put("picture_name", picture_name);
        // Returns the new row id, which equals the given id here, or -1 if the insert fails, for
        // example on a duplicate id or a null in a not null column.
        return db.insert(DATABASE_TABLE_NOTIFICATION, null, initialValues);
    }
    
  //---插入一条类型---
    public long insertType(int type_id,String type_name, String picture_name,String type_content,String use_flag,String order_num,String default_send) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("type_id", type_id);
        initialValues.put("type_name", type_name);
        initialValues.put("picture_name", picture_name);
        initialValues.put("type_content", type_content);
        initialValues.put("use_flag", use_flag);
        // order_num arrives as text but the column is integer, so SQLite stores numeric text such
        // as "3" as the integer 3 and sorting stays numeric.
        initialValues.put("order_num", order_num);
        initialValues.put("default_send", default_send);
        return db.insert(DATABASE_TABLE_TYPE, null, initialValues);
    }
    
    //---删除信息---
    public boolean deleteNotification(int rowId) 
    {
        // rowId is an int, so joining it into the clause gives a plain number; true only when at
        // least one row was removed.
        return db.delete(DATABASE_TABLE_NOTIFICATION, " id" +
                "=" + rowId, null) > 0;
    }
    
  //---删除全部类型---
    public void deleteMessageType() 
    {
       // A null where clause removes every row in the type table.
       db.delete(DATABASE_TABLE_TYPE, null,null);
    }
    
  //---删除一条类型---
    public boolean deleteMessageType(String type_id) 
    {
        // String.valueOf turns a null type_id into the text "null", which matches no numeric id.
        return db.delete(DATABASE_TABLE_TYPE, "type_id=?", new String[] {String.valueOf(type_id)}) > 0;
    }
    
    //---取出全部信息---
    public Cursor getAllNotification() 
    {
        // Newest first by id, so ids 3, 7 and 5 come back as 7, 5, 3.
        return db.query(DATABASE_TABLE_NOTIFICATION, new String[] {
        		"id",
                "message_id",
                "title",
                "content",
                "send_time",
                "picture_name"}, 
                null, 
                null, 
                null, 
                null, 
                "id desc");
    }
    
    //---根据信息ID查询---
    public Cursor getNotificationByMessageId(String id) 
    {
        // Matches the id column, not message_id; the text argument is compared after SQLite
        // applies the column's integer affinity, so "5" matches id 5.
        return db.query(DATABASE_TABLE_NOTIFICATION, new String[] {
        		"id",
                "message_id",
                "title",
                "content",
                "send_time",
                "picture_name"}, 
                "id=?", new String[] {String.valueOf(id)},
                null, null, null, null);
    }
    
    //---取出全部类型---
    public Cursor getAllType() 
    {
        // Sorted ascending by order_num, although order_num itself is not among the returned
        // columns.
        return db.query(DATABASE_TABLE_TYPE, new String[] {
        		"type_id",
                "type_name",
                "picture_name",
                "type_content",
                "use_flag",
                "default_send"}, 
                null, 
                null, 
                null, 
                null, 
                "order_num");
    }
    
    /**
     * The last null means no row limit.
     */
    public Cursor getType(String use_flag)
    {
    	  return db.query(DATABASE_TABLE_TYPE, new String[] {
    			    "type_id",
            	  	"type_name",
                  "picture_name",
                  "type_content",
                  "default_send"}, 
                  "use_flag=?", 
                  new String[] {String.valueOf(use_flag)}, 
                  null, 
                  null, 
                  "order_num", 
                  null);
    }
    
  /**
   * type_id is the primary key, so the cursor holds at most one row.
   */
  public Cursor getTypeById(String type_id)
  {
  	  return db.query(DATABASE_TABLE_TYPE, new String[] {
  			    "type_id",
          	  	"type_name",
                "picture_name",
                "type_content",
                "default_send"}, 
                "type_id=?", 
                new String[] {String.valueOf(type_id)}, 
                null, 
                null, 
                "order_num", 
                null);
    }
    
    //---取出一条信息---
    public Cursor getNotification(long rowId) throws SQLException 
    {
        // picture_name is not among the selected columns.
        Cursor mCursor =
                db.query(true, DATABASE_TABLE_NOTIFICATION, new String[] {
                		"id",
                		"message_id",
                        "title",
                        "content",
                        "send_time"}, 
                        "id=" + rowId, 
                        null,
                        null, 
                        null, 
                        null, 
                        null);
        if (mCursor != null) {
            // Places the cursor on its single row; on an empty result it returns false, so callers
            // should check the count before reading.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    //---更新类型的使用标志---
    public boolean updateType(String type_id,String use_flag) 
    {
        ContentValues args = new ContentValues();
        args.put("use_flag", use_flag);
        // Only use_flag changes; true when a row with that type_id exists.
        return db.update(DATABASE_TABLE_TYPE, args, "type_id=?", new String[] {String.valueOf(type_id)}) > 0;
    }	

}
