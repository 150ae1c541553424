/*
 * Shows a six-digit dynamic password that is regenerated every STAY_TAIME_MAX seconds. Each timer
 * tick checks createPwdState and the age of the last code, then posts 5001 to create a new code or
 * 5002 to update the countdown tip. createHmacCode takes an HMAC-SHA256 over the current second,
 * the device id and fixed strings, and hex-encodes the result. truncate folds that hex text into
 * six decimal digits. createPwdState and createPwdLastTime are shared between the timer check and
 * the generation step.
 */
package com.dorlabex.goldtrade.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlabex.goldtrade.activity.base.BaseActivity;
import com.dorlabex.goldtrade.common.application.ExitApplication;
import com.dorlabex.goldtrade.util.StrUtil;
import com.dorlabex.goldtrade.util.TimeUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;

public class DynamicPwdActivity extends BaseActivity
{
	
	private EditText txtHmacCode;
	private Button btnOk;
	private TextView tvTip;
	
	/**
	 * Lifetime of a code in seconds. It drives both the regeneration check and the countdown shown
	 * in the tip.
	 */
	static final int STAY_TAIME_MAX = 60;
	
	/**
	 * Seconds from TimeUtil.getNowTimestampSec, recorded only after a code has been generated.
	 */
	int createPwdLastTime = 0;		//上次创建动态密码的时间
	int createPwdState = 0;			//0未创建，1正在创建，2创建完成
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		

		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.create_hmac);
		txtHmacCode = (EditText)findViewById(R.id.txtHmacCode);
		btnOk = (Button)findViewById(R.id.btnOk);
		tvTip = (TextView)findViewById(R.id.tvTip);
		//开启定时器
		startRequestTimer();

	}
	
	/**
	 * 消息处理
	 * */
	@Override
	protected void handlerMessage(Message message)
	{
		// Other message codes are ignored.
		switch (message.what)
		{ 
			case 5001:
				createPwd();
				break;			
			case 5002:
				refreshTip();
				break;

		}

	}
	
	private void refreshTip()
	{
		String tipInfoString = (String) this.getText(R.string.TIP_DY_PWD_NOTICE_INFO);
		// Example: a code made at second 1000 and refreshed at 1045 gives 60 - 45 = 15. Every "x"
		// in the tip text is replaced by that number.
		int iTimes = STAY_TAIME_MAX-(TimeUtil.getNowTimestampSec() - createPwdLastTime);
		tvTip.setText(tipInfoString.replace("x", Integer.toString(iTimes)));
	}
	
	private void createPwd()
	{
		// The text field keeps its previous value when there is no device id or the hex text is
		// under 64 characters.
		String code = createHmacCode();		
		if(code != null)
			code = truncate(code);	
		if( code != null)
			txtHmacCode.setText(code);
	}
	
	@Override
	protected void handlerTimerTask()
	{
		//尚未生成，或已超过有效期，则重新生成
		if( createPwdState == 0 || ( createPwdState == 2 && (TimeUtil.getNowTimestampSec() - createPwdLastTime >= STAY_TAIME_MAX)))
		{
			Message message = new Message();
			message.what = 5001;
			MIHandler.sendEmptyMessage(message.what);
		}
		else if (createPwdState == 2)
		{
			Message message = new Message();
			message.what = 5002;
			MIHandler.sendEmptyMessage(message.what);
		}
	}

	private String createHmacCode()
	{
		// This returns before touching createPwdState, so the state stays 0 and every tick
		// retries.
		if( getImei() == null )
			return null;
		createPwdState = 1;
		
		String macKey = "MAC_KEY_PLACEHOLDER";
		
		String timeStr = Integer.toString(TimeUtil.getNowTimestampSec());
		System.out.println("timeStr:" + timeStr);
		
		String snStr = getImei();
		System.out.println("snStr:" + snStr);
		
		String phoneStr = "12345678901";
		System.out.println("phoneStr:" + phoneStr);
		
		String tokenidStr = "0aaB231";
		System.out.println("tokenidStr:" + tokenidStr);

		String loginidStr = "309";
		System.out.println("loginidStr:" + loginidStr);
		
		// The MAC input is these five strings in this fixed order. Any code checking the password
		// must rebuild the same string.
		String macData = timeStr + snStr + phoneStr + tokenidStr + loginidStr;
		System.out.println("macData:" + macData);
		

		Mac mac = null;
		try
		{
			mac = Mac.getInstance("HmacSHA256");
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		byte[] key = null;
		try
		{
			key = macKey.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		byte[] data = null;
		try
		{
			data = macData.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		SecretKey secret = new SecretKeySpec(key, "HMACSHA256");
		try
		{
			mac.init(secret);
		} catch (InvalidKeyException e1)
		{
			e1.printStackTrace();
		}

		byte[] digest = mac.doFinal(data);

		Hex hex = new Hex();
		// A 32-byte SHA-256 MAC becomes 64 hex characters, which is exactly what truncate needs.
		digest = hex.encode(digest);

		String checksum = new String(digest);
		
		// The state and time are set only at the end, so handlerTimerTask starts the expiry
		// countdown from completion.
		createPwdState = 2;
		createPwdLastTime = TimeUtil.getNowTimestampSec();
		return checksum;
	}
	
	private String truncate( String inData)
	{
		// Only the first 64 characters are used. Each 8-character chunk is parsed as a 32-bit
		// unsigned value in a long, so the XOR result is never negative and Math.abs leaves it
		// unchanged.
		if(inData.length() < 64)
			return null;
		String[] abc = new String[8];
		long[] iabc = new long[8];
		for (int i = 0; i < 8; i++)
		{
			abc[i] = inData.substring(i * 8, (i + 1) * 8);
			iabc[i] = Long.parseLong(abc[i], 16);
		}

		long xor = iabc[0];
		for (int i = 1; i < 8; i++)
		{
			xor ^= iabc[i];
		}
		// Example: an XOR result of 4294967295 gives 4294967295 % 1000000 = 967295.
		return StrUtil.padZero(Long.toString(Math.abs(xor % 1000000)), 6);

	}

	private String getImei()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Hyphens are removed from the device id. The method returns null when the telephony
		// service or the id is unavailable.
		return telephonyManager != null && telephonyManager.getDeviceId() != null ? telephonyManager.getDeviceId().replace("-", "")
				: null;
	}

	/**
	 * Shows an alert whose OK button finishes this activity.
	 */
	void showTipOfGetImeiFailed()
	{
		String message = this.getText(R.string.TIP_GET_IMEI_FAILED).toString();
		new AlertDialog.Builder(this).setIcon(R.drawable.logo_stdl).setTitle(R.string.TITLE_SYSTEM)
				.setMessage(message).setNegativeButton(R.string.BUTTON_OK, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						DynamicPwdActivity.this.finish();
					}
				}).show();
	}
}
