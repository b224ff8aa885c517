/*
 * Shows a user's certificates as cards, each with one of six backgrounds, a masked certificate
 * number, a card name and the issuing department. The card name falls back to the certificate type
 * when empty. Items come from the base adapter's items list, and rows are inflated from
 * card_list_item with the detail label always hidden.
 */
package com.galvenex.xyzw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.base.BaseAdapter;
import com.galvenex.xyzw.model.MineCardResultModel;

public class MineCardShowAdapter extends BaseAdapter<MineCardResultModel.DataListBean, MineCardShowAdapter.CardViewHolder> {

    public MineCardShowAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull MineCardShowAdapter.CardViewHolder holder, int position) {
        // The number may be null or empty; the masking below handles both by leaving the number
        // text blank.
        String cardNameStr = items.get(position).getCertificateName();
        String needToHideCardNumberStr = items.get(position).getCertificateNumber();

        // position % 6 picks the background, so positions 0 and 6 share the first one and position
        // 7 gets the second.
        switch (position % 6) {
            case 0:
                holder.cardLayout.setBackgroundResource(R.drawable.mine_card_background1);
                break;
            case 1:
                holder.cardLayout.setBackgroundResource(R.drawable.mine_card_background2);
                break;
            case 2:
                holder.cardLayout.setBackgroundResource(R.drawable.mine_card_background3);
                break;
            case 3:
                holder.cardLayout.setBackgroundResource(R.drawable.mine_card_background4);
                break;
            case 4:
                holder.cardLayout.setBackgroundResource(R.drawable.mine_card_background5);
                break;
            case 5:
                holder.cardLayout.setBackgroundResource(R.drawable.mine_card_background6);
                break;
        }

        holder.details.setVisibility(View.GONE);

        // Clearing first matters for recycled rows: a null or empty number would otherwise keep
        // showing the previous card's number.
        holder.cardNumber.setText("");

        // Mask the middle part of the certificate number
        if (!(needToHideCardNumberStr == null || needToHideCardNumberStr.isEmpty())) {

            // Above 10 characters, the first 4 are kept, characters 4 to 9 become six asterisks
            // and the rest stays. "ABCDEFGHIJKL" becomes "ABCD******KL", the same length as the
            // original.
            if (needToHideCardNumberStr.length() > 10) {
                String startNumberStr = needToHideCardNumberStr.substring(0, 4);
                String endNumberStr = needToHideCardNumberStr.substring(10);
                needToHideCardNumberStr = String.format("%s******%s", startNumberStr, endNumberStr);
                holder.cardNumber.setText(needToHideCardNumberStr);
            } else if (needToHideCardNumberStr.length() > 4) {
                String startNumberStr = needToHideCardNumberStr.substring(0, 2);
                String endNumberStr = needToHideCardNumberStr.substring(4);
                needToHideCardNumberStr = String.format("%s**%s", startNumberStr, endNumberStr);
                holder.cardNumber.setText(needToHideCardNumberStr);
            } else {
                holder.cardNumber.setText(needToHideCardNumberStr);
            }
        }

        // 如果 cardNameStr 为空则,显示 证件类型
        String showCardName = TextUtils.isEmpty(cardNameStr) ? items.get(position).getCertificateType() : cardNameStr;

        holder.cardName.setText(showCardName);
        holder.issueDept.setText(items.get(position).getIssueDept());

        // The handler does nothing, but setting it makes the row clickable and replaces any
        // listener the recycled row had.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @NonNull
    @Override
    public MineCardShowAdapter.CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardViewHolder(inflateItemView(parent, R.layout.card_list_item));
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        TextView cardName;
        TextView cardNumber;
        TextView issueDept;
        TextView details;
        RelativeLayout cardLayout;

        public CardViewHolder(View itemView) {
            super(itemView);
            cardName = itemView.findViewById(R.id.card_name);
            cardNumber = itemView.findViewById(R.id.card_number);
            TextView userName = itemView.findViewById(R.id.user_name);
            issueDept = itemView.findViewById(R.id.zf_name);
            details = itemView.findViewById(R.id.details_right);
            cardLayout = itemView.findViewById(R.id.relative_card);
            ImageView iconImage = itemView.findViewById(R.id.iv_icon_image);
        }

    }

}
