/*
 * Manages the local trade_db SQLite database, which has four tables: server groups, server
 * configs, one saved login and cached quotes. onCreate builds the tables and seeds the groups and
 * servers from the server.xml asset. onUpgrade adds any missing columns, empties those two seeded
 * tables and reruns onCreate so they are seeded again. Each query and write method gets a handle
 * from the helper, runs one operation and closes the handle. The config rowid links qryNetConfig
 * to updNetConfig.
 */
package com.dorlabex.goldtrade.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorlabex.goldtrade.client.info.NetConfig;
import com.dorlabex.goldtrade.client.info.Quote;
import com.dorlabex.goldtrade.client.info.UserInfo;
import com.dorlabex.goldtrade.services.PULLNetSettingService;
import com.dorlabex.goldtrade.vo.NetGroupSettingVO;
import com.dorlabex.goldtrade.vo.NetSettingVO;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DatabaseUtil extends SQLiteOpenHelper {

	private final String TAG = "DatabaseUtil";

	private final String TABLE_QUOTE = "quote";

	private final String TABLE_USER_INFO = "userinfo";

	private final String TABLE_CONFIG = "config";

	private final String TABLE_NETGROUP = "TB_NETGROUP";

	private static final String DB_NAME = "trade_db";

	/**
	 * Callers pass a version to the constructor; when it is higher than the stored database's
	 * version, SQLiteOpenHelper runs onUpgrade on first open.
	 */
	public final static int DATABASE_VERSION = 2;

	/**
	 * Kept because onCreate needs it to open the server.xml asset.
	 */
	private Context context = null;

	public DatabaseUtil(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	public DatabaseUtil(Context context, int dataBaseVersion) {
		this(context, DB_NAME, null, dataBaseVersion);
		this.context = context;
	}

	/**
	 * Creates the group, server, login and quote tables and seeds the first two from the
	 * "server.xml" asset. If reading or parsing that asset throws, the error is only printed and
	 * those two tables stay empty.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String grouptabsql = "CREATE TABLE IF NOT EXISTS TB_NETGROUP("
				+ "groupid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "groupname varchar(30)," + "state int)";
		db.execSQL(grouptabsql);
		String cofigesql = "CREATE TABLE IF NOT EXISTS config("
				+ "svrName varchar(20) , " + "svrip varchar(30),"
				+ "groupid varchar(20)," + "groupname varchar(30),"
				+ "svrport int," + "svrMode varchar(30),"
				+ "offsetPath varchar(100))";
		db.execSQL(cofigesql);
		db.execSQL("CREATE TABLE IF NOT EXISTS userinfo(account varchar(30), pwd varchar(30))");
		db.execSQL("CREATE TABLE IF NOT EXISTS quote(goodid int, goodname varchar(30), buyprice double, sellprice double, time int)");

		// The parser result gives a map whose values are group names and a list of server
		// settings, each of which names its group.
		PULLNetSettingService pullService = new PULLNetSettingService();
		NetGroupSettingVO groupSetVO = null;
		List<NetSettingVO> listVO = null;
		Map netGroupInfo = null;
		try {
			InputStream inStream = context.getResources().getAssets()
					.open("server.xml");
			groupSetVO = pullService.getNetSettingVO(inStream);
			if (groupSetVO != null) {
				listVO = groupSetVO.getSettingList();
				netGroupInfo = groupSetVO.getGroupMap();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Nothing is seeded unless the group map has entries, so a non-empty server list alone
		// inserts nothing.
		if (netGroupInfo != null && netGroupInfo.size() > 0) {
			Iterator iter = netGroupInfo.entrySet().iterator();
			db.beginTransaction();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object val = entry.getValue();
				// Each group gets state 1 and an AUTOINCREMENT id, so the ids follow the map's
				// iteration order.
				db.execSQL("insert into TB_NETGROUP (groupname,state) "
						+ "values(?,?)", new Object[] { val, 1 });
			}
			db.setTransactionSuccessful();
			// The server inserts run in the transaction opened for the groups, and each branch
			// here ends that transaction.
			if (listVO != null && listVO.size() > 0) {
				try {
					for (int i = 0; i < listVO.size(); i++) {
						NetSettingVO vo = listVO.get(i);
						// Finds the server's group by name among groups with state 1 and copies
						// that group's id and name into the config row. If no group has that name,
						// the row keeps groupid 0 and an empty groupname.
						Cursor cursor = db.query(TABLE_NETGROUP, null,
								"groupname=? and state=?",
								new String[] { vo.getGroupName(),
										String.valueOf(1) }, null, null, null);
						String groupname = "";
						int groupid = 0;
						if (cursor != null && cursor.moveToFirst()) {
							groupid = cursor.getInt(cursor
									.getColumnIndex("groupid"));
							groupname = cursor.getString(cursor
									.getColumnIndex("groupname"));
						}
						if (cursor != null)
							cursor.close();

						db.execSQL("insert into config("
								+ "svrName,svrip,groupid,groupname,svrport,svrMode,offsetPath) "
								+ "values(?,?,?,?,?,?,?)", new Object[] {
								vo.getSvrName(), vo.getSvrip(), groupid,
								groupname, vo.getSvrport(), vo.getSvrMode(),
								vo.getOffsetPath() });
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {

				} finally {
					db.endTransaction();
				}
			} else {
				db.endTransaction();
			}
		}

	}

	/**
	 * Keeps existing tables: config and TB_NETGROUP are created if absent, then each expected
	 * column that isColumnExist does not find is added. userinfo and quote keep their rows, but
	 * servers added or changed through addNetConfig or updNetConfig are replaced by the asset's
	 * list.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		String grouptabsql = "create table if not EXISTS TB_NETGROUP("
				+ "groupid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "groupname varchar(30)," + "state int)";
		db.execSQL(grouptabsql);
		String cofigesql = "create table if not EXISTS config("
				+ "svrName varchar(20) , " + "svrip varchar(30),"
				+ "groupid varchar(20)," + "groupname varchar(30),"
				+ "svrport int," + "svrMode varchar(30),"
				+ "offsetPath varchar(100))";
		db.execSQL(cofigesql);

		if (!isColumnExist(db, TABLE_CONFIG, "groupid")) {
			db.execSQL("ALTER TABLE config ADD COLUMN groupid varchar(20)");
		}

		if (!isColumnExist(db, TABLE_CONFIG, "groupname")) {
			db.execSQL("ALTER TABLE config ADD COLUMN groupname varchar(30)");
		}
		if (!isColumnExist(db, TABLE_CONFIG, "svrName")) {
			db.execSQL("ALTER TABLE config ADD COLUMN svrName varchar(20)");
		}
		if (!isColumnExist(db, TABLE_CONFIG, "svrMode")) {
			db.execSQL("ALTER TABLE config ADD COLUMN svrMode varchar(30)");
		}
		if (!isColumnExist(db, TABLE_CONFIG, "offsetPath")) {
			db.execSQL("ALTER TABLE config ADD COLUMN offsetPath varchar(100)");
		}

		if (!isColumnExist(db, TABLE_NETGROUP, "state")) {
			db.execSQL("ALTER TABLE TB_NETGROUP ADD COLUMN state int");
		}

		// onCreate inserts without checking for existing rows, so without this clear a reseed
		// would repeat every group and server.
		db.beginTransaction();
		try {
			db.delete(TABLE_CONFIG, null, null);
			db.delete(TABLE_NETGROUP, null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}

		// Its CREATE TABLE IF NOT EXISTS statements only create userinfo or quote if they are
		// missing; the seeding is what takes effect.
		this.onCreate(db);

	}

	/**
	 * Reads only the id, name, address and port of each row; the group, mode and offset path
	 * columns are ignored. An empty table gives an empty list.
	 */
	public ArrayList<NetConfig> qryNetConfig() {
		ArrayList<NetConfig> list = new ArrayList<NetConfig>();
		SQLiteDatabase db = this.getReadableDatabase();
		// config has no id column of its own, so the row id stands in for it.
		Cursor cursor = db.query(TABLE_CONFIG, new String[] { "rowid as id", "*" }, null, null, null, null,
				null);
		if (cursor != null && cursor.getCount() != 0) {
			Log.i(TAG, "qryNetConfig() cursor.count=" + cursor.getCount());
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				NetConfig config = new NetConfig();
				config.setId(cursor.getInt(cursor.getColumnIndex("id")));
				config.setSvrname(cursor.getString(cursor
						.getColumnIndex("svrName")));
				config.setSvrip(cursor.getString(cursor.getColumnIndex("svrip")));
				config.setSvrport(cursor.getInt(cursor.getColumnIndex("svrport")));
				list.add(config);
				cursor.moveToNext();
			}
			if (!cursor.isClosed())
				cursor.close();
			db.close();
		} else {
			if (!cursor.isClosed())
				cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * Reads only the first row and returns null when the table is empty.
	 */
	public UserInfo qryUserInfo() {
		UserInfo info = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_USER_INFO, null, null, null, null, null,
				null);
		if (cursor != null && cursor.getCount() != 0) {
			Log.i(TAG, "qryUserInfo() cursor.count=" + cursor.getCount());
			info = new UserInfo();
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				info.setAccount(cursor.getString(cursor
						.getColumnIndex("account")));
				info.setPwd(cursor.getString(cursor.getColumnIndex("pwd")));
			}
			cursor.close();
			db.close();
		}
		return info;
	}

	public ArrayList<Quote> qryQuote() {
		ArrayList<Quote> list = new ArrayList<Quote>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Sorted by the time column, ascending.
		Cursor cursor = db.query(TABLE_QUOTE, null, null, null, null, null,
				"time");
		if (cursor != null && cursor.getCount() != 0) {
			Log.i(TAG, "qryQuote() cursor.count=" + cursor.getCount());
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Quote quote = new Quote();
				quote.setGoodid(cursor.getInt(cursor.getColumnIndex("goodid")));
				quote.setGoodname(cursor.getString(cursor
						.getColumnIndex("goodname")));
				quote.setBuyprice(cursor.getDouble(cursor
						.getColumnIndex("buyprice")));
				quote.setSellprice(cursor.getDouble(cursor
						.getColumnIndex("sellprice")));
				quote.setTime(cursor.getInt(cursor.getColumnIndex("time")));
				list.add(quote);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		}
		return list;
	}


	/**
	 * Keys in values must be config column names, or SQLiteDatabase.insert returns -1 instead of
	 * throwing.
	 */
	public void addNetConfig(ContentValues values) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(TABLE_CONFIG, null, values);
		db.close();
	}

	/**
	 * Only the keys in values are changed, and the logged count is 0 when no row has this rowid.
	 */
	public void updNetConfig(ContentValues values, int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// id is the row id that qryNetConfig reports.
		String where = "rowid=?";
		int number = db.update(TABLE_CONFIG, values, where, new String[] { String.valueOf(id) });
		Log.i(TAG, "updNetConfig update netconfig number=" + number);
		db.close();
	}

	/**
	 * The delete comes first, so the table keeps only the latest login, which is the row
	 * qryUserInfo reads.
	 */
	public void addUserInfo(ContentValues values) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_USER_INFO, null, null);
		db.insert(TABLE_USER_INFO, null, values);
		db.close();
	}

	/**
	 * Appends without removing duplicates; delQuote clears the whole table.
	 */
	public void addQuote(ContentValues values) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(TABLE_QUOTE, null, values);
		db.close();
	}

	public void delQuote() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_QUOTE, null, null);
		db.close();
	}


	/**
	 * Looks for the column name as a substring of the table's CREATE statement in sqlite_master.
	 * For example, "state" on TB_NETGROUP matches the text "state int". Any text that contains the
	 * name counts. A null tableName gives false, and so does any exception, including the one trim
	 * throws for a null columnName.
	 */
	public boolean isColumnExist(SQLiteDatabase db, String tableName,
			String columnName) {
		boolean isExist = false;
		if (null != tableName) {
			try {
				String checkColumnExist = "select count(1) as c from sqlite_master where type ='table' and name =? and sql like ?";
				Cursor cursor = db.rawQuery(checkColumnExist, new String[] {
						tableName.trim(), "%" + columnName.trim() + "%" });
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						isExist = true;
					}
				}
				cursor.close();
			} catch (Exception e) {
			}

		}
		return isExist;
	}

}
