/*
 * SQLite helper that puts the SDK's database file in a folder under the app's private files
 * directory, and creates the login_history table there. VERSION is 1, so onUpgrade runs only after
 * it is raised. It then drops the table, and every saved login goes with it.
 */
package com.daldara.game.sdk.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class ManageDatabase extends SQLiteOpenHelper {
	public static final String DB_NAME="br_kmdl_game_sdk.db";
	public static final String DB_PATH="db";
	public static final int VERSION=1;
	/**
	 * Creates the directory chain before the helper opens the file. The full path is passed as the
	 * database name, so the file lands in that folder.
	 */
	private static String getMyDatabaseName(Context context){
		//账号和密码只存在应用私有目录，其他应用读不到
		String filePath = context.getFilesDir().getPath() + File.separator + "HuanJuYouSdk" + File.separator + DB_PATH + File.separator;
		File dir = new File(filePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return filePath+DB_NAME;
	}
	

	public ManageDatabase(Context context) {
		super(context,getMyDatabaseName(context),null,VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// LoginHistoryService's positional getters 0 to 6 rely on this column order: id, uid,
		// account, password, p2, game_name, last_login_time.
		db.execSQL("CREATE TABLE IF NOT EXISTS login_history (id integer primary key autoincrement,uid varchar(32), account varchar(20), password varchar(32),"
				+ "p2 varchar(32),game_name varchar(60),last_login_time varchar(13))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS login_history");
		onCreate(db);
	}
}
