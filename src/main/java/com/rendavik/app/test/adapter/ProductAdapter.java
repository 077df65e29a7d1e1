/*
 * Fills product cells through a view holder: a new cell is inflated and its four views are looked
 * up once, a recycled cell reuses the holder in its tag, and every field is set again for the
 * row's product.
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
import com.rendavik.app.test.domain.Product;

import java.util.List;

/**
 * One grid cell per product: picture, name, price and brand.
 */
public class ProductAdapter extends MyBaseAdapter<Product> {

	public ProductAdapter(Context context, List<Product> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the layout_ attributes of the layout root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product, null);
			holder.iv_product = (ImageView) convertView.findViewById(R.id.iv_product);
			holder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
			holder.tv_product_price = (TextView) convertView.findViewById(R.id.tv_product_price);
			holder.tv_product_brand = (TextView) convertView.findViewById(R.id.tv_product_brand);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product p = data.get(position);
		// The picture loads through ImageLoader, which BaseActivity initialises.
		ImageLoader.getInstance().displayImage(p.getProductUrl(), holder.iv_product);
		holder.tv_product_name.setText(p.getProductName());
		// The price text is shown as given after the yuan sign, so "12.50" shows "￥12.50"; a null
		// price shows "￥null".
		holder.tv_product_price.setText("￥" + p.getProductPrice());
		holder.tv_product_brand.setText(p.getProductBrandName());
		return convertView;
	}

	final class ViewHolder {
		ImageView iv_product;
		TextView tv_product_name;
		TextView tv_product_price;
		TextView tv_product_brand;
	}
}
