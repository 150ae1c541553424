/*
 * Draws a live two-line chart of one commodity's sell and buy prices taken from the session quote
 * map. onCreate reads commodityId and commodityName from the intent extras and seeds both series
 * with the current quote at x = 0. It sets the y range ten price units beyond that quote and
 * schedules a one-second timer task. The task runs on the timer thread: it posts message 1 to
 * handler when the quote time is later than the time recorded at start, and otherwise advances
 * addX. The handler calls updateChart once per series, and updateChart resizes the axes through
 * flashSet, appends the point and trims the series to its newest 100 points; onDestroy cancels the
 * timer.
 */
package com.dorlabex.goldtrade.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlabex.goldtrade.activity.base.BaseActivity;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class KChartActivity extends Activity {
	private GraphicalView chart;
	private Context context;

	private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer renderer;
	/**
	 * Created with the activity and cancelled in onDestroy, which stops the per-second task.
	 */
	private Timer timer = new Timer();
	private TimerTask task;
	private double result1;
	private double result2;

	private String title = "  " + "实时行情";
	/**
	 * X coordinate of the latest point; starting at -1 lets the first sell update in updateChart
	 * raise it to 0.
	 */
	private int addX = -1;
	/**
	 * Serves both as the width of the visible x range and as the cap on points kept per series.
	 */
	final int constPoint = 100;
	double addY;
	/**
	 * Y-axis bounds; flashSet only widens them, so the visible price range never shrinks while the
	 * chart is open.
	 */
	double h, l;// 当前的最大和最小
	double minPriceUnit;
	int commodityId;
	String commodityName;
	/**
	 * Quote time captured at start, against which the timer task compares each new quote time.
	 */
	long oldTime;
	double minx = 0;
	/**
	 * The x range starts at 0 to 100, constPoint wide; flashSet moves it along once addX passes it.
	 */
	double maxx = 100;
	String titles[] = new String[] { "卖出", "买入" }; // 两条折线名
	List x = new ArrayList(); // 存放两条折线中x值
	List y = new ArrayList(); // 存放两条折线中y值
	LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Closes at once when BaseActivity.isinit is not true and the session has no non-empty
		// login sid.
		if ( (BaseActivity.isinit != true) && (SessionInfo.getLoginSid() == null || "".equals(SessionInfo.getLoginSid())) ) {
			finish();
			return;
		}

		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.kchart_main);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.logo_stdl);
		setTitle(getText(R.string.MENU_QUOTE_PRICE));// 设置标题

		Bundle extras = getIntent().getExtras();

		// Without extras, or later without a quote, the method returns after a toast, before any
		// chart or timer is set up.
		if (extras == null) {
			showToast(R.string.NOFIND_GOODS_INFO, Toast.LENGTH_LONG);
			return;
		} else {
			commodityId = extras.getInt("commodityId");
			commodityName = extras.getString("commodityName");
			title = commodityName + title;
			minPriceUnit = SessionInfo.getInstance().getCommodityMap()
					.get(commodityId).getMinPriceUnit();
			if (SessionInfo.getInstance().getQuoteMap().get(commodityId) == null) {
				showToast(R.string.NOFIND_QUOTE_INFO, Toast.LENGTH_LONG);
				return;
			}
			// For example, a buy price of 300.5 with a unit of 0.1 gives h = 301.5, and a sell
			// price of 300.0 gives l = 299.0.
			h = SessionInfo.getInstance().getQuoteMap().get(commodityId)
					.getBuyprice()
					+ minPriceUnit * 10;
			l = SessionInfo.getInstance().getQuoteMap().get(commodityId)
					.getSellprice()
					- minPriceUnit * 10;
			layout = (LinearLayout) findViewById(R.id.kchart_linearLayout);
			// x and y hold one double[] per series, index 0 for sell and 1 for buy, in the same
			// order as titles.
			x.add(new double[]{0});   // 第一条折线的数据
			x.add(new double[]{0});   // 第二条折线的数据
			oldTime=SessionInfo.getInstance().getQuoteMap().get(commodityId).getTime();
			y.add(new double[]{SessionInfo.getInstance().getQuoteMap().get(
					commodityId).getSellprice()});
			y.add(new double[]{SessionInfo.getInstance().getQuoteMap().get(
					commodityId).getBuyprice()});
			
			addChart(); // 添加到画布 

			// The task runs off the UI thread, so it only posts a message; the chart itself is
			// changed in handler.
			task = new TimerTask() {
				@Override
				public void run() {
					long nowTime=SessionInfo.getInstance().getQuoteMap().get(commodityId).getTime();
					if(nowTime>oldTime){
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}else{
						addX++;
					}
				}
			};
			// The first run comes after 1 ms and later runs every 1000 ms.
			timer.schedule(task, 1, 1000); // 间隔1秒
		}
	}

	/**
	 * 获取任意布局函数
	 * 
	 * @param resid
	 *            布局文件定义的ID
	 * @return View对象
	 */
	protected View inflateView(int resid) {
		return ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				resid, null);
	}

	/**
	 * 显示整数消息信息，调用另一个显示字符函数
	 * 
	 * @param resid
	 *            文本ID
	 * @param duration
	 *            显示时间长短
	 */
	protected void showToast(int resid, int duration) {
		showToast(getText(resid), duration);
	}

	/**
	 * Shows the text in a toast whose view is inflated from incoming_message_panel instead of the
	 * default toast look.
	 */
	private void showToast(CharSequence msg, int duration) {
		View v = inflateView(R.drawable.incoming_message_panel);
		TextView textView = (TextView) v.findViewById(R.id.message);
		textView.setText(msg);
		Toast mToast = new Toast(this);
		mToast.setView(v);
		mToast.setDuration(duration);
		mToast.show();
	}

	private void addChart() {
		context = getApplicationContext();

		mDataset = buildDataset(titles, x, y); // 先构建数据集
		init();
	}

	/**
	 * Colors and point styles follow series order, so sell is drawn green and buy red; flashSet
	 * runs before the chart view is created so the renderer already has axis ranges.
	 */
	private void init() {
		// 进行渲染操作，利用XYSeriesRenderer类添加序列的渲染器和相关渲染属性的设置
		int[] colors = new int[] { Color.GREEN, Color.RED };// 折线的颜色
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,
				PointStyle.DIAMOND };// 每条线上点的形状
		renderer = buildRenderer(colors, styles, true);// 点是否为实点
		flashSet(null);

		// 利用ChartFactory的getLineChartView方法开启图表
		chart = ChartFactory.getLineChartView(context, mDataset, renderer);

		// 将统计图加到布局管理器中
		layout.addView(chart);
	}

	/**
	 * Re-reads the quote and pushes a bound ten price units past any new high or low. For example,
	 * with h = 301.5 and a buy price of 301.7 at 0.1 per unit, h becomes 302.7. With addX at 150,
	 * maxx becomes 151 and minx becomes 51.
	 */
	private void flashSet(String Xdata) {
		double maxy = h;
		double miny = l;
		if (SessionInfo.getInstance().getQuoteMap().get(commodityId).getBuyprice() > h) {
			h = SessionInfo.getInstance().getQuoteMap().get(commodityId)
					.getBuyprice()
					+ minPriceUnit * 10;
			maxy = h;
		}
		if (SessionInfo.getInstance().getQuoteMap().get(commodityId)
				.getSellprice()
				< l) {
			l = SessionInfo.getInstance().getQuoteMap().get(commodityId)
					.getSellprice()
					- minPriceUnit * 10;
			miny = l;
		}
		// Once the x counter passes the range, the range moves with it so the newest point stays
		// in view.
		maxx = Math.max(maxx, addX + 1);
		minx = maxx - constPoint;
		setChartSettings(renderer, title, "时间间隔/秒", null, minx, // 设置屏幕、坐标轴的相关属性
				maxx, miny, maxy, Color.GRAY, Color.RED, Xdata);//这里是坐标初始值,设置提示面板颜色
	}

	/**
	 * 设置统计图的属度
	 * 
	 * @param renderer
	 * @param title
	 *            主标题
	 * @param xTitle
	 *            x轴标题
	 * @param yTitle
	 *            y轴标题
	 * @param xMin
	 * @param xMax
	 * @param yMin
	 * @param yMax
	 * @param axesColor
	 *            坐标线颜色
	 * @param labelsColor
	 *            标签颜色（坐标值颜色）
	 * @param xdata
	 */
	private void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor, String Xdata)
	{
		renderer.setChartTitle(title);// 设置主标题
		renderer.setXTitle(xTitle);// 设置x轴标题
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);// 设置x轴要显示的最小值
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);// x轴y轴颜色

		// 小方格
		renderer.setShowGrid(true);// 是否显示格点
		renderer.setGridColor(Color.GRAY);

		renderer.setApplyBackgroundColor(false);// 是否使用指定的颜色设置背景
		renderer.setMarginsColor(Color.BLACK);// 内边界的颜色
		renderer.setLabelsColor(Color.YELLOW);
		renderer.setXLabels(10);// 设置x轴刻度分成多少段
		renderer.setYLabels(40);// 设置y轴刻度分成多少段
		renderer.setLabelsTextSize(18);// 刻度文本大小
		renderer.setAxisTitleTextSize(20);// 轴标题的大小
		renderer.setChartTitleTextSize(30); // 主标题大小
		renderer.setPointSize(0);// 点的粗细程度
		renderer.setShowLegend(true);// 是否显示一个描述图表内容的界面

		renderer.setLegendTextSize(30);// 图例文字大小
		renderer.setXLabels(0);
	}

	/**
	 * 属性信息 设置了折线的样式
	 * 
	 * @param colors
	 * @param style
	 * @param fill
	 * @return
	 */
	private XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] style, boolean fill) {
		// Adds one series renderer per color, in series order; colors and style must be the same
		// length.
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		XYSeriesRenderer r = new XYSeriesRenderer();// 定义折线的颜色和样式
		for (int i = 0, length = colors.length; i < length; i++) {

			r = new XYSeriesRenderer();
			r.setColor(colors[i]);// 折线的颜色
			r.setPointStyle(style[i]);// 折线上点的样式
			r.setFillPoints(fill);// 点是否为实点
			r.setLineWidth(3);// 线宽
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * 设置数据处理方式
	 */
	XYSeries series[] = new XYSeries[2];
	XYMultipleSeriesDataset dataset;

	/**
	 * Pairs each title with the x and y arrays at the same index, whose lengths must match; the
	 * series are kept in the series field so handler can update them later.
	 */
	private XYMultipleSeriesDataset buildDataset(String[] titles, List xValues,
			List yValues) {
		dataset = new XYMultipleSeriesDataset();
		for (int i = 0, length = titles.length; i < length; i++) {
			series[i] = new XYSeries(titles[i]);
			double[] xV = (double[]) xValues.get(i);
			double[] yV = (double[]) yValues.get(i);
			for (int j = 0, lengthj = xV.length; j < lengthj; j++) {
				series[i].add(xV[j], yV[j]);
			}
			dataset.addSeries(series[i]);
		}
		return dataset;
	}

	/**
	 * Only the sell call (pointType 0) advances addX, so the buy call that follows reuses the same
	 * x and both prices land on one column. The series is taken out of the dataset while it is
	 * changed and then added back before the chart is redrawn.
	 */
	protected void updateChart(String Xdata, double point, XYSeries series, int pointType) {
		flashSet(Xdata);
		if (pointType == 0)
			addX++;
		addY = point;
		mDataset.removeSeries(series);

		series.add(addX, addY);

		int length = series.getItemCount();
		int[] xv = new int[constPoint];
		float[] yv = new float[constPoint];
		// This keeps the newest 100 points. For example, length 101 gives beginPt 1, so x and y
		// both come from entries 1 to 100.
		if (length > constPoint) {
			int beginPt = length - constPoint;
			for (int i = 0; i < constPoint; i++) {
				xv[i] = (int) series.getX(beginPt + i);
				yv[i] = (float) series.getY(beginPt + i);
			}

			// The newest points were first copied into xv and yv, because clearing the series
			// would otherwise lose them.
			series.clear(); // 先清空步进型xy坐标序列！

			for (int k = 0; k < constPoint; k++)
				series.add(xv[k], yv[k]); // 按照此前存放的步进曲线的点的坐标，重新输入到“series”序列中！
		}
		mDataset.addSeries(series);
		chart.invalidate();
	}

	/**
	 * Runs on the thread that created it; prices and time are read when the message is handled, so
	 * they may be newer than the quote that triggered it.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case 1:
					result1 = SessionInfo.getInstance().getQuoteMap().get(commodityId).getSellprice();
					result2 = SessionInfo.getInstance().getQuoteMap().get(commodityId).getBuyprice();
					String times = TimeUtil.longTooDateStr(SessionInfo.getInstance().getQuoteMap().get(commodityId).getTime());
					updateChart(times, result1, series[0], 0);
					updateChart(times, result2, series[1], 1);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onDestroy() {
		timer.cancel(); // 在activity 后台强制关闭一直运行的线程
		super.onDestroy();
	}
}
