/*
 * Sorts Data by firstN so that "#" comes after every other key and the rest follow String order,
 * so "A" before "B" before "#".
 */
package cn.melvirio.dpw92.widgt;

import cn.melvirio.dpw92.bean.Data;

import java.util.Comparator;

/**
 * 按首字母排列: A-Z, "#" 排在最后, 和SideBar的顺序一致
 */
public class PinyinComparator implements Comparator<Data> {

	@Override
	public int compare(Data o1, Data o2) {
		return compareFirstN(o1.firstN, o2.firstN);
	}

	/**
	 * Two "#" keys fall through to compareTo and give 0; n1 must not be null.
	 */
	static int compareFirstN(String n1, String n2) {
		if ("#".equals(n1) && !"#".equals(n2)) {
			return 1;
		} else if (!"#".equals(n1) && "#".equals(n2)) {
			return -1;
		}
		return n1.compareTo(n2);
	}
}
