/*
 * Binds each task bean to one row of a coin-earning rules list. convert builds a highlighted
 * description from the task's type, reward and daily cap, and picks an icon. It then hands the
 * text and counts to bindTaskViews, which fills the description, the current/max counter, the
 * completion mark and a progress bar. The bar is scaled by 100 so animateProgress can tween it
 * from 0 to the current count over 300 ms, with updateProgress applying each frame. Rows whose max
 * is 0 or less are treated as unlimited: the bar area is hidden and a running total is shown
 * instead.
 */
package com.ellevan.abcplus.modules.wallet.coins.rule;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.CydatraTaskBean;
import com.jakewharton.rxbinding.view.RxView;
import com.evratix.common.utils.ColorPhrase;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class TaskRuleAdapter extends CommonAdapter<CydatraTaskBean> {

    /**
     * Application context taken from the constructor's context; every string and color lookup in
     * this adapter goes through it.
     */
    public Context appContext;

    public WarnClickListener warnClickListener;

    public void setWarnClickListener(WarnClickListener warnClickListener) {
        this.warnClickListener = warnClickListener;
    }

    /**
     * Passed as the first argument to each rule description format string in convert.
     */
    public String ruleTitle;

    public TaskRuleAdapter(Context context, int layoutId, List<CydatraTaskBean> datas, @NotNull String ruleTitle) {
        super(context, layoutId, datas);
        this.ruleTitle = ruleTitle;
        appContext = context.getApplicationContext();
    }

    @Override
    public void convert(ViewHolder holder, CydatraTaskBean cydatraTaskBean, int position) {
        // Counter text for the row, e.g. current 2 and max 5 give "2/5".
        String taskCount = cydatraTaskBean.getCurrent() + "/" + cydatraTaskBean.getMax();
        String increAdd = "";
        // The reward is wrapped in [] so formatHighlight colors it; how_increment 10 with
        // hit_increment 3 gives "[+10]/3", while hit_increment 1 or less gives "[+10]/".
        if (cydatraTaskBean.getHit_increment() > 1) {
            increAdd = "[+" + cydatraTaskBean.getHow_increment() + "]/" + cydatraTaskBean.getHit_increment();
        } else {
            increAdd = "[+" + cydatraTaskBean.getHow_increment() + "]/";
        }

        String progressDes = "";

        // A positive max is a daily cap, shown as max times the reward per hit, e.g. max 5 and
        // how_increment 10 give 50.
        if (cydatraTaskBean.getMax() > 0) {
            progressDes = appContext.getString(R.string.every_day_limit_format, cydatraTaskBean.getMax() * cydatraTaskBean.getHow_increment());
        } else {
            progressDes = appContext.getString(R.string.unlimited);
        }

        // Taps on the warn text are throttled to at most one per second before reaching
        // warnClickListener.
        RxView.clicks(holder.getTextView(R.id.task_tv_warn))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> warnClickListener.warnClick());

        // Both visibility states are set because rows are recycled; only comment tasks show the
        // warn text.
        if (cydatraTaskBean.getType().equals("task:comments")) {
            holder.getTextView(R.id.task_tv_warn).setVisibility(View.VISIBLE);
        } else {
            holder.getTextView(R.id.task_tv_warn).setVisibility(View.GONE);
        }

        String typeDes = "";
        // Default icon, kept for login tasks and for unmatched types, whose description also stays
        // empty.
        int resId = R.mipmap.ico_coin_login;
        switch (cydatraTaskBean.getType()) {

            case "task:theme-discuss":
                typeDes = appContext.getString(R.string.coins_rule_add_discuss, ruleTitle, increAdd, progressDes);
                resId = R.mipmap.ico_coin_topic;

                break;


            case "task:comments":
                typeDes = appContext.getString(R.string.coins_rule_comment, ruleTitle, increAdd, progressDes);
                resId = R.mipmap.ico_coin_comment;

                break;

            case "task:knowledge-comments":
                typeDes = appContext.getString(R.string.coins_rule_kown_comment, ruleTitle, increAdd, progressDes);
                resId = R.mipmap.ico_catcoin_knowledge;


                break;


            case "task:likes":
                typeDes = appContext.getString(R.string.coins_rule_like, ruleTitle, increAdd, progressDes);
                resId = R.mipmap.ico_coin_zan;

                break;


            case "task:commodity-comments":

                typeDes = appContext.getString(R.string.coins_rule_goods_comment, ruleTitle, increAdd, progressDes);
                resId = R.mipmap.ico_coin_goods;


                break;

            case "task:follow-topic":

                typeDes = appContext.getString(R.string.coins_rule_follow, ruleTitle, increAdd, progressDes);
                resId = R.mipmap.ico_coin_ximao;

                break;


            case "task:shares":
                typeDes = appContext.getString(R.string.coins_rule_share, ruleTitle, increAdd, progressDes);
                resId = R.mipmap.ico_coin_share;


                break;
            case "task:login":
                typeDes = appContext.getString(R.string.coins_rule_login, ruleTitle, increAdd, progressDes);
                break;

            default:
        }
        // Passing true replays the progress animation from zero on every bind.
        holder.setImageResource(R.id.task_iv_icon, resId);
        bindTaskViews(taskCount, cydatraTaskBean, formatHighlight(typeDes),
                holder.getTextView(R.id.task_tv_des), holder.getTextView(R.id.task_tv_count), holder.getImageViwe
                        (R.id.task_iv_compelete),
                        holder.getView(R.id.task_pb), true);

        // Unlimited tasks swap the bar for a total of current times how_increment, e.g. 4 hits of
        // 10 show 40.
        if (cydatraTaskBean.getMax() > 0){
            holder.getView(R.id.fl_right_container).setVisibility(View.VISIBLE);
            holder.getView(R.id.task_pb).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_total_count).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.fl_right_container).setVisibility(View.GONE);
            holder.getView(R.id.task_pb).setVisibility(View.GONE);
            holder.getView(R.id.ll_total_count).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.tv_total_count).setText(String.valueOf(cydatraTaskBean.getCurrent() * cydatraTaskBean.getHow_increment()));
        }

        // The final row hides its divider; every other row shows it, again set both ways for
        // recycled rows.
        if (position == getItemCount() - 1) {
            holder.setVisible(R.id.task_bottom_line, View.GONE);
        } else {
            holder.setVisible(R.id.task_bottom_line, View.VISIBLE);
        }
    }

    /**
     * Text between [ and ] gets themeColor and the rest colorW3, so the bracketed reward built in
     * convert stands out.
     */
    public final CharSequence formatHighlight(String source) {
        return ColorPhrase.from(source)
                .withSeparator("[]")
                .innerColor(ContextCompat.getColor(appContext, R.color.themeColor))
                .outerColor(ContextCompat.getColor(appContext, R.color.colorW3))
                .format();
    }

    public final void bindTaskViews(String taskCount, CydatraTaskBean taskBean,
                               CharSequence task, TextView taskDes, TextView taskOk,
                               ImageView takComepleted, ProgressBar pb, boolean playProgressAni) {
        taskDes.setText(task);
        taskOk.setText(taskCount);

        // Max and progress are both multiplied by 100, giving the animator 100 steps per task
        // unit; max 5 with current 2 runs the bar from 0 to 200 of 500.
        pb.setMax(taskBean.getMax() * 100);

        // The completed mark shows once current reaches max; with max 0 that holds for any current
        // of 0 or more.
        if (taskBean.getCurrent() >= taskBean.getMax()) {
            takComepleted.setVisibility(View.VISIBLE);
        } else {
            takComepleted.setVisibility(View.GONE);
        }
        if (playProgressAni) {
            animateProgress(pb, taskBean.getCurrent() * 100);
        } else {
            pb.setProgress(taskBean.getCurrent() * 100);
        }

    }

    /**
     * Animator update callback; a null bar makes every frame a no-op.
     */
    public static void updateProgress(ProgressBar pb, ValueAnimator animation) {
        if (pb != null) {
            // Frames with value 0 are skipped, because animateProgress already sets the bar to 0
            // before the animation starts. With a target of 0 every frame is 0, and this path never sets
            // the bar at all.
            if ((Integer) animation.getAnimatedValue() == 0) {
                return;
            }
            pb.setProgress((Integer) animation.getAnimatedValue());
        }
    }

    /**
     * Resetting to 0 first stops a recycled bar from showing the previous row's value before the
     * first nonzero frame.
     */
    public final void animateProgress(ProgressBar pb, int progress) {
        pb.setProgress(0);
        ValueAnimator animator = ValueAnimator.ofInt(0, progress).setDuration(300);
        animator.addUpdateListener(animation -> updateProgress(pb, animation));
        animator.start();
    }

    /**
     * Implemented by the adapter's user to react to taps on the warn text of comment tasks.
     */
    public interface WarnClickListener {
        void warnClick();
    }
}
