/*
 * Shows only the maintenance layout. Back press calls finishAffinity, which closes this activity
 * and the ones below it in the task that share its affinity.
 */
package com.ellevan.abcplus.modules.develop.maintenance;

import android.app.Activity;
import android.os.Bundle;

import com.ellevan.abcplus.R;

/**
 * 系统维护提示页：服务器返回维护状态时由 AppApplication 打开；返回键退出应用所在任务。
 */
public class TSSystemMantenanceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_maintenance);
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
