/*
 * Pairs a title with a list of Cate entries, null until set.
 */
package cn.melvirio.dpw92.bean;

import java.util.List;

public class Category {
	public String title;//分类标题
	public List<Cate> cateList;//分类数据
}
