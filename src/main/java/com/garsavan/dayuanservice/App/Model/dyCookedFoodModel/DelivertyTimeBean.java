package com.garsavan.dayuanservice.App.Model.dyCookedFoodModel;

import com.bigkoo.pickerview.model.IPickerViewData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 配送时间: the reply of superMarket/goods/getOrderDeliveryTime (read by Gson in
 * DyGetOrderDeliveryTime), {"List":[{"date":"12月18日 周三","time":["09:00~12:00",...]},...]}.
 * Each day is one item of the checkout's first picker column, its times the second.
 */
public class DelivertyTimeBean {

    @SerializedName("List")
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements IPickerViewData {
        private String date;
        private List<String> time;

        public List<String> getTime() {
            return time;
        }

        /** 选择器显示的日期, also sent as orderDeliveryDate */
        public String getPickerViewText() {
            return date;
        }
    }
}
