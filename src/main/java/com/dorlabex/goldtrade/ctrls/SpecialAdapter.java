/*
 * Extends SimpleAdapter to restyle rows that are already in its views map: the text colour of a
 * cell, the background of one selected row, and the visibility of one child view in every row. Row
 * views are looked up by row index. This class creates the map empty and never fills it, so
 * callers must put each row's view there through getViews() before any styling call has an effect.
 * Indexes that are not in the map are skipped without error.
 */
package com.dorlabex.goldtrade.ctrls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorlabex.goldtrade.inter.IAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义SimpleAdapter，实现单元格字体色、单列隐藏，行背景色等控制
 * 
 */
public class SpecialAdapter extends SimpleAdapter implements IAdapter
{
	/**
	 * Maps row index to that row's view. The map is mutable and shared with callers through
	 * getViews().
	 */
	private Map<Integer, View> views;

	/**
	 * Background for unselected rows in setSelectedPosition(int, Drawable). Nothing in this class
	 * assigns it, so it stays null.
	 */
	private Drawable unselectDrawable = null;

	/**
	 * Background colour for unselected rows in setSelectedPosition(int, int). It stays 0, which is
	 * Color.TRANSPARENT.
	 */
	private int unselectColor = 0;

	/**
	 * Last cell id whose visibility was changed by setVisibilityColumn.
	 */
	private int operateId;
	
	/**
	 * Row index last passed to setSelectedPosition, kept even when no view is mapped for it.
	 */
	private int position;

	public SpecialAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
	{
		super(context, data, resource, from, to);
		this.views = new HashMap<Integer, View>();
	}

	public int getOperateId()
	{
		return operateId;
	}
	
	public int getPosition()
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return super.getView(position, convertView, parent);
	}

	public Map<Integer, View> getViews()
	{
		return views;
	}

	@Override
	public void setCellStyle(int txtIndex, int rowIndex, int nClr)
	{
		setCellStyle(txtIndex, rowIndex, nClr, 0);
	}

	@Override
	public void setCellStyle(int txtIndex, int rowIndex, int nClr, int value)
	{
		// txtIndex is used as the view id of the TextView inside the row, and nClr as its
		// colour; 0 leaves the colour unchanged.
		if (this.views.containsKey(rowIndex))
		{
			View v = this.views.get(rowIndex);
			if (null != v)
			{
				TextView txtV = (TextView) v.findViewById(txtIndex);
				if (null != txtV && nClr != 0)
				{
					txtV.setTextColor(nClr);
				}
			}
		}
	}

	public void setSelectedPosition(int index)
	{
		// The default uses nearly opaque white (alpha 250) for the other rows and a light blue for
		// the selected row.
		setSelectedPosition(index, Color.argb(250, 255, 255, 255), Color.argb(250, 224, 243, 250));
	}
	
	public void setSelectedPosition(int index, int selectColor)
	{
		setSelectedPosition(index, unselectColor, selectColor);
	}
	
	public void setSelectedPosition(int index, int unselectColor, int selectColor)
	{
		this.position = index;
		// Every mapped row is reset first, so only the newly selected row keeps the highlight.
		for(View v: views.values()) 
		{
			v.setBackgroundColor(unselectColor);
		}
		 if (this.views.containsKey(index))
		 {
			 View v = this.views.get(index);
			 v.setBackgroundColor(selectColor);
		 }
	}
	
	public void setSelectedPosition(int index, Drawable selectDrawable)
	{
		setSelectedPosition(index, unselectDrawable, selectDrawable);
	}

	public void setSelectedPosition(int index, Drawable unselectDrawable, Drawable selectDrawable)
	{
		this.position = index;
		// Every row is reset first, as in the colour version, before the selected row gets its own
		// drawable.
		for(View v: views.values()) 
		{
			v.setBackgroundDrawable(unselectDrawable);
		}
		 if (this.views.containsKey(index))
		 {
			 View v = this.views.get(index);
			 v.setBackgroundDrawable(selectDrawable);
		 }
	}

	@Override
	public void setVisibilityColumn(int cellId, int uesrId)
	{
		for (View v : this.views.values())
		{
			View vcell = v.findViewById(cellId);
			if (null == vcell)
			{
				continue;
			}
			// uesrId goes straight to setVisibility, so it must be View.VISIBLE, View.INVISIBLE or
			// View.GONE.
			vcell.setVisibility(uesrId);
			// operateId changes only when at least one row contains the cell. If no row does, it
			// keeps its old value.
			operateId = cellId;
		}
	}
}
