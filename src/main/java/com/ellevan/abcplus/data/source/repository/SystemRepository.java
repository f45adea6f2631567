package com.ellevan.abcplus.data.source.repository;

import android.app.Application;
import android.content.Context;

import com.ellevan.abcplus.base.AppConfig;
import com.ellevan.abcplus.base.RequestAppConfigFlag;
import com.ellevan.abcplus.data.beans.AllAdverListBean;
import com.ellevan.abcplus.data.beans.vip.VipConfigBean;
import com.ellevan.abcplus.data.beans.vip.VipCouponBean;
import com.ellevan.abcplus.data.source.local.AllAdvertListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.FeedTypeGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.RealAdvertListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.remote.CommonClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.remote.UserInfoClient;
import com.evratix.baseproject.base.SystemConfigBean;
import com.evratix.common.base.BaseApplication;
import com.evratix.common.utils.SharePreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The site's settings and adverts. They are fetched at start (see AppApplication) and kept, so
 * that the static getters can answer from anywhere without a request.
 */
public class SystemRepository {

    public static final String SP_SYSTEM_CONFIG = "sp_system_config";
    public static final String SP_VIP_CONFIG = "sp_vip_config";
    public static final String SP_GOLD_NAME = "sp_gold_name";
    public static final String SP_GOLD_UNIT = "sp_gold_unit";
    public static final String SP_GOLD_RATIO = "sp_gold_ratio";
    /** The coin's name and unit while the site has not named them. */
    public static final String DEFAULT_GOLD_NAME = "金币";
    public static final String DEFAULT_GOLD_UNIT = "个";

    public CommonClient commonClient;
    public UserInfoClient userInfoClient;
    public Application application;

    @Inject
    public AllAdvertListBeanGreenDaoImpl allAdvertListBeanGreenDao;
    @Inject
    public RealAdvertListBeanGreenDaoImpl realAdvertListBeanGreenDao;
    @Inject
    public FeedTypeGreenDaoImpl feedTypeGreenDao;

    @Inject
    public SystemRepository(ServiceManager serviceManager, Application application) {
        commonClient = serviceManager.getCommonClient();
        userInfoClient = serviceManager.getUserInfoClient();
        this.application = application;
    }

    /**
     * Fetches the settings the flag asks for and keeps them. Each answers under its AppConfig type
     * ("boot", "feed_type", "vip"), with requestSuccess false when its request failed; a failed
     * setting keeps its earlier value.
     */
    public Observable<Map<String, AppConfig>> getAppConfig(RequestAppConfigFlag flag) {
        List<Observable<AppConfig>> requests = new ArrayList<>();
        if (flag.getRequestBootConfig()) {
            requests.add(commonClient.getBootstrappers()
                    .map(json -> new AppConfig(AppConfig.BOOT_TYPE, true, saveBootConfig(json)))
                    .onErrorReturn(e -> new AppConfig(AppConfig.BOOT_TYPE, false, null)));
        }
        if (flag.getRequestFeedType()) {
            requests.add(commonClient.getFeedTypes()
                    .map(feedTypes -> {
                        feedTypeGreenDao.clearTable();
                        feedTypeGreenDao.saveMultiData(feedTypes);
                        return new AppConfig(AppConfig.FEED_TYPE_TYPE, true, feedTypes);
                    })
                    .onErrorReturn(e -> new AppConfig(AppConfig.FEED_TYPE_TYPE, false, null)));
        }
        if (flag.getRequestVip()) {
            requests.add(commonClient.getVipConfig()
                    .map(vipConfig -> new AppConfig(AppConfig.VIP_TYPE, true, saveVipConfig(application, vipConfig)))
                    .onErrorReturn(e -> new AppConfig(AppConfig.VIP_TYPE, false, null)));
        }
        return Observable.merge(requests)
                .toList()
                .map(configs -> {
                    Map<String, AppConfig> result = new LinkedHashMap<>();
                    for (AppConfig config : configs) {
                        result.put(config.getType(), config);
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io());
    }

    /** Fetches the VIP settings and keeps them. */
    public Observable<VipConfigBean> getVipConfig() {
        return commonClient.getVipConfig()
                .map(vipConfig -> saveVipConfig(application, vipConfig))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static VipConfigBean saveVipConfig(Context context, VipConfigBean vipConfig) {
        SharePreferenceUtils.saveObject(context, SP_VIP_CONFIG, vipConfig);
        return vipConfig;
    }

    /** All the coupons of the user, used ones and expired ones too. */
    public Observable<List<VipCouponBean>> getVipCouponHistory() {
        return userInfoClient.getVipCoupons(null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public final SystemConfigBean saveBootConfig(JsonObject json) {
        Gson gson = new Gson();
        SystemConfigBean systemConfigBean = gson.fromJson(json, SystemConfigBean.class);
        SharePreferenceUtils.saveObject(application, SP_SYSTEM_CONFIG, systemConfigBean);
        JsonObject currency = json.has("currency") && json.get("currency").isJsonObject()
                ? json.getAsJsonObject("currency") : null;
        if (currency != null && currency.has("name")) {
            SharePreferenceUtils.saveString(application, SP_GOLD_NAME, currency.get("name").getAsString());
        }
        if (currency != null && currency.has("unit")) {
            SharePreferenceUtils.saveString(application, SP_GOLD_UNIT, currency.get("unit").getAsString());
        }
        if (currency != null && currency.has("ratio")) {
            SharePreferenceUtils.setInterger(application, SP_GOLD_RATIO, currency.get("ratio").getAsInt());
        }
        return systemConfigBean;
    }

    /** Fetches the advert spaces and keeps them, with their adverts, in the two tables. */
    public Observable<List<AllAdverListBean>> getAdverts() {
        return commonClient.getAdverts()
                .map(spaces -> {
                    allAdvertListBeanGreenDao.clearTable();
                    realAdvertListBeanGreenDao.clearTable();
                    for (AllAdverListBean space : spaces) {
                        allAdvertListBeanGreenDao.insertOrReplace(space);
                        if (space.getMRealAdvertListBeen() != null) {
                            realAdvertListBeanGreenDao.saveMultiData(space.getMRealAdvertListBeen());
                        }
                    }
                    return spaces;
                })
                .subscribeOn(Schedulers.io());
    }

    public AllAdvertListBeanGreenDaoImpl getAdvertListCache() {
        return allAdvertListBeanGreenDao;
    }

    /** The kept site settings; empty settings before the first fetch. */
    public static SystemConfigBean getSystemConfigBean(Context context) {
        SystemConfigBean systemConfigBean = SharePreferenceUtils.getObject(context, SP_SYSTEM_CONFIG, SystemConfigBean.class);
        return systemConfigBean == null ? new SystemConfigBean() : systemConfigBean;
    }

    /** The kept VIP settings; null before the first fetch. */
    public static VipConfigBean getVipConfigBean() {
        return SharePreferenceUtils.getObject(BaseApplication.getBaseApplication(), SP_VIP_CONFIG, VipConfigBean.class);
    }

    /** The name of the site's coin, which prices in score are paid in. */
    public static String getGoldName(Context context) {
        String name = SharePreferenceUtils.getString(context, SP_GOLD_NAME);
        return name == null || name.isEmpty() ? DEFAULT_GOLD_NAME : name;
    }

    public static String getGoldUnitName(Context context) {
        String unit = SharePreferenceUtils.getString(context, SP_GOLD_UNIT);
        return unit == null || unit.isEmpty() ? DEFAULT_GOLD_UNIT : unit;
    }

    /** How many coins the site sells for one yuan; one while the site has not said. */
    public static int getGoldRatio(Context context) {
        int ratio = SharePreferenceUtils.getInterger(context, SP_GOLD_RATIO);
        return ratio > 0 ? ratio : 1;
    }

    /** The chat accounts are named by the user's id. */
    public static String getUserIdByEMName(String emName) {
        return emName;
    }
}
