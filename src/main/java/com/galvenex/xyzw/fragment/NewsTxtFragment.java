/*
 * Shows a news section with a horizontal row of column tabs, a short headline list for the
 * selected column, and a two-column grid of hot items. All three are fed by a NewsViewModel shared
 * across the host activity. initViews sets up layout managers, registers LiveData observers,
 * creates adapters, then asks the view model for columns and hot items. When columns arrive, news
 * for the selected column is requested. A tab tap changes selectedColumn and requests again, and
 * news results are applied only if they still belong to the selected column.
 */
package com.galvenex.xyzw.fragment;

import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.galvenex.xyzw.BaseTabFragment;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.adapter.HomeNewsHotAdapter;
import com.galvenex.xyzw.adapter.HomeNewsTxtAdapter;
import com.galvenex.xyzw.adapter.NewsTxtCategoryAdapter;
import com.galvenex.xyzw.decoration.HomeGridDecoration;
import com.galvenex.xyzw.decoration.RecyclerViewHorizontalDivider;
import com.galvenex.xyzw.model.ItemTreeModel;
import com.galvenex.xyzw.model.NewsCategoryModel;
import com.galvenex.xyzw.model.NewsTxtModel;
import com.galvenex.xyzw.model.NewsViewModel;
import com.galvenex.xyzw.utils.ItemClickListener;
import com.galvenex.xyzw.utils.view.AdaptiveViewPager;
import com.galvenex.xyzw.utils.view.LayoutManager.MyGridLayoutManager;
import com.zalvelix.common.utils.UnitUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsTxtFragment extends BaseTabFragment {

    @BindView(R.id.rv_category)
    RecyclerView rvCategory;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.rv_news_hot)
    RecyclerView rvNewsHot;
    @BindView(R.id.ll_fragment)
    LinearLayout llFragment;

    private NewsTxtCategoryAdapter categoryAdapter;
    private HomeNewsHotAdapter hotAdapter;
    private HomeNewsTxtAdapter txtAdapter;

    private AdaptiveViewPager viewPager;
    private List<NewsTxtModel> newsList = new ArrayList<>();

    /**
     * Cap on the headlines shown before the trailing "look more" entry.
     */
    private int maxCount = 3;

    private List<NewsCategoryModel> columns;

    private NewsViewModel viewModel;

    /**
     * Index into columns; loadNewsForColumn resets it to 0 when it falls out of range.
     */
    private int selectedColumn = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_txt;
    }

    private void initAdapters() {
        categoryAdapter = new NewsTxtCategoryAdapter(activity);
        rvCategory.setAdapter(categoryAdapter);
        // A tap only records the index and requests that column's news. The list changes later,
        // through the txtData observer.
        categoryAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectedColumn = position;
                loadNewsForColumn();
            }
        });

        txtAdapter = new HomeNewsTxtAdapter(activity);
        recycler.setAdapter(txtAdapter);

        hotAdapter = new HomeNewsHotAdapter(activity);
        rvNewsHot.setAdapter(hotAdapter);
    }

    private void initLayoutManagers() {
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recycler.setLayoutManager(manager);
        // Decorations are added only once, since initViews may run again on the same RecyclerView.
        if (recycler.getItemDecorationCount() == 0) {
            RecyclerViewHorizontalDivider decoration = new RecyclerViewHorizontalDivider(activity,
                    RecyclerView.VERTICAL,
                    getResources().getColor(R.color.color_B9B9B9),
                    0, 0, false);
            recycler.addItemDecoration(decoration, 0);
        }
        recycler.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rvCategory.setLayoutManager(categoryLayoutManager);
        if (rvCategory.getItemDecorationCount() == 0) {
            rvCategory.addItemDecoration(new HomeGridDecoration(UnitUtils.dp2px(8.0F), 0.0F));
        }
        rvCategory.setItemAnimator(new DefaultItemAnimator());

        MyGridLayoutManager hotLayoutManager = new MyGridLayoutManager(activity, 2, RecyclerView.VERTICAL, false);
        // Scrolling is turned off in both directions so the hot grid does not scroll on its own.
        hotLayoutManager.setHorizontalScrollEnabled(false);
        hotLayoutManager.setVerticalScrollEnabled(false);
        rvNewsHot.setLayoutManager(hotLayoutManager);
        if (rvNewsHot.getItemDecorationCount() == 0) {
            rvNewsHot.addItemDecoration(new HomeGridDecoration(UnitUtils.dp2px(11.0F), 0.0F, false));
        }
        rvNewsHot.setItemAnimator(new DefaultItemAnimator());
    }

    private void observeViewModel() {
        // Scoped to the activity, so other fragments of that activity share this view model and
        // its LiveData.
        viewModel = ViewModelProviders.of(getBaseActivity()).get(NewsViewModel.class);
        viewModel.getColumnData().observe(this, new Observer<List<NewsCategoryModel>>() {
            @Override
            public void onChanged(@Nullable List<NewsCategoryModel> newsCategoryModels) {
                // Null or empty column lists are ignored, which keeps the previous tabs and news.
                if (newsCategoryModels == null || newsCategoryModels.isEmpty()) {
                    return;
                }
                columns = newsCategoryModels;
                categoryAdapter.setItems(columns);
                loadNewsForColumn();
            }
        });
        viewModel.getTxtData().observe(this, new Observer<List<NewsTxtModel>>() {
            @Override
            public void onChanged(@Nullable List<NewsTxtModel> newsTxtModels) {
                // Results are applied only when the view model's flag equals selectedColumn. A
                // late response for a previously tapped column therefore cannot overwrite the
                // current one.
                if (viewModel.getFlag() == selectedColumn) {
                    updateNewsList(newsTxtModels);
                }
            }
        });

        viewModel.getHotData().observe(this, new Observer<List<ItemTreeModel.ItemInfosBean>>() {
            @Override
            public void onChanged(@Nullable List<ItemTreeModel.ItemInfosBean> list) {
                updateHotList(list);
            }
        });
    }

    private void updateHotList(List<ItemTreeModel.ItemInfosBean> list) {
        if (list == null) {
            return;
        }
        hotAdapter.setItems(list);
    }

    /**
     * Keeps at most maxCount items and appends one entry titled look_more. Five incoming items
     * become three plus that row; two become two plus that row. A null list empties newsList but
     * returns before setItems, so the adapter is not given the change.
     */
    private void updateNewsList(List<NewsTxtModel> list) {
        newsList.clear();
        if (list == null) return;

        if (list.size() > maxCount) {
            newsList.addAll(list.subList(0, maxCount));
        } else {
            newsList.addAll(list);
        }
        NewsTxtModel more = new NewsTxtModel();
        more.setNewsTitle(getString(R.string.look_more));
        newsList.add(more);
        txtAdapter.setPlaceholderId(viewModel.getDefaultIconRes());
        txtAdapter.setColumnCode(selectedColumn);
        txtAdapter.setItems(newsList);

    }

    @Override
    protected void initViews() {
        // The adapters are created before requestColumnsAndHot starts the loads, so the callbacks
        // triggered by those loads find them.
        initLayoutManagers();
        observeViewModel();
        initAdapters();
        requestColumnsAndHot();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        if (viewPager != null) {
            viewPager.setViewForPosition(rootView, 0);
        }
    }

    public void requestColumnsAndHot() {
        viewModel.loadColumnData();
        viewModel.loadNewsHot();
    }

    public void loadNewsForColumn() {
        // Nothing is requested until columns have arrived and the view model exists.
        if (columns == null || columns.isEmpty() || viewModel == null) {
            return;
        }
        // If the column list shrinks, for example from five to three while index 4 is selected,
        // selection falls back to the first column.
        if (columns.size() <= selectedColumn) {
            selectedColumn = 0;
        }
        // The column name sets the default resource that updateNewsList later reads through
        // getDefaultIconRes. The index is then passed with the code so the result can be matched
        // against selectedColumn.
        viewModel.setNewsColumnDefaultRes(columns.get(selectedColumn).getColumnName());
        viewModel.loadNewsTxtData(selectedColumn, columns.get(selectedColumn).getColumnCode());
    }
}
