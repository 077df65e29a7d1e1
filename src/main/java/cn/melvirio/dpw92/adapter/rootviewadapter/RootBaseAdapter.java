/*
 * Common BaseAdapter supertype for the root-view adapters; it adds no members.
 */
package cn.melvirio.dpw92.adapter.rootviewadapter;

import android.widget.BaseAdapter;

public abstract class RootBaseAdapter extends BaseAdapter {

}
