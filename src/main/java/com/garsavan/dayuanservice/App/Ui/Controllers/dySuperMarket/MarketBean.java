/*
 * Holds one response as nested plain objects: the response carries shops (ListBean), each shop
 * carries orders (DetailBean), and each order carries goods (OrderDetailBean). Every value,
 * including ids, status, prices and counts, is kept as text, so callers convert it themselves.
 * Fields are filled by name from the response keys, and nothing sets defaults. Any key absent from
 * the response leaves its field or list null. The response and shop levels are read-only, while
 * orders and goods expose setters so screens can change them in place.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket;

import java.util.List;

/**
 * 我的订单（getUserOrders）返回数据，由 Gson 按字段名解析：
 * {"return_code":"0","list":[{"shop_id":"4","shop_name":"..","detail":[{"order_id":..,"order_detail":[..]}]}]}
 */
public class MarketBean {

    /**
     * Raw response code text, such as "0" in the sample; no accessor converts or checks it.
     */
    private String return_code;
    /**
     * Null if the response has no "list" key; each element is one shop.
     */
    private List<ListBean> list;

    public String getReturn_code() {
        return return_code;
    }

    /**
     * May return null, so callers iterate only after a null check.
     */
    public List<ListBean> getList() {
        return list;
    }

    /**
     * 一个店铺及其订单
     */
    public static class ListBean {

        /**
         * Shop id kept as text, for example "4", not a number.
         */
        private String shop_id;
        private String shop_name;
        /**
         * Null when the shop entry has no "detail" key.
         */
        private List<DetailBean> detail;

        public String getShop_id() {
            return shop_id;
        }

        public String getShop_name() {
            return shop_name;
        }

        public List<DetailBean> getDetail() {
            return detail;
        }

        /**
         * 一个订单
         */
        public static class DetailBean {

            /**
             * Field names here must match the response keys exactly; a field renamed without a
             * matching key stays null after parsing.
             */
            private String order_id;
            private String order_status;
            private String order_type;
            private String date_added_c;
            /**
             * Total kept as text; arithmetic needs an explicit parse, which fails on a null or
             * non-numeric value.
             */
            private String price_total;
            private String receive_code;
            private String delivery_type;
            private String delivery_date;
            private String delivery_time;
            private String order_contents;
            /**
             * Has a getter only; the list is replaced only by parsing, but its elements can be
             * edited through their setters.
             */
            private List<OrderDetailBean> order_detail;

            public String getOrder_id() {
                return order_id;
            }

            /**
             * Setters change only this object in memory; nothing here sends the change back.
             */
            public void setOrder_id(String order_id) {
                this.order_id = order_id;
            }

            public String getOrder_status() {
                return order_status;
            }

            public void setOrder_status(String order_status) {
                this.order_status = order_status;
            }

            public String getOrder_type() {
                return order_type;
            }

            public void setOrder_type(String order_type) {
                this.order_type = order_type;
            }

            public String getDate_added_c() {
                return date_added_c;
            }

            public void setDate_added_c(String date_added_c) {
                this.date_added_c = date_added_c;
            }

            public String getPrice_total() {
                return price_total;
            }

            public void setPrice_total(String price_total) {
                this.price_total = price_total;
            }

            public String getReceive_code() {
                return receive_code;
            }

            public void setReceive_code(String receive_code) {
                this.receive_code = receive_code;
            }

            public String getDelivery_type() {
                return delivery_type;
            }

            public void setDelivery_type(String delivery_type) {
                this.delivery_type = delivery_type;
            }

            public String getDelivery_date() {
                return delivery_date;
            }

            public void setDelivery_date(String delivery_date) {
                this.delivery_date = delivery_date;
            }

            public String getDelivery_time() {
                return delivery_time;
            }

            public void setDelivery_time(String delivery_time) {
                this.delivery_time = delivery_time;
            }

            public String getOrder_contents() {
                return order_contents;
            }

            public void setOrder_contents(String order_contents) {
                this.order_contents = order_contents;
            }

            /**
             * Null when the order has no "order_detail" key.
             */
            public List<OrderDetailBean> getOrder_detail() {
                return order_detail;
            }

            /**
             * 订单中的一件商品，价格和数量都是文本
             */
            public static class OrderDetailBean {

                /**
                 * Only field of the goods entry without a setter.
                 */
                private String goods_id;
                private String goods_name;
                private String goods_pic;
                /**
                 * Unit price as text, for example "2.50"; a caller must parse it before
                 * multiplying by goods_count.
                 */
                private String goods_price_new;
                private String goods_count;

                public String getGoods_id() {
                    return goods_id;
                }

                public String getGoods_name() {
                    return goods_name;
                }

                public void setGoods_name(String goods_name) {
                    this.goods_name = goods_name;
                }

                public String getGoods_pic() {
                    return goods_pic;
                }

                public void setGoods_pic(String goods_pic) {
                    this.goods_pic = goods_pic;
                }

                public String getGoods_price_new() {
                    return goods_price_new;
                }

                public void setGoods_price_new(String goods_price_new) {
                    this.goods_price_new = goods_price_new;
                }

                public String getGoods_count() {
                    return goods_count;
                }

                public void setGoods_count(String goods_count) {
                    this.goods_count = goods_count;
                }
            }
        }
    }
}
