/*
 * Keeps its own references to the row data, the key-to-view-id mapping, the row layout and the
 * context passed to SimpleAdapter, so subclasses can build rows themselves with the inflater
 * obtained from that context.
 */
package com.dorlabex.goldtrade.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class MIBaseAdapter extends SimpleAdapter {
	
	protected List<? extends Map<String, ?>> data;
	protected String[] from;
	protected int[] to;
	protected int resource;
	protected Context context;
	protected LayoutInflater factory;
	
	public MIBaseAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.data = data;
		this.to = to;
		this.from = from;
		this.resource = resource;
		this.context = context;
		factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
}
