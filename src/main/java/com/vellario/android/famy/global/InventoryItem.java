/*
 * Plain holder of one owned item: its purchase serial and owning group, the goods and item it came
 * from with price and type, buy and validity times, six extra values, rebuy and expiry flags and a
 * buy count.
 */
package com.vellario.android.famy.global;

/**
 * An owned item (item_info_* / get_member_item).
 */
public class InventoryItem {
	public int bsn;
	public int groupSn;
	public String groupName;
	public int groupUsn;
	public int goodsSn;
	public String goodsType;
	public int price;
	public int validDay;
	public int itemSn;
	public String itemName;
	public String itemDesc;
	public String itemType;
	public String buyType;
	public long buyDate;
	public long validDate;
	public String extraVar1;
	public String extraVar2;
	public String extraVar3;
	public String extraVar4;
	public String extraVar5;
	public String extraVar6;
	public boolean rebuy;
	public boolean autoRebuy;
	public boolean expire;
	public int buyCount;
}
