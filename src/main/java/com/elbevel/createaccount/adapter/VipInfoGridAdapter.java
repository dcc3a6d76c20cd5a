/*
 * Shows companies in a grid, where each cell has a logo loaded by Picasso from a server URL, the
 * company name and a background color. The selection is kept in the shared static PublicData.maps,
 * keyed by position, and it holds at most one entry because every selecting click clears it first.
 * getView paints a cell in the selected color when its ID matches the entry for its position. A
 * click toggles that entry and, only when selecting, tells the listener the company's ID and name.
 */
package com.elbevel.createaccount.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevel.createaccount.R;
import com.elbevel.createaccount.bean.VipInforBean;
import com.elbevel.createaccount.utils.PublicData;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VipInfoGridAdapter extends BaseAdapter {

	/**
	 * Must be set before the first selecting click, since the click handler calls it without a
	 * check.
	 */
	public interface OnCompanySelectedListener {
		public void onCompanyClick(String comID, String comName);
	}

	private OnCompanySelectedListener listener;
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<VipInforBean> mList;
	/**
	 * Joined to each photo path by plain concatenation, so a path such as /a.png loads from this
	 * base followed by /a.png.
	 */
	private String BaseUrl = "http://www.app-server.example";
	private VipInforBean mVipInforBean;
	
	public VipInfoGridAdapter(Context context, List<VipInforBean> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Swaps in a new list and redraws; positions in PublicData.maps are not adjusted, so a stored
	 * selection shows only if the same ID still sits at its position.
	 */
	public void onDateChange(List<VipInforBean> vipInforBean) {
		this.mList = vipInforBean;
		notifyDataSetChanged();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_girdview_vipinfo, null);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.layout = convertView.findViewById(R.id.id_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		mVipInforBean = mList.get(position);
		Picasso.with(mContext).load(BaseUrl + mVipInforBean.getComPhotoUrl()).into(holder.iv_logo);
		holder.tv_name.setText(mVipInforBean.getComName());
		Log.d("Tag", "imgurl---------" + (BaseUrl + mVipInforBean.getComPhotoUrl()));
		// Set first on every bind so a recycled cell loses an earlier highlight before the
		// selected color may override it.
		holder.layout.setBackgroundColor(mVipInforBean.getColor());  // 获取颜色
		// Example: maps holding {2: "c7"} highlights cell 2 only if its ID is "c7"; getId must not
		// return null here.
		if (mVipInforBean.getId().equals(PublicData.maps.get(position))) {
			holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.item_selected));
		} 
		
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the selected company again empties the selection and paints the cell
				// white; any other click replaces the single entry with this position and ID.
				if (PublicData.maps.containsValue(mList.get(position).getId())) {
					PublicData.maps.clear();
					holder.layout.setBackgroundColor(Color.WHITE);
				} else {
					PublicData.maps.clear();
					PublicData.maps.put(position, mList.get(position).getId());
					listener.onCompanyClick(mList.get(position).getId(), mList.get(position).getComName());
				}
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		private ImageView iv_logo;
		private TextView tv_name;
		private View layout;
	}

	public void setOnCompanySelectedListener(OnCompanySelectedListener listener) {
		this.listener = listener;
	}
	
}
