package com.belmetor.money.make.cash.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.domain.Action;
import com.belmetor.money.make.cash.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the actions history: image, name, status, date and payment.
 */
public class ActionRecyclerAdapter extends RecyclerView.Adapter<ActionRecyclerAdapter.ActionViewHolder> {

    private List<Action> mItemList;

    /**
     * The items are copied, so the caller's list (possibly immutable or null) is never changed.
     */
    public ActionRecyclerAdapter(List<Action> itemList) {
        mItemList = itemList == null ? new ArrayList<Action>() : new ArrayList<>(itemList);
    }

    public List<Action> getItemList() {
        return mItemList;
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action, parent, false);
        return new ActionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ActionViewHolder holder, int position) {
        Action action = mItemList.get(position);

        holder.name.setText(action.getName());
        holder.status.setText(action.getStatus());
        holder.createdAt.setText(action.getCreatedAt());
        holder.payment.setText(holder.itemView.getContext().getString(R.string.item_payment_text,
                NumberUtils.createNumberWithFormat(action.getPayment(), "#,##0.00", 2)));
        ItemImageLoader.load(holder.image, action.getImageUrl());
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public class ActionViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView status;
        TextView payment;
        TextView createdAt;

        public ActionViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.actionImage);
            name = (TextView) itemView.findViewById(R.id.actionName);
            status = (TextView) itemView.findViewById(R.id.actionStatus);
            payment = (TextView) itemView.findViewById(R.id.actionPayment);
            createdAt = (TextView) itemView.findViewById(R.id.actionCreatedAt);
        }
    }
}
