/*
 * Holds one product's data in public fields and lets Android pass it between components through a
 * Parcel. writeToParcel flattens the fields in a fixed sequence, and CREATOR reads them back in
 * that same sequence into a new instance. Adding, removing or reordering a field means changing
 * both sides together.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品信息
 */

public class DyGoodsItem implements Parcelable{

    public int goods_id;      //商品id
    public String goods_name; //商品名称
    public String goods_contents;//商品详情
    public String goods_pic;      //商品图片  URL
    public Double goods_price_old;//原价 正常态
    public Double goods_price_new;//现价
    public int goods_type;  //商品类型
    public int goods_surplus; //剩余份数
    public String type_name;  //商品类型名称
    public int goods_count;   //每次加入购物车商品数量
    public String cookedFood_status;  //熟食状态信息
    public String cookedFood_type;    //熟食类型
    public String shop_id;            //店铺id
    public String shop_name;          //店铺名称
    public String goods_sale_count;   //售出商品数量


    @Override
    public int describeContents() {
        // Zero means no special contents, such as file descriptors, are flattened.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel stores no field names, so this write order must match the reads in
        // createFromParcel exactly; one mismatch shifts every later value.
        dest.writeInt(this.goods_id);
        dest.writeString(this.goods_name);
        dest.writeString(this.goods_contents);
        dest.writeString(this.goods_pic);
        // writeDouble takes a primitive, so both Double price fields are unboxed here and must be
        // non-null or this throws NullPointerException.
        dest.writeDouble(this.goods_price_old);
        dest.writeDouble(this.goods_price_new);
        dest.writeInt(this.goods_type);
        dest.writeInt(this.goods_surplus);
        dest.writeString(this.type_name);
        dest.writeInt(this.goods_count);
        dest.writeString(this.cookedFood_status);
        dest.writeString(this.cookedFood_type);
        dest.writeString(this.shop_id);
        dest.writeString(this.shop_name);
        dest.writeString(this.goods_sale_count);
    }

    public static final Creator<DyGoodsItem> CREATOR = new Creator<DyGoodsItem>() {
        @Override
        public DyGoodsItem createFromParcel(Parcel source) {
            // Builds the object with the no-argument constructor, then fills each field in the
            // order writeToParcel wrote it.
            DyGoodsItem goods = new DyGoodsItem();
            goods.goods_id = source.readInt();
            goods.goods_name = source.readString();
            goods.goods_contents = source.readString();
            goods.goods_pic = source.readString();
            // readDouble returns a primitive that is autoboxed into the Double fields, so prices
            // read back are never null.
            goods.goods_price_old = source.readDouble();
            goods.goods_price_new = source.readDouble();
            goods.goods_type = source.readInt();
            goods.goods_surplus = source.readInt();
            goods.type_name = source.readString();
            goods.goods_count = source.readInt();
            goods.cookedFood_status = source.readString();
            goods.cookedFood_type = source.readString();
            goods.shop_id = source.readString();
            goods.shop_name = source.readString();
            goods.goods_sale_count = source.readString();
            return goods;
        }

        @Override
        public DyGoodsItem[] newArray(int size) {
            // Every slot starts null and is filled when an array of this type is read.
            return new DyGoodsItem[size];
        }
    };
}
