/*
 * Creates and opens the SDK's local SQLite database of four tables, handed out as one shared
 * helper per process through getInstance. Every table has an autoincrement id, and every creation
 * statement uses IF NOT EXISTS, so running it against a file that already holds the table does not
 * fail.
 */
package jp.co.galvetia.appc.sdk.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	/** データベース名 */
	private static final String DB_NAME = "appc.db";

	/** テーブル名 */
	private static final String TABLE1 = "appc_regist_cpi";
	private static final String TABLE2 = "appc_regist_xml";
	private static final String TABLE3 = "appc_click_history";
	private static final String TABLE4 = "appc_installed_ad";

	/** バージョン */
	private static final int DB_VERSION = 1;

	/**
	 * Shared helper returned by getInstance; it is set on the first call and then kept for the
	 * life of the process.
	 */
	private static MySQLiteOpenHelper instance = null;

	/** テーブル生成 */
	private static final String CREATE_TABLE1 = "create table IF NOT EXISTS " + TABLE1 + "( "
			+ "id integer primary key autoincrement, "
			+ "package varchar(255) not null, "
			+ "nowtime long  not null " + ");";

	private static final String CREATE_TABLE2 = "create table  IF NOT EXISTS  " + TABLE2 + "( "
			+ "id integer primary key autoincrement, "
			+ "mode varchar(255) not null, "
			+ "nowtime long  not null , "
			+ "data text    " + ") ";

	private static final String CREATE_TABLE3 = "create table IF NOT EXISTS " + TABLE3 + "( "
			+ "id integer primary key autoincrement, "
			+ "ad_apps_id varchar(255) not null, "
			+ "type varchar(16) not null" + ");";

	private static final String CREATE_TABLE4 = "create table IF NOT EXISTS " + TABLE4 + "( "
			+ "id integer primary key autoincrement, "
			+ "package varchar(255) not null, "
			+ "installed_time long  not null, "
			+ "installed_status integer default 0" + ");";

	/**
	 * コンストラクタ
	 *
	 * @param context
	 */
	public MySQLiteOpenHelper(final Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so two threads calling at once cannot build two helpers; the Context of the
	 * first call is the one kept, and contexts passed on later calls are ignored.
	 */
	public static synchronized MySQLiteOpenHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new MySQLiteOpenHelper(context);
		}
		return instance;
	}

	/**
	 * onCreate
	 *
	 * @param db
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only when the database file does not exist yet, so these
		// statements run once per install at DB_VERSION 1.
		db.execSQL(CREATE_TABLE1);
		db.execSQL(CREATE_TABLE2);
		db.execSQL(CREATE_TABLE3);
		db.execSQL(CREATE_TABLE4);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// たぶん必要ないがこれも入れてないとビルドが通らない
	}
}
