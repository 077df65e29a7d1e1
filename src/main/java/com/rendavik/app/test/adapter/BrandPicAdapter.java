/*
 * Fills brand cells through a view holder: a new cell is inflated and its views are looked up
 * once, and a recycled cell takes the holder back from its tag. Pictures load through ImageLoader,
 * which BaseActivity initialises.
 */
package com.rendavik.app.test.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendavik.app.MyBaseAdapter;
import com.rendavik.app.R;
import com.rendavik.app.test.domain.Brand;

import java.util.List;

/**
 * One grid cell per brand: its picture with the name under it.
 */
public class BrandPicAdapter extends MyBaseAdapter<Brand> {

	public BrandPicAdapter(Context context, List<Brand> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the layout_ attributes of the layout root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_brand, null);
			holder.iv_brand = (ImageView) convertView.findViewById(R.id.iv_brand);
			holder.tv_brand_name = (TextView) convertView.findViewById(R.id.tv_brand_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both fields are set on every call, so a recycled cell shows nothing left over from its
		// last brand.
		Brand b = data.get(position);
		ImageLoader.getInstance().displayImage(b.getBrandPicUrl(), holder.iv_brand);
		holder.tv_brand_name.setText(b.getBrandName());
		return convertView;
	}

	final class ViewHolder {
		ImageView iv_brand;
		TextView tv_brand_name;
	}
}
