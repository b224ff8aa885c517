/*
 * Lists search results and colours where the search keyword appears in each result name.
 * setSearchResults stores the keyword before passing the list to setItems, so rows bound
 * afterwards use the new keyword. Each bind colours the first match of the keyword in the item
 * name. A tap passes the row index to the listener, and openH5Page opens the web page for that row
 * from its two stored URL parts.
 */
package com.galvenex.xyzw.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.base.BaseAdapter;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.network.responseModel.SearchResposeModel;
import com.galvenex.xyzw.utils.ItemClickListener;
import com.zalvelix.common.utils.LogUtils;
import com.zalvelix.common.utils.ToastUtils2;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter<SearchResposeModel, SearchResultAdapter.ResultViewHolder> {

    private ItemClickListener itemClickListener;

    private String keyword;
    /**
     * Holds only the match for the row being bound; it is recomputed at the start of every bind.
     */
    private  int matchIndex;

    public SearchResultAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
        try {
            // Rows with a null or empty name return here without setting text or a click listener.
            if (getItems().get(position).getItemName() == null||getItems().get(position).getItemName().isEmpty()) {
                return;
            }
            // For example, the name "tax refund" with the keyword "refund" gives index 4, and the
            // span below covers characters 4 to 10. A null keyword gives -1, so nothing is
            // coloured; an empty keyword gives index 0 and a zero-length span.
            matchIndex = keyword == null ? -1 : getItems().get(position).getItemName().indexOf(keyword);
            SpannableStringBuilder span = new SpannableStringBuilder(getItems().get(position).getItemName());
            if (matchIndex >= 0) {
                span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.nature_text_blue)),
                        matchIndex, matchIndex + keyword.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            holder.textView.setText(span);
            holder.itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            });
        }catch (Exception e){
            // Any exception thrown while binding is logged with its message here instead of
            // reaching RecyclerView.
            LogUtils.logError2("SearchResultAdapter异常==", e.getMessage());
        }

    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the hot-search item layout, so ResultViewHolder reads the same R.id.hot_text view
        // as SearchHotAdapter.
        return new ResultViewHolder(inflateItemView(parent,R.layout.search_hot_item));
    }

    public void setSearchResults(List<SearchResposeModel> searchResultList, String keyword) {
        this.keyword=keyword;
        setItems(searchResultList);
    }

    static class ResultViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ResultViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.hot_text);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void openH5Page(int position){
        // Both URL parts must be present; if either is null, a toast names the item and no page
        // opens.
        if(getItems().get(position).getThrdParm()==null||getItems().get(position).getAssembPath()==null){
            ToastUtils2.showShort(getItems().get(position).getItemName()+"未关联H5");
            return;
        }
        H5Launcher.openUrl(ApiUrls.joinUrls(getItems().get(position).getThrdParm(),getItems().get(position).getAssembPath()));
    }
}
