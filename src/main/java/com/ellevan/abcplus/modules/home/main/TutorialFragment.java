/*
 * Shows a horizontal strip of video-only tutorials on the home screen, built on DynamicFragment
 * with refresh, load-more, footer and caching turned off. Server results arrive through
 * onNetResponseSuccess or onResponseError. Failures also arrive as text through showMessage. These
 * either let the base class fill mListDatas or swap the list for a status card. The card is
 * created lazily inside mRlListContainer. It is shown by showStatus and hidden by showList. A tap
 * on the card or its button goes to reloadData only while retryEnabled is set. Taps on list items
 * open VideoListActivity with just the items that carry a video. buildVideoJsonArray and
 * openVideoById expose the same list to outside callers by id.
 */
package com.ellevan.abcplus.modules.home.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.source.remote.DynamicClient;
import com.ellevan.abcplus.modules.dynamic.list.DynamicCachePolicy;
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment;
import com.ellevan.abcplus.modules.shortvideo.list.VideoListActivity;
import com.evratix.common.utils.ConvertUtils;
import com.evratix.common.utils.ToastUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class TutorialFragment extends DynamicFragment implements DynamicCachePolicy {

    /**
     * Upper bound on the entries buildVideoJsonArray returns. It does not limit what the list
     * itself shows.
     */
    private static final int DISPLAY_TUTORIAL_COUNT = 8;

    /**
     * Status card that replaces the list on loading, empty and error states. It stays null until
     * createEmptyView succeeds, which needs a context and a RelativeLayout container.
     */
    public View emptyStateView;

    public TextView titleView;

    public TextView messageView;

    public TextView retryButton;

    /**
     * Gates reloadData. showStatus sets it and showList clears it, so card and button taps only
     * reload while a retry-enabled error state is on screen.
     */
    public boolean retryEnabled;

    /**
     * The "new" feed type matches the source tag later passed to VideoListActivity.start. The
     * refresh flag in the bundle is set to false to match the overrides below.
     */
    public static TutorialFragment newInstance() {
        TutorialFragment fragment = new TutorialFragment();
        Bundle bundle = new Bundle();
        bundle.putString("dynamic_type", "new");
        bundle.putBoolean("bundle_isenable_refersh", false);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public MultiItemTypeAdapter<DynamicDetailBean> getAdapter() {
        // Registering this fragment as the click listener routes item taps to the onItemClick
        // override below.
        MultiItemTypeAdapter<DynamicDetailBean> adapter = new TutorialAdapter(getContext(), R.layout.item_tutorial, mListDatas);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
    }

    @Override
    public void initData() {
        // The base setup runs first. The adjustments below then change the refresh layout and
        // RecyclerView it configured, and the null checks skip any view that is not there.
        super.initData();
        createEmptyView();
        if (mRefreshlayout != null) {
            mRefreshlayout.setEnableLoadMore(false);
            mRefreshlayout.setEnableRefresh(false);
            mRefreshlayout.setEnableOverScrollDrag(false);
        }
        if (mRvList != null) {
            // Gives 16dp of padding on each side and 50dp at the bottom. With clipToPadding off,
            // items scroll under the padding instead of being cut at its edge.
            mRvList.setPadding(
                    ConvertUtils.dp2px(getContext(), 16),
                    0,
                    ConvertUtils.dp2px(getContext(), 16),
                    ConvertUtils.dp2px(getContext(), 50)
            );
            mRvList.setClipToPadding(false);
            // Removes only the first item decoration, so any decorations added after it stay in
            // place.
            if (mRvList.getItemDecorationCount() > 0) {
                mRvList.removeItemDecorationAt(0);
            }
        }
    }

    @Override
    public View getFooterView() {
        View view = super.getFooterView();
        // A zero-size, GONE footer takes no room at the end of the horizontal strip.
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public boolean showNoMoreData() {
        return false;
    }

    @Override
    public float getItemDecorationSpacing() {
        return 0;
    }

    @Override
    public boolean setUseSatusbar() {
        return true;
    }

    @Override
    public boolean isRefreshEnable() {
        return false;
    }

    @Override
    public boolean isLoadingMoreEnable() {
        return false;
    }

    @Override
    public boolean isDynamicFeatureEnabled() {
        return false;
    }

    @Override
    public boolean shouldReadDynamicCache() {
        return false;
    }

    @Override
    public boolean shouldWriteDynamicCache() {
        return false;
    }

    @Override
    public void onCacheResponseSuccess(List<DynamicDetailBean> listBean, boolean isLoadMoreData) {
        if (isLoadMoreData) {
            return;
        }
        mListDatas.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        setEmptyViewVisiable(false);
        hideRefreshState(false, true);
        if (listBean != null && !listBean.isEmpty()) {
            showList();
        } else {
            showStatus("视频教程加载中", "", false);
        }
    }

    @Override
    public void onNetResponseSuccess(List<DynamicDetailBean> data, boolean isLoadMoreData) {
        // An empty first page ends here with a "no tutorials" status, retry disabled and no call
        // to super. Any other result makes the list visible before super handles the data.
        if (!isLoadMoreData && (data == null || data.isEmpty())) {
            mListDatas.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            setEmptyViewVisiable(false);
            hideRefreshState(false, true);
            closeLoadingView();
            showStatus("暂无视频教程", "", false);
            return;
        }
        showList();
        if (mRvList != null) {
            mRvList.setVisibility(View.VISIBLE);
        }
        super.onNetResponseSuccess(data, isLoadMoreData);
    }

    @Override
    public void onResponseError(Throwable throwable, boolean isLoadMoreData) {
        // A toast is shown on every error. The full-size error card with retry only replaces the
        // list when the first page failed and nothing is shown yet. Otherwise super handles the
        // error and the existing items stay visible.
        hideRefreshState(isLoadMoreData, false);
        closeLoadingView();
        String message = getErrorMessage(throwable);
        ToastUtils.showToast(getContext(), message);
        if (!isLoadMoreData && mListDatas.isEmpty()) {
            showErrorState("视频教程加载失败", message);
        } else {
            super.onResponseError(throwable, isLoadMoreData);
        }
    }

    @Override
    public Integer onlyVideo() {
        return DynamicClient.DYNAMIC_TYPE_ONLY_VIDEO;
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Converts the adapter position to an index in mListDatas by subtracting the wrapper's
        // header count. Taps on headers or footers fall outside the range and go to super.
        int dataPosition = mHeaderAndFooterWrapper != null
                ? position - mHeaderAndFooterWrapper.getHeadersCount()
                : position;
        if (dataPosition < 0 || dataPosition >= mListDatas.size()) {
            super.onItemClick(view, holder, position);
            return;
        }
        DynamicDetailBean current = mListDatas.get(dataPosition);
        if (current == null || current.getVideo() == null) {
            super.onItemClick(view, holder, position);
            return;
        }
        // Builds the player list from video items only and maps the tapped index into it. Example:
        // items A (video), B (no video), C (video), tap on C at index 2. videos becomes [A, C] and
        // selectedPosition becomes 1.
        ArrayList<DynamicDetailBean> videos = new ArrayList<>();
        int selectedPosition = 0;
        for (int i = 0; i < mListDatas.size(); i++) {
            DynamicDetailBean item = mListDatas.get(i);
            if (item == null || item.getVideo() == null) {
                continue;
            }
            if (i == dataPosition) {
                selectedPosition = videos.size();
            }
            videos.add(item);
        }
        if (videos.isEmpty() || getContext() == null) {
            super.onItemClick(view, holder, position);
            return;
        }
        VideoListActivity.start(getContext(), videos, "new", selectedPosition);
    }

    /**
     * Returns at most DISPLAY_TUTORIAL_COUNT objects with title, the id as a string, and the cover
     * URL as img. Items without a video are skipped. With org.json, putting a null value removes
     * the key, so a missing cover leaves img out of the object.
     */
    public JSONArray buildVideoJsonArray() {
        JSONArray array = new JSONArray();
        if (mListDatas == null) {
            return array;
        }
        for (DynamicDetailBean data : mListDatas) {
            if (data == null || data.getVideo() == null) {
                continue;
            }
            String img = data.getVideo().getCover() == null ? null : data.getVideo().getCover().getUrl();
            try {
                JSONObject object = new JSONObject()
                        .put("title", data.getFeed_content())
                        .put("id", String.valueOf(data.getId()))
                        .put("img", img);
                array.put(object);
            } catch (JSONException ignored) {
                // An item that cannot be serialized is skipped.
            }
            // The count is checked after each append, so items skipped by the exception do not
            // count toward the limit. The loop stops once exactly 8 entries exist.
            if (array.length() == DISPLAY_TUTORIAL_COUNT) {
                break;
            }
        }
        return array;
    }

    /**
     * Matches videoId against each video item's id in string form. If several ids match, the last
     * one wins. Nothing happens when no match exists or the fragment is not attached.
     */
    public void openVideoById(String videoId) {
        ArrayList<DynamicDetailBean> videos = new ArrayList<>();
        // The -1 start marks "not found". An index inside videos is never below 0.
        int selectedPosition = -1;
        for (DynamicDetailBean item : mListDatas) {
            if (item == null || item.getVideo() == null) {
                continue;
            }
            if (String.valueOf(item.getId()).equals(videoId)) {
                selectedPosition = videos.size();
            }
            videos.add(item);
        }
        if (selectedPosition < 0 || !isAdded()) {
            return;
        }
        VideoListActivity.start(getContext(), videos, "new", selectedPosition);
    }

    /**
     * Checks are made in order, and being offline wins over the actual exception type. HTTP 5xx
     * gives the server-error text. Other HTTP codes are put into the message, for example 404
     * gives the failure text with (404). A null throwable fails every instanceof test and falls
     * through to the generic text.
     */
    public final String getErrorMessage(Throwable throwable) {
        if (!isNetworkAvailable()) {
            return "网络不可用，请检查网络后重试";
        }
        if (throwable instanceof UnknownHostException) {
            return "网络不可用，请检查网络后重试";
        }
        if (throwable instanceof SocketTimeoutException) {
            return "请求超时，请稍后重试";
        }
        if (throwable instanceof HttpException) {
            int code = ((HttpException) throwable).code();
            if (code >= 500) {
                return "服务器出错了，请稍后重试";
            }
            return "教程请求失败（" + code + "），请点击重试";
        }
        String message = throwable == null ? null : throwable.getMessage();
        if (!TextUtils.isEmpty(message)) {
            return "教程请求失败：" + message;
        }
        return "教程请求失败，请点击重试";
    }

    @Override
    public void showMessage(String message) {
        hideLoading();
        String error = buildErrorMessage(message);
        ToastUtils.showToast(getContext(), error);
        if (mListDatas.isEmpty()) {
            showErrorState("视频教程加载失败", error);
        } else {
            super.showMessage(error);
        }
    }

    /**
     * An empty server message is treated as a server error, unless the device is offline.
     */
    public final String buildErrorMessage(String message) {
        if (!isNetworkAvailable()) {
            return "网络不可用，请检查网络后重试";
        }
        if (TextUtils.isEmpty(message)) {
            return "服务器出错了，请稍后重试";
        }
        return "教程请求失败：" + message;
    }

    /**
     * Reports connected when no context or ConnectivityManager is available. This way a detached
     * fragment does not label errors as offline.
     */
    public final boolean isNetworkAvailable() {
        Context context = getContext();
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public final void createEmptyView() {
        // Safe to call repeatedly: after the first successful build it returns at once. It also
        // does nothing when the container is not a RelativeLayout, and the status methods then
        // only hide the list.
        if (emptyStateView != null || !(mRlListContainer instanceof RelativeLayout)) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }

        LinearLayout emptyView = new LinearLayout(context);
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(dpToPx(18), dpToPx(18), dpToPx(18), dpToPx(18));
        emptyView.setBackground(createBorderedDrawable("#FFFFFF", "#E6EAF2", dpToPx(18), dpToPx(1)));
        emptyView.setVisibility(View.GONE);
        emptyView.setClickable(true);
        // Both the card and the retry button lead to reloadData, which decides from retryEnabled
        // whether to act.
        emptyView.setOnClickListener(this::onEmptyViewClick);

        titleView = new TextView(context);
        titleView.setText("视频教程加载失败");
        titleView.setTextColor(Color.parseColor("#1C1E21"));
        titleView.setTextSize(15);
        titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        titleView.setGravity(Gravity.CENTER);
        emptyView.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#6C757D"));
        messageView.setTextSize(12);
        messageView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        messageParams.setMargins(0, dpToPx(6), 0, 0);
        emptyView.addView(messageView, messageParams);

        // The button starts hidden. showStatus shows it only for retry-enabled states.
        retryButton = new TextView(context);
        retryButton.setVisibility(View.GONE);
        retryButton.setText("点击重试");
        retryButton.setTextColor(Color.WHITE);
        retryButton.setTextSize(13);
        retryButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        retryButton.setGravity(Gravity.CENTER);
        retryButton.setPadding(dpToPx(18), dpToPx(8), dpToPx(18), dpToPx(8));
        retryButton.setBackground(createRoundedDrawable("#111827", dpToPx(99)));
        retryButton.setOnClickListener(this::onRetryClick);
        LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        retryParams.setMargins(0, dpToPx(12), 0, 0);
        emptyView.addView(retryButton, retryParams);

        RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The card is pinned to the top of the container. Its 50dp bottom margin matches the
        // RecyclerView's bottom padding.
        statusParams.setMargins(dpToPx(20), dpToPx(6), dpToPx(20), dpToPx(50));
        statusParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout container = (RelativeLayout) mRlListContainer;
        container.addView(emptyView, statusParams);
        emptyStateView = emptyView;
    }

    public final void showLoadFailed(String message) {
        showErrorState("视频教程加载失败", message);
    }

    public final void showErrorState(String title, String message) {
        showStatus(title, message, true);
    }

    /**
     * Builds the card if needed and fills it in. An empty title falls back to the load-failed
     * title, and an empty message hides the message line. The refresh layout and RecyclerView are
     * hidden so only the card remains.
     */
    public final void showStatus(String title, String message, boolean enableRetry) {
        createEmptyView();
        retryEnabled = enableRetry;
        if (titleView != null) {
            titleView.setText(TextUtils.isEmpty(title) ? "视频教程加载失败" : title);
        }
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
        if (retryButton != null) {
            retryButton.setVisibility(enableRetry ? View.VISIBLE : View.GONE);
            retryButton.setEnabled(enableRetry);
        }
        if (mRefreshlayout != null) {
            mRefreshlayout.getLayout().setVisibility(View.GONE);
        }
        if (mRvList != null) {
            mRvList.setVisibility(View.GONE);
        }
        if (emptyStateView != null) {
            // Making the card clickable only when retry is enabled stops taps on loading or empty
            // states from reaching reloadData.
            emptyStateView.setClickable(enableRetry);
            emptyStateView.setVisibility(View.VISIBLE);
        }
    }

    public final void showList() {
        // Clearing the flag stops a leftover card or button click from starting a reload after
        // content has appeared.
        retryEnabled = false;
        if (mRefreshlayout != null) {
            mRefreshlayout.getLayout().setVisibility(View.VISIBLE);
        }
        if (mRvList != null) {
            mRvList.setVisibility(View.VISIBLE);
        }
        if (emptyStateView != null) {
            emptyStateView.setVisibility(View.GONE);
        }
    }

    public final void onEmptyViewClick(View view) {
        reloadData();
    }

    public final void onRetryClick(View view) {
        reloadData();
    }

    public final void reloadData() {
        if (!retryEnabled) {
            return;
        }
        // Switches to a loading state with retry off before the request starts. This makes
        // retryEnabled false, so repeated taps cannot start a second request while one is running.
        // Offset 0 and false request the first page.
        showStatus("视频教程加载中", "", false);
        requestNetData(0L, false);
    }

    public final GradientDrawable createBorderedDrawable(String fillColor, String strokeColor, int radius, int strokeWidth) {
        GradientDrawable drawable = createRoundedDrawable(fillColor, radius);
        // Color.parseColor throws IllegalArgumentException on a malformed color string, so callers
        // must pass valid "#RRGGBB" values.
        drawable.setStroke(strokeWidth, Color.parseColor(strokeColor));
        return drawable;
    }

    public final GradientDrawable createRoundedDrawable(String color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public final int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 18dp at density
        // 2.75 is 49.5, and 49.5 + 0.5 gives 50px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
