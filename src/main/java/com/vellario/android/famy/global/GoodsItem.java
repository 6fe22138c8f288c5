/*
 * Plain holder of one shop goods row: goods and item serials, types, price and unit, names, image,
 * links, valid days and package info.
 */
package com.vellario.android.famy.global;

/**
 * One goods row of the shop list (get_goods_list).
 */
public class GoodsItem {
	public int goodsSn;
	public String goodsType;
	public String remarks;
	public int price;
	public String unit;
	public int itemSn;
	public String itemName;
	public String itemDesc;
	public String itemType;
	public String image;
	public String infoLink;
	public String buyLink;
	public int validDay;
	public String packageInfo;
}
