/*
 * Holds one picker entry as mutable strings (display text, an id and a price), with getters and
 * setters. It is Serializable, so entries can go through Java serialization.
 */
package com.garsavan.dayuanservice.App.Ui.XxCommon.view.pickerView;

import java.io.Serializable;

/**
 * 选择器数据项
 */
public class PickerBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String showContent;
    private String showId;
    public String price;//价格

    public String getShowContent() {
        return showContent;
    }

    public String getShowId() {
        return showId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public PickerBean(String showContent, String showId) {
        this.showContent = showContent;
        this.showId = showId;
    }

    /**
     * This constructor leaves all three fields null until the setters run.
     */
    public PickerBean() {
    }
}
