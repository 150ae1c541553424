/*
 * Edits a single server entry (IP address, port, communication mode and offset path) for one
 * group, opened from the entry list with an "operate" extra of "add" or "update". For "update",
 * the prior values arrive as extras and are kept in the str* fields. save() then uses them as the
 * old record that NetSettingService.update() replaces with the newly built NetSettingVO.
 * initData() must run before initTradeMode(), because the mode picker's starting value comes from
 * strMode. Save after a successful write, or Cancel, finishes with result code 60 and an intent
 * carrying groupid, which the list screen uses to reload.
 */
package com.dorlabex.goldtrade.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlabex.goldtrade.services.NetSettingService;
import com.dorlabex.goldtrade.util.Global;
import com.dorlabex.goldtrade.vo.NetSettingVO;

public class NetSettingEditActivity extends Activity implements View.OnClickListener {
	private Button btn_save;
	private Button btn_cancel;
	private EditText txtIP;
	private EditText txtPort;
	private AutoCompleteTextView autoTextMode;// 通讯方式
	private EditText txtOffsetPath;
	/**
	 * strIP, strPort, strMode and strPath hold the values as they were when the screen opened, and
	 * are never changed by typing; they stay null or 0 when adding.
	 */
	private String strIP;// 网络地址
	private int strPort;// 网络端口
	private String strMode;// 网络通讯方式
	/**
	 * Mode code written into the saved record; it starts from strMode in initTradeMode() and
	 * changes when the user picks an item.
	 */
	private String modeCode;// 网络模式
	private String strPath;// 偏移量

	/**
	 * Parallel arrays: the label at index i in modeList stands for the code at index i in
	 * modeCodeList; each has one entry.
	 */
	private String[] modeList;// modeList
	private String[] modeCodeList;// modeCodeList
	private NetSettingService netSettingService;
	/**
	 * Stays false when there are no extras or "operate" is neither value, and in that case save()
	 * takes the update branch.
	 */
	private boolean isNewOrNot;// 编辑：true-新增 false-修改
	private int groupid;// 分组id
	private String groupname = "";// 分组名称
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView(), or Android throws.
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.net_setting_edit);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo_stdl);

		txtIP = (EditText) this.findViewById(R.id.txtIPAddr);// ip地址
		txtPort = (EditText) this.findViewById(R.id.txtPort);// ip端口
		autoTextMode = (AutoCompleteTextView) this.findViewById(R.id.txtMode);// 通讯方式
		txtOffsetPath = (EditText) this.findViewById(R.id.txtOffsetPath);// offsetpath
		btn_save = (Button) this.findViewById(R.id.btnSave);
		btn_save.setOnClickListener(this);

		btn_cancel = (Button) this.findViewById(R.id.btnCancle);
		btn_cancel.setOnClickListener(this);

		initData();
		initTradeMode();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			save();
			break;
		case R.id.btnCancle:
			backResult();
			break;
		}
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt() gives 0 and getString() gives null when the key is absent.
			groupid = bundle.getInt("groupid");
			groupname = bundle.getString("groupname");
			String operate = bundle.getString("operate");
			if ("update".equals(operate)) {
				isNewOrNot = false;
				strIP = bundle.getString("txtIP");
				strPort = bundle.getInt("txtPort");
				strMode = bundle.getString("txtMode");
				strPath = bundle.getString("txtPath");
				txtIP.setText(strIP);
				txtPort.setText(String.valueOf(strPort));
				txtOffsetPath.setText(strPath);
			} else if ("add".equals(operate)) {
				isNewOrNot = true;
			}
		}
	}

	private void initTradeMode() {
		modeList = new String[1];
		modeList[0] = (String) getText(R.string.SOCKET_MODE);
		modeCodeList = new String[1];
		modeCodeList[0] = Global.socketMode;

		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, R.layout.activity_auto_complete_new_style,
				modeList);
		// A threshold of 1000 keeps typing from opening suggestions; the touch listener below
		// lowers it to 1 and opens the full list instead.
		autoTextMode.setThreshold(1000);
		autoTextMode.setAdapter(modeAdapter);
		// A stored web or socket code shows its own label; null (the add case) or any other code
		// falls back to the first list entry.
		if (Global.webMode.equals(strMode)) {
			autoTextMode.setText(getText(R.string.WEB_MODE));
			modeCode = Global.webMode;
		} else if (Global.socketMode.equals(strMode)) {
			autoTextMode.setText(getText(R.string.SOCKET_MODE));
			modeCode = modeCodeList[0];
		} else {
			autoTextMode.setText(modeList[0]);
			modeCode = modeCodeList[0];
		}

		autoTextMode.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				autoTextMode.setThreshold(1);
				autoTextMode.showDropDown();
				// Returning false leaves the touch unconsumed, so the field still handles it
				// normally.
				return false;
			}
		});
		autoTextMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				modeCode = modeCodeList[position];
			}
		});
	}

	private void save() {
		// Checks run in order (IP, empty port, numeric port), and the first failure shows a toast
		// and stops the save.
		if (!ipCheck(txtIP.getText().toString())) {
			showToast(getText(R.string.IP_NOT_INVAILAID), Toast.LENGTH_LONG);
			return;
		}
		if (txtPort.getText() == null || "".equals(txtPort.getText().toString())) {
			showToast(getText(R.string.PORT_NOT_NULL), Toast.LENGTH_LONG);
			return;
		}
		NetSettingVO vo = new NetSettingVO();
		vo.setSvrip(txtIP.getText().toString());
		try {
			// Non-digit text such as "80a", or a number beyond int range, lands in the catch.
			vo.setSvrport(Integer.parseInt(txtPort.getText().toString()));
		} catch (NumberFormatException e) {
			showToast(getText(R.string.PORT_NOT_INVAILAID), Toast.LENGTH_LONG);
			return;
		}
		vo.setSvrMode(modeCode);
		vo.setOffsetPath(txtOffsetPath.getText().toString());
		vo.setGroupid(groupid);
		vo.setGroupName(groupname);
		if (netSettingService == null) {
			netSettingService = new NetSettingService(this);
		}
		boolean saved;
		if (isNewOrNot) {// 新增操作
			saved = netSettingService.save(vo);
		} else {// 修改操作
			// oldvo is built from the values captured at open time rather than the edited fields,
			// so the service receives the record as it was before the edit.
			NetSettingVO oldvo = new NetSettingVO();
			oldvo.setSvrip(strIP);
			oldvo.setSvrport(strPort);
			oldvo.setSvrMode(strMode);
			oldvo.setOffsetPath(strPath);
			oldvo.setGroupid(groupid);
			saved = netSettingService.update(vo, oldvo);
		}
		// A failed write keeps the screen open with its entries.
		if (!saved) {
			showToast(getText(R.string.SAVE_FAILED), Toast.LENGTH_LONG);
			return;
		}
		backResult();
	}

	// 释放掉界面返回值
	private void backResult() {
		// Cancel returns the same intent, so the list reloads whether or not anything was saved.
		Intent intent = new Intent(this, NetSettingItemListActivity.class);
		Bundle resultBundle = new Bundle();
		resultBundle.putInt("groupid", groupid);
		if (intent != null) {
			intent.putExtras(resultBundle);
		}
		setResult(60, intent);
		finish();// 关闭Activity
	}

	// IP地址有效性校验
	public boolean ipCheck(String text) {
		boolean flag = false;
		if (text != null && !text.isEmpty()) {
			// 定义正则表达式
			String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
					+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
					+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
			flag = text.matches(regex);
		}
		return flag;
	}

	private void showToast(CharSequence cs, int duration) {
		// Uses a custom toast layout whose TextView with id message carries the text.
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
		// Inflating with a null root means the layout's own root parameters are not applied to a
		// parent.
		return vi.inflate(resource, null);
	}
}
