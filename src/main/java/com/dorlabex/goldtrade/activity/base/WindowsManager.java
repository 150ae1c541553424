/*
 * Base activity that screens extend. It owns a refresh Handler whose messages reach handleMessage
 * only while the screen is running, and it starts other screens through changeWindow. It also
 * shows one progress dialog at a time and feeds touches to a gesture detector. onCreate builds the
 * handler and detector and sets isRunning; changeWindow and onDestroy clear it, so messages
 * delivered after a switch are dropped. Subclasses provide update and clean, and clean runs right
 * after each new screen is started; the network callbacks, gesture methods and onClick do nothing
 * here.
 */
package com.dorlabex.goldtrade.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.dorlabex.goldtrade.activity.R;
import com.dorlabex.goldtrade.ctrls.ProcessDialog;
import com.dorlabex.goldtrade.util.SIDGenerator;

public  abstract class WindowsManager extends BaseActivity implements GestureDetector.OnGestureListener,View.OnClickListener{

	/**
	 * Set in onCreate and never cleared, so isCreated() stays true after onDestroy.
	 */
	private boolean isCreated = false;
	public boolean isRunning ;
	protected Bundle savedInstanceState;
	
	private ProcessDialog dialog;    
	private boolean back;
	protected GestureDetector mGestureDetector;
	private boolean previous;
	private boolean next;
	private boolean add;
	private boolean edit;
	private boolean done;
	protected Menu mMenu;
	protected boolean isFinished = false;
	private boolean isQuit = false;
	protected boolean isScroll = false;
	public WindowsManager(){
		super();
	}
	
	public abstract void update();
	
	public abstract void clean();
	
	/**
	 * Passes messages on to handleMessage while the window is running.
	 */
	public class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			     // The flag is read when the message is delivered, not when it is posted, so a
			     // message queued before changeWindow or onDestroy is dropped.
			     if(isRunning) {
			    	WindowsManager.this.handleMessage(msg);
			     }
			}
		 
		 /**
		  * Removes queued messages whose what is 0 and posts nothing.
		  */
		 public void sleep(long delayMillis) {
	         this.removeMessages(0); 
		  }   
	};  

	protected RefreshHandler myRefreshHandler;
	
	/**
	 * Static and shared by all screens: changeWindow stores the screen that started the switch,
	 * and that instance stays referenced until another switch replaces it.
	 */
	protected static WindowsManager lastView;
	
	public void changeTo(Class<?> win){
		changeWindow(WindowsManager.this,win,null);
	}
	
	public void changeTo(Class<?> win,Bundle bundle){
		changeWindow(WindowsManager.this,win,bundle);
	}
	
	public void changeToForResult(Class<?> win,int requestCode){
		changeWindowForResult(WindowsManager.this,win,null,requestCode);
	}
	
	public void changeToForResult(Class<?> win,Bundle bundle,int requestCode){
		changeWindowForResult(WindowsManager.this,win,bundle,requestCode);
	}
	
	/**
	 * The steps run in order. isRunning goes false first so no refresh message reaches
	 * handleMessage during the switch, a non-null bundle is copied into the intent as extras, and
	 * this screen is recorded as lastView. The target then starts with activity as its context,
	 * and clean() runs last. A null bundle starts the target with no extras.
	 */
	public void changeWindow(Activity activity,Class<?> win,Bundle bundle){
		isRunning = false;// stop refreshing
		Intent intent =  new Intent();
		if(bundle!=null)
			intent.putExtras(bundle);
		lastView = WindowsManager.this;
		intent.setClass(activity, win);
		activity.startActivity(intent);
		clean();
	}
	
	/**
	 * Same steps as changeWindow, but the target is started with startActivityForResult, so its
	 * result comes back with requestCode.
	 */
	public void changeWindowForResult(Activity activity,Class<?> win,Bundle bundle,int requestCode){
		isRunning = false;// stop refreshing
		Intent intent =  new Intent();
		if(bundle!=null)
		intent.putExtras(bundle);
		lastView = WindowsManager.this;
		intent.setClass(activity, win);
		activity.startActivityForResult(intent,requestCode);
		clean();
	}
	
	 /**
	  * requestWindowFeature must come before setContentView and setFeatureInt after it; Android
	  * throws if a feature is requested once content is set.
	  */
	 protected void initTitleBar(int layoutResID) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(layoutResID);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_request_proc_wait_load);       
    }
	
	/**
	 * Logs at error level with an empty tag.
	 */
	public void log(String str){
		Log.e("",str);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCreated = true;
		// The handler is created only once per instance, and sleep clears any what-0 message
		// already queued on it.
		if(myRefreshHandler == null){
			myRefreshHandler = new RefreshHandler();
		}
		myRefreshHandler.sleep(100);
		this.savedInstanceState = savedInstanceState;
		// The one-argument constructor takes this screen as the gesture listener, so detected
		// gestures go to onDown, onFling and the other overrides below.
		mGestureDetector = new GestureDetector(this);
		// Refresh messages are handled from here until changeWindow or onDestroy sets this false.
		isRunning = true;
		isFinished = true;
	}
	
	public boolean isCreated(){
		return isCreated;
	}
	
	public  void connectHandler(Object con){
		
	}
	
	public  void disConnectHandler(Object con){
		
	}
	
	public  void completeConnectHandler(Object con){
		
	}
	
	@Override
	protected void showProcessDialog(){
		// Closing first keeps at most one dialog open, and touching outside it does not dismiss
		// it.
		closeProcessDialog();
		dialog = new ProcessDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	@Override
	protected void closeProcessDialog(){
		if(dialog!=null){
			dialog.dismiss();
		}
		// Cleared even when already null, so a second call does nothing more.
		dialog = null;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
 
	@Override
	protected void onResume() {
		super.onResume();
	}
	protected void initButton(){}  
	@Override
	public void onClick(View v) {
	
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
 
	@Override
	protected void onStop() {
		super.onStop();
	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued refresh messages are dropped, and any posted later are no longer handled.
		myRefreshHandler.removeCallbacksAndMessages(null);
		isRunning = false;
		myRefreshHandler = null;
		// From here on isQuit() reports true.
		isQuit = true;
	}  
	protected void  handleMessage(Message msg){
		
	}

	@Override
	public String getSid(int loginid) {
		// Delegates to SIDGenerator with the given login id.
		return SIDGenerator.GenerateSID(loginid);
	}

	public void responseHandler(Object handle, short cmd, int callid, int senduid,
			byte[] bpk, int bpk_size) {
		
	}

	public void responseQuoteHandler(Object handle, byte[] bpk,
			int bpk_size) {
		
		
	}

	public boolean isBack() {
		return back;
	}

	public void setBack(boolean back) {
		this.back = back;
	}

	public boolean isNext() {
		return next;
	}

	public void setNext(boolean next) {
		this.next = next;
	}

	public boolean isPrevious() {
		return previous;
	}

	public void setPrevious(boolean previous) {
		this.previous = previous;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {

		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		return ;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every touch first, but its result is ignored; the return value comes
		// from the superclass.
		this.mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	public boolean isQuit() {
		return isQuit;
	}
	
	
}
