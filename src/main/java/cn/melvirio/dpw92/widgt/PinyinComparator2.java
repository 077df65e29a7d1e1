/*
 * Sorts Data2 by firstN with the same rule as Data by reusing PinyinComparator.compareFirstN, so
 * "#" still sorts last.
 */
package cn.melvirio.dpw92.widgt;

import cn.melvirio.dpw92.bean.Data2;

import java.util.Comparator;

/**
 * PinyinComparator for Data2 (本地视频).
 */
public class PinyinComparator2 implements Comparator<Data2> {

	@Override
	public int compare(Data2 o1, Data2 o2) {
		return PinyinComparator.compareFirstN(o1.firstN, o2.firstN);
	}
}
