/*
 * Holds one product's text fields; ProductAdapter reads the name, price, picture and brand, while
 * the id and collected state can only be set.
 */
package com.rendavik.app.test.domain;

public class Product {// 商品
	String productId;
	String productName;// 名字
	/**
	 * The price stays text and is shown unchanged, so no number formatting happens.
	 */
	String productPrice;// 价格
	String productUrl;// 图片地址
	String productBrandName;// 品牌
	/**
	 * Kept as text, with only a setter.
	 */
	String productCollected;// 是否收藏

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getProductUrl() {
		return productUrl;
	}

	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
	}

	public String getProductBrandName() {
		return productBrandName;
	}

	public void setProductBrandName(String productBrandName) {
		this.productBrandName = productBrandName;
	}

	public void setProductCollected(String productCollected) {
		this.productCollected = productCollected;
	}
}
