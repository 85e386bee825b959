/*
 * Shows a list of KeyValue pairs, binding each item's key and value into the row's name and value
 * text views.
 */
package com.galronix.sc.app.adapter;

import android.content.Context;

import com.galronix.app.lib_ui.recyclerview.BaseRecyclerAdapter;
import com.galronix.app.lib_ui.recyclerview.RecyclerViewHolder;
import com.galronix.app.sc.R;
import com.galronix.sc.app.ui.terminal.bean.KeyValue;

import java.util.List;

public class BatteriesManagementDataAdapter extends BaseRecyclerAdapter<KeyValue> {

    private Context mContext;
    private List<KeyValue> mItemList;

    public BatteriesManagementDataAdapter(Context context,
                                         List<KeyValue> itemList, int layoutId) {
        super(context, itemList, layoutId);

        mContext = context;
        // Holds the list reference given to the constructor, so bindData reads the item at each
        // position from it.
        mItemList = itemList;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, int position) {
        // Looks up the item for this row once and fills both text views from it.
        KeyValue info = mItemList.get(position);
        holder.getTextView(R.id.tvName).setText(info.getKey());
        holder.getTextView(R.id.tvValue).setText(info.getValue());
    }
}
