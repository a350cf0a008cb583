/*
 * Keeps the app's signed-in account records in one SQLite table and reads the most recent login
 * back out. A UserDao owns an inner DbHelper that opens or creates the database file. hasUser and
 * getLoginUser each query the table ordered by loginmarktime descending, then close the database
 * and cursor and clear the helper reference. When the stored schema version is older than
 * DB_VERSION, the helper's upgrade hook runs upgrade and rebuildTable: the old rows are read with
 * queryUsers and readUser, the table is recreated, and each row is written back with insertUser.
 */
package com.bridetra.platform.userdb;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.bridetra.platform.bean.SynLoginUserInfo;

import java.util.ArrayList;
import java.util.Date;

public class UserDao {
	/**
	 * Created in the constructor and set to null by releaseHelper, which both public read methods
	 * call in their finally blocks.
	 */
	public DbHelper dbHelper = null;
	public Context context;

	public UserDao(Context context) {
		this.context = context;
		dbHelper = new DbHelper(context);
	}

	/**
	 * Runs after the database and cursor are closed, so the helper is not cleared while a query is
	 * still using it.
	 */
	private synchronized void releaseHelper() {
		dbHelper = null;
	}
	
	//表中没有用户数据时返回true
	public boolean hasUser(){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			String[] columns = LOGIN_COLUMNS;
			cursor = db.query(TABLE_NAME, columns, null, null, null, null, "loginmarktime DESC");
			if (cursor == null || cursor.getCount() == 0){
				return true;
			}
			return false;
		} catch (Exception e) {
			throw new SQLiteException(e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null){
				cursor.close();
			}
			releaseHelper();
		}
	}

	/**
	 * Returns the static instance when it is set; otherwise it builds a new UserDao from the given
	 * context.
	 */
	public static synchronized UserDao getInstance(Context context) {
		if (instance == null) {
			return new UserDao(context);
		}
		return instance;
	}

	public static UserDao instance;

	// Database describe
	public static final int DB_VERSION = 4;
	public static final String DB_NAME = "dk_user.db";
	public static final String TABLE_NAME = "dk_user";
	// Table row describe

	public static final String[] SUMMARY_COLUMNS = { "logintype", "registtype",
			"username" };

	/**
	 * The columns hasUser queries and getLoginUser reads by name; a name read there but absent
	 * here makes getColumnIndex return -1.
	 */
	public static final String[] LOGIN_COLUMNS = { "bduserid", "dkuserid",
			"username", "sessionid", "bduss", "bdptoken", "baidu91userid",
			"baidu91token", "logintype", "sessionid91", "ramseckey91" };

	/**
	 * Every column of CREATE_TABLE_SQL except _id, in table order.
	 */
	public static final String[] ALL_COLUMNS = { "bduserid", "username",
			"sessionid", "phonenumber", "kubi", "registtype", "logouttime",
			"userstate", "logintype", "loginmarktime", "dkuserid", "bduss",
			"bdptoken", "baidu91userid", "baidu91token", "sessionid91",
			"ramseckey91", "d1", "d2", "d3" };

	/**
	 * The layout read by queryUsers when upgrading from schema version 3; it lacks sessionid91,
	 * ramseckey91 and d1 to d3.
	 */
	public static final String[] USER_COLUMNS = { "bduserid", "username",
			"sessionid", "phonenumber", "kubi", "registtype", "logouttime",
			"userstate", "logintype", "loginmarktime", "dkuserid", "bduss",
			"bdptoken", "baidu91userid", "baidu91token" };

	// 91帐号类型 DB版本2字段信息
	public static final String[] LEGACY_COLUMNS = { "userid", "username",
			"sessionid", "phonenumber", "kubi", "registtype", "logouttime",
			"userstate", "logintype", "d1", "d2", "d3", "loginmarktime" };

	/**
	 * These values serve twice: rebuildTable and queryUsers compare an old schema version against
	 * them, and readUser compares a row's logintype against them.
	 */
	public static final byte TYPE_91 = 2;
	public static final byte TYPE_BAIDU = 3;

	public class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			// A null CursorFactory makes queries return the default cursor type.
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any stored version below DB_VERSION rebuilds the table; for example, a version 2
			// file opened with DB_VERSION 4 passes oldVersion 2, so the legacy rows are read
			// before the drop.
			if (newVersion > oldVersion) {

				upgrade(UserDao.this, db, oldVersion, newVersion);
			}
		}
	}

	/**
	 * _id INTEGER PRIMARY KEY aliases the SQLite rowid, so inserts that omit it get the next id
	 * automatically. Time columns are DOUBLE, but the code stores and reads them as millisecond
	 * longs.
	 */
	public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME
			+ "(" + "_id INTEGER PRIMARY KEY," + "bduserid TEXT,"
			+ "username TEXT," + "sessionid TEXT," + "phonenumber TEXT,"
			+ "kubi TEXT," + "registtype INTEGER," + "logouttime DOUBLE,"
			+ "userstate INTEGER," + "logintype INTEGER,"
			+ "loginmarktime DOUBLE," + "dkuserid TEXT," + "bduss TEXT,"
			+ "bdptoken TEXT," + "baidu91userid TEXT," + "baidu91token TEXT,"
			+ "sessionid91 TEXT," + "ramseckey91 TEXT," + "d1 TEXT,"
			+ "d2 TEXT," + "d3 TEXT" + ")";

	/**
	 * Seventeen placeholders in column order, leaving out _id and d1 to d3; insertUser binds by
	 * position, so reordering these columns means renumbering every bind there.
	 */
	public static final String INSERT_USER_SQL = "INSERT INTO " + TABLE_NAME
			+ " (bduserid, username, sessionid, phonenumber, kubi, registtype,"
			+ " logouttime, userstate, logintype, loginmarktime, dkuserid, bduss, bdptoken, baidu91userid, baidu91token,sessionid91,ramseckey91)"
			+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Only old versions 2 and 3 have their rows carried over; any other oldVersion leaves olds
	 * empty, so the table is recreated with no rows.
	 */
	private void rebuildTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		ArrayList<com.bridetra.platform.bean.UserBean> olds = new ArrayList<com.bridetra.platform.bean.UserBean>();
		// 取出当前表中的用户
		switch (oldVersion) {
		case TYPE_91:
			olds = queryUsers(db, oldVersion);
			break;
		case TYPE_BAIDU:
			olds = queryUsers(db, oldVersion);
			break;
		default:
			break;
		}

		// The drop and create share one transaction, so a failure rolls both back and the original
		// table survives; the exception is rethrown after endTransaction.
		db.beginTransaction();
		try {
			// 重建表
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			db.execSQL(CREATE_TABLE_SQL);

			db.setTransactionSuccessful();
		} catch (SQLException e) {
			throw e;
		} finally {
			db.endTransaction();
		}

		// 恢复用户
		for (com.bridetra.platform.bean.UserBean b : olds) {
			insertUser(b, db);
		}
	}

	/**
	 * The whole insert runs in its own transaction on the given database. Every path returns 0, so
	 * the result says nothing about success.
	 */
	private synchronized int insertUser(com.bridetra.platform.bean.UserBean user, SQLiteDatabase db) {
		String selection = "dkuserid=?";
		try {
			db.beginTransaction();
			db.query(TABLE_NAME, null, selection, new String[] { String.valueOf(user.getDkUserId()) }, null, null, null);
			SQLiteStatement statement = null;
			statement = db.compileStatement(INSERT_USER_SQL);
			StatementBinder.bind(statement, 1, user.getBdUserId());
			StatementBinder.bind(statement, 2, user.getUserName());
			StatementBinder.bind(statement, 3, user.getSessionId());
			StatementBinder.bind(statement, 4, user.getPhoneNumber());
			StatementBinder.bind(statement, 5, user.getKubi());
			StatementBinder.bind(statement, 6, user.getRegistType());
			// A null date binds 0; otherwise the epoch milliseconds are bound, e.g. a logout one
			// second after the epoch binds 1000.
			StatementBinder.bind(statement, 7, user.getLogoutTime() != null ? user
					.getLogoutTime().getTime() : 0);
			StatementBinder.bind(statement, 8, user.getUserState());
			StatementBinder.bind(statement, 9, user.getLoginType());
			StatementBinder.bind(statement, 10, user.getLoginMarkTime() != null ? user
					.getLoginMarkTime().getTime() : 0);
			StatementBinder.bind(statement, 11, user.getDkUserId());
			StatementBinder.bind(statement, 12, user.getBduss());
			StatementBinder.bind(statement, 13, user.getBdPtoken());
			StatementBinder.bind(statement, 14, user.getBaidu91UserId());
			StatementBinder.bind(statement, 15, user.getBaidu91Token());
			// A parameter left unbound stays NULL in SQLite, so a user without these values gets
			// NULL columns.
			if (user.getSessionId91() != null) {
				StatementBinder.bind(statement, 16, user.getSessionId91());
			}

			if (user.getRamSecKey91() != null) {
				StatementBinder.bind(statement, 17, user.getRamSecKey91());
			}
			
			statement.executeInsert();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return 0;
	}
	
	/**
	 * Rows come back newest first by loginmarktime. readUser may return null for a row, and such
	 * rows are skipped. An accountType other than 2 or 3 returns an empty list, and any query
	 * failure is rethrown as SQLiteException.
	 */
	private ArrayList<com.bridetra.platform.bean.UserBean> queryUsers(SQLiteDatabase db, int accountType) {
		ArrayList<com.bridetra.platform.bean.UserBean> users = new ArrayList<com.bridetra.platform.bean.UserBean>();
		Cursor cursor = null;
		switch (accountType) {
		case TYPE_91:
			try {
				cursor = db.query(TABLE_NAME, LEGACY_COLUMNS, null, null, null, null, "loginmarktime DESC");
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							com.bridetra.platform.bean.UserBean user = readUser(cursor, TYPE_91);
							if (user != null) {
								users.add(user);
							}
						} while (cursor.moveToNext());
					}
				}
			} catch (Exception e) {
				throw new SQLiteException(e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			break;
		case TYPE_BAIDU:
			try {
				String[] columns = USER_COLUMNS;
				cursor = db.query(TABLE_NAME, columns, null, null, null, null, "loginmarktime DESC");
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							com.bridetra.platform.bean.UserBean user = readUser(cursor, TYPE_BAIDU);
							if (user != null) {
								users.add(user);
							}
						} while (cursor.moveToNext());
					}
				}
			} catch (Exception e) {
				throw new SQLiteException(e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			break;
		}
		return users;
	}

	/**
	 * Maps one cursor row into a UserBean using the column set of the given layout. A null result
	 * tells queryUsers to drop the row.
	 */
	private com.bridetra.platform.bean.UserBean readUser(Cursor cursor, int accountType) {
		com.bridetra.platform.bean.UserBean user = new com.bridetra.platform.bean.UserBean();
		switch(accountType) {
		case TYPE_91:
			{
				// The version 2 layout has a single userid column, and it becomes the dkuserid of
				// the rebuilt row; bduserid stays unset.
				user.setDkUserId(cursor.getString(cursor.getColumnIndex("userid")));
				user.setUserName(cursor.getString(cursor.getColumnIndex("username")));
				user.setSessionId(cursor.getString(cursor.getColumnIndex("sessionid")));
				user.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phonenumber")));
				user.setKubi(cursor.getString(cursor.getColumnIndex("kubi")));
				user.setRegistType(cursor.getInt(cursor.getColumnIndex("registtype")));
				// Read as a long from the DOUBLE column; a stored 0 gives a Date at the epoch,
				// never null.
				long logoutTime = cursor.getLong(cursor.getColumnIndex("logouttime"));
				user.setLogoutTime(new Date(logoutTime));
				user.setUserState(cursor.getInt(cursor.getColumnIndex("userstate")));

				int loginType = cursor.getInt(cursor.getColumnIndex("logintype"));
				// Example: a legacy row with logintype 2 is kept with logintype 3, a row with 3 is
				// dropped, and a row with 1 keeps 1.
				if (loginType == TYPE_91) { // 91记录变百度账户
					user.setLoginType(3);
				} else if (loginType == TYPE_BAIDU) { // 百度帐户被抛弃
					return null;
				} else {
					user.setLoginType(loginType);
				}

				long loginMarkTime = cursor.getLong(cursor.getColumnIndex("loginmarktime"));
				user.setLoginMarkTime(new Date(loginMarkTime));
			}
			break;
		case TYPE_BAIDU:
			{
				user.setBdUserId(cursor.getString(cursor.getColumnIndex("bduserid")));
				user.setUserName(cursor.getString(cursor.getColumnIndex("username")));
				user.setSessionId(cursor.getString(cursor.getColumnIndex("sessionid")));
				user.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phonenumber")));
				user.setKubi(cursor.getString(cursor.getColumnIndex("kubi")));
				user.setRegistType(cursor.getInt(cursor.getColumnIndex("registtype")));
				long logmoutTime = cursor.getLong(cursor.getColumnIndex("logouttime"));
				user.setLogoutTime(new Date(logmoutTime));
				user.setUserState(cursor.getInt(cursor.getColumnIndex("userstate")));
				user.setLoginType(cursor.getInt(cursor.getColumnIndex("logintype")));
				long loginMarkTime = cursor.getLong(cursor.getColumnIndex("loginmarktime"));
				user.setLoginMarkTime(new Date(loginMarkTime));
				user.setDkUserId(cursor.getString(cursor.getColumnIndex("dkuserid")));
				user.setBduss(cursor.getString(cursor.getColumnIndex("bduss")));
				user.setBdPtoken(cursor.getString(cursor.getColumnIndex("bdptoken")));
				user.setBaidu91UserId(cursor.getString(cursor.getColumnIndex("baidu91userid")));
				user.setBaidu91Token(cursor.getString(cursor.getColumnIndex("baidu91token")));
			}
			break;
		}
		return user;
	}	
	
	
	public static void upgrade(UserDao instance, SQLiteDatabase db, int oldVersion, int newVersion) {
		instance.rebuildTable(db, oldVersion, newVersion);
	}
	
	/**
	 * Returns null for an empty table; otherwise it returns a SynLoginUserInfo built from the
	 * newest row. Any failure is rethrown as SQLiteException.
	 */
	public SynLoginUserInfo getLoginUser() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			String[] columns = LOGIN_COLUMNS;
			cursor = db.query(TABLE_NAME, columns, null, null, null, null, "loginmarktime DESC");
			if (cursor == null || cursor.getCount() == 0){
				return null;
			}
			
			// With the descending sort, the first row is the one with the largest loginmarktime,
			// i.e. the latest login.
			cursor.moveToFirst();
			SynLoginUserInfo info = new SynLoginUserInfo();
			info.setBduid(cursor.getString(cursor.getColumnIndex("bduserid")));
			info.setDkuid(cursor.getString(cursor.getColumnIndex("dkuserid")));
			info.setDktoken(cursor.getString(cursor.getColumnIndex("sessionid")));
			info.setUid_91(cursor.getString(cursor.getColumnIndex("baidu91userid")));
			info.setToken_91(cursor.getString(cursor.getColumnIndex("baidu91token")));
			info.setSessionid_91(cursor.getString(cursor.getColumnIndex("sessionid91")));
			info.setRamseckey_91(cursor.getString(cursor.getColumnIndex("ramseckey91")));
			info.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			int loginType = cursor.getInt(cursor.getColumnIndex("logintype"));
			// A logintype outside 0 to 3 matches no case, so the info is returned with its login
			// type left unset.
			switch(loginType) {
			case 0:
				info.setLogintype(SynLoginUserInfo.LoginType.USER_LOGINTYPE_VISITOR);
				break;
			case 1:
				info.setLogintype(SynLoginUserInfo.LoginType.USER_LOGINTYPE_BRIDETRA);
				break;
			case 2:
				info.setLogintype(SynLoginUserInfo.LoginType.USER_LOGINTYPE_91);
				break;
			case 3:
				info.setLogintype(SynLoginUserInfo.LoginType.USER_LOGINTYPE_BAIDU);
				break;
			}
			
			LoginUserBean mLoginUserBean = new LoginUserBean();
			mLoginUserBean.setBdUserId(cursor.getString(cursor.getColumnIndex("bduserid")));
			mLoginUserBean.setDkUserId(cursor.getString(cursor.getColumnIndex("dkuserid")));
			mLoginUserBean.setUserName(cursor.getString(cursor.getColumnIndex("username")));
			mLoginUserBean.setSessionId(cursor.getString(cursor.getColumnIndex("sessionid")));
			mLoginUserBean.setBduss(cursor.getString(cursor.getColumnIndex("bduss")));
			mLoginUserBean.setBdPtoken(cursor.getString(cursor.getColumnIndex("bdptoken")));
			mLoginUserBean.setBaidu91UserId(cursor.getString(cursor.getColumnIndex("baidu91userid")));
			mLoginUserBean.setBaidu91Token(cursor.getString(cursor.getColumnIndex("baidu91token")));
			mLoginUserBean.setLoginType(cursor.getInt(cursor.getColumnIndex("logintype")));
			mLoginUserBean.setBaidu91UserId(cursor.getString(cursor.getColumnIndex("sessionid91")));
			mLoginUserBean.setBaidu91Token(cursor.getString(cursor.getColumnIndex("ramseckey91")));	
			return info;
		} catch (Exception e) {
			throw new SQLiteException(e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null){
				cursor.close();
			}
			releaseHelper();
		}
	}
}
