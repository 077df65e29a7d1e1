/*
 * Holds an ad's id, picture address and link; of these, only the picture address has a getter.
 */
package com.rendavik.app.test.domain;

public class Banner {// 轮播图
	String id;
	String picUrl;// 图片地址
	String what;// 链接

	public void setId(String id) {
		this.id = id;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setWhat(String what) {
		this.what = what;
	}
}
