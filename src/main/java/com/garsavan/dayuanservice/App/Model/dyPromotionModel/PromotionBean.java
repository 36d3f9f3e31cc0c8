/*
 * Wraps a single promotion (title, description, link) parsed by field name.
 */
package com.garsavan.dayuanservice.App.Model.dyPromotionModel;

/**
 * Describe : 活动信息（getPromotionInformation 的返回，Gson 按字段名解析）
 */
public class PromotionBean {

    private ListBean List;

    public ListBean getList() {
        return List;
    }

    public static class ListBean {
        private String promotion_title;
        private String promotion_desc;
        private String promotion_url;

        public String getPromotion_title() {
            return promotion_title;
        }

        public String getPromotion_desc() {
            return promotion_desc;
        }

        public String getPromotion_url() {
            return promotion_url;
        }
    }
}
