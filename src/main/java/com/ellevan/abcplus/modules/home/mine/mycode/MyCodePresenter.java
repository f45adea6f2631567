/*
 * Turns the logged-in user's id into a black QR bitmap of the requested pixel size and passes it,
 * with that user, to the view in one call.
 */
package com.ellevan.abcplus.modules.home.mine.mycode;

import android.graphics.Color;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.evratix.baseproject.share.SharePolicy;
import com.evratix.common.dagger.scope.FragmentScoped;

import javax.inject.Inject;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

/**
 * The code holds the user's id, which the scanner reads back.
 */
@FragmentScoped
public class MyCodePresenter extends AppBasePresenter<MyCodeContract.View> implements MyCodeContract.Presenter {

    public SharePolicy mSharePolicy;

    @Inject
    public MyCodePresenter(MyCodeContract.View rootView, SharePolicy sharePolicy) {
        super(rootView);
        mSharePolicy = sharePolicy;
    }

    @Override
    public void createMyCode(int sizePx) {
        AuthBean auth = AppApplication.currentAuth();
        // Both the auth and its user must exist. Otherwise the view is never called and keeps its
        // empty state.
        if (auth == null || auth.getUser() == null) {
            return;
        }
        // The id is encoded as its decimal text, so user id 1024 becomes the string "1024".
        // Encoding runs before this method returns.
        mRootView.setMyCode(auth.getUser(), QRCodeEncoder.syncEncodeQRCode(
                String.valueOf(auth.getUser().getUser_id()), sizePx, Color.BLACK));
    }
}
