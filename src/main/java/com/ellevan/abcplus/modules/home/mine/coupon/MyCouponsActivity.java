/*
 * Shows the VIP coupon history from the system repository as a list, with a progress view and an
 * empty or failure panel. onCreate wires the views and the CouponAdapter. Each onResume and each
 * retry tap runs loadCoupons, which shows the progress view, subscribes to the repository and, on
 * a result or an error, fills the adapter and sets the panel's texts and visibility. Every request
 * goes into a CompositeSubscription that onDestroy clears, so callbacks stop touching the views
 * once the activity is gone. CouponAdapter binds each coupon into a CouponViewHolder, dims
 * unavailable ones and sends the use button to VipActivity.
 */
package com.ellevan.abcplus.modules.home.mine.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.vip.VipCouponBean;
import com.ellevan.abcplus.modules.home.mine.vip.VipActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public final class MyCouponsActivity extends AppCompatActivity {

    /**
     * Holds every subscription that loadCoupons creates, so that onDestroy can unsubscribe all of
     * them at once.
     */
    public final CompositeSubscription subscriptions = new CompositeSubscription();

    public View progressView;
    public View emptyLayout;
    public TextView emptyTitle;
    public TextView emptyDescription;
    public TextView retryButton;
    public CouponAdapter couponAdapter;

    /**
     * The Intent carries no extras because the screen loads all of its data itself.
     */
    public static void start(@NonNull Context context) {
        context.startActivity(new Intent(context, MyCouponsActivity.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.WHITE);
        // The light-status-bar flag makes the system draw the status bar icons dark, so they stay
        // visible on the white bar set just above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_my_coupons);

        findViewById(cn.goodball.cut.R.id.iv_back).setOnClickListener(this::onBackClick);
        progressView = findViewById(R.id.progress_loading);
        emptyLayout = findViewById(R.id.layout_empty);
        emptyTitle = findViewById(R.id.tv_empty_title);
        emptyDescription = findViewById(R.id.tv_empty_description);
        retryButton = findViewById(R.id.btn_retry);
        // Retry goes through the same loadCoupons path as onResume, so a retry resets the progress
        // view and the panel in the same way.
        retryButton.setOnClickListener(this::onRetryClick);

        RecyclerView recyclerView = findViewById(R.id.rv_coupons);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty and only receives data from the loadCoupons callbacks.
        couponAdapter = new CouponAdapter(this);
        recyclerView.setAdapter(couponAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate reloads the list each time the screen comes back to
        // the foreground, for example after returning from VipActivity opened by a use button.
        loadCoupons();
    }

    @Override
    public void onDestroy() {
        // Clearing before super.onDestroy unsubscribes any pending request, so none of the
        // callbacks below runs against destroyed views.
        subscriptions.clear();
        super.onDestroy();
    }

    public final void onBackClick(View view) {
        finish();
    }

    public final void onRetryClick(View view) {
        loadCoupons();
    }

    /**
     * The panel is hidden up front so that a failure message from an earlier attempt is not shown
     * while the new request runs.
     */
    public final void loadCoupons() {
        progressView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        Subscription subscription = AppApplication.getAppInstance().getSystemRepository()
                .getVipCouponHistory()
                .subscribe(new Subscriber<List<VipCouponBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressView.setVisibility(View.GONE);
                        // The list is emptied on failure so that coupons from an earlier
                        // successful load do not stay under the failure message. This is the only
                        // path that shows the retry button.
                        couponAdapter.setCoupons(new ArrayList<>());
                        emptyTitle.setText(R.string.coupon_load_failed);
                        emptyDescription.setText(R.string.coupon_empty_description);
                        retryButton.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(List<VipCouponBean> bean) {
                        progressView.setVisibility(View.GONE);
                        // A null result is treated as an empty list, so setCoupons always receives
                        // a non-null list for its addAll.
                        List<VipCouponBean> coupons = bean == null ? new ArrayList<>() : bean;
                        couponAdapter.setCoupons(coupons);

                        boolean empty = coupons.isEmpty();
                        // The title is reset to the empty text because an earlier error may have
                        // left the failure title in place. The panel shows only for zero coupons:
                        // with three coupons it stays hidden.
                        emptyTitle.setText(R.string.coupon_empty_title);
                        emptyDescription.setText(R.string.coupon_empty_description);
                        retryButton.setVisibility(View.GONE);
                        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Keeps its own list: setCoupons copies the given items into coupons, so later changes to the
     * caller's list do not reach the rows until the next setCoupons call.
     */
    public static final class CouponAdapter extends RecyclerView.Adapter<CouponViewHolder> {

        public final Context context;
        public final List<VipCouponBean> coupons = new ArrayList<>();

        public CouponAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public CouponViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_vip_coupon, parent, false);
            return new CouponViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CouponViewHolder holder, int position) {
            VipCouponBean coupon = coupons.get(position);
            // This single flag drives the background, both text colours, the use button's
            // visibility and the row opacity together.
            boolean available = coupon.isAvailable();

            holder.layoutAmount.setBackgroundResource(available
                    ? R.drawable.bg_my_coupon_amount_available
                    : R.drawable.bg_my_coupon_amount_disabled);
            holder.tvAmount.setText(formatAmount(coupon.getAmount()));
            holder.tvAmount.setTextColor(Color.parseColor(available ? "#F15B2A" : "#8A9099"));
            // A null or empty name falls back to a fixed label.
            holder.tvName.setText(TextUtils.isEmpty(coupon.getName()) ? "会员优惠券" : coupon.getName());
            holder.tvDescription.setText(TextUtils.isEmpty(coupon.getDescription())
                    ? context.getString(R.string.coupon_usage_default)
                    : coupon.getDescription());
            holder.tvExpiry.setText("有效期至 " + formatExpiry(coupon.getExpires_at()));
            // The label comes from the status string and not from isAvailable, so the label text
            // and the available styling are chosen from different fields.
            holder.tvStatus.setText(getStatusText(context, coupon.getStatus()));
            holder.tvStatus.setTextColor(Color.parseColor(available ? "#F15B2A" : "#8A9099"));

            holder.btnUse.setVisibility(available ? View.VISIBLE : View.GONE);
            // The listener is set on every bind, even when the button is hidden.
            holder.btnUse.setOnClickListener(this::openVip);
            // Unavailable rows are drawn at 0.78 opacity.
            holder.itemView.setAlpha(available ? 1f : 0.78f);
        }

        @Override
        public int getItemCount() {
            return coupons.size();
        }

        public void setCoupons(List<VipCouponBean> newCoupons) {
            coupons.clear();
            coupons.addAll(newCoupons);
            // Redraws every row, because the whole list may have been replaced.
            notifyDataSetChanged();
        }

        public final void openVip(View view) {
            VipActivity.Companion.start(context);
        }

        /**
         * Only the exact lowercase strings "available", "reserved" and "used" are matched. Any
         * other value, including null, gets the expired label, and calling equals on the literal
         * means a null status cannot throw.
         */
        public static String getStatusText(Context context, String status) {
            if ("available".equals(status)) {
                return context.getString(R.string.coupon_status_available);
            }
            if ("reserved".equals(status)) {
                return context.getString(R.string.coupon_status_reserved);
            }
            if ("used".equals(status)) {
                return context.getString(R.string.coupon_status_used);
            }
            return context.getString(R.string.coupon_status_expired);
        }

        /**
         * Whole amounts drop the decimals: 1500 gives "¥15". Other amounts keep two decimals: 1250
         * gives 12.5 and then "¥12.50". Locale.CHINA keeps the dot as the decimal separator. A
         * negative amount such as -150 gives "¥-1.50".
         */
        public static String formatAmount(int cents) {
            if (cents % 100 == 0) {
                return "¥" + (cents / 100);
            }
            return String.format(Locale.CHINA, "¥%.2f", cents / 100f);
        }

        /**
         * Keeps at most the first ten characters. A 19-character value is cut to its first 10, a
         * shorter value stays whole, and a null or empty value gives "-".
         */
        public static String formatExpiry(String value) {
            if (TextUtils.isEmpty(value)) {
                return "-";
            }
            return value.length() >= 10 ? value.substring(0, 10) : value;
        }
    }

    /**
     * Looks up the row's child views once per inflated row, so that binding does not search the
     * view tree again.
     */
    public static final class CouponViewHolder extends RecyclerView.ViewHolder {
        public final View layoutAmount;
        public final TextView tvAmount;
        public final TextView tvName;
        public final TextView tvDescription;
        public final TextView tvExpiry;
        public final TextView tvStatus;
        public final TextView btnUse;

        public CouponViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutAmount = itemView.findViewById(R.id.layout_amount);
            tvAmount = itemView.findViewById(cn.goodball.cut.R.id.tv_amount);
            tvName = itemView.findViewById(cn.goodball.cut.R.id.tv_name);
            tvDescription = itemView.findViewById(R.id.tv_description);
            tvExpiry = itemView.findViewById(R.id.tv_expiry);
            tvStatus = itemView.findViewById(R.id.tv_status);
            btnUse = itemView.findViewById(R.id.btn_use);
        }
    }
}
