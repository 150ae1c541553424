/*
 * Shows a modal dialog whose layout is a resource id (the process_dialog layout by default), and
 * puts a message into its txtMessage view when the dialog is created. The constructors and
 * setMessage only store the message, so it must be set before the dialog is first created; later
 * calls do not update the view in this code. The back key goes to the onKeyBack hook, which does
 * nothing here, so subclasses decide what back does. All other keys go to the base dialog.
 */
package com.dorlabex.goldtrade.ctrls;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dorlabex.goldtrade.activity.R;

public class ProcessDialog extends AlertDialog
{
	Context context;
	CharSequence message;
	int viewId;

	public ProcessDialog(Context context)
	{
		this(context, R.layout.process_dialog);
	}

	protected ProcessDialog(Context context, int viewId)
	{
		super(context);
		this.context = context;
		this.viewId = viewId;
	}

	public ProcessDialog(Context context, CharSequence message)
	{
		this(context, R.layout.process_dialog);
		setMessage(message);
	}

	/**
	 * The chained constructor has already stored the default layout, so viewId is set again here
	 * so that the caller's layout is the one used.
	 */
	protected ProcessDialog(Context context, CharSequence message, int viewId)
	{
		this(context, message);
		this.context = context;
		this.viewId = viewId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(viewId);
		TextView txtMessage = (TextView) this.findViewById(R.id.txtMessage);
		// A layout without a message view has no message to show.
		if (null == txtMessage)
		{
			return;
		}
		// A null or empty message falls back to the default status string resource.
		if (null == message || message.toString().equals(""))
		{
			txtMessage.setText(R.string.STATUS_REQ_PROC_DEFAULT);
		}
		else
		{
			txtMessage.setText(message);
		}
	}

	protected void onKeyBack(int keyCode, KeyEvent event)
	{
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is always reported as handled, so the base dialog never sees that key.
		boolean handled = true;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK :
				onKeyBack(keyCode, event);
				break;
			default :
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		return handled;
	}

	public void setMessage(int msgId)
	{
		// The resource is resolved with the context kept by the constructor.
		message = this.context.getText(msgId);
	}

	@Override
	public void setMessage(CharSequence msgNew)
	{
		this.message = msgNew;
	}
}
