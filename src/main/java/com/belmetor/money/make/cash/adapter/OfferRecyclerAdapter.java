package com.belmetor.money.make.cash.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.domain.Offer;
import com.belmetor.money.make.cash.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Offer rows. A tap on the row reports the row view (the listener expands it), a tap on btnAction
 * reports the button, and a long tap reports the item only.
 */
public class OfferRecyclerAdapter extends RecyclerView.Adapter<OfferRecyclerAdapter.OfferViewHolder> {

    private List<Offer> mItemList;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(View v, Offer item, int position);

        void onLongItemClick(Offer item, int position);
    }

    /**
     * The items are copied, so the caller's list (possibly immutable or null) is never changed.
     */
    public OfferRecyclerAdapter(List<Offer> itemList) {
        mItemList = itemList == null ? new ArrayList<Offer>() : new ArrayList<>(itemList);
    }

    public void setClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public List<Offer> getItemList() {
        return mItemList;
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer, parent, false);
        return new OfferViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OfferViewHolder holder, final int position) {
        final Offer offer = mItemList.get(position);

        holder.name.setText(offer.getName());
        holder.payment.setText(holder.itemView.getContext().getString(R.string.item_payment_text,
                NumberUtils.createNumberWithFormat(offer.getPayment(), "#,##0.00", 2)));
        holder.description.setText(offer.getDescription());
        holder.btnAction.setText(offer.getBtnDesc());
        ItemImageLoader.load(holder.image, offer.getImageUrl());

        // The listener is read at tap time, so one set after binding is still reached.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(holder.itemView, offer, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onLongItemClick(offer, position);
                }
                return true;
            }
        });
        holder.btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(holder.btnAction, offer, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public class OfferViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView payment;
        TextView description;
        Button btnAction;

        public OfferViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.offerImage);
            name = (TextView) itemView.findViewById(R.id.offerName);
            payment = (TextView) itemView.findViewById(R.id.offerPayment);
            description = (TextView) itemView.findViewById(R.id.offerDescription);
            btnAction = (Button) itemView.findViewById(R.id.btnAction);
        }
    }
}
