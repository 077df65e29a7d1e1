/*
 * Callback for loading the next page once a scrolling view reaches its bottom.
 */
package cn.melvirio.dpw92.widgt;

/**
 * 滑到底部时加载更多
 */
public interface MoreListener {
	void getMore();
}
