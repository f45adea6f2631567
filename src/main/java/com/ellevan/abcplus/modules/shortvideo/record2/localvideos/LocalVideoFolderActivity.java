/*
 * Screen that hosts LocalVideoFolderFragment. launch puts the request code into the intent extras
 * under "bundle_request_code" and starts the screen for a result with that same code. getFragment
 * then passes those extras on to the fragment.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evratix.baseproject.base.TSActivity;
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl;

public class LocalVideoFolderActivity extends TSActivity {

    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LocalVideoFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_request_code", requestCode);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void componentInject() {
    }

    @Override
    public Fragment getFragment() {
        return LocalVideoFolderFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public void onDestroy() {
        // The share policy is released before super.onDestroy so its cleanup runs while the
        // activity is still alive.
        UmengSharePolicyImpl.onDestroy(this);
        super.onDestroy();
    }
}
