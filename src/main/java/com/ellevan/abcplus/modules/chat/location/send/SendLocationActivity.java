/*
 * Opens the place search for a result. startForResult puts the caller's title in the extras and
 * starts this screen from the given fragment. getFragment hands those extras to
 * SendLocationFragment, which shows the title and sets the result.
 */
package com.ellevan.abcplus.modules.chat.location.send;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ellevan.abcplus.modules.chat.location.LocationActivity;
import com.ellevan.abcplus.modules.chat.location.LocationFragment;

/**
 * 选择位置: the place search of LocationActivity, whose choice goes back to the caller as a
 * ChatLocationBean under SendLocationFragment.BUNDLE_LOCATION_BEAN.
 */
public class SendLocationActivity extends LocationActivity {

    public static void startForResult(Fragment fragment, String title, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), SendLocationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(SendLocationFragment.BUNDLE_TITLE, title);
        intent.putExtras(bundle);
        // Started from the fragment, so the result returns to that fragment's onActivityResult
        // with the same requestCode.
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public LocationFragment getFragment() {
        return SendLocationFragment.newInstance(getIntent().getExtras());
    }
}
