/*
 * Draws each chart row as two image views sharing a LinearLayout by weight, with the bottom view
 * weighted by the item's value and the top view by the rest of 100.
 */
package com.galronix.sc.app.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import com.galronix.app.lib_ui.ScreenUtil;
import com.galronix.app.lib_ui.recyclerview.BaseRecyclerAdapter;
import com.galronix.app.lib_ui.recyclerview.RecyclerViewHolder;
import com.galronix.app.sc.R;
import com.galronix.sc.app.bean.BatteriesManagementChartInfo;

import java.util.List;

public class BatteriesManagementChartAdapter extends BaseRecyclerAdapter<BatteriesManagementChartInfo> {

    private Context mContext;
    /**
     * Same list reference given to the base adapter; bindData reads items from it by position.
     */
    private List<BatteriesManagementChartInfo> mItemList;

    public BatteriesManagementChartAdapter(Context context,
                                           List<BatteriesManagementChartInfo> itemList, int layoutId) {
        super(context, itemList, layoutId);
        mContext = context;
        mItemList = itemList;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position) {
        // The top weight is 100 minus the value, so a value of 70 would give the top weight 30 and
        // the bottom weight 70.
        int top = 100 - mItemList.get(position).getValue();
        int bottom = mItemList.get(position).getValue();

        // The width is a fixed 15dp converted to pixels; a height of 0 lets the LinearLayout size
        // each view by its weight alone.
        holder.getImageView(R.id.ivTop).setLayoutParams(
                new LinearLayout.LayoutParams(ScreenUtil.dp2px(mContext, 15.0F), 0, top));
        holder.getImageView(R.id.ivBottom).setLayoutParams(
                new LinearLayout.LayoutParams(ScreenUtil.dp2px(mContext, 15.0F), 0, bottom));
    }
}
