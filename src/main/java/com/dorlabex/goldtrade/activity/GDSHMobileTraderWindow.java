/*
 * Shows the home screen's grid of trading functions and opens the matching screen when a cell is
 * tapped. onCreate registers the activity, sets window features and portrait orientation, then
 * init starts a background thread that builds menuList and posts message 200 through the inherited
 * MIHandler. handlerMessage answers 200 by inflating the grid in showMainMenu, and answers the
 * network-failure and timeout codes with a modal dialog. Grid positions map to activities in
 * showFunction, and most of them receive the login id read in init. The back key and the exit menu
 * item both ask for confirmation before ExitApplication closes the app.
 */
package com.dorlabex.goldtrade.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlabex.goldtrade.activity.base.HomePageBaseActivity;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.common.application.ExitApplication;
import com.dorlabex.goldtrade.data.MainMenuData;
import com.dorlabex.goldtrade.io.SharedPreferencesManager;
import com.dorlabex.goldtrade.util.Global;

import java.util.HashMap;
import java.util.List;

/**
 * 首页功能菜单
 * @ClassName: GDSHMobileTraderWindow 
 */
public class GDSHMobileTraderWindow extends HomePageBaseActivity{
	
	 private GridView mainGridview; //主菜单
	  private List<HashMap<String,Object>> menuList; //菜单项
	  /**
	   * Login id copied from the session in init and passed as the "id" extra to most screens
	   * opened from the grid.
	   */
	  private int loginid;
	  /**
	   * One builder is reused for every dialog message instead of allocating a new one per
	   * failure.
	   */
	  private StringBuilder messageBuilder = new StringBuilder();
	  
	@Override
	protected void handlerMessage(Message message) {
		// Declared once and assigned in whichever failure case runs, since each case builds its
		// own dialog.
		AlertDialog alertDialog;
		switch (message.what) {
	      case -1: //登录网络失败
	        Log.d("DebugInfo", " LocalMessage.Login_NET_FAIL.");
	        // messageBuilder is shared by every dialog case, so it is cleared first to stop earlier text
	        // from piling up.
	        messageBuilder.delete(0, messageBuilder.length());
	        messageBuilder.append(getText(R.string.TIP_NOT_NETWORK)).append("\n").append(Global.appVersion);

	        // The OK listener is empty because an AlertDialog button already dismisses the dialog;
	        // with outside touches disabled, the user must press OK or back to close it.
	        alertDialog = new AlertDialog.Builder(this)
	        .setIcon(R.drawable.logo_stdl)
	        .setTitle(R.string.TITLE_SYSTEM)
	        .setMessage(messageBuilder.toString())
	        .setPositiveButton(R.string.BUTTON_OK,new DialogInterface.OnClickListener()
	        {
	          public void onClick(DialogInterface dialog, int which)
	          {
	          }
	        })
	        .create();
	        alertDialog.setCanceledOnTouchOutside(false);
	        alertDialog.show();
	        break;
	      case 200: //菜单加载完成
	    	// The content view is only set here, so the activity shows no layout until the
	    	// background load has finished.
	    	showMainMenu(1,1);
	        break;
	      case SocketService.What_Net_Fail: //网络连接失败
	        Log.d("DebugInfo", " SocketService.What_Net_Fail.");
	        messageBuilder.delete(0, messageBuilder.length());
	        messageBuilder.append(getText(R.string.TIP_NOT_NETWORK)).append("\n").append(Global.appVersion);
	        alertDialog = new AlertDialog.Builder(this)
	        .setIcon(R.drawable.logo_stdl)
	        .setTitle(R.string.TITLE_SYSTEM)
	        .setMessage(messageBuilder.toString())
	        .setPositiveButton(R.string.BUTTON_OK,new DialogInterface.OnClickListener()
	        {
	          public void onClick(DialogInterface dialog, int which)
	          {
	          }
	        })
	        .create();
	        alertDialog.setCanceledOnTouchOutside(false);
	        alertDialog.show();
	        break;
	      case SocketService.What_TIMEOUT_REQ: //请求超时
	      	messageBuilder.delete(0, messageBuilder.length());
	        messageBuilder.append(getText(R.string.STATUS_REQ_TIME_OUT)).append("\n").append(Global.appVersion);
	        alertDialog = new AlertDialog.Builder(this)
	        .setIcon(R.drawable.logo_stdl)
	        .setTitle(R.string.TITLE_SYSTEM)
	        .setMessage(messageBuilder.toString())
	        .setPositiveButton(R.string.BUTTON_OK,new DialogInterface.OnClickListener()
	        {
	          public void onClick(DialogInterface dialog, int which)
	          {
	          }
	        })
	        .create();
	        alertDialog.setCanceledOnTouchOutside(false);
	        alertDialog.show();
	      	break;
	      default:
	      	break;	
	      }
	}
  
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		   ExitApplication.getInstance().addActivity(this); //添加到Activity管理
		   // Window features must be requested before any content view is set; that holds because
		   // setContentView runs later, in showMainMenu.
		   getWindow().requestFeature(Window.FEATURE_LEFT_ICON); 
		   requestWindowFeature(Window.FEATURE_PROGRESS);
		   SharedPreferencesManager.getInstance(this).getActivitySharedPreferences();
		   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖向视窗
		   init();
	}
	  
	/**
	 * Starts the menu load first, then sets the title icon and reads the login id;
	 * SessionInfo.getUser() must already hold a logged-in user here.
	 */
	private void init()
	{
		      startLoadThread();
		      getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo_stdl);
		     loginid = SessionInfo.getUser().getLoginid();
	}
	  
	private void startLoadThread()
	{
		    new Thread(){
		    	 public void run()
		         {
		                // menuList is assigned before the message is sent, so showMainMenu never
		                // reads it before it is filled.
		                menuList = MainMenuData.getGridViewMenu(getResources());
		                Message msg = new Message();
		                msg.what = 200; //菜单加载完成
		                MIHandler.sendMessage(msg);
		          }                   
		    }.start();
	}
	
	 /**
	  * Inflates the grid layout and binds each menu map's "ItemImage" and "ItemText" values to the
	  * image and text views of one cell.
	  */
	 void showMainMenu(int mode, int menuIndex)
	{
		 setContentView(R.layout.main_grid_image_gdsh);
		 mainGridview=(GridView) this.findViewById(R.id.ImgGridView);
		 mainGridview.setSelector(R.drawable.menu_item_shape);
		
		  String[] from = { "ItemImage", "ItemText"};
		  int[] to = { R.id.grid_image_ItemImage,R.id.grid_image_ItemText};
		  SimpleAdapter adapter = new SimpleAdapter(this, menuList, R.layout.main_grid_image_item, from, to);
		  mainGridview.setAdapter(adapter);
		  mainGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          // The third argument is the cell position, so the order of entries in menuList decides
          // which case of showFunction each cell opens.
          public void onItemClick(AdapterView<?> parent, View view, int id, long rowId)
          {
            showFunction(id,rowId);
            return;
          	}
		  });
		  
		   //main page toolbar
          setFootView(this,1); //set bottom menu
          initToolBar(R.id.HomePageTBView);
          setButtonTitle(R.string.BUTTON_GGZX,R.string.BUTTON_GDSH);
	}
	
	/**
	 * 显示功能视图
	 */
	void showFunction(final int id, long rowId)
	{
	    // Maps a grid position to a screen; any position outside 0 to 9 only shows an unsupported
	    // toast.
	    switch(id)
	    { 
	      case 0: //手机行情
	    	  Intent quoteIntent = new Intent(this, QuoteActivity.class);  
			  quoteIntent.putExtra("id", loginid);   
			  startActivity(quoteIntent);
			  break;
	      case 1://市价委托
	    	  // The market-order screen opens when either resign status equals 1; if neither does,
	    	  // only a long toast is shown.
	    	  if(SessionInfo.getResignStatus() == 1 || SessionInfo.getOilResignStatus() == 1){
   			      Intent intent = new Intent(this, MarketCreateActivity.class);
   			      startActivity(intent);
   		      }else{
   		    	  showToast(R.string.TIP_ResignStatus_NoDone, Toast.LENGTH_LONG);
   		      }
	    	  break;
	    		 
	      case 2://指定价格撤单
	    	  // Positions 2 and 3 open the same LimitOrderActivity and differ only in the string
	    	  // resource id passed as "title".
	    	  Intent limitIntent = new Intent(this, LimitOrderActivity.class);  
			  limitIntent.putExtra("id", loginid);  
			  limitIntent.putExtra("title", R.string.MENU_AGENT_CANCLE_PRICE);
			  startActivity(limitIntent);          
			  break;
	       
	      case 3: //限价委托查询
	    	  Intent premissionIntent = new Intent(this, LimitOrderActivity.class);  
			  premissionIntent.putExtra("id", loginid);  
			  premissionIntent.putExtra("title", R.string.MENU_QUERY_LIMIT);
			  startActivity(premissionIntent);
			  break;
	      
	      case 4: //盈亏查询 
	    	  Intent haveIntent = new Intent(this, HaveActivity.class);  
	    	  haveIntent.putExtra("id", loginid);
			  startActivity(haveIntent);        
			  break;
	      case 5:
	    	  Intent settleIntent = new Intent(this, CloseActivity.class);  
	    	  settleIntent.putExtra("id", loginid);
			  startActivity(settleIntent);        
			  break;

	      case 6: //资金查询
	    	 Intent fundIntent = new Intent(this, AccountActivity.class);  
	    	 fundIntent.putExtra("id", loginid);
			 startActivity(fundIntent);    
			 break;

	      case 7:  //新闻资讯
	       	Intent newsintent = new Intent(this, NewsActivity.class); 
	       	// The news screen gets a cType of 0 and no login id.
	       	newsintent.putExtra("cType", 0);
			startActivity(newsintent); 
			break;
	      case 8: 
	    	startActivity(new Intent(this,BankActivity.class));
	    	break;
	      case 9: //设置
	    	  startActivity(new Intent(this, SettingWindow.class));
	    	  break;	
	     default:  //未定义
	        		showToast(R.string.TIP_NON_SUPPORT, Toast.LENGTH_SHORT);
	        		break;
      }
	}

	void showInit()
	{
	      setContentView(R.layout.main_request_proc_wait_load);
	}
    
	/**
	 * Resolves the resource id to text and delegates to the CharSequence overload.
	 */
	void setProcMessage(int resId, int state)
	{
	    setProcMessage(getText(resId), state);
	}
	
	void setProcMessage(CharSequence text, int state)
	{
	    // Both views are looked up in whatever layout is current, so either can be null when the
	    // wait layout from showInit is not showing.
	    TextView txtProgress = (TextView)findViewById(R.id.txtProgress);
	    ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar);
	    
	    if (txtProgress != null)
	    {
	      txtProgress.setText(text);
	    }
	    // The progress bar is hidden for every state except 32.
	    if ((progressBar != null) && (state != 32))
	    {
	      progressBar.setVisibility(View.GONE);
	    }
	    while (progressBar == null)
	    {
	    }
	    if (state == -1)
	      progressBar.setVisibility(View.GONE);
	    progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy()
	{
		    super.onDestroy();
	}
	
	/**
	 * Only the positive button ends the app through ExitApplication; any other choice just closes
	 * the dialog and leaves the menu open.
	 */
	protected void onKeyBack()//返回键处理监听
	{
		 Dialog yndialog = showYesNoMessageDialog(R.string.TITLE_SYSTEM, R.string.SYSTEM_EXIT, new DialogInterface.OnClickListener()
	      {
	        public void onClick(DialogInterface dialog, int which)
	        {
	          if (which == DialogInterface.BUTTON_POSITIVE)
	          {
	       	 	ExitApplication.getInstance().exit();
	          } 
	          return;
	        }
	      });
		 yndialog.setCanceledOnTouchOutside(false);
		 yndialog.show();
	}
	
	/**
	 * Back still goes to the superclass before the exit dialog appears; keys other than back and
	 * menu skip the superclass and return true, so they count as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    boolean bool = true;
	    switch(keyCode)
	    {
	      case KeyEvent.KEYCODE_BACK://返回键
	        bool = super.onKeyDown(keyCode,event);
	        onKeyBack();
	        break;
	      case KeyEvent.KEYCODE_MENU:
	        bool = super.onKeyDown(keyCode,event);
	        break;    
	    
	     }
	     
	    return bool;
	}
	
	/**
	 * 系统菜单点击处理监听
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
	    MenuInflater inflater=getMenuInflater();
	    inflater.inflate(R.menu.menu_main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The exit item falls through into default, which only breaks, so both handled items still
		// return the superclass result.
		switch(item.getItemId())
		{
		case R.id.menu_network_setting: //网络设置、登录设置
        	 showNetworkSeting();
             break;
		case R.id.menu_exit: //退出
			onKeyBack();
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		 // Portrait is requested again on every resume, not only in onCreate.
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖向视窗
		 super.onResume();
	}
	/**
	 * 底部菜单动作
	 */
	@Override
	public void onClick(View v) {
		// The superclass handles the shared footer buttons first; this switch only adds the GGZX
		// button.
		super.onClick(v);
		switch(v.getId())
		{
		case R.id.btnGGZX:
    		iHomePageMarket = TOP_MARKET_GGZX;//入行情第一页面
			// An existing inherited intent is retargeted with setClass, which keeps any extras it
			// already carries.
			if(intent != null){
			  intent.setClass(this, MobileTraderWindow.class);
			}
			else{
		      intent = new Intent(this,MobileTraderWindow.class);
	    	}
			this.startActivity(intent);
			// Finishing here keeps this screen off the back stack once the market screen has taken
			// over.
			this.finish();
		  break;
		default: break;
		}
		
	}
}
