/*
 * Holds a brand's id, name and picture address; BrandPicAdapter reads the name and picture, while
 * the id can only be set.
 */
package com.rendavik.app.test.domain;

public class Brand {// 品牌
	String brandId;
	String brandName;// 品牌名字
	String brandPicUrl;// 品牌图片

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandPicUrl() {
		return brandPicUrl;
	}

	public void setBrandPicUrl(String brandPicUrl) {
		this.brandPicUrl = brandPicUrl;
	}
}
