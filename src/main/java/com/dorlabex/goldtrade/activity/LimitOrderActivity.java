/*
 * Shows the user's pending limit orders in a list and lets them revoke one. onCreate reads the ids
 * from the session user and sends a limit-order query. Its reply reaches handlerMessage as a map
 * keyed by order id. initDetail filters that map by the current home-page market into display rows
 * sorted by creation time, and showList binds the rows to the ListView. handlerTimerTask sends the
 * query again whenever LocalMessage.QUERY_LIMITORDERINFO_FLAG is 0, and once data has arrived it
 * posts a refresh so the rows are rebuilt from rtnMap. A revoke runs from cnalceLimitOrder, which
 * may first ask for the energy-market password, through a yes/no dialog whose positive button
 * sends the revoke request; its reply removes the matching row.
 */
package com.dorlabex.goldtrade.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dorlabex.goldtrade.activity.base.BaseActivity;
import com.dorlabex.goldtrade.activity.base.HomePageBaseActivity;
import com.dorlabex.goldtrade.cfg.LocalMessage;
import com.dorlabex.goldtrade.cfg.ResCode;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.business.req.PacketEnergyPwdCertificateReq;
import com.dorlabex.goldtrade.client.business.req.PacketLimitOrderQueryReq;
import com.dorlabex.goldtrade.client.business.req.PacketLimitRevokeReq;
import com.dorlabex.goldtrade.client.info.Commodity;
import com.dorlabex.goldtrade.client.info.LimitOrderInfo;
import com.dorlabex.goldtrade.client.info.UserInfo;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.common.application.ExitApplication;
import com.dorlabex.goldtrade.ctrls.SpecialAdapter;
import com.dorlabex.goldtrade.util.DHHelper;
import com.dorlabex.goldtrade.util.DataUtility;
import com.dorlabex.goldtrade.util.TimeUtil;
import com.dorlabex.goldtrade.util.Utility;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**********************************该类是（限价挂单）主界面类*********************************************/
public class LimitOrderActivity extends BaseActivity implements android.content.DialogInterface.OnClickListener{
	/**
	 * The ids below are copied from the session user in onCreate and stay 0 if there is none; they
	 * go into the query and revoke packets.
	 */
	private int loginid;
	private int userid;
	private int memberid;
	/**
	 * Recomputed from loginid by every reqLimitOrder call; requestCancleLimitOrder reuses the last
	 * value.
	 */
	private String sid;
	
	/**
	 * Index into limits, set by a click or long click; -1 means none. cnalceLimitOrder
	 * range-checks it, because the list may have been rebuilt since it was set.
	 */
	private int selectPosition = -1;
	
	/**
	 * False until showList first runs; after that the timer posts the refresh message, which only
	 * notifies the existing adapter instead of building a new one.
	 */
	private boolean initType;
	
	/**
	 * Order picked by cnalceLimitOrder; both the confirm dialog and the revoke reply read this
	 * field, so it holds the order that was last confirmed.
	 */
	private LimitOrderInfo item;
	
	private Button btnCancleOrder;
	
	private SpecialAdapter specialAdapter;
	private ListView listView;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place and never
	 * reassigned.
	 */
	private List<HashMap<String, Object>> limits = new ArrayList<HashMap<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// Window features must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.main_limit);
		setFootView(this, 5);
		
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo_stdl);
		// handlerMessage sets the progress to PROGRESS_END again when a reply arrives.
		setSecondaryProgress(Window.PROGRESS_END);
		showProcessDialog();
		UserInfo user=SessionInfo.getUser();
		if(user!=null){
			loginid=user.getLoginid();//登录号
			userid = user.getUserid();//用户ID
			memberid = user.getMemberid();//会员号--即 站点的 会员id
		}
		initType = false;
		btnCancleOrder = (Button)findViewById(R.id.btnCancleOrder);
		if(btnCancleOrder!=null){
			// Stays disabled until a row is selected or clicked.
			btnCancleOrder.setEnabled(false);
			btnCancleOrder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cnalceLimitOrder();
				}
			});
		}
		
		Bundle bundle=  getIntent().getExtras();
		if(bundle != null ){
			setTitle(bundle.getInt("title"));
		}
		
		reqLimitOrder();
	}
	
	private void reqLimitOrder() {//请求获得到所有数据
		// Setting the flag to 1 marks a query as sent; handlerTimerTask only queries again once
		// the flag reads 0.
		LocalMessage.QUERY_LIMITORDERINFO_FLAG = 1;
		sid = getSid(loginid);
		PacketLimitOrderQueryReq limitQueryReq = new PacketLimitOrderQueryReq(loginid,sid, userid);
		byte[] packlimt;
		try {
			packlimt = limitQueryReq.packet();
			// If the user is not logged in or the send fails, -1 is posted, which closes the
			// progress dialog and shows the no-network toast.
			if (SocketService.loginOk) {//登录正常
				 boolean succss = CliNetMgr.send(packlimt, sid, MIHandler, SocketService.LimitOrder_Query_Req);
				if (!succss) {
					Message message = new Message();
					message.what = -1;
					MIHandler.sendMessage(message);
				}
			}else{
				Message message = new Message();
				message.what = -1;
				MIHandler.sendMessage(message);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Latest query result keyed by order id. It starts empty, so a refresh before the first reply
	 * leaves limits empty.
	 */
	Map<Long, LimitOrderInfo> rtnMap=new HashMap<Long, LimitOrderInfo>();
	/**
	 * Set on the first reply of any query kind; from then on every timer tick posts a refresh
	 * message.
	 */
	private boolean rtnData=false;
	
	@Override
	protected void handlerTimerTask() {
		if(LocalMessage.QUERY_LIMITORDERINFO_FLAG == 0){
			reqLimitOrder();
		}
		if(rtnData){
			// Only message.what is used; sendEmptyMessage posts a new message with that code.
			Message message = new Message();
			if(initType){
				message.what = LocalMessage.LimitPosition_Query_Ref_Success;
			}else{
				message.what = LocalMessage.LimitPosition_Query_Success;
			}
			
			MIHandler.sendEmptyMessage(message.what);
		}
		
	}
	
	@Override
	protected void handlerMessage(Message msg) {
		setProgress(Window.PROGRESS_END);
		switch (msg.what) {
		case SocketService.LimitOrder_Query_Res:
			// Unchecked cast; the reply object is taken to be a Map<Long, LimitOrderInfo>.
			rtnMap=(Map<Long, LimitOrderInfo>) msg.obj;
			// showList builds a new adapter and listeners on every query reply, not only on the
			// first.
			this.initDetail();
			this.showList();
			closeProcessDialog();
			rtnData=true;
			break;
		case SocketService.Limit_Revoke_Res:
			IProto.LimitRevokeRes litRevRes = (IProto.LimitRevokeRes)msg.obj;
			int retCode = litRevRes.getRetCode();
			Log.i("LimitRevokeRes", String.valueOf(retCode));
			if(retCode==SocketService.Ret_Success){
				// Removes the row of the revoked order, wherever it is now, as another row may
				// have been tapped or the list refreshed meanwhile. 99999 counts as success here
				// and in the energy check below.
				for (int i = 0; i < limits.size(); i++) {
					// Matches on the order id held in the item field, so the row is found even if
					// its position changed.
					if (((LimitOrderInfo) limits.get(i).get("object")).getLimitOrderId() == item.getLimitOrderId()) {
						limits.remove(i);
						break;
					}
				}
				specialAdapter.notifyDataSetChanged();
			}
			// The result code is looked up in ResCode for the toast on success and failure alike;
			// a failed lookup falls back to the unknown-error text.
			try {
				this.showToast(ResCode.getValue(String.valueOf(retCode)));
			} catch (Exception e) {
				this.showToast(R.string.LIB_TIP_OMEX_UNKNOWN_ERROR);
			}
			break;
		case SocketService.What_TIMEOUT_REQ:
			closeProcessDialog();
			super.showToast(R.string.STATUS_REQ_TIME_OUT);
			break;
		// Posted by the timer while initType is still false, so the list is built with a new
		// adapter.
		case LocalMessage.LimitPosition_Query_Success://首次请求到数
			this.initDetail();
			this.showList();
			closeProcessDialog();
			rtnData=true;
			break;
		// Posted when a query or certificate request could not be sent.
		case -1:
			closeProcessDialog();
			this.showToast(R.string.TIP_NOT_NETWORK);
			break;
		// Posted by the timer after showList has run: rebuilds limits in place and redraws through
		// the existing adapter.
		case LocalMessage.LimitPosition_Query_Ref_Success://实时刷新
			this.initDetail();
			if(specialAdapter!=null)
				specialAdapter.notifyDataSetChanged();
			closeProcessDialog();
			rtnData = true;
			break;
		case SocketService.EnergyPwdCertificate_Res:
			closeProcessDialog();
			IProto.EnergyPwdCertificateRes eec = (IProto.EnergyPwdCertificateRes) msg.obj;
			if(eec.getRetCode()==SocketService.Ret_Success){
				// A flag of 0 only shows the first-login notice and leaves isGDSHLogin false, so
				// the next revoke asks for the password again. Any other flag sets isGDSHLogin. In
				// neither case does the revoke go on; the user must start it again.
				if(eec.getLoginEnergyFlag()==0){
					final AlertDialog dialogFirst = new AlertDialog.Builder(LimitOrderActivity.this).setIcon(R.drawable.logo_stdl)
							.setTitle(R.string.TITLE_SYSTEM)
							.setMessage(R.string.TIP_FIRST_LOGIN_GDSH)
							.setPositiveButton(R.string.BUTTON_OK, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.create();
					dialogFirst.setCanceledOnTouchOutside(false);
					dialogFirst.show();
				}else{
					HomePageBaseActivity.isGDSHLogin = true;
				}
			}else{
				try {
					this.showToast(ResCode.getValue(String.valueOf(eec.getRetCode())));
				} catch (Exception e) {
					this.showToast(R.string.LIB_TIP_OMEX_UNKNOWN_ERROR);
				}
			}
			break;
		default:
			setProgress(Window.PROGRESS_END);
			closeProcessDialog();
			super.showToast(R.string.STATUS_REQ_TIME_OUT);
			break;
		}
		
	}
	
	/**
	 * Rebuilds limits from rtnMap, keeping only orders whose commodity's market type equals
	 * HomePageBaseActivity.iHomePageMarket. For example, with iHomePageMarket 2, an order on a
	 * type-1 commodity is skipped. Only the values 1 and 2 match; any other market value yields an
	 * empty list. An exception stops the loop through the outer catch, leaving the rows added so
	 * far unsorted.
	 */
	void initDetail() {//初始显示数据
		try {
			if (limits != null) {//说明中间容器存在
				limits.clear();//不为空就清空
			}

			if(rtnMap.size()>0){
				Iterator<Long> it = rtnMap.keySet().iterator();
				while (it.hasNext()) {
					long key = it.next();
					// This local shadows the item field, so rebuilding never changes the order
					// picked for revoking.
					LimitOrderInfo item = rtnMap.get(key);
					Commodity c=SessionInfo.getInstance().getCommodityMap().get(item.getCommodityId());//取得该品种
					if((HomePageBaseActivity.iHomePageMarket == 1 && c.getEnterMarketType()==1) 
							||(HomePageBaseActivity.iHomePageMarket == 2 && c.getEnterMarketType()==2)){//（1：大宗；2：石化  ）
						HashMap<String, Object> hashMap = setHashMapVal(item);
						if (hashMap != null)
							limits.add(hashMap);
					}
				}
			}
			if(limits.size()>0){
				ComparatorLimitOrder comparator = new ComparatorLimitOrder();
				Collections.sort(limits, comparator);
			}
		} catch (Exception mex) {
			mex.printStackTrace();
		}
	}
	/**
	 * Builds one display row under the keys that showList maps to views, plus "object" holding the
	 * LimitOrderInfo for revoking. Commodity modes 0 and 2 show the quantity with 0 decimals and
	 * mode 1 shows "-"; these three modes show the weight with 1 decimal, and other modes put
	 * neither key. Any exception returns null, and initDetail then skips the order.
	 */
	private HashMap<String, Object> setHashMapVal(LimitOrderInfo item) {
		HashMap<String, Object> hashMap = null;
		if (null == item)
			return null;
		try {
			hashMap = new HashMap<String, Object>();// 挂单
			hashMap.put("object", item);
			hashMap.put("no", item.getLimitOrderId());//限价挂单流水
			hashMap.put("gname", SessionInfo.getInstance().getCommodityMap().get(item.getCommodityId()).getCommodityClassName());//产品名称
			if(SessionInfo.getInstance().getCommodityMap().get(item.getCommodityId()).getCommodityMode()==0){
				hashMap.put("qty", Utility.formatNumber(item.getOpenQuantity(), 0));
				hashMap.put("weight", Utility.formatNumber(Utility.weight(item.getOpenQuantity(),
						SessionInfo.getInstance().getCommodityMap().get(item.getCommodityId())), 1));
			}else if(SessionInfo.getInstance().getCommodityMap().get(item.getCommodityId())
					.getCommodityMode()== 1){
				hashMap.put("qty", "-");
 				hashMap.put("weight", Utility.formatNumber(Utility.weight(item.getOpenQuantity(),
 						SessionInfo.getInstance().getCommodityMap().get(item.getCommodityId())), 1));
			}else if(SessionInfo.getInstance().getCommodityMap().get(item.getCommodityId()).getCommodityMode()== 2){
				hashMap.put("qty", Utility.formatNumber(item.getOpenQuantity(), 0));
				hashMap.put("weight", Utility.formatNumber(Utility.weight(item.getOpenQuantity(),
						SessionInfo.getInstance().getCommodityMap().get(item.getCommodityId())), 1));
			}
			hashMap.put("bs", DataUtility.formatToBuyOrSell(item.getOpenDirector()));//买入 卖出
			hashMap.put("oprice", item.getOrderPrice());//挂单价格
			hashMap.put("sl", Utility.formatNumber(item.getSlPrice(), Integer.valueOf(item.getCommodityId())));//止损
			hashMap.put("tp", Utility.formatNumber(item.getTpPrice(), Integer.valueOf(item.getCommodityId())));//止盈
			hashMap.put("lasttime", DataUtility.tranExpireType2Desc(item.getExpireType()));//持续时间
			// This string is the sort key used by ComparatorLimitOrder.
			hashMap.put("createtime", TimeUtil.longTooDateStr(item.getCreateDate()));//创建时间
		} catch (Exception e) {
			hashMap = null;
		}
		return hashMap;
	}

	/**
	 * Orders rows by their createtime strings with String.compareTo in ascending order, so the
	 * text order of the formatted dates decides the display order.
	 */
	public class ComparatorLimitOrder implements Comparator {

		@Override
		//comparator排序
		public int compare(Object arg0, Object arg1) {

			HashMap<String, Object> hashMap1;
			hashMap1 = (HashMap<String, Object>) arg0;
 			HashMap<String, Object> hashMap2;
			hashMap2 = (HashMap<String, Object>) arg1;
			
			String date1 = (String) hashMap1.get("createtime");
			String date2 = (String) hashMap2.get("createtime");
			
			int flag = date1.compareTo(date2);
			return flag;
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the progress dialog so it is not left showing after the activity goes away;
		// onPause does the same.
		closeProcessDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.closeProcessDialog();
	}
	/**
	 * Energy-market commodities (market type 2) need the password certificate before a revoke,
	 * unless isGDSHLogin is already true. Orders whose commodity is not in the session map are
	 * ignored without feedback.
	 */
	private void cnalceLimitOrder(){
		if (selectPosition >= 0 && selectPosition < limits.size()) {
			item = (LimitOrderInfo) limits.get(selectPosition).get("object");
			
			if(SessionInfo.getInstance().getCommodityMap().containsKey(item.getCommodityId())){
				Commodity c=SessionInfo.getInstance().getCommodityMap().get(item.getCommodityId());//取得该品种
				if(c!= null){
					// 进入石化，2次登录，首次登录要提示用户
					if(c.getEnterMarketType()==2 && !HomePageBaseActivity.isGDSHLogin){
						energyPwdCertificateDialog();
					}else{
						CharSequence title = this.getText(R.string.TITLE_SYSTEM);
						String msg = this.getText(R.string.TIP_SYSTEM_CANCLE_LIMIT_ORDER)
								.toString();
						// The order id is put into the confirmation text; this activity is the
						// dialog listener, so its onClick handles the answer.
						msg = String.format(msg, item.getLimitOrderId());
						this.showYesNoMessageDialog(title, msg, this).show();
					}
				}
			}
		}
	}
	
	/**
	 * keys and ids pair up by position, so keys[i] fills view ids[i]; for example "gname" goes to
	 * txtGoodsName and "no" to txtOrderNo. Both arrays must keep the same length and order.
	 */
	private void showList() {
		String[] keys = new String[] {
				"gname", "qty", "weight"
				, "bs","oprice"
				, "sl", "tp", "no" 
				, "lasttime", "createtime"
		};
		
		int[] ids = new int[] {
				R.id.txtGoodsName//商品名称 id
				, R.id.txtQty//数量名称 id
				, R.id.txtWeight//重量或者金额 id
				, R.id.txtBuyorSell  //买入或者卖出 id
				, R.id.txtOpenPrice //开仓价格名称 id
				, R.id.txtSLPrice  //止损名称 id
				, R.id.txtTPPrice //止盈名称 id
				, R.id.txtOrderNo  //流水号名称 id
				, R.id.txtLastTime  //持续时间名称 id
				, R.id.txtCreateTime  //创建时间名称 id
				}
				;
		
		specialAdapter = new SpecialAdapter(this, limits, R.layout.limit_store_item,
				keys, ids);
		
		listView = (ListView) findViewById(R.id.listDataView);
		Drawable drawable=getResources().getDrawable(R.drawable.item_select_bg);
		listView.setSelector(drawable); 
		
		listView.setAdapter(specialAdapter);
		// From now on the timer posts the refresh message instead of the first-load one.
		initType = true;
		// Selection only enables the button and does not set selectPosition; only a click or long
		// click chooses the row to revoke.
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				if(btnCancleOrder!=null){
					if(position>=0){
						btnCancleOrder.setEnabled(true);
					}
				}
				Log.e("", "onItemSelected\tposition="+position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				if(btnCancleOrder!=null){
					btnCancleOrder.setEnabled(false);
				}
				Log.e("", "onNothingSelected="+parent);
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				selectPosition = position;
				
				if(btnCancleOrder!=null){
					if(position>=0){
						btnCancleOrder.setEnabled(true);
					}
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectPosition = position;
				// Returning false leaves the long press unconsumed, so the context menu built
				// below still opens.
				return false;
			}
		});

		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			@Override  
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The ids 0x0b and 0x0c are the ones onContextItemSelected switches on.
				menu.add(0, 0x0b, 11, R.string.CONTEXT_MENU_CANCLE_LIMIT_ORDER);    
				menu.add(0, 0x0c, 12, R.string.BUTTON_CANCLE); 
			}
		});
		specialAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.e("CloseActivity", "which="+which);
		// Only the positive button sends the revoke, for the order stored in the item field.
		switch(which){
			case DialogInterface.BUTTON_POSITIVE:
				requestCancleLimitOrder(item);
				break;
			default:
				break;
		}
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		Log.e("CloseActivity", "getItemId="+item.getItemId());
        switch (item.getItemId()) {  
	    	case 0x0b:  
	    		this.cnalceLimitOrder();
    			break;  
	    	// Plain cancel keeps selectPosition unchanged.
	    	case 0x0c:  
	    		
    			break;
	    	default:
	    		// Any other menu id clears the selection.
	    		selectPosition=-1;
	    		break;
        }  
        return super.onContextItemSelected(item);  
    }  
	

	/**
	 * 取消限价订单
	 */
	protected void requestCancleLimitOrder(LimitOrderInfo item) {//获得所选产品的相关数据
		try {
			int commodityId=item.getCommodityId();
			// The order type is always sent as 1, while the limit type comes from the order
			// itself.
			int orderType =1;
			long limitOrderid=item.getLimitOrderId();
			int limitType=item.getLimitType();
			PacketLimitRevokeReq pkgLimitRevokeReq = new PacketLimitRevokeReq(
					sid, userid, loginid, memberid, commodityId,orderType,limitOrderid,limitType);
			byte[] pkgdata = pkgLimitRevokeReq.packet();

			boolean ret = CliNetMgr.send(pkgdata, sid, MIHandler,
					SocketService.Limit_Revoke_Req);
			// A failed send posts Limit_Revoke_Req_FAIL to the handler instead of waiting for a
			// reply.
			if (!ret) {
				Message message = new Message();
				message.what = LocalMessage.Limit_Revoke_Req_FAIL;
				MIHandler.sendMessage(message);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 石化登录
	 */
	void energyPwdCertificateDialog(){
		LayoutInflater inflater = LayoutInflater.from(LimitOrderActivity.this);
		final View layout = inflater.inflate(R.layout.energy_pwd_certificate_dialog, null);
		// The dialog cannot be dismissed by back or an outside touch, so only its two buttons
		// close it.
		final AlertDialog dialog = new AlertDialog.Builder(LimitOrderActivity.this).setIcon(R.drawable.logo_stdl)
				.setTitle("请输入示例能源市场登录密码")
				.setView(layout)
				.setPositiveButton(R.string.BUTTON_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EditText etPwd=(EditText)layout.findViewById(R.id.etPwd);
						// Stored in the field, which reqEnergyPwdCertificate reads when it builds
						// the packet.
						energyPwd=etPwd.getText().toString();
						reqEnergyPwdCertificate();
						// The progress dialog is closed when the EnergyPwdCertificate_Res reply is handled.
						showProcessDialog();
					}
				})
				.setNegativeButton(R.string.BUTTON_CANCLE, null).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	protected String energyPwd;
	/**
	 * 石化请求
	 */
	void reqEnergyPwdCertificate(){
		// This local sid shadows the field and is derived from the session user's login id.
		String sid=getSid(SessionInfo.getUser().getLoginid());
		PacketEnergyPwdCertificateReq req = new PacketEnergyPwdCertificateReq(sid,SessionInfo.getUser().getLoginid(),SessionInfo.getUser().getAccount(),energyPwd);
		byte[] sendData;
		try {
			sendData = req.packet();
			boolean ret = CliNetMgr.send(sendData, sid, MIHandler, SocketService.EnergyPwdCertificate_Req);
			// The send runs before this check. Posting -1 then closes the progress dialog that the
			// OK button opened.
			if (!SocketService.loginOk || !DHHelper.ExChangeCheckKeyOk || !ret) {
				Message message = new Message();
				message.what = -1;
				MIHandler.sendMessage(message);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
