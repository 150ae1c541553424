/*
 * Reads and writes server address rows in the config table and server groups in TB_NETGROUP of the
 * local SQLite database opened through DatabaseUtil. Every public method gets its own database
 * from the shared helper and closes it before returning, so no connection stays open between
 * calls. Most writes run in a transaction that is marked successful only after the SQL returns, so
 * a failed write leaves the table as it was. Config rows point to a group by groupid and also hold
 * a copy of its name. Groupid -1 marks rows not yet tied to a stored group;
 * updateNetsettingGroupVO later assigns them and deleteNetsettingByGroupid removes them.
 */
package com.dorlabex.goldtrade.services;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlabex.goldtrade.cfg.ConfigurationManager;
import com.dorlabex.goldtrade.util.DatabaseUtil;
import com.dorlabex.goldtrade.vo.NetGroupVO;
import com.dorlabex.goldtrade.vo.NetSettingVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库中网络地址配置及分组的读写
 */
public class NetSettingService {
	private final String TABLE_CONFIG = "config";
	private final String TABLE_GROUP = "TB_NETGROUP";
	
	/**
	 * Every method opens its database through this helper, using the schema version read from
	 * ConfigurationManager in the constructor.
	 */
	private DatabaseUtil dbHelper;

	/**
	 * The context is cast to Activity for ConfigurationManager, so passing any other kind of
	 * context throws ClassCastException here.
	 */
	public NetSettingService(Context context) {
		ConfigurationManager cc = ConfigurationManager.getInstance((Activity) context);
		dbHelper = new DatabaseUtil(context, cc.getDBVersion());
	}

	/**
	 * 添加网络配置信息
	 * @param configEntity
	 * @return false when the insert failed and nothing was saved
	 */
	public boolean save(NetSettingVO configEntity) {
		boolean saved = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();  //开始事务
		try {
			// The group name is trimmed before it is stored, and the name lookups below also trim,
			// so the two sides match. A null group name throws inside the try, so the transaction
			// ends unmarked, no row is written and false is returned.
			db.execSQL("insert into config(svrName,svrip,groupid,groupname,svrport,svrMode,offsetPath) values(?,?,?,?,?,?,?)",
							new Object[] { configEntity.getSvrName(), configEntity.getSvrip(),configEntity.getGroupid(),configEntity.getGroupName().trim(), configEntity.getSvrport(),configEntity.getSvrMode(),configEntity.getOffsetPath() });
			db.setTransactionSuccessful();  //设置事务标志为成功，在事务结束时才会提交事务，使操作生效
			// This is reached only after the insert returned; any exception skips it, so false is
			// returned and endTransaction rolls back.
			saved = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction(); //结束事务
			db.close();
		}
		return saved;
	}
	/**
	 * 更新数据
	 * @param configEntity
	 * @return false when the update failed and nothing was changed
	 */
	public boolean update(NetSettingVO configEntity,NetSettingVO oldconfigEntity) {
		boolean updated = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction(); // 开始事务
		try {
			ContentValues values = new ContentValues();
	       	values.put("svrip", configEntity.getSvrip());
	       	values.put("svrport", configEntity.getSvrport());
	       	values.put("svrMode", configEntity.getSvrMode());
	       	values.put("offsetPath", configEntity.getOffsetPath());
	   		// The old row is found by ip, port, mode, offset path and group id, and only ip, port,
	   		// mode and offset path are overwritten, so svrName, groupid and groupname stay.
	   		// Example: a row in group 3 moved from port 8080 to 9090 is still in group 3. If no
	   		// row matches, nothing changes and true is still returned.
	   		db.update("config", values, "svrip=? and svrport=? and svrMode=? and offsetPath=? and groupid=?", new String[] { oldconfigEntity.getSvrip(), String.valueOf(oldconfigEntity.getSvrport()) ,oldconfigEntity.getSvrMode(),oldconfigEntity.getOffsetPath() ,String.valueOf(oldconfigEntity.getGroupid()) });
			db.setTransactionSuccessful();
			updated = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();  //结束事务
			db.close();
		}
		return updated;
	}
	
	/**
	 * 按主键查询分组
	 * @param groupid
	 * @return
	 */
	public NetGroupVO findGroupByPK(String groupid) {
		// Stays null when no TB_NETGROUP row has this id, unlike queryByName, which returns an
		// empty object.
		NetGroupVO group = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from TB_NETGROUP where groupid=?",
						new String[] {groupid });
		// Only the first matching row is read.
		if (cursor.moveToFirst()) {
			group = new NetGroupVO();
			int groupid1 = cursor.getInt(cursor.getColumnIndex("groupid"));
			String groupname = cursor.getString(cursor.getColumnIndex("groupname"));
			group.setGroupid(groupid1);
			group.setGroupname(groupname);
			int status = cursor.getInt(cursor.getColumnIndex("state"));
			group.setState(status);	
		}
		if(!cursor.isClosed()){
			cursor.close();
		}
		db.close();
		return group;
	}


	/**
	 * 按标签编码删除
	 * @param labelcode
	 */
	public void deleteByPk(String labelcode) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Runs outside a transaction, so the statement commits on its own.
		db.execSQL("delete from config  where labelcode=?", new Object[] { labelcode }
				);
		db.close();
	}
	
	/**
	 * 删除网络地址
	 * @param nsvo
	 */
	public void deleteNetSettVO(NetSettingVO nsvo){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction(); // 开始事务
		try {
			// Removes every config row equal to nsvo in ip, port, mode, offset path and group id.
			// svrName is not compared, so rows that differ only in name are all removed. An
			// exception is dropped and the transaction rolls back without telling the caller.
			db.delete("config", "svrip=? and svrport=? and svrMode=? and offsetPath=? and groupid=?", new String[] { nsvo.getSvrip(), String.valueOf(nsvo.getSvrport()), 
				nsvo.getSvrMode(), nsvo.getOffsetPath(),String.valueOf(nsvo.getGroupid())});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 列出所有的服务器配置
	 * @return
	 */
	public List<NetSettingVO> query() {
		// Only the name, ip and port are filled. The other fields keep their NetSettingVO defaults.
		List<NetSettingVO> configEntities = new ArrayList<NetSettingVO>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// There is no filter and no ORDER BY, so the list holds every row in whatever order SQLite
		// returns them.
		Cursor cursor = db.query("config", null, null, null, null, null, null);
		if(cursor !=null){
			while (cursor.moveToNext()) {
				NetSettingVO configEntity = new NetSettingVO();
				String svrname =  cursor.getString(cursor.getColumnIndex("svrName"));
				String svrip = cursor.getString(cursor.getColumnIndex("svrip"));
				int svrport = cursor.getInt(cursor.getColumnIndex("svrport"));
				
				configEntity.setSvrName(svrname);
				configEntity.setSvrip(svrip);
				configEntity.setSvrport(svrport);
				
				configEntities.add(configEntity);
			}
		}

		if(!cursor.isClosed()){
			cursor.close();
		}
		db.close();
		return configEntities;
	}
	
	/**
	 * 列出所有的分组信息
	 * @return
	 */
	public List<NetGroupVO> queryGroup(){
		List<NetGroupVO> groups = new ArrayList<NetGroupVO>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("TB_NETGROUP", null, null, null, null, null, null);
		// An exception while reading is dropped, so the list returned holds only the groups read
		// before it.
		try{
			if(cursor!=null){
				while (cursor.moveToNext()) {
					NetGroupVO group = new NetGroupVO();
					String groupname =  cursor.getString(cursor.getColumnIndex("groupname"));
					int groupid = cursor.getInt(cursor.getColumnIndex("groupid"));
					int state = cursor.getInt(cursor.getColumnIndex("state"));
					group.setGroupid(groupid);
					group.setGroupname(groupname);
					group.setState(state);
					
					groups.add(group);
				}
			}

		}catch(Exception ex){
			
		}finally{
			if(!cursor.isClosed()){
				cursor.close();
			}
			if(db!=null){
				db.close();				
			}
		}
		return groups;
	}

	
	/**
	 * 按分组名称查询分组
	 * @return
	 */
	public NetGroupVO queryByName(String groupName){
		
		// Starts empty and is returned even when no row matches, so the result is never null. The
		// state field is not copied.
		NetGroupVO group = new NetGroupVO();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Stored names are trimmed in saveGroupVO and this lookup trims too, so " Main " finds
		// "Main".
		Cursor cursor = db.rawQuery("select * from TB_NETGROUP where groupname=?",
				new String[] {groupName.trim() });
		if (cursor.moveToFirst()) {
			String groupname = cursor.getString(cursor.getColumnIndex("groupname"));
			int groupid = cursor.getInt(cursor.getColumnIndex("groupid"));
			group.setGroupid(groupid);
			group.setGroupname(groupname);
		}
		if(!cursor.isClosed()){
			cursor.close();
		}
		db.close();
		return group;
	}
	
	/**
	 * 根据分组ID查询所有的网络配置
	 * @return
	 */
	public List<NetSettingVO> queryByGroupid(int groupid){
		List<NetSettingVO> configEntities = new ArrayList<NetSettingVO>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The groupid is bound as text. Every row the filter returns has this id, so the parameter
		// is copied into each result. groupname is not filled.
		Cursor cursor = db.query("config", null, "groupid=?", new String[] {String.valueOf(groupid)}, null, null, null);
		if(cursor !=null){
			while (cursor.moveToNext()) {
				NetSettingVO configEntity = new NetSettingVO();
				String svrname =  cursor.getString(cursor.getColumnIndex("svrName"));
				String svrip = cursor.getString(cursor.getColumnIndex("svrip"));
				int svrport = cursor.getInt(cursor.getColumnIndex("svrport"));
				String svrMode = cursor.getString(cursor.getColumnIndex("svrMode"));
				String offsetpath = cursor.getString(cursor.getColumnIndex("offsetPath"));
				
				configEntity.setSvrName(svrname);
				configEntity.setSvrip(svrip);
				configEntity.setSvrport(svrport);
				configEntity.setGroupid(groupid);
				configEntity.setSvrMode(svrMode);
				configEntity.setOffsetPath(offsetpath);
				
				configEntities.add(configEntity);
			}
		}
		if(!cursor.isClosed()){
			cursor.close();
		}
		db.close();
		
		return configEntities;
	}
	
	
	/**
	 * 根据分组ID和分组名称查询所有的网络配置
	 * @return
	 */
	public List<NetSettingVO> queryByGroupidAndname(int groupid,String groupname){
		List<NetSettingVO> configEntities = new ArrayList<NetSettingVO>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The name is bound as given, without trimming, while save stores trimmed names, so "Main
		// " matches no row saved as "Main".
		Cursor cursor = db.query("config", null, "groupid=? and groupname=?", new String[] {String.valueOf(groupid),groupname}, null, null, null);
		if(cursor !=null){
			while (cursor.moveToNext()) {
				NetSettingVO configEntity = new NetSettingVO();
				String svrname =  cursor.getString(cursor.getColumnIndex("svrName"));
				String svrip = cursor.getString(cursor.getColumnIndex("svrip"));
				int svrport = cursor.getInt(cursor.getColumnIndex("svrport"));
				String svrMode = cursor.getString(cursor.getColumnIndex("svrMode"));
				String offsetpath = cursor.getString(cursor.getColumnIndex("offsetPath"));
				
				configEntity.setSvrName(svrname);
				configEntity.setSvrip(svrip);
				configEntity.setSvrport(svrport);
				configEntity.setGroupid(groupid);
				configEntity.setSvrMode(svrMode);
				configEntity.setOffsetPath(offsetpath);
				
				configEntities.add(configEntity);
			}
		}
		if(!cursor.isClosed()){
			cursor.close();
		}
		db.close();
		
		return configEntities;
	}
	
	
	
	/**
	 * 按分组名称查询所有的网络配置
	 * @return
	 */
	public List<NetSettingVO> queryByGroupName(String groupname){
		List<NetSettingVO> configEntities = new ArrayList<NetSettingVO>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Rows from several groups can share a name, such as unassigned -1 rows and rows of the
		// stored group, so groupid is read from each row.
		Cursor cursor = db.query("config", null, "groupname=?", new String[] {groupname.trim()}, null, null, null);
		
		if(cursor !=null){
			while (cursor.moveToNext()) {
				NetSettingVO configEntity = new NetSettingVO();
				String svrname =  cursor.getString(cursor.getColumnIndex("svrName"));
				String svrip = cursor.getString(cursor.getColumnIndex("svrip"));
				int svrport = cursor.getInt(cursor.getColumnIndex("svrport"));
				String svrMode = cursor.getString(cursor.getColumnIndex("svrMode"));
				String offsetpath = cursor.getString(cursor.getColumnIndex("offsetPath"));
				int groupid = cursor.getInt(cursor.getColumnIndex("groupid"));
				configEntity.setSvrName(svrname);
				configEntity.setSvrip(svrip);
				configEntity.setSvrport(svrport);
				configEntity.setGroupid(groupid);
				configEntity.setSvrMode(svrMode);
				configEntity.setOffsetPath(offsetpath);
				
				configEntities.add(configEntity);
			}
		}
		if(!cursor.isClosed()){
			cursor.close();
		}
		db.close();
		
		return configEntities;
	}
		

	
	/**
	 * 保存分组
	 * @param group
	 */
	public void saveGroupVO(NetGroupVO group) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();  //开始事务
		try {
			// -1 means the group has no id yet: the column is left out so SQLite assigns one, and
			// the new id is not returned to the caller. Any other value is stored as given, e.g. 5
			// inserts groupid 5. A failure such as a null name is dropped, and nothing is
			// inserted.
			if(group.getGroupid()==-1){//自动递增
				db.execSQL("insert into TB_NETGROUP (groupName,state) values(?,?)",new Object[] {  group.getGroupname().trim(),group.getState() });
			}else{//给定参数
				db.execSQL("insert into TB_NETGROUP (groupid,groupName,state) values(?,?,?)",new Object[] {group.getGroupid(),  group.getGroupname().trim(),group.getState() });				
			}
			db.setTransactionSuccessful();  //设置事务标志为成功，在事务结束时才会提交事务，使操作生效
		} catch (Exception e) {
			
		} finally {
			db.endTransaction(); //结束事务
			db.close();
		}

	}
	
	
	/**
	 * 将未分组(-1)且分组名称相同的网络配置归入该分组
	 * @param gvo
	 */
	public void updateNetsettingGroupVO(NetGroupVO gvo){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction(); // 开始事务
		try {
			ContentValues values = new ContentValues();
			// gvo must carry the stored group's id, because that id replaces -1 on every
			// unassigned row whose name equals gvo's trimmed name. All other rows are untouched.
			values.put("groupid", gvo.getGroupid());
			values.put("groupname", gvo.getGroupname().trim());
			db.update("config", values, "groupid=? and groupname=?", new String[] { "-1", gvo.getGroupname().trim() });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * 按分组ID更新分组名称
	 * @param gvo
	 * @param oldname
	 */
	public void updateNetGroupName(NetGroupVO gvo,String oldname){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction(); // 开始事务
		try {
			ContentValues values = new ContentValues();
			int groupid = gvo.getGroupid();
			values.put("groupid", gvo.getGroupid());
			values.put("groupname", gvo.getGroupname().trim());
	   		// Rows are matched by group id and the trimmed old name, then given the trimmed new
	   		// name; groupid is rewritten with the same value. Only config rows change here, not
	   		// the TB_NETGROUP row.
	   		db.update("config", values, "groupid=? and groupname=?", new String[] { String.valueOf(groupid),oldname.trim() });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();  //结束事务
			db.close();
		}
	}
	
	
	/**
	 * 删除未分组(-1)的网络配置，给定分组名称时只删除该名称的配置
	 * @param groupid
	 * @param groupname
	 */
	public void deleteNetsettingByGroupid(int groupid,String groupname){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction(); // 开始事务
		try {
			// A null, empty or blank name, such as "  ", removes every unassigned -1 row.
			// Otherwise only unassigned rows with that trimmed name are removed, and rows with a
			// real group id always stay.
			if(groupname == null || "".equals(groupname.trim())){
				db.delete("config", "groupid=? ", new String[] { "-1" });
			}else{
	        	db.delete("config", "groupid=? and groupname=?", new String[] { "-1", groupname.trim() });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	
	/**
	 * 删除所有的分组
	 */
	public void deleteAllNetGroup(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction(); // 开始事务
		try {
			// Empties TB_NETGROUP; config rows keep their groupid and groupname.
			db.delete(TABLE_GROUP, null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
}
