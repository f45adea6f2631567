/*
 * Backs the knowledge create and edit screen. getCategories shows categories from the local cache
 * at once, then replaces them with the server's list and saves that list to the cache.
 * createOrModifyKownledge checks the title and the price or gold, then builds a SendKownledgeBean.
 * It uploads a newly picked cover when needed, then adds the item or edits the one the view is
 * modifying, and reports success or errors through the view.
 */
package com.ellevan.abcplus.modules.kownledge.create;

import android.text.TextUtils;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.UploadTaskResult;
import com.ellevan.abcplus.data.beans.knowledge.KownCategorysBean;
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean;
import com.ellevan.abcplus.data.beans.knowledge.SendKownledgeBean;
import com.ellevan.abcplus.data.source.local.KownledgeCategoriesBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.common.utils.ConvertUtils;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;

/**
 * Loads the knowledge categories (cached ones first) and creates or saves a knowledge item, uploading
 * a newly picked cover before the item is sent.
 */
public class CreateKownledgePresenter extends AppBasePresenter<CreateKownledgeContract.View> implements CreateKownledgeContract.Presenter {

    @Inject
    public UpLoadRepository mUpLoadRepository;
    @Inject
    public KownledgeCategoriesBeanGreenDaoImpl mKownledgeCategoriesBeanGreenDao;
    @Inject
    public KownledgeRepository mKownledgeRepository;

    @Inject
    public CreateKownledgePresenter(CreateKownledgeContract.View rootView) {
        super(rootView);
    }

    @Override
    public void getCategories() {
        // With an empty or missing cache nothing is shown until the server answers.
        List<KownCategorysBean> cached = mKownledgeCategoriesBeanGreenDao.getMultiDataFromCache();
        if (cached != null && !cached.isEmpty()) {
            mRootView.showCategoriesView(cached);
        }
        addSubscribe(mKownledgeRepository.getKnowledgeCategories()
                .subscribe(new BaseSubscribeForV2<List<KownCategorysBean>>() {
                    @Override
                    public void onSuccess(List<KownCategorysBean> data) {
                        // The fresh list overwrites the cache for the next visit, then replaces
                        // what the view shows.
                        mKownledgeCategoriesBeanGreenDao.saveMultiData(data);
                        mRootView.showCategoriesView(data);
                    }
                }));
    }

    @Override
    public void createOrModifyKownledge(String title, String subtitle, String intro, String price, String gold,
                                        int categoryId, String cover, boolean newCover, int type) {
        if (TextUtils.isEmpty(title)) {
            mRootView.showSnackErrorMessage("请输入标题");
            return;
        }
        long priceFen;
        long score;
        try {
            // Empty fields count as 0. Text that does not parse lands in the catch, such as
            // "1.2.3" for price or a decimal gold like "5.5", since Long.parseLong takes no
            // fraction.
            priceFen = TextUtils.isEmpty(price) ? 0 : ConvertUtils.yuan2fen(Double.parseDouble(price));
            score = TextUtils.isEmpty(gold) ? 0 : Long.parseLong(gold);
        } catch (NumberFormatException e) {
            mRootView.showSnackErrorMessage(String.format("请设置价格或%s", getGoldName()));
            return;
        }
        // At least one of price and gold must be above 0. For example, price "" with gold "0"
        // gives 0 and 0 and is refused, while price "" with gold "10" passes with score 10.
        if (priceFen <= 0 && score <= 0) {
            mRootView.showSnackErrorMessage(String.format("请设置价格或%s", getGoldName()));
            return;
        }
        SendKownledgeBean bean = new SendKownledgeBean();
        bean.setTitle(title);
        bean.setSubtitle(subtitle);
        bean.setIntro(intro);
        bean.setPrice(priceFen);
        bean.setScore(score);
        // A categoryId of 0 or less sends no category (null).
        bean.setCategory_id(categoryId > 0 ? (long) categoryId : null);
        // TYPE_PUBLISH sends status 1, and any other type, including TYPE_SAVE, sends 0.
        bean.setStatus(type == CreateKownledgeFragment.TYPE_PUBLISH ? 1 : 0);
        // A null result means a new item is added; otherwise the item with this id is edited, and
        // the same choice decides isModify in the success callback.
        KownledgeBean modified = mRootView.getModifyKownledge();
        mRootView.showSnackLoadingMessage("提交中...");
        // A new cover is uploaded with compression and its node is used. Otherwise cover is passed
        // through as it is, so an existing cover node is sent unchanged.
        Observable<String> coverNode = newCover
                ? mUpLoadRepository.doUpLoadImageTaskWithCompress(mContext, cover, "image", false, null).map(UploadTaskResult::getNode)
                : Observable.just(cover);
        addSubscribe(coverNode
                .flatMap(node -> {
                    // An empty node sends no cover instead of an empty string.
                    bean.setCover(TextUtils.isEmpty(node) ? null : node);
                    return modified == null ? mKownledgeRepository.addKownledge(bean)
                            : mKownledgeRepository.editKownledge(String.valueOf(modified.getId()), bean);
                })
                .subscribe(new BaseSubscribeForV2<KownledgeBean>() {
                    @Override
                    public void onSuccess(KownledgeBean data) {
                        // The view gets the id the server returned before it is told of success.
                        mRootView.setKownledgeId(data.getId());
                        mRootView.createOrEditSuccess(modified != null, data);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        // The base handler runs first, and then the server's message is shown as
                        // an error snack.
                        super.onFailure(message, code);
                        mRootView.showSnackErrorMessage(message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        // The same applies to thrown errors, which show the throwable's message.
                        super.onException(throwable);
                        mRootView.showSnackErrorMessage(throwable.getMessage());
                    }
                }));
    }
}
