/*
 * Fills the advert-list DAO field of an existing GoodsDetailFragment. injectMembers takes one
 * AllAdvertListBeanGreenDaoImpl from the held provider and passes it to the static setter, which
 * stores it in the fragment.
 */
package com.ellevan.abcplus.modules.shop.goods.detail;

import com.ellevan.abcplus.data.source.local.AllAdvertListBeanGreenDaoImpl;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class GoodsDetailFragment_MembersInjector implements MembersInjector<GoodsDetailFragment> {
  public final Provider<AllAdvertListBeanGreenDaoImpl> advertListBeanDaoProvider;

  public GoodsDetailFragment_MembersInjector(
      Provider<AllAdvertListBeanGreenDaoImpl> advertListBeanDaoProvider) {
    this.advertListBeanDaoProvider = advertListBeanDaoProvider;
  }

  public static MembersInjector<GoodsDetailFragment> create(
      Provider<AllAdvertListBeanGreenDaoImpl> advertListBeanDaoProvider) {
    return new GoodsDetailFragment_MembersInjector(advertListBeanDaoProvider);
  }

  @Override
  public void injectMembers(GoodsDetailFragment instance) {
    injectAdvertListDao(instance, advertListBeanDaoProvider.get());
  }

  /**
   * The setter's name and the field it writes differ. It assigns mAllAdvertLIstBeanGreendo, the
   * field named in the annotation, so search by that name when tracing where the value lands.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.detail.GoodsDetailFragment.mAllAdvertLIstBeanGreendo")
  public static void injectAdvertListDao(GoodsDetailFragment instance,
      AllAdvertListBeanGreenDaoImpl allAdvertDao) {
    instance.allAdvertDao = allAdvertDao;
  }
}
