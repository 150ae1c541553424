/*
 * Lets the user edit the list of network setting groups before login. Groups are loaded from
 * NetSettingService into an in-memory list, and that list drives the list view. Add and modify
 * open NetSettingItemListActivity, and onActivityResult merges the returned group into the list.
 * Delete changes only the list, and save replaces every stored group with the list contents. Both
 * save and cancel return result code 30 and close the screen.
 */
package com.dorlabex.goldtrade.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorlabex.goldtrade.services.NetSettingService;
import com.dorlabex.goldtrade.vo.NetGroupVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetSettingActivity extends Activity implements
		android.view.View.OnClickListener {
	private Button btn_add;
	private Button btn_modify;
	private Button btn_delete;
	private Button btn_save;
	private Button btn_cancle;
	private ListView listNetSetView;
	/**
	 * One map per group, holding the group name under "labelcode" and its id under "groupid".
	 * Edits change only this list until save writes it back.
	 */
	private List<HashMap<String, Object>> listdata;
	/**
	 * -1 means nothing is picked. A click, a long click or a keyboard selection sets it.
	 */
	private int selectPosition = -1;
	private NetSettingService netSettingService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		
		setContentView(R.layout.net_setting);
		this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo_stdl);
		
		this.btn_add = (Button) findViewById(R.id.btnAdd);
		this.btn_add.setOnClickListener(this);
		
		this.btn_modify = (Button) findViewById(R.id.btnModify);
		this.btn_modify.setOnClickListener(this);
		
		this.btn_delete = (Button) findViewById(R.id.btnDelete);
		this.btn_delete.setOnClickListener(this);
		
		this.btn_save = (Button) findViewById(R.id.btnSave);
		this.btn_save.setOnClickListener(this);
		
		this.btn_cancle = (Button) findViewById(R.id.btnCancle);
		this.btn_cancle.setOnClickListener(this);
		this.initData();

	}
	
	private void initData() {
		this.netSettingService = new NetSettingService(this);
		// deleteNetsettingByGroupid is called with -1 before loading, as cancle also does. In this
		// class, -1 is the id of a group not yet saved.
		this.netSettingService.deleteNetsettingByGroupid(-1, null);
		this.listdata = new ArrayList<HashMap<String, Object>>();
		List<NetGroupVO> vos = this.netSettingService.queryGroup();
		for (NetGroupVO vo : vos) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("labelcode", vo.getGroupname());
			item.put("groupid", vo.getGroupid());
			this.listdata.add(item);
		}
		this.initListView();
		
	}
	
	private void initListView() {
		// The adapter shows only the group name. The list view and its listeners are set up again
		// on every call, which follows each change to listdata.
		SimpleAdapter adapter = new SimpleAdapter(
				this,
				this.listdata,
				R.layout.netsetting_item,
				new String[] { "labelcode" },
				new int[] { R.id.labelcode});
		this.listNetSetView = (ListView) this.findViewById(R.id.listNetSetView);
		this.listNetSetView.setAdapter(adapter);
		// Keyboard selection, like a click, sets selectPosition and enables the buttons.
		this.listNetSetView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				NetSettingActivity.this.selectPosition = position;
				if(NetSettingActivity.this.btn_modify != null && position >= 0) {
					NetSettingActivity.this.btn_modify.setEnabled(true);
				}
				
				if(NetSettingActivity.this.btn_delete != null && position >= 0) {
					NetSettingActivity.this.btn_delete.setEnabled(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if(NetSettingActivity.this.btn_modify != null) {
					NetSettingActivity.this.btn_modify.setEnabled(false);
				}
				
				if(NetSettingActivity.this.btn_delete != null) {
					NetSettingActivity.this.btn_delete.setEnabled(false);
				}
			}
		});
		
		this.listNetSetView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NetSettingActivity.this.selectPosition = position;
				if(NetSettingActivity.this.btn_modify != null && position >= 0) {
					NetSettingActivity.this.btn_modify.setEnabled(true);
				}
				
				if(NetSettingActivity.this.btn_delete != null && position >= 0) {
					NetSettingActivity.this.btn_delete.setEnabled(true);
				}
			}
		});
		// A long click only records the position. Returning false lets normal long-click handling
		// continue.
		this.listNetSetView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				NetSettingActivity.this.selectPosition = position;
				return false;
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAdd:
			this.add();
			break;
		case R.id.btnModify:
			this.modify();
			break;
		case R.id.btnDelete:
			this.delete();
			break;
		case R.id.btnSave:
			this.save();
			break;
		case R.id.btnCancle:
			this.cancle();
			break;
		}
		
	}
	
	private void add() {
		Intent intent = new Intent(this, NetSettingItemListActivity.class);
		// Add and modify both use request code 50. onActivityResult ignores the code and relies on
		// the returned groupid.
		this.startActivityForResult(intent, 50);
	}
	
	private void modify() {
		if(this.selectPosition >= 0 && this.selectPosition < this.listdata.size()) {
			// The selected group's id and name are passed so the item screen can edit that group.
			int groupid = (Integer) this.listdata.get(this.selectPosition).get("groupid");
			String groupname = (String) this.listdata.get(this.selectPosition).get("labelcode");
			Intent intent = new Intent(this, NetSettingItemListActivity.class);
			intent.putExtra("groupid", groupid);
			intent.putExtra("groupname", groupname);
			this.startActivityForResult(intent, 50);
		}
	}
	
	private void delete() {
		// Only the in-memory row is removed. The stored group is dropped when save rewrites all
		// groups, and it survives a cancel.
		if(this.selectPosition >= 0 && this.selectPosition < this.listdata.size()) {
			int groupid = (Integer) this.listdata.get(this.selectPosition).get("groupid");
			String s = (String) this.listdata.get(this.selectPosition).get("labelcode");
			this.listdata.remove(this.selectPosition);
			this.initListView();
			this.btn_modify.setEnabled(false);
			this.btn_delete.setEnabled(false);
		}
		
	}
	
	private void cancle() {
		this.netSettingService.deleteNetsettingByGroupid(-1, null);
		this.backResult(30);
	}
	
	private void backResult(int resultcode) {
		// Both save and cancel use this, returning result code 30 with an intent naming
		// LoginActivity.
		Intent intent = new Intent(NetSettingActivity.this, LoginActivity.class);
		this.setResult(resultcode, intent);
		this.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				int groupid = extras.getInt("groupid");
				String groupName = extras.getString("groupname");
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("labelcode", groupName);
				item.put("groupid", groupid);
				
				int index = -1;
				// An existing group is matched by id, and an unsaved one (id -1) by the "oldname"
				// extra. Returning id 4 replaces the row with id 4, and returning -1 with oldname
				// "A" replaces the row named "A". If nothing matches, the item is simply appended.
				if(groupid >= 0) {
					if(this.listdata != null && this.listdata.size() > 0) {
						for(int i = 0; i < this.listdata.size(); i++) {
							int listgroupid = (Integer) this.listdata.get(i).get("groupid");
							if(groupid == listgroupid) {
								index = i;
								break;
							}
						}
					}
				}else if(groupid == -1){
					String oldname = extras.getString("oldname");					
					if(this.listdata != null && this.listdata.size() > 0) {
						for(int i = 0; i < this.listdata.size(); i++) {
							String groupname = (String) this.listdata.get(i).get("labelcode");
							if(oldname.equals(groupname)) {
								index = i;
								break;
							}
						}
					}					
				}
				
				if(index >= 0) {
					this.listdata.remove(index);
				}
				
				// A replaced row moves to the end of the list.
				this.listdata.add(item);
				
				this.initListView();
			}
		}
	}
	
	private void save() {
		// Every stored group is deleted and rewritten from listdata, so rows removed by delete
		// disappear from storage here.
		this.netSettingService.deleteAllNetGroup();
		
		for (int i = 0; i < this.listdata.size(); i++) {
			int listgroupid = (Integer)this.listdata.get(i).get("groupid");
			String groupname = (String) this.listdata.get(i).get("labelcode");
			NetGroupVO vo = new NetGroupVO();
			vo.setGroupid(listgroupid);
			vo.setGroupname(groupname);
			vo.setState(1);
			this.netSettingService.saveGroupVO(vo);
			// A group with id -1 is read back by name after saving, and the stored record is
			// passed to updateNetsettingGroupVO.
			if(listgroupid == -1) {
				NetGroupVO saveVO = this.netSettingService.queryByName(groupname);
				if(saveVO != null) {
					int savegroupid = saveVO.getGroupid();
					saveVO.setGroupid(savegroupid);
					this.netSettingService.updateNetsettingGroupVO(saveVO);
				}
			}
		}
		
		this.backResult(30);
	}
}
