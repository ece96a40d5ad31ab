/*
 * Feeds a list or grid of payment-channel buttons, one per position, pairing each click listener
 * with the name at the same index. That name picks both the button's background drawable and its
 * label string.
 */
package com.galtalix.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.galtalix.utils.RUtils;

/**
 * @description 充值界面选择充值列表的适配器
 * 
 */
public class PayChooseAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		// Extra entries in the longer array are ignored, so 4 listeners and 3 names show 3
		// buttons.
		return Math.min(listeners.length, backgroundImageId.length);
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, since items have no data object of their own.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private Context mContext;
	private LayoutInflater inflater;
	private View.OnClickListener listeners[];
	private String[] backgroundImageId;

	/**
	 * 
	 * 构造函数
	 * 
	 */
	public PayChooseAdapter(Context c, View.OnClickListener listeners[],
			String[] backgroundImageId) {
		this.mContext = c;
		this.inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listeners = listeners;
		this.backgroundImageId = backgroundImageId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row reuses its button through the tag, but every field is still rebound
		// because the row may have shown another position.
		GirdTemp temp;
		if (convertView == null) {

			convertView = inflater.inflate(
					RUtils.getLayoutId("fc_pay_choose_item"), null);
			temp = new GirdTemp();

			temp.chargeBtn = (Button) convertView.findViewById(RUtils
					.getViewId("fc_pay_channel_btn"));

			// 把temp和convertView绑定到一起
			convertView.setTag(temp);

		} else {
			temp = (GirdTemp) convertView.getTag();
		}

		temp.chargeBtn.setOnClickListener(listeners[position]);
		temp.chargeBtn.setBackgroundResource(RUtils
				.getDrawableId(backgroundImageId[position]));
		temp.chargeBtn.setText(RUtils.getStringId(backgroundImageId[position]));
		return convertView;
	}

	private class GirdTemp {
		Button chargeBtn;
	}
}
