/*
 * Stores and looks up remembered logins in the login_history table that ManageDatabase creates.
 * saveOrUpdate treats account plus game name as the key: it looks for a row with
 * findByAccountGame, then either updates that row or inserts a new one. Both write paths stamp
 * last_login_time with the current epoch milliseconds. Every finder reads columns by position 0 to
 * 6, so it depends on the column order in the create statement. Each call opens the writable
 * database from the same helper and closes its cursor on the normal path.
 */
package com.daldara.game.sdk.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.daldara.game.sdk.data.bean.LoginHistory;

import java.util.ArrayList;
import java.util.List;

public class LoginHistoryService {
	private ManageDatabase dbManger;
	public LoginHistoryService(Context context){
		dbManger=new ManageDatabase(context);
	}
	//增
	public void save(LoginHistory loginhistory){
		SQLiteDatabase db = dbManger.getWritableDatabase();
		// The long millisecond count goes into a varchar(13) column, and a 13-digit value such as
		// 1700000000000 fills it exactly.
		db.execSQL("insert into login_history(uid,account,password,p2,game_name,last_login_time) values(?,?,?,?,?,?)", 
				new Object[]{loginhistory.getUid(),loginhistory.getAccount(),loginhistory.getPassword(),loginhistory.getP2(),loginhistory.getGameName(),System.currentTimeMillis()});
	}
	
	//修改
	public void update(LoginHistory loginhistory){
		SQLiteDatabase db = dbManger.getWritableDatabase();
		// game_name is both set and matched with the same value, so it never changes here; only
		// password, p2 and the timestamp change. Every row sharing that account and game is
		// updated.
		db.execSQL("update login_history set password=?,p2=?,game_name=?,last_login_time=? where account=? and game_name=?", 
				new Object[]{loginhistory.getPassword(),loginhistory.getP2(),loginhistory.getGameName(),System.currentTimeMillis(),loginhistory.getAccount(),loginhistory.getGameName()});
	}
	
	public LoginHistory findByAccountGame(String account, String gameName){
		SQLiteDatabase db = dbManger.getWritableDatabase();
		Cursor cursor=db.rawQuery("select * from login_history where account=? and game_name=?", new String[]{account, gameName});
		// Only the first matching row is returned. The query has no ORDER BY, so it does not fix
		// which duplicate comes first.
		if(cursor.moveToNext()){
			Integer _id=cursor.getInt(0);
			String _uid=cursor.getString(1);
			String _account=cursor.getString(2);
			String _password=cursor.getString(3);
			String _p2=cursor.getString(4);
			String _gameName=cursor.getString(5);
			String _lastLoginTime=cursor.getString(6);
			LoginHistory lgh=new LoginHistory(_id, _uid, _account, _password, _p2, _gameName, _lastLoginTime);
			cursor.close();
			return lgh;
		}
		cursor.close();
		return null;
	}

	public LoginHistory findByAccount(String account){
		SQLiteDatabase db = dbManger.getWritableDatabase();
		// Matches on account alone. An account saved for several games returns whichever of those
		// rows SQLite yields first.
		Cursor cursor=db.rawQuery("select * from login_history where account=? ", new String[]{account});
		if(cursor.moveToNext()){
			Integer _id=cursor.getInt(0);
			String _uid=cursor.getString(1);
			String _account=cursor.getString(2);
			String _password=cursor.getString(3);
			String _p2=cursor.getString(4);
			String _gameName=cursor.getString(5);
			String _lastLoginTime=cursor.getString(6);
			LoginHistory lgh=new LoginHistory(_id, _uid, _account, _password, _p2, _gameName, _lastLoginTime);
			cursor.close();
			return lgh;
		}
		cursor.close();
		return null;
	}

	//保存和编辑
	public void saveOrUpdate(LoginHistory lgh) throws Exception{
		LoginHistory _lgh = findByAccountGame(lgh.getAccount(), lgh.getGameName());
		if(_lgh!=null){
			// A null or empty incoming password keeps the stored one, so a login that doesn't
			// resend it doesn't wipe it. p2 gets no such treatment and is overwritten as given.
			if(TextUtils.isEmpty(lgh.getPassword())){
				lgh.setPassword(_lgh.getPassword());
			}
			this.update(lgh);
		}else{
			this.save(lgh);
		}
	}

	public void updatePwd(String account, String password) throws Exception{
		SQLiteDatabase db = dbManger.getWritableDatabase();
		// Matches account only, so the new password reaches that account's rows for every game.
		db.execSQL("update login_history set password=? where account=?",new Object[]{password,account});
	}
	
	public LoginHistory findbyid(Integer id) throws Exception{
		SQLiteDatabase db = dbManger.getWritableDatabase();
		// The id is bound as text. A null id becomes "null", matches no row, and the method
		// returns null.
		Cursor cursor=db.rawQuery("select * from login_history where id=?", new String[]{String.valueOf(id)});
		if(cursor.moveToNext()){
			Integer _id=cursor.getInt(0);
			String _uid=cursor.getString(1);
			String _account=cursor.getString(2);
			String _password=cursor.getString(3);
			String _p2=cursor.getString(4);
			String _gameName=cursor.getString(5);
			String _lastLogin =cursor.getString(6);
			LoginHistory ldh=new LoginHistory(_id, _uid, _account, _password, _p2, _gameName, _lastLogin);
			cursor.close();
			return ldh;
		}
		cursor.close();
		return null;
	}

	public List<LoginHistory> findbyGameNameAll(String gameName) throws Exception{
		List<LoginHistory> lghs = new ArrayList<LoginHistory>();
		SQLiteDatabase db = dbManger.getWritableDatabase();
		Cursor cursor=db.rawQuery("select * from login_history where game_name=?", new String[]{gameName});
		while(cursor.moveToNext()){
			Integer _id=cursor.getInt(0);
			String _uid=cursor.getString(1);
			String _account=cursor.getString(2);
			String _password=cursor.getString(3);
			String _p2=cursor.getString(4);
			String _gameName=cursor.getString(5);
			String _lastLogin =cursor.getString(6);
			LoginHistory ldh=new LoginHistory(_id, _uid, _account, _password, _p2, _gameName, _lastLogin);
			lghs.add(ldh);
		}
		cursor.close();
		return lghs;
	}

	//删
	public void delete(Integer... ids){
		// An empty call does nothing. Otherwise one placeholder is appended per id and the
		// trailing comma is dropped, so three ids give "?,?,?". The ids array is then bound
		// directly.
		if(ids.length>0){
			StringBuilder sb=new StringBuilder();
			for(Integer id:ids){
				sb.append('?').append(',');
			}
			sb.deleteCharAt(sb.length()-1);
			SQLiteDatabase db = dbManger.getWritableDatabase();
			db.execSQL("delete from login_history where id in("+sb+")", (Object[]) ids);
		}
	}
	//查询
	public List<LoginHistory> getAll() throws Exception {
		List<LoginHistory> lgds = new ArrayList<LoginHistory>();
		SQLiteDatabase db = dbManger.getWritableDatabase();
		// Orders by a varchar column, so the comparison is textual. It still matches numeric order
		// while every timestamp has 13 digits.
		Cursor cursor=db.rawQuery("select * from login_history h order by h.last_login_time desc", new String[]{});
		while(cursor.moveToNext()){
			Integer _id=cursor.getInt(0);
			String _uid=cursor.getString(1);
			String _account=cursor.getString(2);
			String _password=cursor.getString(3);
			String _p2=cursor.getString(4);
			String _gameName=cursor.getString(5);
			String _lastLogin =cursor.getString(6);
			LoginHistory ldh=new LoginHistory(_id, _uid, _account, _password, _p2, _gameName, _lastLogin);
			lgds.add(ldh);
		}
		cursor.close();
		return lgds;
	}
	
	//总数
	public long getcount(){
		SQLiteDatabase db = dbManger.getWritableDatabase();
		Cursor cursor=db.rawQuery("select count(*) from login_history", null);
		long count=0;
		// count(*) yields one row, so moveToLast lands on it. count stays 0 only if the cursor
		// comes back empty.
		if(cursor.moveToLast()){
			count=cursor.getLong(0);
		}
		cursor.close();
		return count;
	}
}
