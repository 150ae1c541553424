/*
 * Shows a live quote board of commodities. Once the session's commodity map has data, it builds
 * one list row for each displayed commodity of the selected home market. On later timer ticks it
 * rewrites those rows in place with formatted prices, quote time and an up, down or tie arrow. The
 * timer hook only posts message codes, so all list and map work runs in handlerMessage: code 2
 * builds the list, code 1 refreshes it. priceMap is shared by both paths and keeps each
 * commodity's last buy price, which sets the arrow. Tapping a row opens the chart screen, and
 * horizontal flings shift the adapter's columns.
 */
package com.dorlabex.goldtrade.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlabex.goldtrade.activity.base.BaseActivity;
import com.dorlabex.goldtrade.activity.base.HomePageBaseActivity;
import com.dorlabex.goldtrade.client.info.Commodity;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.common.application.ExitApplication;
import com.dorlabex.goldtrade.form.QuoteForm;
import com.dorlabex.goldtrade.sdk.QuoteSpecialAdpter;
import com.dorlabex.goldtrade.util.TimeUtil;
import com.dorlabex.goldtrade.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the gesture listener so that swipes can shift the adapter's columns. The interface's
 * item-click method is empty; the list gets its own listener in initView.
 */
public class QuoteActivity extends BaseActivity implements AdapterView.OnItemClickListener, GestureDetector.OnGestureListener {

    /**
     * Pixel width of one character cell. onCreate replaces it with screen width / 16 / 2, so a 480
     * px screen gives 15.
     */
    private int ONE_BIG = 12;// width of one character unit
    /**
     * Pixel width of each price or time column. GetMaxWidth sets it before any title or adapter
     * uses it.
     */
    private int PRICE_WITCH = 10;
    private int MAX_NAME_LEN = 8;// 品名>买价 卖价 高低时间 according to name max length split screen width
    private int MAX_PRICE_LEN = 8;// 品名<买价 卖价 高低时间 according to price max length split screen width

    QuoteForm form;
    QuoteSpecialAdpter specialAdapter;
    /**
     * One map per displayed row, keyed GoodsName, GoodsCode, Bid, Ask, High, Low, LastTime, status
     * and img. Its index is the list position that clicks and showQuotePrice use. onDestroy sets
     * it to null.
     */
    List<HashMap<String, Object>> GoodsDetails = new ArrayList<HashMap<String, Object>>();
    /**
     * Last buy price seen for each commodity id. Each pass compares with it and then overwrites
     * it, so the arrow shows only the change since the previous tick.
     */
    HashMap<Integer, Double> priceMap = new HashMap<Integer, Double>();//买价
    ListView goodsListView;
    private TextView goodsName_Title, bid_Title, ask_Title, highPrice_Title, lowPrice_Title, lastTime_Title;
    /**
     * initFlag becomes true only when initView finds rows. isiniting stops a second build message
     * from being posted while one is pending.
     */
    private boolean initFlag = false;
    private boolean isiniting = false;
    DisplayMetrics outMetrics;
    int selectPosition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static flag saying this screen is open; onDestroy clears it.
        SocketService.QuoteActity_Active = true;
        ExitApplication.getInstance().addActivity(QuoteActivity.this);
        // Window features must be requested before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.main_goods);
        setFootView(this, 2);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo_stdl);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.getInt("id");
        }

        Display display = getWindowManager().getDefaultDisplay();
        ONE_BIG = display.getWidth() / 16 / 2;
        // Worked case: on a 320 px screen the cell is 10, and PRICE_WITCH becomes (320 - 5 - 80) /
        // 2 = 117.
        GetMaxWidth(display.getWidth(), MAX_NAME_LEN, MAX_PRICE_LEN, ONE_BIG);
        registerScreen_Off_On();

        goodsName_Title = (TextView) findViewById(R.id.txtGoodsName_Title);
        bid_Title = (TextView) findViewById(R.id.txtBid_Title);
        ask_Title = (TextView) findViewById(R.id.txtAsk_Title);
        highPrice_Title = (TextView) findViewById(R.id.txtHighPrice_Title);
        lowPrice_Title = (TextView) findViewById(R.id.txtLowPrice_Title);
        lastTime_Title = (TextView) findViewById(R.id.txtLastTime_Title);
        // The name title gets MAX_NAME_LEN cells and every other title gets PRICE_WITCH, the same
        // widths passed to the adapter in initView.
        goodsName_Title.setWidth(ONE_BIG * MAX_NAME_LEN);
        bid_Title.getLayoutParams().width = PRICE_WITCH;
        ask_Title.getLayoutParams().width = PRICE_WITCH;
        highPrice_Title.getLayoutParams().width = PRICE_WITCH;
        lowPrice_Title.getLayoutParams().width = PRICE_WITCH;
        lastTime_Title.getLayoutParams().width = PRICE_WITCH;
        // Built here because dispatchTouchEvent and onTouchEvent use it without a null check.
        gestureDetector = new GestureDetector(this);
        startRequestTimer();
    }

    /**
     * Posts code 2 (build the list) while no build has succeeded or is pending, and code 1
     * (refresh prices) otherwise. isiniting is set before posting so later calls cannot queue a
     * second build before the first one runs.
     */
    protected void handlerTimerTask() {
        if (initFlag == false && isiniting == false) {
            isiniting = true;
            Message message = new Message();
            message.what = 2;
            MIHandler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = 1;
            MIHandler.sendMessage(message);
        }
    }

    /**
     * Code 1 re-reads every commodity, builds a QuoteForm for each one that matches and pushes it
     * into the list. Commodities filtered out here are never stored in priceMap.
     */
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case 1:

                Map<Integer, Commodity> commodMap1 = SessionInfo.getInstance().getCommodityMap();
                // A null map means there is no data yet, and the tick does nothing.
                if (commodMap1 != null) {
                    Iterator<Integer> iter = commodMap1.keySet().iterator();
                    while (iter.hasNext()) {
                        Integer key = iter.next();

                        Commodity commodity = commodMap1.get(key);

                        double buyprice = commodity.getBuyPrice();

                        // Market filter: when the home market is 1 or 2, only commodities entering
                        // that market pass; any other value keeps them all. Hidden commodities are
                        // not skipped here, but showQuotePrice only rewrites rows that exist.
                        if ((HomePageBaseActivity.iHomePageMarket == 1 && commodity.getEnterMarketType() != 1) ||
                                HomePageBaseActivity.iHomePageMarket == 2 && commodity.getEnterMarketType() != 2)
                            continue;

                        form = new QuoteForm();
                        form.setGoodId(key.intValue());
                        // A non-positive price or time is shown as a dash.
                        if (commodity.getBuyPrice() > 0)
                            form.setBuyPrice(Utility.formatNumber(commodity.getBuyPrice(), key));
                        else
                            form.setBuyPrice("-");
                        if (commodity.getLowPrice() > 0)
                            form.setLowPrice(Utility.formatNumber(commodity.getLowPrice(), key));
                        else
                            form.setLowPrice("-");
                        if (commodity.getHighPrice() > 0)
                            form.setHighPrice(Utility.formatNumber(commodity.getHighPrice(), key));
                        else
                            form.setHighPrice("-");
                        if (commodity.getTime() > 0)
                            form.setQuoteTime(TimeUtil.longTooDateStr(commodity.getTime()));
                        else
                            form.setQuoteTime("-");

                        // Buy-only commodities show an empty sell price instead of a dash.
                        if (Commodity.getLocalCommodityRight(commodity.getCommodityRight()) == Commodity.OrderRightBuy)
                            form.setSellPrice("");
                        else {
                            if (commodity.getSellPrice() > 0)
                                form.setSellPrice(Utility.formatNumber(commodity.getSellPrice(), key));
                            else
                                form.setSellPrice("-");
                        }

                        // Compares with the previous buy price. For example, old 1200.50 and new
                        // 1201.00 gives HIGH, and the first sight of a commodity gives MID.
                        if (priceMap.containsKey(key)) {
                            Double oldprice = priceMap.get(key);
                            if (oldprice < buyprice) {
                                form.setStatus("HIGH");
                                form.setImg(R.drawable.png_high);

                            } else if (oldprice > buyprice) {
                                form.setStatus("LOW");
                                form.setImg(R.drawable.png_low);

                            } else if (oldprice == buyprice) {

                                form.setStatus("MID");
                                form.setImg(R.drawable.png_tie);
                            }
                        } else {
                            form.setStatus("MID");
                            form.setImg(R.drawable.png_tie);
                        }
                        // Stored after the comparison, so the next tick compares with this value.
                        priceMap.put(key, buyprice);
                        showQuotePrice(form);
                    }
                }
                break;
            case 2:
                initData();
                initView();
                // Cleared whether or not rows were found. If none were found, initFlag stays false
                // and the next tick tries the build again.
                isiniting = false;
                break;
        }

    }

    /**
     * Appends a row for each commodity that passes the market filter and whose isDisplay is not 0.
     * It never clears GoodsDetails, but it runs only while initFlag is false, and that holds only
     * while the list is empty, so rows are not duplicated.
     */
    private void initData() {
        Map<Integer, Commodity> commodMap = SessionInfo.getInstance().getCommodityMap();
        if (commodMap != null && commodMap.size() > 0) {
            Iterator<Integer> iter = commodMap.keySet().iterator();
            while (iter.hasNext()) {
                Integer key = iter.next();

                Commodity commodity = commodMap.get(key);
                double buyprice = commodity.getBuyPrice();

                if ((HomePageBaseActivity.iHomePageMarket == 1 && commodity.getEnterMarketType() != 1) ||
                        HomePageBaseActivity.iHomePageMarket == 2 && commodity.getEnterMarketType() != 2 || commodity.getIsDisplay() == 0)
                    continue;

                HashMap<String, Object> itemMap = new HashMap<String, Object>();
                itemMap.put("GoodsName", commodity.getCommodityClassName());
                itemMap.put("GoodsCode", key);
                // The Ask key holds the buy price and the Bid key holds the sell price.
                if (commodity.getBuyPrice() > 0)
                    itemMap.put("Ask", Utility.formatNumber(commodity.getBuyPrice(), key));
                else
                    itemMap.put("Ask", "-");

                if (commodity.getLowPrice() > 0)
                    itemMap.put("Low", Utility.formatNumber(commodity.getLowPrice(), key));
                else
                    itemMap.put("Low", "-");

                if (commodity.getHighPrice() > 0)
                    itemMap.put("High", Utility.formatNumber(commodity.getHighPrice(), key));
                else
                    itemMap.put("High", "-");

                if (commodity.getTime() > 0)
                    itemMap.put("LastTime", TimeUtil.longTooDateStr(commodity.getTime()));
                else
                    itemMap.put("LastTime", "-");

                if (Commodity.getLocalCommodityRight(commodity.getCommodityRight()) == Commodity.OrderRightBuy)
                    itemMap.put("Bid", "");
                else {
                    if (commodity.getSellPrice() > 0)
                        itemMap.put("Bid", Utility.formatNumber(commodity.getSellPrice(), key));
                    else
                        itemMap.put("Bid", "-");
                }

                // up/down icon compared with the previous buy price
                if (priceMap.containsKey(key)) {
                    Double oldprice = priceMap.get(key);
                    if (oldprice < buyprice) {
                        itemMap.put("status", "HIGH");
                        itemMap.put("img", R.drawable.png_high);
                    } else if (oldprice > buyprice) {
                        itemMap.put("status", "LOW");
                        itemMap.put("img", R.drawable.png_low);
                    } else if (oldprice == buyprice) {
                        itemMap.put("status", "MID");
                        itemMap.put("img", R.drawable.png_tie);
                    }
                } else {
                    itemMap.put("status", "MID");
                    itemMap.put("img", R.drawable.png_tie);
                }
                // Seeds priceMap so the first refresh compares with the build-time price.
                priceMap.put(key, buyprice);

                // GoodsDetails is null only after onDestroy; it is recreated so a late build still
                // has a list.
                if (GoodsDetails == null)
                    GoodsDetails = new ArrayList<HashMap<String, Object>>();
                GoodsDetails.add(itemMap);

			}
		}

    }

    private void initView() {
        // With no rows, initFlag stays false and no adapter is created, so the next build attempt
        // starts from scratch.
        if (GoodsDetails != null && GoodsDetails.size() > 0) {
            initFlag = true;
            TextView[] tv = new TextView[]{goodsName_Title, bid_Title, ask_Title, highPrice_Title, lowPrice_Title, lastTime_Title};
            int[] labels = new int[]{R.string.TITLE_GOODS_NAME, R.string.TITLE_BID_PRICE, R.string.TITLE_ASK_PRICE, R.string.TITLE_HIGH_PRICE, R.string.TITLE_LOW_PRICE, R.string.TITLE_LAST_TIME};
            // Keys and view ids pair by index: img goes to imgQuote, GoodsName to txtGoodsName,
            // and so on through LastTime.
            String[] strs = {"img", "GoodsName", "Bid", "Ask", "High", "Low", "LastTime"};
            //  0    1     2      3      4      5     6
            int[] titleIDs = new int[]{R.id.imgQuote, R.id.txtGoodsName, R.id.txtBid, R.id.txtAsk, R.id.txtHigh, R.id.txtLow, R.id.txtLastTime};
            specialAdapter = new QuoteSpecialAdpter(QuoteActivity.this, GoodsDetails, R.layout.goods_list_item_view, strs, titleIDs, tv, labels, MAX_NAME_LEN * ONE_BIG, PRICE_WITCH);
            goodsListView = (ListView) findViewById(R.id.Goods_ListView);
            goodsListView.setAdapter(specialAdapter);
            goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index,
                                        long id) {
                    // index is a position in GoodsDetails because the adapter was built over that
                    // list in order.
                    selectPosition = index;
                    if (selectPosition < 0 || GoodsDetails.size()<=0)
                        return;
                    HashMap<?, ?> map = GoodsDetails.get(selectPosition);
                    if (map.containsKey("GoodsCode")) {
                        try {
                            Intent intent = new Intent(QuoteActivity.this, KChartActivity.class);
                            // GoodsCode was stored as an Integer and GoodsName as the class name,
                            // so these casts match initData. Any exception is printed and the
                            // click is ignored.
                            intent.putExtra("commodityId", (Integer) map
                                    .get("GoodsCode"));
                            intent.putExtra("commodityName", (String) map
                                    .get("GoodsName"));
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Scans all rows for those whose GoodsCode equals the form's id and rewrites each match
     * through the adapter. Exceptions are printed and swallowed, so one bad update does not stop
     * the handler.
     */
    private void showQuotePrice(QuoteForm form) {
        try {
            if (form != null && GoodsDetails != null && GoodsDetails.size() > 0) {
                int i = 0;
                for (HashMap<String, Object> map : GoodsDetails) {
                    if (map.get("GoodsCode").equals(form.getGoodId()))
                        specialAdapter.setCellValue(i, 0, form);
                    i++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void GetMaxWidth(int windows_width, int Max_Name_Len, int Max_Price_Len,
                     int One_Big) {
        // Splits what is left after a 5 px margin and the name column into two price columns. If
        // one price of MAX_PRICE_LEN cells would not fit, a single column takes all of that space.
        // Example: 320 px and cell 10 gives 117, and 80 <= 117, so it stays 117.
        PRICE_WITCH = (windows_width - 5 - Max_Name_Len * One_Big) / 2;
        if (Max_Price_Len * One_Big > PRICE_WITCH)
            PRICE_WITCH = windows_width - 5 - Max_Name_Len * One_Big;
    }

    GestureDetector gestureDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the detector before normal dispatch, so flings over the list are
        // seen even when the list consumes the events.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true claims the gesture, so the detector keeps tracking it and can report a
        // fling.
        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    public void onLongPress(MotionEvent event) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // A horizontal move of more than 30 px right-to-left calls leftMove, and left-to-right
        // calls rightMove. Smaller moves shift nothing.
        if ((e1.getX() - e2.getX()) > 30 && specialAdapter != null)
            specialAdapter.leftMove();
        if ((e1.getX() - e2.getX()) < -30 && specialAdapter != null)
            specialAdapter.rightMove();
        // Redraws the most recent form. Before the first refresh, form is null and showQuotePrice
        // does nothing.
        showQuotePrice(form);
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public void onScreen() {
        super.onScreen();
    }

    @Override
    public void offScreen() {
        super.offScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // The flag, screen broadcast and timer are released first. The row list is then cleared
        // and nulled, and showQuotePrice checks for that null.
        SocketService.QuoteActity_Active = false;
        unregisterScreenBroadcast();
        cancelRequestTimer();

        super.onDestroy();
        if (GoodsDetails != null)
            GoodsDetails.clear();
        GoodsDetails = null;
        specialAdapter = null;
    }


}
