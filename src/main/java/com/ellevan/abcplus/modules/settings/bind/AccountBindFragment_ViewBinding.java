/*
 * Finds the account-binding screen's views inside a source view, stores them in the fragment's
 * fields, and clears those fields on unbind. The constructor binds; unbind may run only once, and
 * a second call throws.
 */
package com.ellevan.abcplus.modules.settings.bind;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.widget.button.LoadingButton;
import com.evratix.baseproject.widget.edittext.DeleteEditText;

public class AccountBindFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind and null afterwards, which is how a repeated unbind is detected.
     */
    public AccountBindFragment target;

    @UiThread
    public AccountBindFragment_ViewBinding(AccountBindFragment target, View source) {
        this.target = target;

        // Each lookup requires the id to exist in source and the view to be of the given class;
        // otherwise it throws, quoting the field description in the message.
        target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mEtPhone'", DeleteEditText.class);
        target.mLlBindPhone = Utils.findRequiredViewAsType(source, R.id.ll_bind_phone, "field 'mLlBindPhone'", LinearLayout.class);
        target.mEtEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mEtEmail'", DeleteEditText.class);
        target.mLlBindEmail = Utils.findRequiredViewAsType(source, R.id.ll_bind_email, "field 'mLlBindEmail'", LinearLayout.class);
        target.mEtVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'mEtVerifyCode'", DeleteEditText.class);
        target.mTvErrorTip = Utils.findRequiredViewAsType(source, R.id.tv_error_tip, "field 'mTvErrorTip'", TextView.class);
        // This id comes from a different package's R class than the others, so the layout must use
        // that id resource.
        target.mBtSure = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.bt_sure, "field 'mBtSure'", LoadingButton.class);
        target.mBtSendVerifyCode = Utils.findRequiredViewAsType(source, R.id.bt_send_verify_code, "field 'mBtSendVerifyCode'", TextView.class);
        target.mIvVerifyLoading = Utils.findRequiredViewAsType(source, R.id.iv_verify_loading, "field 'mIvVerifyLoading'", ImageView.class);
        target.mRlSendVerifyCodeContainer = Utils.findRequiredViewAsType(source, R.id.rl_send_verify_code_container, "field 'mRlSendVerifyCodeContainer'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AccountBindFragment target = this.target;
        // Guards against a second unbind, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so the binding stops holding the fragment.
        this.target = null;

        // Nulling each view field drops the fragment's references to views that are being torn
        // down.
        target.mEtPhone = null;
        target.mLlBindPhone = null;
        target.mEtEmail = null;
        target.mLlBindEmail = null;
        target.mEtVerifyCode = null;
        target.mTvErrorTip = null;
        target.mBtSure = null;
        target.mBtSendVerifyCode = null;
        target.mIvVerifyLoading = null;
        target.mRlSendVerifyCodeContainer = null;
    }
}
