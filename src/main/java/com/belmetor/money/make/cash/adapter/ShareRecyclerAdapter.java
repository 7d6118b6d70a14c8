package com.belmetor.money.make.cash.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.domain.Share;
import com.belmetor.money.make.cash.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Share method rows: image, name and payment. Items can be removed one by one with delete.
 */
public class ShareRecyclerAdapter extends RecyclerView.Adapter<ShareRecyclerAdapter.ShareViewHolder> {

    private List<Share> mItemList;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(Share item, int position);

        void onLongItemClick(Share item, int position);
    }

    /**
     * The items are copied into a list of its own, because delete changes it.
     */
    public ShareRecyclerAdapter(List<Share> itemList) {
        mItemList = itemList == null ? new ArrayList<Share>() : new ArrayList<>(itemList);
    }

    public void setClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public List<Share> getItemList() {
        return mItemList;
    }

    /**
     * Removes the item at position; the rows after it are bound again so their positions stay
     * right.
     */
    public void delete(int position) {
        if (position < 0 || position >= mItemList.size()) {
            return;
        }
        mItemList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mItemList.size() - position);
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, parent, false);
        return new ShareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, final int position) {
        final Share share = mItemList.get(position);

        holder.name.setText(share.getName());
        holder.payment.setText(holder.itemView.getContext().getString(R.string.item_payment_text,
                NumberUtils.createNumberWithFormat(share.getPayment(), "#,##0.00", 2)));
        ItemImageLoader.load(holder.image, share.getImageUrl());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(share, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onLongItemClick(share, position);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public class ShareViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView payment;

        public ShareViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.shareImage);
            name = (TextView) itemView.findViewById(R.id.shareName);
            payment = (TextView) itemView.findViewById(R.id.sharePayment);
        }
    }
}
