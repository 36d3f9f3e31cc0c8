/*
 * Holds a parsed shop list: a wrapper with a list of shop id and name pairs, read through getters.
 */
package com.garsavan.dayuanservice.App.Model.dyCookedFoodModel;

import java.util.List;

/**
 * 电商（店铺）列表（getShopList）返回数据，由 Gson 按字段名解析：
 * {"return_code":"0","list":[{"shop_id":"3","shop_name":".."}]}。
 * ListBean 也是“我的订单”切换店铺时发送的 EventBus 粘性事件。
 */
public class MarketListBean {

    /**
     * The reply's return_code has no matching field, so Gson skips it; list stays null when the
     * key is absent.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String shop_id;
        private String shop_name;

        public String getShop_id() {
            return shop_id;
        }

        /**
         * Only shop_id has a setter; shop_name is set only by parsing.
         */
        public void setShop_id(String shop_id) {
            this.shop_id = shop_id;
        }

        public String getShop_name() {
            return shop_name;
        }
    }
}
