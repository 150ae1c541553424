/*
 * Builds one view per quote row up front and returns those same views from getView, so rows are
 * never recycled and each row keeps whatever is later written into it. setCellValue writes fresh
 * prices and up or down colouring into an existing row. leftMove and rightMove scroll the price
 * columns sideways by hiding or re-showing one column per row and relabelling the header TextViews
 * from titleTexts. currIndex is the cursor both moves share; it starts at LOCK_COLOUMN and stays
 * between beginIndex and endIndex - 2.
 */
package com.dorlabex.goldtrade.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlabex.goldtrade.activity.R;
import com.dorlabex.goldtrade.form.QuoteForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteSpecialAdpter extends MIBaseAdapter {
	static final int LOCK_COLOUMN = 1;
	static final int SHOW_COLOUMN = 2;
	
	// 实际行情列数
	int MAX_COLOUMN_NUM = 0;
	// 开始显示坐标
	private int beginIndex = LOCK_COLOUMN;
	// 当前显示坐标
	private int currIndex = LOCK_COLOUMN;
	// 行情表格最后一列索引
	private int endIndex = LOCK_COLOUMN;
	/**
	 * 行情标头
	 */
	private TextView[] titleViews;
	/**
	 * 标头对应的文本
	 */
	int[] titleTexts;
	Resources resources;
	/**
	 * 行号与对应视图的map
	 */
	private Map<Integer, View> views;
	
	int pricewid;
	int Widthsize;
	
	public QuoteSpecialAdpter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, TextView[] titleViews,
			int[] titleTexts,int Widthsize ,int pricewid) {
		super(context, data, resource, from, to);
		resources = context.getResources();
		this.titleViews = titleViews;
		this.titleTexts = titleTexts;
		this.Widthsize = Widthsize;
		this.pricewid = pricewid;
		MAX_COLOUMN_NUM = titleViews.length;
		// 默认显示坐标为第1列
		beginIndex = LOCK_COLOUMN;
		currIndex = LOCK_COLOUMN;
		endIndex = to.length - 1;
		views = new HashMap<Integer, View>();
		init();
	}

	public View getView(int row) {
		return views.containsKey(row) ? views.get(row) :null;
	}
	/**
	 * Ignores convertView and parent and returns the row built in init; a position with no entry
	 * in views yields null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return views.get(position);
	}

	/**
	 * 初始化数据
	 */
	void init() {
		// The inner for leaves i equal to getCount(), so the while body runs once; with no rows
		// neither loop runs and views stays empty.
		int i = 0;
		// 每一行循环
		while (i < getCount()) {
			for (i = 0; i < getCount(); i++) {
				@SuppressWarnings("rawtypes")
				Map text = data.get(i); 
				// list的一个Item(一行)
				View convertView = factory.inflate(resource, null);
				// 对一行Item的组件赋相应的值,大图标,品种名称,买价,卖价,最高,最低,中间价,更新时间
				((ImageView)convertView.findViewById(to[0])).setImageResource(Integer.parseInt(text.get(from[0]).toString()));
				TextView txtname = (TextView) convertView.findViewById(to[1]);
				txtname.setText(text.get(from[1]).toString());
				txtname.getLayoutParams().width = this.Widthsize;
				TextView txtAsk = (TextView) convertView.findViewById(to[2]);
				TextView txtBid = (TextView) convertView.findViewById(to[3]);
				txtAsk.setText(text.get(from[2]).toString());
				txtBid.setText(text.get(from[3]).toString());
				((TextView) convertView.findViewById(to[4])).setText(text.get(from[4]).toString());
				((TextView) convertView.findViewById(to[5])).setText(text.get(from[5]).toString());
				((TextView) convertView.findViewById(to[6])).setText(text.get(from[6]).toString());
				// Every row map needs a status entry: HIGH colours bid and ask red, LOW colours
				// them green, and any other value keeps the layout's colour.
				if("HIGH".equals(text.get("status").toString())){
					txtAsk.setTextColor(context.getResources().getColor(R.color.red));
					txtBid.setTextColor(context.getResources().getColor(R.color.red));
				}else if("LOW".equals(text.get("status").toString())){
					txtAsk.setTextColor(context.getResources().getColor(R.color.green));
					txtBid.setTextColor(context.getResources().getColor(R.color.green));
				}
				views.put(i, convertView);
			}
		}
	}
	
	/**
	 * 显示后三列, 后3列数据向左靠一行数据
	 */
	public void leftMove() {
		// Example with eight view ids, so endIndex is 7: moves are allowed while currIndex is at
		// most 4, so repeated calls stop at 5.
		if (currIndex <= endIndex - 3) {
			currIndex++;

			for (View v : views.values()) {

				for (int i = LOCK_COLOUMN; i < titleViews.length; i++) {
					// 标头一次向左移一个
					TextView title = titleViews[i];
					// Header i shows titleTexts[currIndex + i - 1]; with currIndex 2, header 1
					// shows titleTexts[2]. Because this loop sits inside the row loop, headers
					// change only when at least one row view exists.
					if (currIndex + i <= MAX_COLOUMN_NUM) {
						title.setText(titleTexts[i - LOCK_COLOUMN + currIndex]);
					}
					
				}
				
				//刷新显示列
				setVisibility(0,View.VISIBLE);
				
				//隐藏第一列
				TextView txtName = (TextView) v.findViewById(to[currIndex]);
				// Hides the column whose id index equals the new currIndex, so each left move
				// removes one more leading price column: going from 1 to 2 hides to[2].
				txtName.setVisibility(View.GONE);
				
			}
		}
	}

	/**
	 * 显示前三列, 后3列数据向右偏移一行数据
	 */
	public void rightMove() {
		if (currIndex > beginIndex) {
			
			currIndex--;

			for (View v : views.values()) {
				for (int i = LOCK_COLOUMN; i < titleViews.length; i++) {
					// 标头一次向右移一个
					TextView title = titleViews[i];
					if (currIndex + i <= MAX_COLOUMN_NUM) {
						title.setText(titleTexts[i - LOCK_COLOUMN + currIndex]);
					}
					
				}
				
				//设置显示一列,使全部可见
				setVisibility(0,View.VISIBLE);

				//重新显示之前隐藏的列
				TextView txName = (TextView) v.findViewById(to[currIndex+1]);
				// to[currIndex + 1] is the column hidden by the left move that reached the old
				// index, so going from 2 back to 1 shows to[2] again.
				txName.setVisibility(View.VISIBLE);
				
				
			}
		} 
	}

	/**
	 * 单元格赋值
	 * 
	 * @param row
	 *            行号
	 * @param imgResId
	 *            涨/跌图片id
	 * @param quote
	 */
	public void setCellValue(int row,int imgResId, QuoteForm quote) {
		//取出view
		View v = getView(row);
		
		// Children are found by fixed R.id values rather than through the to array, and row must
		// be one that init built, since an unknown row gives a null view here.
		ImageView imgQuote = (ImageView) v.findViewById(R.id.imgQuote);
		TextView txtName = (TextView) v.findViewById(R.id.txtGoodsName);
		txtName.getLayoutParams().width = this.Widthsize;
		TextView txtAsk = (TextView) v.findViewById(R.id.txtAsk);
		TextView txtBid = (TextView) v.findViewById(R.id.txtBid);
		TextView txtLastTime = (TextView) v.findViewById(R.id.txtLastTime);		
		TextView txtLow = (TextView) v.findViewById(R.id.txtLow);
		TextView txtHigh = (TextView) v.findViewById(R.id.txtHigh);
		
		txtAsk.setText(String.valueOf(quote.getBuyPrice()));
		txtBid.setText(String.valueOf(quote.getSellPrice()));
		txtLastTime.setText(String.valueOf(quote.getQuoteTime()));
		txtAsk.getLayoutParams().width = this.pricewid;
		txtBid.getLayoutParams().width = this.pricewid;
		txtLastTime.getLayoutParams().width = this.pricewid;
		txtLow.getLayoutParams().width = this.pricewid;
		txtHigh.getLayoutParams().width = this.pricewid;
		txtLow.setText(String.valueOf(quote.getLowPrice()));
		txtHigh.setText(String.valueOf(quote.getHighPrice()));
		// Only HIGH and LOW change the arrow image and the colours; any other status keeps what
		// the row showed before.
		if("HIGH".equals(quote.getStatus())){
			imgQuote.setImageResource(R.drawable.png_high);
			txtAsk.setTextColor(context.getResources().getColor(R.color.red));
			txtBid.setTextColor(context.getResources().getColor(R.color.red));
		}else if("LOW".equals(quote.getStatus())){
			imgQuote.setImageResource(R.drawable.png_low);
			txtAsk.setTextColor(context.getResources().getColor(R.color.green));
			txtBid.setTextColor(context.getResources().getColor(R.color.green));
		}
		
		// Makes the list call getView again, which hands back these same updated views.
		notifyDataSetChanged();
		
	}
	
	/**
	 * 设置所有行的可见性
	 * 
	 */
	 public void setVisibility(int row,int visibility) {		
			// The row argument is not used; every built row gets the visibility.
			for (View v : views.values()) {				
				v.setVisibility(visibility);
			}
	}

     
}
