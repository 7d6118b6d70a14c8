package com.belmetor.money.make.cash.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.domain.WithdrawMethod;
import com.belmetor.money.make.cash.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Withdraw method rows. The row's type decides which inputs show; the submit button carries the
 * row's WithdrawMethodViewHolder as its tag, so the listener can read the inputs from it.
 */
public class WithdrawMethodsRecyclerAdapter extends RecyclerView.Adapter<WithdrawMethodsRecyclerAdapter.WithdrawMethodViewHolder> {

    private List<WithdrawMethod> mItemList;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(View v, WithdrawMethod item, int position);

        void onLongItemClick(WithdrawMethod item, int position);
    }

    /**
     * The value is the "type" the server sends for a method.
     */
    public enum WithdrawTypes {
        Email_And_Amount(0),
        Email_And_Spinner(1),
        WebMoney(2);

        private int value;

        WithdrawTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The items are copied into a list of its own, because deleteAll clears it.
     */
    public WithdrawMethodsRecyclerAdapter(List<WithdrawMethod> itemList) {
        mItemList = itemList == null ? new ArrayList<WithdrawMethod>() : new ArrayList<>(itemList);
    }

    public void setClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public List<WithdrawMethod> getItemList() {
        return mItemList;
    }

    public void deleteAll() {
        mItemList.clear();
        notifyDataSetChanged();
    }

    @Override
    public WithdrawMethodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_withdraw_method, parent, false);
        return new WithdrawMethodViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WithdrawMethodViewHolder holder, final int position) {
        final WithdrawMethod method = mItemList.get(position);
        int type = method.getType();

        holder.name.setText(method.getName());
        holder.minimum.setText(holder.itemView.getContext().getString(R.string.item_min_amount_text,
                NumberUtils.createNumberWithFormat(method.getPayment(), "#,##0.00", 2)));
        ItemImageLoader.load(holder.image, method.getImageUrl());

        boolean isWebMoney = type == WithdrawTypes.WebMoney.getValue();
        boolean isSpinner = type == WithdrawTypes.Email_And_Spinner.getValue();
        holder.inputAccount.setVisibility(isWebMoney ? View.GONE : View.VISIBLE);
        holder.inputWm.setVisibility(isWebMoney ? View.VISIBLE : View.GONE);
        holder.inputAmount.setVisibility(isSpinner ? View.GONE : View.VISIBLE);
        holder.spinnerAmount.setVisibility(isSpinner ? View.VISIBLE : View.GONE);

        holder.btnWithdraw.setTag(holder);
        holder.btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v, method, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onLongItemClick(method, position);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public class WithdrawMethodViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView minimum;
        EditText inputAccount;
        EditText inputWm;
        EditText inputAmount;
        Spinner spinnerAmount;
        Button btnWithdraw;

        public WithdrawMethodViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.withdrawMethodImage);
            name = (TextView) itemView.findViewById(R.id.withdrawMethodName);
            minimum = (TextView) itemView.findViewById(R.id.withdrawMethodMinimum);
            inputAccount = (EditText) itemView.findViewById(R.id.input_account);
            inputWm = (EditText) itemView.findViewById(R.id.input_wm);
            inputAmount = (EditText) itemView.findViewById(R.id.input_amount);
            spinnerAmount = (Spinner) itemView.findViewById(R.id.spinner_amount);
            btnWithdraw = (Button) itemView.findViewById(R.id.btnWithdraw);
        }
    }
}
