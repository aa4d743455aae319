/*
 * Stand-in for the QuickSDK channel SDK, which no registry serves: a plain replacement that lets
 * the game shell run. It works on what it is given and signs nobody in with a real channel.
 */
package com.quicksdk.entity;

public class OrderInfo {
	private String cpOrderID;
	private String goodsName;
	private String goodsID;
	private String goodsDesc;
	private String extrasParams;
	private int count;
	private double amount;
	private double price;

	public String getCpOrderID() { return cpOrderID; }
	public void setCpOrderID(String cpOrderID) { this.cpOrderID = cpOrderID; }
	public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
	public void setGoodsID(String goodsID) { this.goodsID = goodsID; }
	public void setGoodsDesc(String goodsDesc) { this.goodsDesc = goodsDesc; }
	public String getExtrasParams() { return extrasParams; }
	public void setExtrasParams(String extrasParams) { this.extrasParams = extrasParams; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public double getAmount() { return amount; }
	public void setAmount(double amount) { this.amount = amount; }
	public void setPrice(double price) { this.price = price; }

	@Override
	public String toString() {
		return cpOrderID + " " + goodsID + " " + goodsName + " (" + goodsDesc + ") x" + count + " price " + price + " amount " + amount;
	}
}
