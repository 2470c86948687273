/*
 * A list adapter for choosing a secondary account. It shows each entry's display name in a
 * recycled row and reports taps on the row's action view to an optional listener. It reads from
 * the caller's list directly, and addData inserts into that same list before refreshing.
 */
package com.quanonor.sdk.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanonor.sdk.R;
import com.quanonor.sdk.callback.BTXHChoose;
import com.quanonor.sdk.model.bean.BTUserXHListBean;

import java.util.ArrayList;

/**
 * 选择小号
 */
public class BTXHAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference, so later changes to it appear once
     * notifyDataSetChanged runs.
     */
    private ArrayList<BTUserXHListBean> mDatas; // 小号的数据集合
    private Context mContext;

    public BTXHAdapter(ArrayList<BTUserXHListBean> datas, Context context) {
        mDatas = datas; // 赋值数据源
        mContext = context;
    }

    /**
     * May stay null; taps are then ignored.
     */
    private BTXHChoose mListener;

    public void setListener(BTXHChoose listener) {
        mListener = listener;
    }

    /**
     * 获取总条目数
     */
    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * 获取某个条目对应的数据
     */
    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    /**
     * 获取某个条目id
     */
    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes when addData shifts rows down.
        return position;
    }

    /**
     * 返回当前条目的正在显示的View对象
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // 1.创建条目View
            convertView = View.inflate(mContext, R.layout.bt_item_xh_list, null);
            // 2.创建ViewHolder对象  用于保存条目内部子View对象
            BTXHViewHolder holder = new BTXHViewHolder(convertView);
            // 3.将ViewHolder对象和convertView进行绑定
            convertView.setTag(holder);
        }

        // The bean and listener are bound again on every call, because a recycled view would
        // otherwise report the entry it showed before.
        final BTUserXHListBean bean = mDatas.get(position);

        BTXHViewHolder holder = (BTXHViewHolder) convertView.getTag();
        holder.tvName.setText(bean.getXh_showname());
        holder.tvAction.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onXhChoose(bean);
            }
        });
        return convertView;
    }

    /**
     * 在数据源头部插入数据并刷新Adapter
     */
    public void addData(BTUserXHListBean bean) {
        // Inserts at index 0, so the new account is listed first and every existing position moves
        // up by one.
        mDatas.add(0, bean);
        notifyDataSetChanged();
    }

    /**
     * Caches the two child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class BTXHViewHolder {
        TextView tvName;
        TextView tvAction;

        public BTXHViewHolder(View convertView) {
            tvName = convertView.findViewById(R.id.sdkTvXH);
            tvAction = convertView.findViewById(R.id.sdkTvXHAction);
        }
    }
}
