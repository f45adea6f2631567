/*
 * Rearranges the statistics screen header for orientation. In landscape, the tab strip and save
 * button move into the header bar and the title and match title get new rules. In portrait, each
 * view goes back to its original parent, child index, layout params and padding. The constructor
 * snapshots all of these from the inflated layout once, and every apply call builds new params
 * from those copies, so repeated calls never pile up rules on live params.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ellevan.abcplus.R;

final class VideoDataLayoutController {
    public final View root;
    public final RelativeLayout headerBar;
    public final View tabContainer, titleView, saveButton, matchTitleView;
    public final ViewGroup tabParent, saveParent;
    /**
     * Original child positions, used by restore to reinsert views where they came from.
     */
    public final int tabIndex, saveIndex;
    public final LinearLayout.LayoutParams tabParams;
    public final RelativeLayout.LayoutParams titleParams, saveParams, matchTitleParams;
    /**
     * Original tab padding in left, top, right, bottom order. Landscape clears it, and portrait
     * restores it.
     */
    public final int[] tabPadding;

    public VideoDataLayoutController(View root) {
        this.root = root;
        headerBar = root.findViewById(R.id.header_bar);
        tabContainer = root.findViewById(R.id.tab_container);
        titleView = root.findViewById(cn.goodball.cut.R.id.tv_title);
        saveButton = root.findViewById(R.id.btn_save_stats_image);
        matchTitleView = root.findViewById(R.id.tv_match_title);
        tabParent = (ViewGroup) tabContainer.getParent();
        saveParent = (ViewGroup) saveButton.getParent();
        tabIndex = tabParent.indexOfChild(tabContainer);
        saveIndex = saveParent.indexOfChild(saveButton);
        // copies of the portrait layout params, restored when leaving landscape
        tabParams = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) tabContainer.getLayoutParams());
        titleParams = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) titleView.getLayoutParams());
        saveParams = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) saveButton.getLayoutParams());
        matchTitleParams = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) matchTitleView.getLayoutParams());
        tabPadding = new int[]{tabContainer.getPaddingLeft(), tabContainer.getPaddingTop(), tabContainer.getPaddingRight(), tabContainer.getPaddingBottom()};
    }

    /**
     * hasData only controls the save button's visibility. The status bar spacer is hidden in
     * landscape.
     */
    public void apply(boolean landscape, boolean hasData) {
        if (landscape) {
            RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(titleParams);
            titleLp.removeRule(RelativeLayout.CENTER_IN_PARENT);
            titleLp.addRule(RelativeLayout.END_OF, cn.goodball.cut.R.id.iv_back);
            titleLp.addRule(RelativeLayout.CENTER_VERTICAL);
            titleView.setLayoutParams(titleLp);
            // The save button and the tabs are moved into headerBar before their rules are set, so
            // that both are siblings there. RelativeLayout only resolves rules such as START_OF
            // against sibling views.
            moveTo(saveButton, headerBar);
            RelativeLayout.LayoutParams saveLp = new RelativeLayout.LayoutParams(saveParams);
            saveLp.addRule(RelativeLayout.CENTER_VERTICAL);
            saveLp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            saveButton.setLayoutParams(saveLp);
            saveButton.setVisibility(hasData ? View.VISIBLE : View.GONE);
            RelativeLayout.LayoutParams intro = new RelativeLayout.LayoutParams(matchTitleParams);
            // Dropping the start-of constraint lets the match title span the full width.
            intro.removeRule(RelativeLayout.START_OF);
            intro.width = ViewGroup.LayoutParams.MATCH_PARENT;
            matchTitleView.setLayoutParams(intro);
            moveTo(tabContainer, headerBar);
            // The tabs are 36dp high and sit between the title and the save button, with a 24dp
            // start margin and a 16dp end margin.
            RelativeLayout.LayoutParams tabs = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(36));
            tabs.addRule(RelativeLayout.END_OF, cn.goodball.cut.R.id.tv_title);
            tabs.addRule(RelativeLayout.START_OF, R.id.btn_save_stats_image);
            tabs.addRule(RelativeLayout.CENTER_VERTICAL);
            tabs.setMarginStart(dpToPx(24));
            tabs.setMarginEnd(dpToPx(16));
            tabContainer.setLayoutParams(tabs);
            tabContainer.setPadding(0, 0, 0, 0);
        } else {
            // Portrait uses fresh copies of the snapshots, so earlier landscape edits do not leak
            // back.
            titleView.setLayoutParams(new RelativeLayout.LayoutParams(titleParams));
            restore(tabContainer, tabParent, tabIndex, new LinearLayout.LayoutParams(tabParams));
            restore(saveButton, saveParent, saveIndex, new RelativeLayout.LayoutParams(saveParams));
            saveButton.setVisibility(hasData ? View.VISIBLE : View.GONE);
            matchTitleView.setLayoutParams(new RelativeLayout.LayoutParams(matchTitleParams));
            tabContainer.setPadding(tabPadding[0], tabPadding[1], tabPadding[2], tabPadding[3]);
        }
        root.findViewById(R.id.status_bar_spacer).setVisibility(landscape ? View.GONE : View.VISIBLE);
    }

    /**
     * Reattaches the view to its original parent at the saved index, clamped to the current child
     * count. For example, index 3 with 2 children appends at position 2. If the parent is
     * unchanged, only the params are replaced.
     */
    public static void restore(View view, ViewGroup parent, int index, ViewGroup.LayoutParams params) {
        if (view.getParent() != parent) {
            ((ViewGroup) view.getParent()).removeView(view);
            parent.addView(view, Math.min(index, parent.getChildCount()), params);
        } else {
            view.setLayoutParams(params);
        }
    }

    /**
     * Does nothing if the view is already there. Otherwise the view is appended last, and the
     * caller sets its params afterwards.
     */
    public static void moveTo(View view, ViewGroup parent) {
        if (view.getParent() == parent) return;
        ((ViewGroup) view.getParent()).removeView(view);
        parent.addView(view);
    }

    /**
     * Rounds dp times screen density. For example, 36dp at density 2.75 gives 99px.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * root.getResources().getDisplayMetrics().density);
    }
}
