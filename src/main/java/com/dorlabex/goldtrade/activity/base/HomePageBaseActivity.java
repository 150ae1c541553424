/*
 * Base class for the home trading windows: it locks the screen to portrait, keeps the launching
 * intent, and builds a shared tool bar with one button per market. initToolBar must run after
 * onCreate, because it reads the saved intent to find which window it is in and highlights that
 * window's button. Buttons are looked up only for the two trading window classes. The second
 * market button exists only when Utility.isHaveGDSH() is true, so later code checks it for null.
 */
package com.dorlabex.goldtrade.activity.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorlabex.goldtrade.activity.GDSHMobileTraderWindow;
import com.dorlabex.goldtrade.activity.MobileTraderWindow;
import com.dorlabex.goldtrade.activity.R;
import com.dorlabex.goldtrade.util.Utility;

/**
 * 首页菜单设置的Activity
 * 
 */
public class HomePageBaseActivity extends BaseActivity implements View.OnClickListener {
    public static final int TOP_MARKET_GGZX = 1;
    public static final int TOP_MARKET_GDSH = 2;
    public static boolean isGDSHLogin = false;
    public static int iHomePageMarket = TOP_MARKET_GGZX;

    protected Intent intent;
    private Button btnGGZX;
    private Button btnGDSH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Stored for initToolBar, which reads the component class name from it.
        intent = getIntent();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    void initToolButton(View layout_tool_bar){
    	btnGGZX = (Button)layout_tool_bar.findViewById(R.id.btnGGZX);
        btnGGZX.setOnClickListener(this);
        // When this is false, btnGDSH is never looked up and stays null.
        boolean isHaveGDSH = Utility.isHaveGDSH();
        if(isHaveGDSH){
            btnGDSH = (Button)layout_tool_bar.findViewById(R.id.btnGDSH);
            btnGDSH.setOnClickListener(this);
        }
    }

    /**
     * 初始化公用的工具栏
     */
    protected void initToolBar(int layout_top_bar) {
        // layout_top_bar is a view id in the current content view; the inflated tool bar is added
        // to it and fills it.
        ViewGroup layout_top_bar1 = (ViewGroup)findViewById(layout_top_bar);

        // 布置按钮工具栏
        View layout_tool_bar = inflateView(R.layout.homepage_tool_bar);
        layout_top_bar1.addView(layout_tool_bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        // Picks the button to highlight from the launching component's class: MobileTraderWindow
        // highlights btnGGZX and GDSHMobileTraderWindow highlights btnGDSH. For any other class no
        // buttons are looked up at all.
        String strClassName = intent.getComponent().getClassName();
        if (strClassName.equals(MobileTraderWindow.class.getName())) {
            // Buttons are searched in the container after the tool bar is added, so they come from
            // the inflated tool bar.
            initToolButton(layout_top_bar1);
            btnGGZX.setBackgroundResource(R.drawable.btn_order_focused_style);
        }
        if (strClassName.equals(GDSHMobileTraderWindow.class.getName())) {
        	initToolButton(layout_top_bar1);
            if(btnGDSH != null){
                btnGDSH.setBackgroundResource(R.drawable.btn_order_focused_style);
            }
        }
    }
    
    /**
     * 设置工具栏按钮的标题
     * 
     * @param btn1_text
     * @param btn2_text
     */
    protected void setButtonTitle(int btn1_text, int btn2_text) {
    	  if (btnGGZX != null) {
          	btnGGZX.setText(btn1_text);
          }
          
          // The second title is set only when both buttons exist, so screens without the second
          // market keep one button.
          if (btnGGZX != null && btnGDSH!=null) {
          	btnGDSH.setText(btn2_text);
          }
    }
}
