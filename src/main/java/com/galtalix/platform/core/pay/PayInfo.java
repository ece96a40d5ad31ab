/*
 * The game-side purchase request. It goes through PayManager and WebApiImpl.requestOrder to the
 * core server, then returns through the payment callbacks. GaltaLixConnection converts price to
 * whole fen before handing it to GaltaLix, writes sdkOrderNO after a successful payment, and tags
 * every PayEvent with gameOrderNO.
 */
package com.galtalix.platform.core.pay;

/**
 * 游戏传入的支付信息
 */
public class PayInfo {

	/** 游戏订单号 */
	private String gameOrderNO;

	private String productId;

	private String productName;

	/** 支付金额 */
	private double price;

	/** 获得的游戏币数量 */
	private int amount;

	/** 平台订单号 */
	private String sdkOrderNO;

	/** 下单时间 */
	private String orderTime;

	public String getGameOrderNO() {
		return gameOrderNO;
	}

	public void setGameOrderNO(String gameOrderNO) {
		this.gameOrderNO = gameOrderNO;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getSdkOrderNO() {
		return sdkOrderNO;
	}

	public void setSdkOrderNO(String sdkOrderNO) {
		this.sdkOrderNO = sdkOrderNO;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

}
