/*
 * Runs the search screen: a text box drives searches through SearchViewModel, and three lists (hot
 * terms, stored history and results) are shown or hidden by the LiveData observers. Typing
 * schedules a search 450 ms later, while Enter searches at once; both paths go through
 * triggerSearch and performSearch, where the searchSequence counter lets only the latest request
 * run. A term not yet in the history list is passed, with the SQLite database opened in onCreate,
 * to the view model's queryAndInsert, and the same database backs the history list. Tapping a
 * result runs an access check that may open the login or auth screens, and onActivityResult
 * finishes that flow using the tapped position kept in selectedPosition.
 */
package com.galvenex.xyzw.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.mobile.antui.dialog.AUNoticeDialog;
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;
import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.adapter.SearchHistoryAdapter;
import com.galvenex.xyzw.adapter.SearchHotAdapter;
import com.galvenex.xyzw.adapter.SearchResultAdapter;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.decoration.HomeGridDecoration;
import com.galvenex.xyzw.model.SearchViewModel;
import com.galvenex.xyzw.network.responseModel.SearchResposeModel;
import com.galvenex.xyzw.utils.ItemClickListener;
import com.galvenex.xyzw.utils.LoginChecker;
import com.galvenex.xyzw.utils.LoginSession;
import com.galvenex.xyzw.utils.LoginVerifier;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.db.DatabaseHelper;
import com.galvenex.xyzw.utils.view.SimpleTextWatcher;
import com.zalvelix.common.utils.UnitUtils;
import com.zalvelix.common.utils.StatusBarUtils;
import com.zalvelix.common.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索界面
 */

public class SearchActivity extends BaseActivity {
    @BindView(R.id.hot_search)
    RecyclerView hotRecyclerView;
    @BindView(R.id.history_search)
    RecyclerView historyRecycleView;
    @BindView(R.id.hotSearchLinear)
    LinearLayout hotLinearLayout;
    @BindView(R.id.historySearchLinear)
    LinearLayout historySearchLinear;
    @BindView(R.id.searchbar_edit)
    EditText searchEditText;
    @BindView(R.id.current_search)
    RecyclerView currentRecycleView;
    @BindView(R.id.deleteButton)
    ImageView deleteHistory;
    private List<String> hotList = new ArrayList<>();
    private List<String> historyList = new ArrayList<>();
    private List<SearchResposeModel> searchList = new ArrayList<>();
    private SearchHotAdapter hotAdapter;
    private SearchHistoryAdapter historyAdapter;
    private SearchResultAdapter resultAdapter;
    private SearchViewModel viewModel;
    /**
     * Opened writable in onCreate and shared by history loading, term insertion and the
     * clear-history delete, so it must be set before refreshHistory first runs.
     */
    private SQLiteDatabase database;
    /**
     * Index of the last tapped result, kept so onActivityResult can open that row after the login
     * or auth screen returns; it is 0 until a result is tapped.
     */
    private int selectedPosition;
    /**
     * Generation counter: each triggerSearch and each hot or history tap increments it, and a
     * search runs only if the number it captured still matches, so newer input cancels a pending
     * search.
     */
    private long searchSequence = 0;

    private void clearSearchText() {
        searchEditText.setText("");
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * The update calls create the three adapters first, since the listeners below are attached to
     * them; the layout managers must already be set by initRecyclerViews.
     */
    private void initListeners() {
        updateHotAdapter();
        updateHistoryAdapter();
        updateResultAdapter();

        hotAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (hotList == null || hotList.isEmpty()) {
                    AppLogger.debug("SearchActivity hotList is null");
                    return;
                }
                // Setting the text fires the text watcher, which calls triggerSearch(false). That
                // call starts the search; this method only moves the cursor, hides the keyboard
                // and shows loading. The sequence is bumped before the text is set, so the bump
                // drops an older pending search and not the one that the text change starts.
                searchSequence++;
                searchEditText.setText(hotList.get(position));
                searchEditText.setSelection(hotList.get(position).length());
                hideKeyboard(searchEditText);
                showLoading();
            }
        });

        historyAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (historyList == null || historyList.isEmpty()) {
                    AppLogger.debug("SearchActivity historyList is null");
                    return;
                }
                // Same steps as the hot-term tap: the text change starts the debounced search, and
                // this handler only places the cursor, hides the keyboard and shows loading.
                searchSequence++;
                searchEditText.setText(historyList.get(position));
                searchEditText.setSelection(historyList.get(position).length());
                hideKeyboard(searchEditText);
                showLoading();
            }
        });

        resultAdapter.setItemClickListener(new ItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onItemClick(int position) {
                // Stored before the empty check so onActivityResult can open this row once the
                // login or auth screen returns.
                selectedPosition = position;
                if (searchList == null || searchList.isEmpty()) {
                    AppLogger.debug("SearchActivity searchList is null");
                    return;
                }
                SearchResposeModel searchResposeModel = searchList.get(position);
                // A row whose name equals the more-recommendations string opens a fixed page and
                // skips the access check.
                if (searchResposeModel.getItemName().equals(getString(R.string.more_recommend))) {
                    H5Launcher.openUrl(H5PageUrls.serviceMoreUrl);//更多推荐
                    return;
                }
                // The row's getTxtHold5 value drives the check: onAllowed goes to the auth step
                // (request 2), onRejected opens the row's page at once, onNotLoggedIn opens login
                // (request 1000), and close does nothing.
                LoginChecker.getInstance().checkItemAccess(SearchActivity.this, searchResposeModel.getTxtHold5(), new LoginChecker.ItemCallback() {

                    @Override
                    public void onAllowed() {
                        gotoAuthStep();
                    }

                    @Override
                    public void onRejected() {
                        resultAdapter.openH5Page(position);
                    }

                    @Override
                    public void onNotLoggedIn() {
                        gotoLogin();
                    }

                    @Override
                    public void close() {
                    }
                });
            }
        });
    }

    /**
     * Creates and attaches the adapter on the first call only, then hands it the current list on
     * every call.
     */
    private void updateHistoryAdapter() {
        if (historyAdapter == null) {
            historyAdapter = new SearchHistoryAdapter(this);
            historyRecycleView.setAdapter(historyAdapter);
        }
        historyAdapter.setData(historyList);
    }

    private void updateHotAdapter() {
        if (hotAdapter == null) {
            hotAdapter = new SearchHotAdapter(this);
            hotRecyclerView.setAdapter(hotAdapter);
        }
        hotAdapter.setData(hotList);
    }

    /**
     * Unlike the other two, this only creates the adapter; results reach it later through
     * setSearchResults in the search observer.
     */
    private void updateResultAdapter() {
        if (resultAdapter == null) {
            resultAdapter = new SearchResultAdapter(this);
            currentRecycleView.setAdapter(resultAdapter);
        }
    }

    /**
     * Clearing the text also fires the text watcher, whose empty-text branch shows the hot and
     * history sections again.
     */
    @OnClick({R.id.clean_searchbar_edit})
    void searchBarOnclik() {
        clearSearchText();
        showKeyboard(searchEditText);
    }

    @OnClick({R.id.cancel_search})
    void cancel() {
        finish();
    }

    /**
     * The observers use this activity as lifecycle owner, so LiveData delivers to them only while
     * it is started.
     */
    private void observeViewModel() {
        viewModel = ViewModelProviders.of(this).get(SearchViewModel.class);

        viewModel.getHotData().observe(this, data -> {
            // Closes the dialog that loadData opened.
            dismissLoadingDialog();
            // A null payload keeps the previous hot list instead of clearing it.
            if (null != data) {
                hotList.clear();
                hotList.addAll(data);
            }
            if (hotList == null || hotList.isEmpty()) {
                hotLinearLayout.setVisibility(View.GONE);
            } else {
                hotLinearLayout.setVisibility(View.VISIBLE);
            }
            updateHotAdapter();
        });

        viewModel.getHistoryData().observe(this, data -> {
            // Unlike the hot list, history is cleared even when the payload is null, so null hides
            // the section.
            historyList.clear();
            if (null != data) {
                historyList.addAll(data);
            }
            if (historyList != null && historyList.size() > 0) {
                historySearchLinear.setVisibility(View.VISIBLE);
                // Showing history hides the result list and returns the screen to its idle layout.
                currentRecycleView.setVisibility(View.GONE);
                //历史记录
                updateHistoryAdapter();
            } else {
                historySearchLinear.setVisibility(View.GONE);
            }
        });

        viewModel.getSearchData().observe(this, data -> {
            dismissLoadingDialog();
            if (null != data && !data.isEmpty()) {
                String keyword = viewModel.getInputString();
                // Results are dropped when the keyword the view model searched differs from the
                // current trimmed text; for example, results for "ab" that arrive after the user
                // typed "abc" are ignored, though the loading dialog above is still dismissed.
                if (!TextUtils.equals(keyword, searchEditText.getText().toString().trim())) {
                    return;
                }
                searchList.clear();
                searchList.addAll(data);
                currentRecycleView.setVisibility(View.VISIBLE);
                hotLinearLayout.setVisibility(View.GONE);
                historySearchLinear.setVisibility(View.GONE);
                updateResultAdapter();
                resultAdapter.setSearchResults(searchList, viewModel.getInputString());
            } else {
                refreshHistory();
                hideKeyboard(searchEditText);
                clearSearchText();
            }
        });
    }

    /**
     * The loading dialog opened here is closed by the hot-data observer.
     */
    private void loadData() {
        showLoadingDialog();
        viewModel.loadHotData();
        refreshHistory();
    }

    /**
     * Runs only when sequence still equals searchSequence, so a stale debounced call returns
     * silently. The updateHistory flag only decides whether the loading dialog is shown; the
     * history insert happens on both paths whenever historyList lacks the term.
     */
    private void performSearch(long sequence, String searchText, boolean updateHistory) {
        if (searchSequence == sequence) {
            if (TextUtils.isEmpty(searchText)) {
                return;
            }
            if (updateHistory) {
                showLoading();
            }
            if (!TextUtils.isEmpty(searchText)) {
                if (!historyList.contains(searchText)) {
                    viewModel.queryAndInsert(database, searchText);
                }
            }
            viewModel.loadSearchData(searchText);
        }
    }

    /**
     * Enter passes true and the text watcher passes false. The counter is bumped first, so any
     * timer task scheduled by earlier keystrokes finds a mismatch; empty text cancels a pending
     * search this way and returns to the hot and history view.
     */
    private void triggerSearch(boolean updateHistory) {
        searchSequence++;
        final long sequence = searchSequence;
        final String searchText = searchEditText.getText().toString().trim();
        searchEditText.setSelection(searchText.length());

        if (updateHistory) {
            hideKeyboard(searchEditText);
        }
        if (TextUtils.isEmpty(searchText)) {
            hotLinearLayout.setVisibility(View.VISIBLE);
            historySearchLinear.setVisibility(View.VISIBLE);
            refreshHistory();
            return;
        }
        if (updateHistory) {
            // searchSequence still equals sequence here, since nothing ran in between.
            performSearch(searchSequence, searchText, true);
        } else {
            // debounce: only the latest input is searched after the delay
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    performSearch(sequence, searchText, false);
                }
            }, 450);
        }
    }

    private void showLoading() {
        showLoadingDialog();
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Request code 2 is matched in onActivityResult, where result 1 opens the selected page and
     * result 2 starts login verification.
     */
    private void gotoAuthStep() {
        Intent intent = new Intent(SearchActivity.this, AuthStepOneActivity.class);
        startActivityForResult(intent, 2, null);
    }

    /**
     * Each decoration is added only when the list has none, so calling this again does not stack
     * spacing.
     */
    public void initRecyclerViews() {
        LinearLayoutManager hotLayoutManager = new LinearLayoutManager(this);
        hotRecyclerView.setLayoutManager(hotLayoutManager);
        if (hotRecyclerView.getItemDecorationCount() == 0) {
            hotRecyclerView.addItemDecoration(new HomeGridDecoration(3.0F));
        }
        hotRecyclerView.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager resultLayoutManager = new LinearLayoutManager(this);
        currentRecycleView.setLayoutManager(resultLayoutManager);
        if (currentRecycleView.getItemDecorationCount() == 0) {
            currentRecycleView.addItemDecoration(new HomeGridDecoration(15.0F));
        }
        currentRecycleView.setItemAnimator(new DefaultItemAnimator());

        // History terms are laid out as chips that wrap into centred horizontal rows.
        ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(this)
                .setOrientation(ChipsLayoutManager.HORIZONTAL)
                .setChildGravity(Gravity.CENTER_HORIZONTAL)
                .setRowStrategy(ChipsLayoutManager.STRATEGY_DEFAULT)
                .withLastRow(true)
                .setGravityResolver(new IChildGravityResolver() {
                    @Override
                    public int getItemGravity(int i) {
                        return Gravity.CENTER;
                    }
                })
                .build();
        historyRecycleView.setLayoutManager(chipsLayoutManager);
        if (historyRecycleView.getItemDecorationCount() == 0) {
            historyRecycleView.addItemDecoration(new HomeGridDecoration(UnitUtils.dp2px(8.0F), UnitUtils.dp2px(12.0F)));
        }
        historyRecycleView.setItemAnimator(new DefaultItemAnimator());
    }

    //刷新历史记录
    public void refreshHistory() {
        // Results arrive through the history observer, so observeViewModel must have run before
        // this.
        viewModel.loadHistoryData(database);
    }

    /**
     * Request code 1000 is matched in onActivityResult.
     */
    public void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 1000, null);
    }

    @OnClick({R.id.deleteButton})
    public void deleteHistoryData() {
        AUNoticeDialog auNoticeDialog = new AUNoticeDialog(this, "提示", "是否清空搜索历史记录", "确定","取消");
        auNoticeDialog.setPositiveListener(new AUNoticeDialog.OnClickPositiveListener() {
            @Override
            public void onClick() {
                // Deletes every row of the user table, then reloads history from the database so
                // the observer updates the section.
                database.execSQL("delete from user");
                refreshHistory();
            }
        });
        auNoticeDialog.show();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.debug("requestCode " + requestCode);
        // Guards the index passed to openH5Page below.
        if (selectedPosition < 0) {
            return;
        }
        LoginSession loginSession = LoginSession.getSession();
        // After a successful login the login level is checked: onVerified leads to the auth step,
        // and onAlreadyVerified opens the page for the row tapped earlier.
        if (requestCode == 1000 && loginSession.isLoginSuccess()) {
            AppLogger.debug("onActivityResult login success");
            LoginChecker.getInstance().checkLoginLevel(SearchActivity.this, loginSession, new LoginChecker.LoginCallback() {
                @Override
                public void onVerified() {
                    gotoAuthStep();
                }

                @Override
                public void onAlreadyVerified() {
                    resultAdapter.openH5Page(selectedPosition);
                }

                @Override
                public void close() {

                }
            });
        }
        // Auth step results: 1 opens the page, 2 runs the verifier first and opens the page only
        // on success, and other codes do nothing.
        if (requestCode == 2) {
            if (resultCode == 1) {
                resultAdapter.openH5Page(selectedPosition);
            } else if (resultCode == 2) {
                LoginVerifier verifier = new LoginVerifier();
                verifier.start(this, new LoginVerifier.VerifyCallback() {
                    @Override
                    public void onSuccess() {
                        AppLogger.debug("登录成功");
                        resultAdapter.openH5Page(selectedPosition);
                    }

                    @Override
                    public void onFailure(String message) {
                        ToastUtils2.showShort(message);
                    }

                    @Override
                    public void close() {
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        ButterKnife.bind(this);
        StatusBarUtils.setTranslucent(this);

        // Opened before the listeners and data loading, all of which use database.
        DatabaseHelper dbHelper = new DatabaseHelper(this, "test_db", null, 1);
        database = dbHelper.getWritableDatabase();
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 搜索按钮响应
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
                    // 执行点击搜索按钮后的操作(结合业务需求，从文本框中获取关键字进行搜索)
                    triggerSearch(true);
                    // Only the key release triggers a search, so one press searches once although
                    // the listener sees both down and up events; returning true consumes it.
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit lands here, including setText calls from code such as item taps and
                // clearing.
                triggerSearch(false);
            }
        });
        hideKeyboard(searchEditText);

        // Order matters: layout managers first, then adapters and listeners, then the view model,
        // and loadData last, since it needs both viewModel and database.
        initRecyclerViews();
        initListeners();
        observeViewModel();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
