/*
 * Market-order entry screen for one commodity. It filters the session's commodity map to the
 * current home-page market, picks a default or intent-given commodity, and keeps the trade weight,
 * lot count and total box in step through text watchers. A timer polls quotes into buyPrice and
 * sellPrice, which reach the price views through the handler. The OK button checks the input, then
 * sends an open-position packet and handles the reply. The goods code, class name, commodityMap
 * and sSid are shared by every step, so onCreate must run init before it reads the intent and
 * initData after it.
 */
package com.dorlabex.goldtrade.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlabex.goldtrade.activity.base.HomePageBaseActivity;
import com.dorlabex.goldtrade.activity.base.MarketActivity;
import com.dorlabex.goldtrade.cfg.LocalMessage;
import com.dorlabex.goldtrade.cfg.ResCode;
import com.dorlabex.goldtrade.cfg.SystemConfig;
import com.dorlabex.goldtrade.client.IProto;
import com.dorlabex.goldtrade.client.business.req.PacketHoldOrderQueryReq;
import com.dorlabex.goldtrade.client.business.req.PacketOpenPositionReq;
import com.dorlabex.goldtrade.client.info.Commodity;
import com.dorlabex.goldtrade.client.info.CommodityFeeItem;
import com.dorlabex.goldtrade.client.info.UserInfo;
import com.dorlabex.goldtrade.client.network.core.CliNetMgr;
import com.dorlabex.goldtrade.client.network.core.SessionInfo;
import com.dorlabex.goldtrade.client.network.core.SocketService;
import com.dorlabex.goldtrade.common.application.ExitApplication;
import com.dorlabex.goldtrade.util.Utility;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
*市价下单
*@ClassName: MarketCreateActivity 
*/
public class MarketCreateActivity extends MarketActivity {

    /**
     * Preset weight buttons. setWeightBtnTip sets their labels, and a click calls
     * updateTradeWeight with sequence 1 to 4 in this order.
     */
    Button btn100g;
    Button btn1000g;
    Button btn15000g;
    Button btn150000g;
    /** 交易量 */
    EditText txtTradeNum;
    // 交易手数
    AutoCompleteTextView weightTimes;
    
    /**
     * Class names of the commodities in commodityMap that have open-market trade right and a
     * commodity mode other than 0, in map order. It stays null when none qualify, and its first
     * entry is the default selection.
     */
    String[] goodsNames;

    /**
     * Filled by init from the session map in that map's key order, which LinkedHashMap keeps, so
     * goodsNames follows the same order. selectGoods may replace it with the session map when it
     * is empty.
     */
    Map<Integer, Commodity> commodityMap = new LinkedHashMap<Integer, Commodity>();
    /**
     * 1 for buy and 2 for sell, set from the radio buttons. It is sent as the order direction and
     * chooses buyPrice or sellPrice in requestOrder.
     */
    private int openDirector = 1;

    /**
     * Session id used for the open request. initSid renews it at start-up, after a failed reply
     * and on reset.
     */
    String sSid;

    private Button btnOk;

    /**
     * Formatted quote written by handlerTimerTask. The value "0.0" marks a missing quote, and
     * check refuses to order while either side holds it.
     */
    private String buyPrice;

    private String sellPrice;

    /**
     * Shows the reference prefix plus Utility.formatReference for the current commodity. The
     * prefix is the count form for mode 2 and the weight form otherwise.
     */
    private TextView txtCloseNumReference;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Kept true while this screen exists and cleared in onDestroy.
        SocketService.Market_Create_OrderActity_Active = true;
        ExitApplication.getInstance().addActivity(this);
        // Window features must be requested before setContentView adds content, or Android throws.
        getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.type_market_create_order);

        btnOk = (Button)findViewById(R.id.btnOK);
        txtTradeNum = (EditText) findViewById(R.id.txtTradeNum);
        weightTimes = (AutoCompleteTextView) findViewById(R.id.txtLot);
        btn100g = (Button) findViewById(R.id.btn100g);
        btn1000g = (Button) findViewById(R.id.btn1000g);
        btn15000g = (Button) findViewById(R.id.btn15000g);
        btn150000g = (Button) findViewById(R.id.btn150000g);
        txtCloseNumReference = (TextView) findViewById(R.id.txtCloseNumReference);
        // Keeps the total in step with the per-lot weight and limits how many decimals the weight
        // may have.
        txtTradeNum.addTextChangedListener(new TextWatcher() {
            
            private CharSequence temp;
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes when the text is numeric, and when the field is cleared, so that an
                // empty weight shows a total of 0.
                temp = s;
                if ( temp.length() > 0) {
                    String sTmp = txtTradeNum.getText().toString().trim();
                    if (sTmp.length() > 0 && Utility.isNum(sTmp)) {
                        updateTotalWeight();
                    }
                }
                else {
                    updateTotalWeight();
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
               
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // The decimal rule depends on the commodity, so nothing is trimmed until a goods
                // code is set. The code must then parse as an int.
                if (getGoodsCode() == null || getGoodsCode().equals("")) {
                    return;
                }
                
                // For integer-only commodities a leading dot is removed (".5" becomes "5"), and
                // any other value is truncated: "12.7" becomes "12". Each edit calls this method
                // again, and it stops once no dot is left.
                if (Utility.weightNeedIntegers(commodityMap.get(Integer.valueOf(getGoodsCode())))) {
                    String temp = s.toString();
                    int dotIndex = temp.indexOf(".");
                    if (dotIndex >= 0) {
                        if (dotIndex == 0) {
                            s.delete(dotIndex, dotIndex + 1);
                        }
                        else {
                            // A trailing dot still parses: "12." gives 12.0 and is rewritten as
                            // "12".
                            double tmpF = Double.valueOf(temp);
                            int tmpI = (int) tmpF;
                            s.clear();
                            s.append(Integer.toString(tmpI));
                        }
                    }
                }
                else {
                    String temp = s.toString();
                    int dotIndex = temp.indexOf(".");
                    if (dotIndex >= 0) {
                        // Otherwise one decimal place is allowed. A second decimal digit is
                        // deleted, so "1.25" becomes "1.2". The deletion re-enters this method, so
                        // a longer pasted fraction is trimmed one character per pass.
                        if (temp.length() - dotIndex - 1 > 1) {
                            s.delete(dotIndex + 2, dotIndex + 3);
                        }
                        else {
                            // ".5" becomes "5". A value such as "3." is left alone until more
                            // digits follow.
                            if (dotIndex == 0) {
                                s.delete(dotIndex, dotIndex + 1);
                            }
                        }
                    }
                }
            }
        });
        // Watches the lot-count field.
        weightTimes.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A typed lot count recomputes the total as a picked one does; text that is not a
                // whole number (that fits an int) leaves the total as it is.
                if (s.toString().matches("[0-9]{1,9}")) {
                    updateTotalWeight();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setFootView(this, 3);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON , R.drawable.logo_stdl);
        
        super.initToolBar(R.id.TBView);
        
        initView();
        // The stop-loss point field starts at the base class default, with its bounds taken from
        // the same min and max that check enforces.
        setPt(getDefaultPtValue());
        setPtMaxValue(getMaxPtValue());
        setPtMinValue(getMinPtValue());
        // init must come first so that commodityMap and goodsNames exist before the default
        // commodity is chosen below.
        init();
        // 获取传递过来的商品代码
        Bundle bundle = getIntent().getExtras();
        // The caller may pass the commodity id as the string extra "GoodsCode". Without it the
        // first listed class is used.
        if (null != bundle) {
            setGoodsCode(bundle.getString("GoodsCode"));
        }

        // 根据商品代码获取商品完整信息
        if (commodityMap != null && commodityMap.size() > 0) {
            if (goodsNames != null && goodsNames.length > 0) {
                Iterator<Integer> iterator = commodityMap.keySet().iterator();
                // With no code, the class defaults to goodsNames[0] and the code becomes the id of
                // a commodity with that class name. The loop does not break, so the last match in
                // map order wins. With a code, the class name is copied from the commodity whose
                // id matches.
                if (getGoodsCode() == null || getGoodsCode().equals("")) {
                    setGoodClassName(goodsNames[0]);
                    while (iterator.hasNext()) {
                        Integer key = iterator.next();
                        Commodity c = commodityMap.get(key);
                        if (c.getCommodityClassName().equals(getGoodClassName())) {
                            setGoodsCode(String.valueOf(c.getCommodityId()));
                        }
                    }
                }
                else {
                    while (iterator.hasNext()) {
                        Integer key = iterator.next();
                        Commodity c = commodityMap.get(key);
                        if (String.valueOf(c.getCommodityId()).equals(getGoodsCode())) {
                            setGoodClassName(c.getCommodityClassName());
                        }
                    }
                }
            }
        }

        // initData needs the goods code. initWeightTimes sets the lot to "1" before
        // initMarketView, through initQty, computes the first total.
        initData();
        initWeightTimes();
        initMarketView();
        initWeightBtn();
        setButtonTitle(R.string.BUTTON_MARKET_CREATE, R.string.BUTTON_LIMIT_CREATE,
                R.string.BUTTON_MARKET_CREATE_DELIVERY);
        
      
        
    }

    /**
     * Each preset button fills the weight field through updateTradeWeight with its own sequence
     * number.
     */
    private void initWeightBtn() {
        btn100g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                updateTradeWeight(1);
            }
        });
                
        btn1000g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                updateTradeWeight(2);
            }
        });
        
        btn15000g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                updateTradeWeight(3);
            }
        });
        
        btn150000g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                updateTradeWeight(4);
            }
        });
    }
    
    /**
     * Reads the commodity from the session map, not the filtered one. For trade type 11 the
     * presets are 1, 6, 10 and 20 times the weight step: with a step of 5, button 3 gives 50.0.
     * Other types use 0.1, 1, 15 and 150. A sequence outside 1 to 4 writes 0.0.
     */
    protected void updateTradeWeight(int btnSequence) {
        double fData = 0;
        if (getGoodsCode() != null) {

            Commodity commodity = SessionInfo.getInstance().getCommodityMap().get(Integer.valueOf(getGoodsCode()));
            
            if( btnSequence == 1) {
                if (commodity.getTradeType() == 11) {
                    fData = 1d * commodity.getWeightStep();
                }
                else {
                    fData = 0.1d;
                }
            }
            if( btnSequence == 2) {
                if (commodity.getTradeType() == 11) {
                    fData = 6d * commodity.getWeightStep();
                }  else {
                    fData = 1d;
                }
            }
            if( btnSequence == 3) {
                if (commodity.getTradeType() == 11) {
                    fData = 10d * commodity.getWeightStep();
                } else {
                    fData = 15d;
                }
            }
            if( btnSequence == 4) {
                if (commodity.getTradeType() == 11) {
                    fData = 20d * commodity.getWeightStep();
                } else {
                    fData = 150d;
                }
            }
        
            // Double.toString always adds a fraction, as in "50.0". For integer-only commodities
            // the weight watcher then truncates it to "50".
            txtTradeNum.setText(Double.toString(fData));  
            updateTotalWeight();
        }
    }

    /**
     * 定时器轮询时间到达
     * 
     * [重载]
     */
    @Override
    protected void handlerTimerTask()
    {
        // Runs on each timer tick once initData has called startRequestTimer. The local map
        // shadows the field, so quotes come from the full session map.
        if ((getGoodsCode() == null || "".equals(getGoodsCode()))) {
            return;
        }
        // 取得最新的行情数据
        Map<Integer, Commodity> commodityMap = SessionInfo.getInstance().getCommodityMap();
        if (commodityMap != null && commodityMap.size() > 0) {
            Integer key = Integer.valueOf(getGoodsCode()==null ? "-1" : getGoodsCode());
            if (commodityMap.containsKey(key)) {
                Commodity c = commodityMap.get(key);
                // 买价无效时显示为空
                if (c.getBuyPrice() > 0) {
                    buyPrice = Utility.formatNumber(c.getBuyPrice(), key);
                    sellPrice = Utility.formatNumber(c.getSellPrice(), key);

                    Message message = new Message();
                    message.what = LocalMessage.Refresh_Quote;
                    MIHandler.sendMessage(message);
                }
                else {
                    buyPrice = "0.0";
                    sellPrice = "0.0";

                    Message message = new Message();
                    message.what = LocalMessage.Refresh_Quote_Null;
                    MIHandler.sendMessage(message);
                }
            }
            else {
                buyPrice = "0.0";
                sellPrice = "0.0";

                Message message = new Message();
                message.what = LocalMessage.Refresh_Quote_Null;
                MIHandler.sendMessage(message);
            }
        }
    }

    /**
     * [重载]
     */
    protected void handlerMessage(final Message msg)
    {
        // The base class sees every message first. The cases below add this screen's handling.
        super.handlerMessage(msg);
        switch (msg.what) {
        case LocalMessage.Refresh_Quote:// 设置买价/卖价
            getTxtAskPrice().setText("买入价\n" + buyPrice);
            getTxtBidPrice().setText("卖出价\n" + sellPrice);
            break;

        case LocalMessage.Refresh_Quote_Null:// 设置买价/卖价
            getTxtAskPrice().setText("买入价\n-");
            getTxtBidPrice().setText("卖出价\n-");
            break;

            // 报单回包
        case SocketService.OpenPosition_Res:
            // On success a holdings query is sent with a new sid and the screen closes. On failure
            // the button is enabled again and sSid is renewed for the next try. Both paths show
            // the ResCode text for retcode, falling back to the unknown-error toast if the lookup
            // throws.
            IProto.OpenPositionRes openRes = (IProto.OpenPositionRes)msg.obj;
            int retcode = openRes.getRetCode();
            if (retcode == SocketService.Ret_Success) {
                String sid = getSid(SessionInfo.getUser().getLoginid());
                PacketHoldOrderQueryReq pHoldOrderQueryReq = new PacketHoldOrderQueryReq(SessionInfo.getUser().getLoginid(), 
                        sid, SessionInfo.getUser().getUserid());
                
                byte[] sendData=null;
                try {
                    sendData = pHoldOrderQueryReq.packet();
                } catch (IOException e) {
                    e.printStackTrace();
                }                               
                // A null handler is passed, so no reply for this query comes back to the closing
                // screen.
                CliNetMgr.send(sendData, sid, null, SocketService.HoldOrder_Query_Req);
                finish();
            }
            else {
                btnOk.setEnabled(true);
                initSid();
            }
            try {
                showToast(ResCode.getValue(String.valueOf(retcode)));
            }
            catch (Exception e) {
                showToast(R.string.LIB_TIP_OMEX_UNKNOWN_ERROR);
                break;
            }
            break;

        case LocalMessage.OPENPosition_Req_FAIL:
            showToast(R.string.TIP_SYSTEM_REQ_FAILED);
            btnOk.setEnabled(true);
            break;

        // On a timeout the order's outcome is unknown. The dialog offers HaveActivity, given the
        // login id, so the user can look for the position before trying again.
        case SocketService.What_TIMEOUT_REQ:
            btnOk.setEnabled(true);
            showYesNoMessageDialog(R.string.TIP_MARKET_CREATE_ORDER_RES_TIMEOUT, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        Intent haveIntent = new Intent(MarketCreateActivity.this, HaveActivity.class);
                        haveIntent.putExtra("id", SessionInfo.getUser().getLoginid());
                        startActivity(haveIntent);
                    }
                }
            }).show();
            break;


        // Any message not matched above also enables the button again.
        default:
            btnOk.setEnabled(true);
            break;
        }
    }

    /**
     * 按钮点击自定义方法
     * 
     * [重载]
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View view)
    {
        super.onClick(view);

        switch (view.getId()) {
        // 买入/卖出
        case R.id.btnOK:
            buyOrSell();
            break;
        // 重置
        case R.id.btnReset:
            reSet();
            break;
        // Reuses the base class intent when one exists, switches to the limit-order screen and
        // closes this one.
        case R.id.btnLimit:
            if (null != this.intent) {
                this.intent.setClass(this, LimitCrateActivity.class);
            }
            else {
                this.intent = new Intent(this, LimitCrateActivity.class);
            }
            startActivity(this.intent);
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * Gets a fresh sid, then copies in the session commodities whose enter-market type equals
     * HomePageBaseActivity.iHomePageMarket. Only values 1 and 2 match, so any other market value
     * leaves commodityMap empty.
     */
    void init()
    {
        initSid();
        if (SessionInfo.getInstance().getCommodityMap() != null && SessionInfo.getInstance().getCommodityMap().size() > 0) {
            Iterator<Integer> it = SessionInfo.getInstance().getCommodityMap().keySet().iterator();
            while (it.hasNext()) {
                Integer key = it.next();
                Commodity c = SessionInfo.getInstance().getCommodityMap().get(key);
                if ((HomePageBaseActivity.iHomePageMarket == 1 && c.getEnterMarketType() == 1)
                        || (HomePageBaseActivity.iHomePageMarket == 2 && c.getEnterMarketType() == 2)) {
                    commodityMap.put(key, c);
                }
            }

            // The first pass counts the qualifying commodities so that goodsNames is sized
            // exactly. The second pass fills it in the same order under the same test.
            if (commodityMap != null && commodityMap.size() > 0) {
                int icount = 0;

                Iterator<Integer> iter = commodityMap.keySet().iterator();
                while (iter.hasNext()) {
                    Integer key = iter.next();
                    Commodity tmpC = commodityMap.get(key);
                    if (Commodity.hasOpenMarketTradeRight(tmpC) && tmpC.getCommodityMode() != 0) {
                        icount++;
                    }
                }

                if (icount != 0) {
                    goodsNames = new String[icount];
                    Iterator<Integer> goodsIterator = commodityMap.keySet().iterator();
                    int i = 0;
                    while (goodsIterator.hasNext()) {
                        Integer key = goodsIterator.next();
                        Commodity c = commodityMap.get(key);
                        if (Commodity.hasOpenMarketTradeRight(c) && c.getCommodityMode() != 0) {
                            goodsNames[i] = c.getCommodityClassName();
                            i++;
                        }
                    }
                }

            }
        }
    }
    
    /**
     * Starts the quote timer, then applies the selected commodity's limits and labels. A missing
     * fee item or a non-positive limit falls back to 1: min 0 and max 50 become 1 and 50.
     */
    private void initData() {
        startRequestTimer();

        Commodity c = null;
        // The goods code must parse as an int here. A code not in commodityMap leaves c null and
        // skips all settings.
        if (getGoodsCode() != null) {
            c = commodityMap.get(Integer.valueOf(getGoodsCode()));
        }

        if (c != null) {
            CommodityFeeItem cf = c.getFeeGroupItem();
            int min = 1;
            int max = 1;
            if (cf != null) {
                if (cf.getTradeLimitMin() > 0) {
                    min = cf.getTradeLimitMin();
                }
                if (cf.getTradeLimitMax() > 0) {
                    max = cf.getTradeLimitMax();
                }
            }
            setMinQty(min);
            setMaxQty(max);
            setWeightUnit(c);
            setWeightBtnTip(c);
            setTvTradeNum(c);
        }
    }

    /**
     * Mode 2 commodities are entered as a count, all others as a weight.
     */
    private void setTvTradeNum(Commodity c) {
        if (c != null) {
            if (getTvTradeNum() != null && c.getCommodityMode() == 2) {
                getTvTradeNum().setText(getString(R.string.TIP_TRADE_NUM));
            }
            else {
                getTvTradeNum().setText(getString(R.string.TIP_TRADE_WEIGHT));
            }
        }
    }
    
    /**
     * For trade type 11 the labels are the step multiples cast to int: a step of 2.5 gives 2, 15,
     * 25 and 50. Other types show fixed labels, and the 0.1 button is disabled when weights must
     * be whole numbers.
     */
    private void setWeightBtnTip(Commodity c) {
        if (c != null) {
            if(c.getTradeType() == 11) {
                btn100g.setText( (int)(1d * c.getWeightStep()) + c.getDisplayUnit());
                btn1000g.setText( (int) (6d * c.getWeightStep()) + c.getDisplayUnit());
                btn15000g.setText( (int)(10d * c.getWeightStep()) + c.getDisplayUnit());
                btn150000g.setText( (int)(20d * c.getWeightStep()) + c.getDisplayUnit());                
            } else {
                btn100g.setText("0.1" + c.getDisplayUnit());
                btn100g.setEnabled(!Utility.weightNeedIntegers(c));
                btn1000g.setText("1" + c.getDisplayUnit());
                btn15000g.setText("15" + c.getDisplayUnit());
                btn150000g.setText("150" + c.getDisplayUnit()); 
            }
        }
   }
    
    private void setWeightUnit(Commodity c) {
        if (c != null) {
            // The per-lot unit ends with " X" because the lot-count field follows it on screen.
            getTvWeightUnit().setText(c.getDisplayUnit() + " X");
            getTvAllWeightUnit().setText(c.getSpecificationunit());
        }
    }

    /**
     * Runs only when goodsNames is non-empty. If it is empty, initQty and the first total are not
     * computed here.
     */
    private void initMarketView()
    {
        if (goodsNames != null && goodsNames.length > 0) {
            // 设置商品名称数据适配器
            ArrayAdapter adapter = new ArrayAdapter<CharSequence>(this,
                    R.layout.activity_auto_complete_new_style, goodsNames);
            // A threshold of 1000 keeps typing from opening the list. A touch lowers it to 1 and
            // shows every name, and returning false lets the view handle the touch as usual.
            getTxtGoodsName().setThreshold(1000);
            getTxtGoodsName().setAdapter(adapter);
            getTxtGoodsName().setText(getGoodClassName());
            getTxtGoodsName().setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {

                    getTxtGoodsName().setThreshold(1);
                    getTxtGoodsName().showDropDown();

                    return false;
                }
            });
            getTxtGoodsName().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // position indexes the filtered list, so the name is taken from it
                    String goodsName = (String) parent.getItemAtPosition(position);
                    selectGoods(goodsName);
                }
            });

            // Fills the reference text and the starting weight for the chosen commodity, then
            // shows the total.
            initQty();

            updateTotalWeight();
        }
    }

    /**
     * A null c gives an empty reference and is passed as it is to Utility.initTradeWeight.
     */
    private void initQty() {
        Commodity c = null;
        if (getGoodsCode() != null) {
            c = commodityMap.get(Integer.valueOf(getGoodsCode()));
        }
        
        String sRefer = "";
        if (c != null) {
            sRefer = Utility.formatReference(c);
        }
        txtCloseNumReference.setText(getString(R.string.TIP_TRADE_WEIGHT_REF)+ sRefer);
        if (c != null) {
            // Mode 2 swaps in the count form of the reference text.
            if (c!= null && c.getCommodityMode() == 2) {
                txtCloseNumReference.setText(getString(R.string.TIP_TRADE_NUM_REF)+ sRefer);
            }
            setTvTradeNum(c);
        }
        // Setting the weight fires its watchers, so the total may be recomputed before the
        // explicit call below.
        txtTradeNum.setText(Utility.initTradeWeight(c));
        updateTotalWeight();
    }

    /**
     * Offers lot counts "1" to "100" and selects "1". reSet also calls it to return the lot to 1,
     * and each call replaces the listeners rather than adding more.
     */
    private void initWeightTimes() {
        String[] lotStrings = new String[100];
        for (int i = 0; i < lotStrings.length; i++) {
            lotStrings[i] = Integer.toString(i + 1);
        }
        ArrayAdapter adapter = new ArrayAdapter<CharSequence>(this,
                R.layout.activity_auto_complete_new_style, lotStrings);
        weightTimes.setThreshold(1000);
        weightTimes.setAdapter(adapter);
        weightTimes.setText(lotStrings[0]);
        weightTimes.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // Same touch behaviour as the goods-name field: a touch shows the full list.
                weightTimes.setThreshold(1);
                weightTimes.showDropDown();
                return false;
            }
        });
        weightTimes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                updateTotalWeight();
            }
        });
        updateTotalWeight();
    }

    /**
     * 按交易量与手数计算总交易量
     */
    protected void updateTotalWeight()
    {
        // total = weight times lots, and for mode 2 also times the specification rate: 0.5 × 3
        // gives 1.5, and with a rate of 10 gives 15. An empty weight shows 0, and an empty lot
        // count leaves the total as it was.
        double totalWeight = 0.0d;
        if (txtTradeNum.getText().toString() == null || "".equals(txtTradeNum.getText().toString())) {
            getTxtCloseNum().setText(Utility.formatNumber(totalWeight, 1));
        }
        else {
            if (weightTimes.getText().toString() != null && !"".equals(weightTimes.getText().toString())) {
                totalWeight = Double.parseDouble(txtTradeNum.getText().toString())
                        * Integer.parseInt(weightTimes.getText().toString());

                // The goods code must be set and numeric here. A commodity missing from the map
                // keeps the plain product.
                Commodity commodity = commodityMap.get(Integer.valueOf(getGoodsCode()));
                if (commodity != null && commodity.getCommodityMode() == 2) {
                    totalWeight = Double.parseDouble(txtTradeNum.getText().toString())
                            * Integer.parseInt(weightTimes.getText().toString()) * commodity.getSpecificationrate();
                }
                getTxtCloseNum().setText(Utility.formatNumber(totalWeight, 1));
            }
        }
    }

    /**
     * 根据选中的单选按钮设置买卖方向
     * 
     * [重载]
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Only checked events change the direction. The matching unchecked event of the other
        // button is ignored.
        if (isChecked) {
            switch (buttonView.getId()) {

            case R.id.rdoBuy:
                openDirector = 1;
                Log.i("MarketCreateActivity", "rdoBuy=" + isChecked);
                break;

            case R.id.rdoSell:
                openDirector = 2;
                Log.i("MarketCreateActivity", "rdoSell=" + isChecked);
                break;

            default:
                break;
            }
        }
    }

    /**
     * 选择商品
     * 
     * @param goodsName
     */
    private void selectGoods(final String goodsName)
    {
        // If the filtered map is empty, it is replaced by the session map, read repeatedly until
        // that map is non-empty.
        while (commodityMap == null || commodityMap.size() <= 0) {
            this.commodityMap = SessionInfo.getInstance().getCommodityMap();
        }
        Iterator<Integer> iterator = commodityMap.keySet().iterator();
        while (iterator.hasNext()) {
            Integer key = iterator.next();
            Commodity c = commodityMap.get(key);
            // Picks the first commodity with the chosen class name and reloads its limits, labels
            // and starting weight. initData also calls startRequestTimer again.
            if (c.getCommodityClassName().equals(goodsName)) {
                setGoodsName(c.getCommodityName());
                setGoodsCode(String.valueOf(c.getCommodityId()));
                setGoodClassName(c.getCommodityClassName());
                initData();
                initQty();
                break;
            }
        }
    }

    /**
     * 买入、卖出交易处理
     */
    private void buyOrSell()
    {
        // The name field must still show the selected class name. Text typed without picking from
        // the list gives the invalid-goods toast.
        if (getGoodClassName() != null && getGoodClassName().equals(getTxtGoodsName().getText().toString())) {
            if (check(openDirector)) {
              // SystemConfig decides whether a yes/no confirmation comes before sending. Only the
              // positive button sends.
              if (SystemConfig.isMarketCreateOrderTip()) {
                  showYesNoMessageDialog(R.string.TIP_MARKET_CREATE_ORDER_DEFINE,
                          new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int which) {
                                  if (which == DialogInterface.BUTTON_POSITIVE) {
                                      requestOrder();
                                  }
                              }
                          }).show();
              }
              else {
                  requestOrder();
              }
            }
        }
        else {
            showToast(R.string.TIP_GOODSCODE_INVALID);
        }
    }

    /**
     * [报单前检验]
     * @return
     */
    protected boolean check(int buyorsell) {
        // Checks run in order, and the first failure shows its message and returns false. They
        // cover the quote being present, the stop-loss range when enabled, and the total being at
        // least 0.01 and within the reference. Mode 1 also needs a multiple of the weight step,
        // then the resign status must pass.
        boolean result = false;

        if (buyPrice == null || "0.0".equals(buyPrice) ||
                sellPrice == null || "0.0".equals(sellPrice)) {
            showToast(R.string.LIB_TIP_OMEX_ERROR_GET_QUOTE_FAIL);
        }
        else {

            Commodity c = commodityMap.get(Integer.valueOf(getGoodsCode()));
            if (getChkPt().isChecked()) {
                int ptValue = -1;
                // An empty stop-loss field leaves -1, which fails the minimum test.
                if (getTxtNumDownUpPt().getText().toString() != null && !"".equals(getTxtNumDownUpPt().getText().toString())) {
                    ptValue = Integer.parseInt(getTxtNumDownUpPt().getText().toString());
                }
                if (ptValue < getMinPtValue()) {
                    showToast(R.string.TIP_PT_SCOPE_ERROR);
                    return result;
                } else if (ptValue > getMaxPtValue()) {
                    showToast(R.string.TEXT_MAX_PRICE_ERROR);
                    return result;                    
                }
            }
            
            // For mode 2 the total is converted with Utility.lot before it is compared with the
            // reference. Other modes compare the total itself, so 0.005 fails either way.
            if (c.getCommodityMode() == 2) {
                if (getTxtCloseNum().getText().toString() == null || "".equals(getTxtCloseNum().getText().toString()) ||
                        Double.parseDouble(getTxtCloseNum().getText().toString()) < 0.01 ||
                        Utility.lot(Double.parseDouble(getTxtCloseNum().getText().toString()), c)> Double.parseDouble(Utility.formatReference(c))) {
                    showToast(R.string.LIB_TIP_OMEX_ERROR_TRADE_NUM);
                    return result;
                }
            }
            else {
                if (getTxtCloseNum().getText().toString() == null || "".equals(getTxtCloseNum().getText().toString()) ||
                        Double.parseDouble(getTxtCloseNum().getText().toString()) < 0.01 ||
                        Double.parseDouble(getTxtCloseNum().getText().toString()) > Double.parseDouble(Utility.formatReference(c))) {
                    showToast(R.string.LIB_TIP_OMEX_ERROR_TRADE_WEIGHT);
                    return result;
                }
            }

            // A total that is not a multiple of the weight step gets a modal dialog with the step
            // in its text. Its OK button only closes it.
            if (c.getCommodityMode() == 1 && !Utility.isCommodityStepTimes(c.getWeightStep(), Double
                    .parseDouble(getTxtCloseNum().getText().toString()))) {
                String msg = String.format(getString(R.string.TIP__WEIGHT_ERROR_NOT_TIMES_OF_STEP), c
                        .getWeightStep());
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.logo_stdl)
                        .setTitle(R.string.TITLE_SYSTEM)
                        .setMessage(msg)
                        .setPositiveButton(R.string.BUTTON_OK,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                    }
                                }).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            } else if (!hasResign(c)) {
                showToast(R.string.TIP_ResignStatus_NoDone);
            } else {
                // Reached only when every earlier check has passed.
                result = true;
            }
        }

        return result;

    }

    private void requestOrder()
    {
        // Reads the user ids from the session. tradeRange stays 0 unless the stop-loss box is
        // checked, and check has already confirmed that its text parses.
        UserInfo user = SessionInfo.getUser();
        int userid = user.getUserid();
        int loginid = user.getLoginid();
        int memberid = user.getMemberid();
        int commodityId = Integer.parseInt(getGoodsCode());
        int openPositionType = 1; // 报单类型
        double tradeRange = 0; // 止损波动值
        if (getChkPt().isChecked()) {
            tradeRange = Double.parseDouble(getTxtNumDownUpPt().getText().toString());
        }
        double fQuantity = Double.parseDouble(getTxtCloseNum().getText().toString()); //交易量

        // Converts the total with Utility.lot from the session map, and the int cast drops any
        // fraction: 2.9 becomes 2.
        int quantity = (int) Utility.lot(fQuantity, SessionInfo.getInstance().getCommodityMap().get(commodityId));

        double price = 0;
        // The order price is the buy quote for direction 1 and the sell quote for direction 2,
        // otherwise 0.
        if (openDirector == 1 && buyPrice != null && !"".equals(buyPrice)) {
            price = Double.parseDouble(buyPrice);
        }
        if (openDirector == 2 && sellPrice != null && !"".equals(sellPrice)) {
            price = Double.parseDouble(sellPrice);
        }

        // The request uses sSid, so a renewed sid after a failure gives the next attempt a new id.
        PacketOpenPositionReq openReq = new PacketOpenPositionReq(sSid, userid, loginid,
                memberid, commodityId, openPositionType, price, quantity, tradeRange, openDirector);

        try {
            byte[] packet = openReq.packet();
            // The button is disabled only after a successful send. Replies, -3, 90000 and any
            // unhandled message re-enable it. A failed send is posted as -3 so it takes the same
            // toast-and-enable path, as does an IOException.
            if (!CliNetMgr.send(packet, sSid, MIHandler, SocketService.OpenPosition_Req)) {
                Message message = new Message();
                message.what = LocalMessage.OPENPosition_Req_FAIL;
                MIHandler.sendMessage(message);
            }
            else {
                btnOk.setEnabled(false);
            }

        }
        catch (IOException e) {
            e.printStackTrace();
            MIHandler.sendEmptyMessage(LocalMessage.OPENPosition_Req_FAIL);
        }
    }

    /**
     * 初始化UI状态
     */
    private void reSet()
    {
        // 止损波动点默认50
        getChkPt().setChecked(true);
        // Reset checks the stop-loss box with a value of 50 and restores the default point value.
        getTxtNumDownUpPt().setText("50");
        setPt(getDefaultPtValue());

        // 交易量重置
        if (getGoodsCode() != null) {
            // The weight goes back to 1 for integer-only commodities and to 0.1 otherwise. "0.0"
            // is used when no commodity is set.
            if (Utility.weightNeedIntegers(commodityMap.get(Integer.valueOf(getGoodsCode())))) {
                txtTradeNum.setText("1");
            }
            else {
                txtTradeNum.setText("0.1");
            }
        }
        else {
            txtTradeNum.setText("0.0");
        }

        // 交易手数归1
        initWeightTimes();

        // 买入方向
        ((RadioButton)this.findViewById(R.id.rdoBuy)).setChecked(true);
        ((RadioButton)this.findViewById(R.id.rdoSell)).setChecked(false);

        // Enables the button again and takes a new sid, so the next order starts fresh.
        btnOk.setEnabled(true);

        initSid();
    }

    /**
     * [重载]
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the flag set in onCreate once the screen is gone.
        SocketService.Market_Create_OrderActity_Active = false;
    }

    /**
     * Builds a new session id with the base class getSid from the current login id. Callers use it
     * before each new attempt.
     */
    protected void initSid() {
        int loginid = SessionInfo.getUser().getLoginid();
        this.sSid = getSid(loginid);
    }

}
