/*
 * Extends the bulletin list with a circular index, currIndex, over the id array passed in the
 * intent's "data" extra. super.onCreate runs first, so the list setup, and for cType 0 the
 * bulletin query, also happen here. onCreate then looks for the intent's "id" in that array,
 * pausing 100 ms per step. The previous and next buttons move currIndex one step.
 */
package com.dorlabex.goldtrade.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dorlabex.goldtrade.common.application.ExitApplication;

/**
 * \* Filename: NewsContent 公告内容
 * 
 */
public class NewsContent extends NewsActivity {

    int currIndex = 0;
    int[] ids = null;

    /**
     * Does nothing while ids is null. With three ids, previous at 0 gives (0 + 3 - 1) % 3 = 2, and
     * next at 2 gives (2 + 1) % 3 = 0.
     */
    @Override
    public void onClick(View view) {
        if (ids != null) {
            // Steps the index once in the button's direction, from either end round to the other,
            // so it stays from 0 to ids.length - 1.
            do {
                switch (view.getId()) {
                case R.id.btnPrevious:
                    currIndex = (currIndex + ids.length - 1) % ids.length;
                    break;
                case R.id.btnNext:
                    currIndex = (currIndex + 1) % ids.length;
                    break;
                }
            } while (currIndex < 0 || currIndex >= ids.length);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity: 加入Activity容器
        ExitApplication.getInstance().addActivity(this);
        contentType = this.getIntent().getIntExtra("cType", 0);
        baseurl = this.getIntent().getStringExtra("url");
        newurl = this.getIntent().getStringExtra("newurl");
        // ids must not be null here, because the loop below reads ids.length.
        ids = this.getIntent().getIntArrayExtra("data");
        int id = this.getIntent().getIntExtra("id", 0);

        int i = 0;
        while (true) {
            // 未找到id时才初始化界面，随后越界异常被忽略并返回
            if (i >= ids.length) {
                this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
                this.setContentView(R.layout.news_content_view);
                this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar2);

                isRunning = false;
                View btnPrevious = findViewById(R.id.btnPrevious);
                View btnNext = findViewById(R.id.btnNext);

                if (btnPrevious != null)
                    btnPrevious.setOnClickListener(this);

                if (btnNext != null)
                    btnNext.setOnClickListener(this);
            }
            try {
                Thread.sleep(100);
                if (id != ids[i]) {
                    i++;
                    continue;
                }
                // On a match, currIndex becomes the id's position and onCreate returns at once.
                currIndex = i;
            } catch (Exception ex) {

            }
            return;
        }
    }
}
