/*
 * Wraps a data list for a RecyclerView, adding an optional header view before it and an optional
 * footer view after it. When a header is present, adapter positions and data indexes differ by
 * one, so subclasses implement bindItem with the data index while the adapter handles the shift.
 * Holders come from BaseViewHolder, built from the stored header/footer views or from layoutId. On
 * attachment to a GridLayoutManager, header and footer rows span the full width.
 */
package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 可带头部和尾部的列表适配器
 */
public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in createItemViewHolder.
     */
    public final int TYPE_NORMAL=100;
    public final int TYPE_HEADER=101;
    public final int TYPE_FOOTER=102;

    protected  Context context;
    protected LayoutInflater inflater;
    //布局中每个mItem的布局
    protected int layoutId;
    //数据源
    protected List<T> data;

    private RecyclerView recyclerView;
    private View headerView, footerView;


    /**
     * The list may be null, in which case only header and footer rows are counted.
     */
    public HeaderFooterAdapter(Context context, int layoutId, List<T> data){
        this.context=context;
        inflater=LayoutInflater.from(context);
        this.layoutId=layoutId;
        this.data=data;

    }
    public List<T> getData() {
        return data;
    }

    /**
     * Notifies a full refresh, because positions of every row may change.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int i){
        // Only data rows are bound. For example, with a header, adapter position 3 maps to data
        // index 2.
        if (getItemViewType(i) == TYPE_NORMAL) {
            bindItem((BaseViewHolder) holder, hasHeader() ? i - 1 : i);
        }
    }

    /** Fills the views of the data row at this position. */
    public abstract void bindItem(BaseViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        return createItemViewHolder(parent, viewType);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent,int viewType){
        // Header and footer holders reuse the single stored views instead of inflating a layout.
        if (viewType == TYPE_FOOTER) {
            return BaseViewHolder.createFromView(context, parent, footerView);
        }else if (viewType == TYPE_HEADER){
            return BaseViewHolder.createFromView(context, parent, headerView);
        }
        return BaseViewHolder.createFromLayout(context, parent, layoutId);
    }
    /**
     * 获取当前位置在data中的position
     */
    protected int getDataPosition(BaseViewHolder holder) {
        int position = holder.getAdapterPosition();
        // The position can be NO_POSITION while the holder is not bound to a current position;
        // that value is passed through rather than shifted by the header.
        if (position == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        return hasHeader() ? position - 1 : position;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }



    @Override
    public int getItemCount() {
        // For example, 5 data items plus a header and a footer give 7 rows.
        int count = data == null ? 0 : data.size();
        if (hasFooter()) count++;
        if (hasHeader()) count++;
        return count;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        try {
            // Only the first RecyclerView attached is kept; span sizing is applied to that stored
            // view each time.
            if (this.recyclerView == null && this.recyclerView != recyclerView) {
                this.recyclerView =  recyclerView;
            }
            applySpanSize();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean hasHeader(){
        return headerView!=null;
    }
    public boolean hasFooter(){
        return footerView != null;
    }
    public boolean isHeaderPosition(int position){
        return hasHeader() && position==0;
    }
    public boolean isFooterPosition(int position){
        // The footer is always the last row, so this check depends on getItemCount.
        return hasFooter() && position == getItemCount() - 1;
    }
    private void applySpanSize() {
        if (this.recyclerView == null) return;
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.getSpanCount();
            // Header and footer take all spans, so they fill a full row, while data rows take one
            // span each.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean isHeaderOrFooter = isHeaderPosition(position) || isFooterPosition(position);
                    return isHeaderOrFooter ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }
}
