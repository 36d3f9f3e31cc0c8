/*
 * Receives a deep link and forwards it to one of three contents screens, chosen by the "shopId"
 * extra, passing "goodsId" and "shopId" on unchanged.
 */
package com.garsavan.dayuanservice.App.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.magicwindow.mlink.annotation.MLinkRouter;

import com.garsavan.dayuanservice.App.Ui.Controllers.dyCookedFood.DyCookContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dyFresh.DyFreshContentsActivity;
import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsContentsActivity;
import com.garsavan.dayuanservice.R;

/**
 * Registers this activity with the MagicWindow MLink router for links that carry the shopId key.
 */
@MLinkRouter(keys = {"shopId"})
public class MLinkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mlink);
        // Either extra may be null; both are copied as read, nulls included.
        String paramsData=getIntent().getStringExtra("goodsId");
        String paramsData1 = getIntent().getStringExtra("shopId");
        Intent intent = new Intent();
        intent.putExtra("goodsId",paramsData);
        intent.putExtra("shopId",paramsData1);
        // Putting the constant first keeps a null shopId from throwing. "3" goes to
        // DyGoodsContentsActivity, "4" to DyCookContentsActivity, and null or any other value to
        // DyFreshContentsActivity.
        if("3".equals(paramsData1)){
            intent.setClass(MLinkActivity.this, DyGoodsContentsActivity.class);
        }else if("4".equals(paramsData1)){
            intent.setClass(MLinkActivity.this,DyCookContentsActivity.class);

        }else{
            intent.setClass(MLinkActivity.this,DyFreshContentsActivity.class);
        }
        // This activity is not finished here, so it stays below the target screen on the back
        // stack.
        startActivity(intent);
    }
}
