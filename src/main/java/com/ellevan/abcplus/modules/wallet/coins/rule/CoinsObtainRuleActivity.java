package com.ellevan.abcplus.modules.wallet.coins.rule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevan.abcplus.data.beans.CydatraTaskBean;
import com.evratix.baseproject.base.TSActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * How to earn coins: check-in and tasks. The fragment injects its own presenter.
 */
public class CoinsObtainRuleActivity extends TSActivity<CoinsObtainRulePresenter, CoinsObtainRuleFragment> {

    /** Opens the screen; a known task list is handed on so the first fetch is skipped. */
    public static void start(Context context, List<CydatraTaskBean> tasks) {
        Intent intent = new Intent(context, CoinsObtainRuleActivity.class);
        if (tasks != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(CoinsObtainRuleFragment.TASK_LIST_KEY, new ArrayList<>(tasks));
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void componentInject() {
    }

    @Override
    public CoinsObtainRuleFragment getFragment() {
        return CoinsObtainRuleFragment.newInstance(getIntent().getExtras());
    }
}
