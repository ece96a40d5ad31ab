/*
 * Order data handed to the GaltaLix payment screen; being Serializable, it can be put into an
 * Intent or Bundle. GaltaLixConnection fills it from a core order, and AliPay_new reads the order
 * number back when payment succeeds.
 */
package com.galtalix.pay;

import java.io.Serializable;

/**
 * 支付信息
 */
public class FCPayInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 商品名称 */
	private String productName;
	/** 价格，单位：分 */
	private int fenPrice;
	/** 平台订单号，下单后由服务器返回 */
	private String orderNO;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getFenPrice() {
		return fenPrice;
	}

	public void setFenPrice(int fenPrice) {
		this.fenPrice = fenPrice;
	}

	public String getOrderNO() {
		return orderNO;
	}

	public void setOrderNO(String orderNO) {
		this.orderNO = orderNO;
	}
}
