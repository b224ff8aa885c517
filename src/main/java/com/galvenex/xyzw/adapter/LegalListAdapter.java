/*
 * Shows legal-person records, one row each, with a letter label, the name, a time value, the
 * identity number and a time range built from two text fields. The list passed to the constructor
 * is kept, not copied, so later changes to it appear after the adapter is notified. getItemCount
 * reads that list directly, so it must not be null.
 */
package com.galvenex.xyzw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.model.LegalModel;

import java.util.List;

public class LegalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LegalModel.TbBaseInfoNatureListBean> items;
    private final LayoutInflater inflater;

    public LegalListAdapter(List<LegalModel.TbBaseInfoNatureListBean> legalItems, Context context) {
        this.items = legalItems;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates LegalViewHolder instances.
        LegalViewHolder legalViewHolder = (LegalViewHolder) holder;
        // The first character of the real name becomes the label. substring(0, 1) needs a name at
        // least one character long.
        legalViewHolder.legalX.setText(String.format("%s", items.get(position).getRealName().substring(0, 1)));
        legalViewHolder.legalName.setText(String.format("%s", items.get(position).getRealName()));
        legalViewHolder.legalTime.setText(String.format("%s", items.get(position).getTxtHold1()));
        legalViewHolder.legalCardInfo.setText(String.format("身份信息：%s", items.get(position).getUserCardnum()));
        // txtHold1 "A" and txtHold2 "B" give "时间期限：A-B". The same txtHold1 value also fills the
        // separate time field above.
        legalViewHolder.legalTimeLimit.setText(String.format("时间期限：%s-%s", items.get(position).getTxtHold1(), items.get(position).getTxtHold2()));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.legal_show_item, parent, false);
        return new LegalViewHolder(view);
    }

    static class LegalViewHolder extends RecyclerView.ViewHolder {
        TextView legalX;
        TextView legalName;
        TextView legalTime;
        TextView legalCardInfo;
        TextView legalTimeLimit;

        LegalViewHolder(View view) {
            super(view);
            legalX = view.findViewById(R.id.legal_x);
            legalName = view.findViewById(R.id.legal_name);
            legalTime = view.findViewById(R.id.legal_time);
            legalCardInfo = view.findViewById(R.id.legal_card_info);
            legalTimeLimit = view.findViewById(R.id.legal_time_limit);
            RelativeLayout legalRelative = view.findViewById(R.id.legal_relative);
            TextView deleteNature = view.findViewById(R.id.deleteNature);
        }
    }

}
