/*
 * Renders order options as fixed-width cards in a RecyclerView and forwards item, increase and
 * decrease taps to one listener, along with the tapped adapter position. setOrders stores a batch
 * flag and hands the list to the base adapter. bindItem uses that flag together with each
 * OrderBean to set the quantity controls, the prices, the checked background and a separate layout
 * for types 100 and 101.
 */
package com.mibelor.maid.download;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.maid.ad.banner.BaseViewHolder;
import com.mibelor.maid.ad.banner.HeaderFooterAdapter;
import com.nxkj.bb18.R;

import java.util.List;

public class OrderAdapter extends HeaderFooterAdapter<OrderBean> {
    /**
     * Receives taps; while it is null, taps are dropped.
     */
    private OnOrderActionListener listener;
    private boolean batchMode;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every view type is created as an item holder through createItemViewHolder, so click
        // listeners are attached once per holder.
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is bound as an item at its raw position, which indexes data directly.
        bindItem((BaseViewHolder) holder, position);
    }

    public void setOnOrderActionListener(OnOrderActionListener listener) {
        this.listener = listener;
    }

    public OrderAdapter(Context context, int layoutId, List list) {
        super(context, layoutId, list);
    }

    public void setOrders(List<OrderBean> orders, boolean isBatchMode) {
        // The flag is set before setData so that any bind triggered by the new data sees it.
        batchMode = isBatchMode;
        super.setData(orders);
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int position) {
        BaseViewHolder holder = super.createItemViewHolder(parent, position);
        // Listeners read getAdapterPosition at click time rather than capturing the bind position,
        // so a recycled or moved holder reports its current row.
        holder.findViewById(R.id.decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click is ignored when holder.getAdapterPosition() returns -1.
                if (holder.getAdapterPosition() == -1) {
                    return;
                }
                if (listener != null) {
                    listener.onDecreaseClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
        holder.findViewById(R.id.increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == -1) {
                    return;
                }
                if (listener != null) {
                    listener.onIncreaseClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item tap forwards the position without the -1 check used by the buttons.
                if (listener != null) {
                    listener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });

        return holder;
    }

    @Override
    public void bindItem(BaseViewHolder helper, int position) {
        OrderBean item = data.get(position);
        // The width is forced to 120 dp on every bind, overriding the layout file.
        helper.itemView.getLayoutParams().width = DimenUtil.dp2px(context, 120.0F);
        Log.d("OrderAdapter", "convert: " + helper.itemView.getLayoutParams().width);
        ViewGroup llOrderRoot = (ViewGroup) helper.findViewById(R.id.ll_order_root);
        TextView tvOrderTime = (TextView) helper.findViewById(R.id.tv_order_time);
        TextView tv_symbol = (TextView) helper.findViewById(R.id.tv_symbol);
        TextView tvOrderPrice = (TextView) helper.findViewById(R.id.tv_order_price);
        TextView tv_order_old_price = (TextView) helper.findViewById(R.id.tv_order_old_price);

        TextView tvOrderContent = (TextView) helper.findViewById(R.id.tv_order_content);
        TextView tvPricePerDay = (TextView) helper.findViewById(R.id.price_per_day);
        LinearLayout mBatchLayout = (LinearLayout) helper.findViewById(R.id.auto_order_batch_layout);
        TextView mOrderAmount = (TextView) helper.findViewById(R.id.order_amount);
        mOrderAmount.setText(String.valueOf(item.getNum()));
        // Multiple-quantity orders show the plus and minus controls; other orders hide them with
        // INVISIBLE in batch mode, which keeps their space, and with GONE otherwise.
        mBatchLayout.setVisibility(item.isMultiple() ? View.VISIBLE : (batchMode ? View.INVISIBLE : View.GONE));

        // An empty per-day price is hidden with INVISIBLE, so its space is kept.
        tvPricePerDay.setVisibility(TextUtils.isEmpty(item.getPricePerDay()) ? View.INVISIBLE : View.VISIBLE);//控制日均价格的显示
        tvPricePerDay.setText(item.getPricePerDay());
        // Both branches set a background because recycled holders keep the previous item's
        // background.
        if (item.isChecked()) {
            llOrderRoot.setBackgroundResource(R.drawable.shape_order_bg_checked);
        } else {
            llOrderRoot.setBackgroundResource(R.drawable.shape_order_bg_normal);
        }

        tvOrderTime.setText(item.getTime());
        tvOrderPrice.setText(item.getCurrentPrice());
        tv_order_old_price.setVisibility(View.VISIBLE);
        // The strike-through flag is OR'ed onto the existing paint flags, so the other flags are
        // left as they are.
        tv_order_old_price.getPaint().setFlags(tv_order_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tv_order_old_price.setText(context.getString(R.string.old_order_price).concat(item.getOriginPrice()));
        String tip = item.getContent();
        if (TextUtils.isEmpty(tip)) {
            tvOrderContent.setVisibility(View.GONE);
        } else {
            tvOrderContent.setText(tip);
            tvOrderContent.setVisibility(View.VISIBLE);
        }

        // Types 100 and 101 show the time text in the price slot and hide the time, symbol and old
        // price; the else branch restores all three because a recycled holder may carry the hidden
        // state.
        if (TextUtils.equals("100", item.getType()) || TextUtils.equals("101", item.getType())) {
            tvOrderTime.setVisibility(View.INVISIBLE);
            tv_symbol.setVisibility(View.GONE);
            tv_order_old_price.setVisibility(View.INVISIBLE);
            tvOrderPrice.setText(item.getTime());
        } else {
            tvOrderTime.setVisibility(View.VISIBLE);
            tv_symbol.setVisibility(View.VISIBLE);
            tv_order_old_price.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Positions passed in are values from getAdapterPosition at the moment of the tap.
     */
    public interface OnOrderActionListener {
        void onDecreaseClick(View itemView, int position);

        void onIncreaseClick(View itemView, int position);

        void onItemClick(View itemView, int position);
    }
}
