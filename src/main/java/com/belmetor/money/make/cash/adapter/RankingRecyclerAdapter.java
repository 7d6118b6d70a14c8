package com.belmetor.money.make.cash.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.domain.TopPlayer;
import com.belmetor.money.make.cash.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Ranking rows: place, name, country, total and a marker comparing the place with prev_position.
 */
public class RankingRecyclerAdapter extends RecyclerView.Adapter<RankingRecyclerAdapter.RankingViewHolder> {

    private List<TopPlayer> mItemList;

    /**
     * The items are copied, so a subList or an immutable list from the caller is never changed.
     */
    public RankingRecyclerAdapter(List<TopPlayer> itemList) {
        mItemList = itemList == null ? new ArrayList<TopPlayer>() : new ArrayList<>(itemList);
    }

    public List<TopPlayer> getItemList() {
        return mItemList;
    }

    @Override
    public RankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking, parent, false);
        return new RankingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RankingViewHolder holder, int position) {
        TopPlayer player = mItemList.get(position);
        int place = position + 1;

        holder.position.setText(String.valueOf(place));
        holder.name.setText(StringUtils.trim(StringUtils.defaultString(player.getFirstName()) + " "
                + StringUtils.defaultString(player.getLastName())));
        holder.country.setText(StringUtils.defaultString(player.getCountryCode()));
        holder.total.setText(holder.itemView.getContext().getString(R.string.item_payment_text,
                NumberUtils.createNumberWithFormat(player.getTotal(), "#,##0.00", 2)));

        // A smaller previous place number is a better place, so the player went down. A new
        // player (prev_position 0) counts as moving up.
        if (player.getPrevPosition() == place) {
            holder.marker.setImageResource(R.drawable.item_rank_same);
            holder.marker.setContentDescription(holder.itemView.getContext().getString(R.string.item_rank_same_text));
        } else if (player.getPrevPosition() == 0 || player.getPrevPosition() > place) {
            holder.marker.setImageResource(R.drawable.item_rank_up);
            holder.marker.setContentDescription(holder.itemView.getContext().getString(R.string.item_rank_up_text));
        } else {
            holder.marker.setImageResource(R.drawable.item_rank_down);
            holder.marker.setContentDescription(holder.itemView.getContext().getString(R.string.item_rank_down_text));
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public class RankingViewHolder extends RecyclerView.ViewHolder {
        TextView position;
        ImageView marker;
        TextView name;
        TextView country;
        TextView total;

        public RankingViewHolder(View itemView) {
            super(itemView);

            position = (TextView) itemView.findViewById(R.id.rankPosition);
            marker = (ImageView) itemView.findViewById(R.id.rankMarker);
            name = (TextView) itemView.findViewById(R.id.rankName);
            country = (TextView) itemView.findViewById(R.id.rankCountry);
            total = (TextView) itemView.findViewById(R.id.rankTotal);
        }
    }
}
