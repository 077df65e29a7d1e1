/*
 * Holds a topic's id and picture address, set through the two setters.
 */
package com.rendavik.app.test;

public class TopicDesign {// 专题设计
	String topicId;
	String topicUrl;// 图片地址

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public void setTopicUrl(String topicUrl) {
		this.topicUrl = topicUrl;
	}
}
