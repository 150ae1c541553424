/*
 * Shows one server group as an editable name plus a list of its server entries, each row a map
 * with keys txtIP, txtPort, txtMode and txtPath. The same keys are used as extras for
 * NetSettingEditActivity. Add and Modify open that screen with request 60, and onActivityResult()
 * rebuilds the list through reloadPage(). Delete removes the selected row's values through
 * NetSettingService and reloads. The shared selectPosition, set by the list listeners, picks the
 * row for Modify and Delete. Save checks the name and rows, renames the group and returns code 50
 * with the new id and name plus the old name. Cancel runs the same cleanup call as initData() and
 * returns code 50 without extras.
 */
package com.dorlabex.goldtrade.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlabex.goldtrade.services.NetSettingService;
import com.dorlabex.goldtrade.vo.NetGroupVO;
import com.dorlabex.goldtrade.vo.NetSettingVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetSettingItemListActivity extends Activity implements View.OnClickListener {

	private Button btn_modify;// 修改
	private Button btn_add;// 增加
	private Button btn_delete;// 删除
	private Button btn_save;// 保存
	private Button btn_cancle;// 取消

	private ListView listNetSetItemView;
	private NetSettingService netSettingService;
	/**
	 * One map per row; txtPort is stored as an Integer. The whole list is replaced on each reload
	 * rather than cleared in place.
	 */
	private List<HashMap<String, Object>> data;
	/**
	 * -1 means no row is chosen; modify() and delete() also check the value against data.size().
	 */
	private int selectPosition = -1;// 选中行号
	/**
	 * Stays -1 only when there are no extras; a bundle without "groupid" yields 0 from getInt().
	 */
	private int groupid = -1;// 分组id
	private String groupname = "";// 分组名称
	private EditText txtGroupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.net_item_list);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo_stdl);

		// 界面控件初始化
		txtGroupName = (EditText) this.findViewById(R.id.txtGroupName);// groupName

		btn_add = (Button) this.findViewById(R.id.btnAdd);// 添加
		btn_add.setOnClickListener(this);

		btn_modify = (Button) this.findViewById(R.id.btnModify);// 修改
		btn_modify.setOnClickListener(this);

		btn_delete = (Button) this.findViewById(R.id.btnDelete);// 删除
		btn_delete.setOnClickListener(this);

		btn_save = (Button) this.findViewById(R.id.btnSave);// 保存
		btn_save.setOnClickListener(this);

		btn_cancle = (Button) this.findViewById(R.id.btnCancle);// 取消
		btn_cancle.setOnClickListener(this);

		initData();
	}

	// 加载页面Listview所有数据
	private void initData() {
		data = new ArrayList<HashMap<String, Object>>();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			groupid = bundle.getInt("groupid");
			groupname = bundle.getString("groupname");
			if (netSettingService == null) {
				netSettingService = new NetSettingService(this);
			}
			// 清空无用的netsetting数据
			netSettingService.deleteNetsettingByGroupid(-1, null);
			// With no id (-1) and a non-empty name, rows are found by name, for example groupid -1
			// and "A" leads to queryByGroupName("A"). Otherwise they are found by id, and the name
			// field is filled from the group record, staying empty when none is found.
			if (groupid == -1 && groupname != null && !"".equals(groupname)) {
				txtGroupName.setText(groupname);
				List<NetSettingVO> listVO = netSettingService.queryByGroupName(groupname);
				if (listVO != null) {
					for (NetSettingVO vo : listVO) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("txtIP", vo.getSvrip());
						item.put("txtPort", vo.getSvrport());
						item.put("txtMode", vo.getSvrMode());
						item.put("txtPath", vo.getOffsetPath());
						data.add(item);
					}
				}
			} else {
				NetGroupVO vo = netSettingService.findGroupByPK(String.valueOf(groupid));
				if (vo != null) {
					txtGroupName.setText(vo.getGroupname());
				}
				List<NetSettingVO> listVO = netSettingService.queryByGroupid(groupid);
				if (listVO != null) {
					for (NetSettingVO settingVO : listVO) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("txtIP", settingVO.getSvrip());
						item.put("txtPort", settingVO.getSvrport());
						item.put("txtMode", settingVO.getSvrMode());
						item.put("txtPath", settingVO.getOffsetPath());
						data.add(item);
					}
				}
			}
			initListView();// 设置list控件的数据
		} else {
			// Without extras the list is bound to an empty data list.
			initListView();// 设置list控件的数据
		}
	}

	private void initListView() {
		// 为ListItem 对应的 xml定义
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.server_list_item, new String[] { "txtIP",
				"txtPort", "txtMode", "txtPath" }, new int[] { R.id.txtIP, R.id.txtPort, R.id.txtMode, R.id.txtPath });
		// Runs again on every reload, attaching a fresh adapter and listeners; selectPosition is
		// not reset here.
		listNetSetItemView = (ListView) findViewById(R.id.listNetSetItemView);
		listNetSetItemView.setAdapter(adapter);

		listNetSetItemView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keyboard or trackball selection, like a click, sets selectPosition and enables the
				// buttons.
				selectPosition = position;
				if (btn_modify != null && position >= 0) {
					btn_modify.setEnabled(true);
				}
				if (btn_delete != null && position >= 0) {
					btn_delete.setEnabled(true);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				if (btn_modify != null) {
					btn_modify.setEnabled(false);
				}
				if (btn_delete != null) {
					btn_delete.setEnabled(false);
				}
			}
		});

		listNetSetItemView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectPosition = position;// 记录用户选中的行号
				if (btn_modify != null && position >= 0) {
					btn_modify.setEnabled(true);
				}
				if (btn_delete != null && position >= 0) {
					btn_delete.setEnabled(true);
				}
			}
		});
		listNetSetItemView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				selectPosition = position;// 记录用户选中的行号
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAdd:
			add();
			break;
		case R.id.btnModify:
			modify();
			break;
		case R.id.btnDelete:
			delete();
			break;
		case R.id.btnSave:
			save();
			break;
		case R.id.btnCancle:
			cancel();
			break;
		default:
			break;
		}
	}

	// 打开编辑界面，新增1条NetSettingVO记录
	private void add() {
		Intent intent = new Intent(this, NetSettingEditActivity.class);
		intent.putExtra("groupid", groupid);
		intent.putExtra("groupname", groupname);
		intent.putExtra("operate", "add");
		// onActivityResult() checks neither request nor result code; any returned intent triggers
		// a reload.
		startActivityForResult(intent, 60);
	}

	// 修改选中的1条NetSettingVO记录
	private void modify() {
		if (selectPosition < 0 || selectPosition >= data.size())
			return;
		String txtIP = (String) data.get(selectPosition).get("txtIP");// ip地址
		// The port was stored boxed, so the cast to Integer unboxes it.
		int txtPort = (Integer) data.get(selectPosition).get("txtPort");// 端口
		String txtMode = (String) data.get(selectPosition).get("txtMode");// 通讯方式
		String txtPath = (String) data.get(selectPosition).get("txtPath");// 偏移路径
		Intent intent = new Intent(this, NetSettingEditActivity.class);
		intent.putExtra("groupid", groupid);
		intent.putExtra("groupname", groupname);
		// These extras are the keys the edit screen reads in update mode.
		intent.putExtra("operate", "update");
		intent.putExtra("txtIP", txtIP);
		intent.putExtra("txtPort", txtPort);
		intent.putExtra("txtMode", txtMode);
		intent.putExtra("txtPath", txtPath);
		startActivityForResult(intent, 60);
	}

	// 删除单条记录
	private void delete() {
		if (selectPosition < 0 || selectPosition >= data.size())
			return;
		String txtIP = (String) data.get(selectPosition).get("txtIP");// ip地址
		int txtPort = (Integer) data.get(selectPosition).get("txtPort");// 端口
		String txtMode = (String) data.get(selectPosition).get("txtMode");// 通讯方式
		String txtPath = (String) data.get(selectPosition).get("txtPath");// 偏移路径
		// The row is described by its four values plus the current groupid, since the rows keep no
		// record key.
		NetSettingVO vo = new NetSettingVO();
		vo.setSvrip(txtIP);
		vo.setSvrport(txtPort);
		vo.setSvrMode(txtMode);
		vo.setOffsetPath(txtPath);
		vo.setGroupid(groupid);
		netSettingService.deleteNetSettVO(vo);
		reloadPage();
		// After the reload the old selection no longer refers to a row, so both buttons are
		// switched off.
		btn_modify.setEnabled(false);
		btn_delete.setEnabled(false);
	}

	// 释放掉界面返回值
	private void backResult(NetGroupVO vo) {
		Intent intent = new Intent(this, NetSettingActivity.class);
		// Only save() passes a group; "oldname" carries the name as it was when the screen opened.
		if (vo != null) {
			Bundle resultBundle = new Bundle();
			resultBundle.putInt("groupid", vo.getGroupid());
			resultBundle.putString("groupname", vo.getGroupname());
			resultBundle.putString("oldname", groupname);
			if (intent != null) {
				intent.putExtras(resultBundle);
			}
		}
		setResult(50, intent);
		finish();// 关闭Activity
	}

	// 保存操作
	private void save() {
		// Checks run in order: the name is not empty, at least one row exists, and a changed name
		// is not already used. For example, opening with "A" and typing "B" when
		// queryByGroupName("B") returns rows shows SERVER_ISALREADY_HAVE.
		if (txtGroupName.getText() == null || "".equals(txtGroupName.getText().toString())) {
			showToast(getText(R.string.SERVER_NOT_NULL), Toast.LENGTH_LONG);
			return;
		}
		if (data == null || data.size() <= 0) {
			showToast(getText(R.string.SERVER_ADDR_NULL), Toast.LENGTH_LONG);
			return;
		}
		NetGroupVO vo = new NetGroupVO();
		String strGroupName = txtGroupName.getText().toString();
		// An unchanged name skips the lookup, so the group's own rows don't block saving it.
		if (!strGroupName.equals(groupname)) {
			List<NetSettingVO> list = netSettingService.queryByGroupName(strGroupName);
			if (list != null && list.size() > 0) {
				showToast(getText(R.string.SERVER_ISALREADY_HAVE), Toast.LENGTH_LONG);
				return;
			}
		}
		vo.setGroupid(groupid);
		vo.setGroupname(strGroupName);
		// The old name goes along with the new group values.
		netSettingService.updateNetGroupName(vo, groupname);
		backResult(vo);
	}

	// 取消操作,清空无用的netsetting数据
	private void cancel() {
		if (netSettingService == null) {
			netSettingService = new NetSettingService(this);
		}
		// Same call with -1 and null that initData() makes before loading.
		netSettingService.deleteNetsettingByGroupid(-1, null);
		backResult(null);
	}

	private void showToast(CharSequence cs, int duration) {
		View layout = inflateView(R.drawable.incoming_message_panel);
		TextView dialogText = (TextView) layout.findViewById(R.id.message);
		dialogText.setText(cs);
		Toast toast = new Toast(this);
		toast.setView(layout);
		toast.setDuration(duration);
		toast.show();
	}

	private View inflateView(int resource) {
		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return vi.inflate(resource, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closing the edit screen with Back sets no result intent, so data is null and the list is
		// left as it was.
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// The edit screen echoes back the groupid it was given.
				groupid = bundle.getInt("groupid");
			}
			reloadPage();
		}
	}

	private void reloadPage() {
		this.data = new ArrayList<HashMap<String, Object>>();
		if (netSettingService == null) {
			netSettingService = new NetSettingService(this);
		}
		// Uses both groupid and groupname, where initData() chose one of them.
		List<NetSettingVO> listVO = netSettingService.queryByGroupidAndname(groupid, groupname);
		if (listVO != null) {
			for (NetSettingVO vo : listVO) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("txtIP", vo.getSvrip());
				item.put("txtPort", vo.getSvrport());
				item.put("txtMode", vo.getSvrMode());
				item.put("txtPath", vo.getOffsetPath());
				this.data.add(item);
			}
		}
		initListView();// 设置list控件的数据
	}
}
