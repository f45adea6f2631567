/*
 * Serves as the app's Application object: it branches start-up on the process name, builds the
 * dependency graph, and wires the HTTP layer's Gson adapters, request and response hooks and 401
 * authenticator around one shared auth bean. In the main process, onCreate calls initCrashReport,
 * which injects the repositories, initialises auth and global config, and posts runDeferredInit
 * 1.5 s later. runDeferredInit starts the throttled config and advert refreshes, the download and
 * permission setup, and the background BLE initialisation. BLE work goes through postBleTask,
 * which queues runnables until initBleStack marks the stack ready and then posts them to the main
 * looper. Manual marker scans take a number from scanGeneration, and every delayed step or late
 * scan callback whose number is no longer current does nothing.
 */
package com.ellevan.abcplus.base;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.clj.fastble.BleManager;
import com.tencent.mmkv.MMKV;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.OtherException;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.interfaces.IBleConnectListener;
import com.ellevan.abcplus.base.interfaces.IScanListener;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.UserPermissions;
import com.ellevan.abcplus.data.beans.WXPayInfo;
import com.ellevan.abcplus.data.beans.activities.ActivitiesBean;
import com.ellevan.abcplus.data.beans.infomation.InfoBean;
import com.ellevan.abcplus.data.beans.integration.IntegrationBean;
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean;
import com.ellevan.abcplus.data.beans.qa.QABean;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;
import com.ellevan.abcplus.data.source.repository.AuthRepository;
import com.ellevan.abcplus.data.source.repository.SystemRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.ellevan.abcplus.modules.develop.maintenance.TSSystemMantenanceActivity;
import com.ellevan.abcplus.modules.guide.GuideActivity;
import com.ellevan.abcplus.modules.login.LoginActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.FFBuildUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.RecordingCrashGuard;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.SecureBasketballModelManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleKnownDeviceStore;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleMarkerScanPolicy;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;
import com.ellevan.abcplus.utils.ChannelAttributionManager;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.cydatra.emoji.EmojiApplicationInit;
import com.cydatra.rxdownload3.core.DownloadConfig;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.baseproject.base.TSActivity;
import com.evratix.baseproject.base.TSApplication;
import com.evratix.baseproject.config.ApiConfig;
import com.evratix.common.base.BaseActivity;
import com.evratix.common.base.BaseJson;
import com.evratix.common.net.intercept.CommonRequestIntercept;
import com.evratix.common.net.listener.RequestInterceptListener;
import com.evratix.common.utils.ActivityHandler;
import com.evratix.common.utils.ConvertUtils;
import com.evratix.common.utils.FileUtils;
import com.evratix.common.utils.SystemMediaPicker;
import com.evratix.common.utils.appprocess.AndroidProcess;
import com.evratix.common.utils.log.LogUtils;
import com.evratix.common.widget.layout.GlobalConfigManager;
import com.evratix.rxerrorhandler.listener.ResponseErroListener;
import com.fenrerix.shortvideo.recodrender.ParamsManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import retrofit2.Call;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Many fields are public and are touched from OkHttp, Rx and BLE threads. authState and mBleReady
 * are volatile, and scanGeneration is guarded by this object's monitor, which tryStartRefresh also
 * uses.
 */
public class AppApplication extends TSApplication {

    /**
     * Filled by appComponet.inject in initComponent and null before that; initBasketballProcess
     * allows for it still being null.
     */
    @Inject
    public SystemRepository systemRepository;
    @Inject
    public UserInfoRepository userInfoRepository;
    /**
     * Not injected: copied from userInfoRepository in initCrashReport, initBasketballProcess and
     * again in initDeferredServices. The request hook, authenticator and relogin handler all read
     * it, so it must be set before the first request.
     */
    public AuthRepository authRepository;
    /**
     * Read by currentAuth, the authenticator and the Authorization header builders, and set from
     * outside through setAuthBean. A successful token refresh overwrites its token, expiry and
     * refresh token in place rather than replacing the object.
     */
    public AuthBean authBean;
    /**
     * Guards initGlobalConfig, which both initCrashReport and initDeferredServices call.
     */
    public boolean mGlobalConfigInitialized = false;
    /**
     * Guards runDeferredInit. It is set before the deferred steps run, so a step that throws is
     * not retried.
     */
    public boolean mDeferredInitDone = false;

    public static final String TAG = "AppApplication";
    public static final String BEARER_PREFIX = "Bearer";
    /**
     * Values of authState. FAILED is always reset to IDLE later in the same branch that sets it,
     * so other threads can only see it while that branch is still showing its dialog.
     */
    public static final int AUTH_STATE_IDLE = 0;
    public static final int AUTH_STATE_REFRESHING = 1;
    public static final int AUTH_STATE_FAILED = 2;
    /**
     * Delay of the first timer in initDeferredServices.
     */
    public static final long ONE_SECOND_MS = 1000;

    // BLE 在后台线程初始化，初始化完成前提交的任务先排队，完成后再投递到主线程执行
    public volatile boolean mBleReady = false;
    /**
     * Set by the first initBleIfNeeded call that wins compareAndSet. It is cleared only when
     * initBleStack throws, so a later call can start a new attempt.
     */
    public final AtomicBoolean mBleInitStarted = new AtomicBoolean(false);
    public final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds tasks posted before the stack is ready. Copy-on-write lets initBleStack iterate while
     * postBleTask adds, and remove() decides which of the two posts a given task.
     */
    public final CopyOnWriteArrayList<Runnable> mPendingBleTasks = new CopyOnWriteArrayList<>();
    /**
     * Raised to start, cancel or finish a manual scan. Each scan keeps the value it took, and its
     * delayed runnables and scan callbacks act only while that value is still current.
     */
    public int scanGeneration;

    /**
     * 缓存各设备的 FFE1 特征
     */
    public HashMap<String, BluetoothGattCharacteristic> characteristicCache = new HashMap<>();

    /**
     * 认证状态机：每次认证交互只允许一次刷新流程
     */
    public volatile int authState = AUTH_STATE_IDLE;

    /**
     * 数据刷新节流：记录上次请求时间，防止短时间重复拉取
     */
    public long lastAppConfigTime = 0;
    /**
     * Each time is set only when a fetch returns a non-empty result, so an empty or failed fetch
     * does not start the 90 s throttle window.
     */
    public long lastAdDataTime = 0;
    /**
     * Kept so a new refresh can unsubscribe a still-running request before it starts another.
     */
    public Subscription appConfigSubscription;
    public Subscription adDataSubscription;

    static {
        // SmartRefreshLayout refreshes (a pull or autoRefresh) only with a header, and the list
        // layouts hold none: every refresh layout gets a plain text header.
        com.scwang.smart.refresh.layout.SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            android.widget.TextView header = new android.widget.TextView(context);
            header.setText("正在刷新…");
            header.setGravity(android.view.Gravity.CENTER);
            // Padding values are pixels: 30 above and 30 below the text.
            header.setPadding(0, 30, 0, 30);
            return new com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper(header);
        });
    }

    @Override
    public void onCreate() {
        // Null when the name cannot be read; the branches below then treat the process as the main
        // one.
        String processName = getCurrentProcessName();
        if (processName != null && processName.endsWith(":basketball_ai")) {
            // The AI process runs the base onCreate but only the light component setup. It skips
            // MMKV, crash reporting and the deferred init.
            super.onCreate();
            initBasketballProcess();
            return;
        }
        if (processName != null && processName.endsWith(":splash")) {
            // The splash process skips super.onCreate and all other setup. It assigns mApplication
            // directly so that getAppInstance still works there.
            mApplication = this;
            return;
        }
        // Every other process runs the base onCreate, but only the main package process, or one
        // whose name is unknown, continues with the full setup.
        super.onCreate();
        if (processName == null || processName.equals(getPackageName())) {
            MMKV.initialize(this);
            RecordTimeHelper.getInstance().reset(this);
            // initCrashReport also carries the rest of the main-process chain: component
            // injection, auth init, global config and the delayed runDeferredInit.
            initCrashReport();
            ToastCompat.INSTANCE.init(mApplication);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only a request to the VM; a collection is not guaranteed.
        System.gc();
    }

    public void initComponent() {
        // Builds the Dagger graph from the base class's modules plus createServiceModule and
        // publishes it in AppComponentHolder. It then injects this instance, and only after that
        // are systemRepository and userInfoRepository non-null.
        AppComponent appComponet = DaggerAppComponent.builder()
                .appModule(getAppModule())
                .httpClientModule(getHttpClientModule())
                .imageModule(getImageModule())
                .serviceModule(createServiceModule())
                .build();
        AppComponentHolder.setComponent(appComponet);
        appComponet.inject(this);
    }

    public final void scheduleDeferredInit() {
        // Runs runDeferredInit on the main looper 1.5 s after start-up. A second call would post
        // again, but runDeferredInit's own flag makes the later run a no-op.
        new Handler(Looper.getMainLooper()).postDelayed(this::runDeferredInit, 1500);
    }

    public final void initGlobalConfig() {
        // The second of the two calls returns here. The method is not synchronized: both callers
        // run on the main thread, one from onCreate and one from a main-looper post.
        if (mGlobalConfigInitialized) {
            return;
        }
        mGlobalConfigInitialized = true;
        GlobalConfigManager.setGlobalConfigManager(TSGloBalConfigManager.class);
        ParamsManager.context = this;
        EmojiApplicationInit.init(this);
    }

    /**
     * Used as a flatMap step, and the tick value is ignored. Both refreshes fire, each checking
     * its own throttle, and the returned 4 s timer delays the next step, initDownloadAndUser.
     */
    public final Observable<Long> scheduleRefreshTasks(Long tick) {
        refreshAdData();
        refreshAppConfig();
        return Observable.timer(4000, TimeUnit.MILLISECONDS);
    }

    public final void initDownloadAndUser(Long ignored) {
        // Configures the download library with its database, notifications and default folder.
        DownloadConfig.Builder builder = DownloadConfig.Builder.Companion.create(this)
                .enableDb(true)
                .enableNotification(true)
                .setDefaultPath(FileUtils.getBaseDownloadFolder(this));

        DownloadConfig.INSTANCE.init(builder);

        // Only for a logged-in user: prefetches the basketball model and reloads the permission
        // list onto the stored auth bean. Only onSuccess writes the list, so a failed call leaves
        // the saved permissions as they were.
        if (authRepository.isLogin()) {
            SecureBasketballModelManager.prefetchAsync(this);
            getUserInfoRepository().getCurrentLoginUserPermissions()
                    .subscribe(new BaseSubscribeForV2<List<UserPermissions>>() {
                        @Override
                        public void onSuccess(List<UserPermissions> data) {
                            authRepository.getAuthBean().setUserPermissions(data);
                            authRepository.saveAuthBean(authRepository.getAuthBean(), false);
                        }
                    });
        }
    }

    public final void initBasketballProcess() {
        // Catches Throwable so a setup failure is logged instead of ending the AI process.
        // authRepository stays null when injection did not supply userInfoRepository.
        try {
            initComponent();
            authRepository = userInfoRepository == null ? null : userInfoRepository.getAuthRepository();
            SecureBasketballModelManager.logDetectionMonitor(
                    "stage=ai_process_init action=init_light result=ok process=basketball_ai"
                            + " componentReady=" + (AppComponentHolder.getComponent() != null)
                            + " authRepositoryReady=" + (authRepository != null));
        } catch (Throwable throwable) {
            SecureBasketballModelManager.logError("stage=ai_process_init action=init_light result=failed", throwable);
        }
    }

    public final void initCrashReport() {
        // Crash reporting is configured first, with native, ANR and all-thread stack capture
        // enabled. The same method then carries on with the main-process setup.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setEnableNativeCrashMonitor(true);
        strategy.setEnableANRCrashMonitor(true);
        strategy.setEnableCatchAnrTrace(true);
        strategy.setEnableRecordAnrMainStack(true);
        strategy.setBuglyLogUpload(true);
        strategy.setUploadProcess(true);
        CrashReport.setHandleNativeCrashInJava(true);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        CrashReport.setAllThreadStackEnable(getApplicationContext(), true, true);
        RecordingCrashGuard.install(this);
        initComponent();
        // authRepository must be assigned before authRepository.init() and before any request hook
        // or the authenticator can read it.
        authRepository = userInfoRepository.getAuthRepository();
        ChannelAttributionManager.init(this);
        authRepository.init();
        initGlobalConfig();
        scheduleDeferredInit();
    }

    @Override
    public ResponseErroListener getResponseErroListener() {
        // Network errors are only written to the debug log by logResponseError.
        return (context, e) -> logResponseError(context, e);
    }

    @Override
    public Gson getGson() {
        // Each custom adapter below parses the inner object with a separate Gson that lacks that
        // adapter. This keeps a deserializer from calling itself again for the same type.
        GsonBuilder gsonBuilder = new GsonBuilder();
        // 解析流传回来的 Imagebean 类型
        gsonBuilder.registerTypeAdapter(ImageBean.class, (JsonDeserializer<ImageBean>) (json, typeOfT, context) ->
                parseImageBean(json, typeOfT, context)
        );
        // 解析支付信息
        gsonBuilder.registerTypeAdapter(WXPayInfo.class, (JsonDeserializer<WXPayInfo>) (json, typeOfT, context) ->
                parseWxPayInfo(json, typeOfT, context)
        );
        // DynamicDetailBean needs a second pass over the raw JSON for its repostable field, which
        // parseDynamicDetail does.
        gsonBuilder.registerTypeAdapter(DynamicDetailBean.class, (JsonDeserializer<DynamicDetailBean>) (json, typeOfT, context) ->
                parseDynamicDetail(json, typeOfT, context));
        return gsonBuilder.create();
    }

    /**
     * 根据 json 或者 string 解析出 ImageBean
     */
    public static ImageBean parseImageBean(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ImageBean o;
        // An object is parsed by a plain Gson with no ImageBean adapter, so this method is not
        // re-entered. Any other element, such as the string "a.jpg", becomes new
        // ImageBean("a.jpg").
        if (json.isJsonObject()) {
            Gson gson = new Gson();
            o = gson.fromJson(json.getAsJsonObject().toString(), ImageBean.class);
        } else {
            String s = json.getAsString();
            o = new ImageBean(s);
        }
        return o;
    }

    public static WXPayInfo parseWxPayInfo(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A bare string is stored as the sign, and every other WXPayInfo field keeps its default.
        if (json.isJsonObject()) {
            Gson gson = new Gson();
            return gson.fromJson(json.getAsJsonObject().toString(), WXPayInfo.class);
        } else {
            String s = json.getAsString();
            WXPayInfo wxPayInfo = new WXPayInfo();
            wxPayInfo.setSign(s);
            return wxPayInfo;
        }
    }

    /**
     * Works like parseImageBean, except that the object branch deserializes to typeOfT, so a field
     * declared as an ImageBean subclass keeps its declared type.
     */
    public static ImageBean parseTypedImageBean(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ImageBean o;
        if (json.isJsonObject()) {
            Gson gson = new Gson();
            o = gson.fromJson(json.getAsJsonObject().toString(), typeOfT);
        } else {
            String s = json.getAsString();
            o = new ImageBean(s);
        }
        return o;
    }

    public static DynamicDetailBean parseDynamicDetail(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // The inner Gson registers only the typed ImageBean adapter, not a DynamicDetailBean one,
        // so this parse does not call parseDynamicDetail again.
        Gson gson = new GsonBuilder().registerTypeAdapter(ImageBean.class, (JsonDeserializer<ImageBean>) (element, type, deserCtx) -> parseTypedImageBean(element, type, deserCtx)).create();
        // The first pass fills every field Gson can map by name. repostable is then mapped by
        // hand, because its target class depends on repostable_type.
        DynamicDetailBean dynamicDetailBean = gson.fromJson(json, DynamicDetailBean.class);
        // 需要单独处理 repostable 的类型
        try {
            JsonObject jsonObject = json.getAsJsonObject();
            // Both keys must be present and non-null; otherwise the bean from the first pass is
            // returned as it is.
            if (jsonObject.has("repostable")
                    && !(jsonObject.get("repostable") instanceof JsonNull)
                    && jsonObject.has("repostable_type")
                    && !(jsonObject.get("repostable_type") instanceof JsonNull)) {
                JsonObject repostable = jsonObject.getAsJsonObject("repostable");
                // A type string that matches none of the five branches leaves the repost fields as
                // the first pass set them.
                String type = jsonObject.get("repostable_type").getAsString();
                if ("mall_commodities".equals(type)) {
                    GoodsBean goodsBean = gson.fromJson(repostable, GoodsBean.class);
                    dynamicDetailBean.setCommodity(goodsBean);
                } else if ("knowledge".equals(type)) {
                    KownledgeBean kownledgeBean = gson.fromJson(repostable, KownledgeBean.class);
                    dynamicDetailBean.setKnowledge(kownledgeBean);
                } else if ("infos".equals(type)) {
                    InfoBean infoBean = gson.fromJson(repostable, InfoBean.class);
                    dynamicDetailBean.setInfoBean(infoBean);
                } else if ("events".equals(type)) {
                    ActivitiesBean activitiesBean = gson.fromJson(repostable, ActivitiesBean.class);
                    dynamicDetailBean.setActivitiesBean(activitiesBean);
                } else if ("wendas".equals(type)) {
                    QABean qaBean = gson.fromJson(repostable, QABean.class);
                    dynamicDetailBean.setQaBean(qaBean);
                }
            }
        } catch (Exception e) {
            // Any failure in the second pass, such as repostable not being an object, is printed,
            // and the first-pass bean is still returned.
            e.printStackTrace();
        }

        return dynamicDetailBean;
    }

    @Override
    public Set<Interceptor> getInterceptors() {
        // 自定义拦截器
        Set<Interceptor> set = new HashSet<>();
        // The map starts empty and nothing is added to it in this method. Accept and Authorization
        // are set per request in getHttpHandler.
        HashMap<String, String> headers = new HashMap<>();
        set.add(new CommonRequestIntercept(headers));
        return set;
    }

    @Override
    public RequestInterceptListener getHttpHandler() {
        return new RequestInterceptListener() {
            //************************** 网络请求拦截 *********************************//

            @Override
            public Request onHttpRequestBefore(Interceptor.Chain chain, Request request) {
                // The decision to sign uses the repository's auth bean, but the header text comes
                // from this class's authBean field through buildLeadingBearerHeader.
                AuthBean authBean = authRepository.getAuthBean();
                String tsplus_upload = chain.request().header("tsplus_upload");
                // A non-empty tsplus_upload header marks a request to send without Authorization,
                // and that marker is removed before the request goes out. For example, a request
                // carrying tsplus_upload: 1 leaves with only Accept: application/json added.
                if (authBean != null && TextUtils.isEmpty(tsplus_upload)) {
                    return chain.request().newBuilder()
                            .header("Accept", "application/json")
                            .header("Authorization", buildLeadingBearerHeader())
                            .build();
                } else {
                    return chain.request().newBuilder()
                            .removeHeader("tsplus_upload")
                            .header("Accept", "application/json")
                            .build();
                }
            }

            @Override
            public Response onHttpResponse(String result, Interceptor.Chain chain, Response response) {

                // handleTaskReward reads a clone of the buffered body, so the response stays
                // readable for the caller.
                handleTaskReward(response);

                BaseJson baseJson = null;
                // A body that is not valid JSON leaves baseJson null, and then only the 503 check
                // below applies.
                try {
                    Gson gson = new Gson();
                    baseJson = gson.fromJson(result, BaseJson.class);
                } catch (JsonSyntaxException ignored) {
                }
                //系统维护
                if (response.code() == 503) {
                    // The maintenance screen opens, but the response is still returned unchanged.
                    openMaintenanceActivity();
                }
                if (baseJson != null) {
                    String authHintMessage = null;
                    // Only these six codes show a relogin dialog; every other code passes through
                    // silently.
                    switch (baseJson.getCode()) {
                        case 1012:
                            authHintMessage = getString(R.string.code_1012);
                            break;
                        case 1013:
                            authHintMessage = getString(R.string.code_1013);
                            break;
                        case 1014:
                            authHintMessage = getString(R.string.code_1014);
                            break;
                        case 1015:
                            authHintMessage = getString(R.string.code_1015);
                            break;
                        case 1016:
                            authHintMessage = getString(R.string.code_1016);
                            break;
                        case 1099:
                            authHintMessage = getString(R.string.code_1099);
                            break;
                    }
                    if (!TextUtils.isEmpty(authHintMessage)) {
                        showAuthWarningDialog(authHintMessage);
                    }
                }
                // The response is never replaced; all work in this hook is side effects.
                return response;
            }
        };
    }

    @NonNull
    public ServiceModule createServiceModule() {
        return new ServiceModule();
    }

    /**
     * The static helpers below reach authBean through this cast instance.
     */
    public static AppApplication getAppInstance() {
        return (AppApplication) mApplication;
    }

    public void setAuthBean(AuthBean authBean) {
        this.authBean = authBean;
    }

    @Override
    public Authenticator getAuthenticator() {
        return new Authenticator() {
            @Nullable
            @Override
            public Request authenticate(Route route, Response response) {
                // A refused refresh is handed back as it is (below it reads as a failed refresh):
                // answering it here would wait on the refresh that is waiting for it.
                if (response.request().url().encodedPath().endsWith("api/v2/auth/refresh")) {
                    return null;
                }
                // With no auth, or with an expired refresh token, the relogin dialog is shown and
                // null is returned, so OkHttp gives the 401 to the caller without a retry.
                if (null == authBean || authBean.getRefresh_token_is_expired()) {
                    //刷新Token过期了则弹出警告框 直接 return request 无意义
                    showAuthWarningDialog(getString(R.string.auth_fail_relogin));
                    return null;
                }
                // The volatile state is read once, so the branch below acts on a single snapshot.
                int state = authState;
                if (state != AUTH_STATE_IDLE) {
                    // Only FAILED gets here. The dialog is shown and the state is reset, so the
                    // next 401 can try a refresh again.
                    if (state != AUTH_STATE_REFRESHING) {
                        //上一次刷新失败
                        showAuthWarningDialog(getString(R.string.auth_fail_relogin));
                        authState = AUTH_STATE_IDLE;
                        return null;
                    }
                    //当前已经在刷新token-- 当前调用此方法的请求线程等待刷新结果
                    try {
                        //sleep 3s，
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // FAILED is seen here only if the refreshing thread is still inside its
                    // failure branch. Otherwise the request is retried with whatever token
                    // authBean holds now, whether or not it was refreshed.
                    if (authState != AUTH_STATE_IDLE && authState != AUTH_STATE_REFRESHING) {
                        //刷新失败
                        authState = AUTH_STATE_FAILED;
                        showAuthWarningDialog(getString(R.string.auth_fail_relogin));
                        authState = AUTH_STATE_IDLE;
                        return null;
                    }
                    //重新设置header
                    return buildAuthorizedRequest(response);
                }
                //当前未在刷新token：没有token，或者请求用的是当前token 才进行刷新
                if ((authBean.getToken() == null
                        || buildLeadingBearerHeader().trim().equals(response.request().headers().get("Authorization")))
                        && tryStartRefresh()) {
                    //修改状态 正在刷新 token中，避免所有线程重复进行请求token操作
                    authState = AUTH_STATE_REFRESHING;

                    // Reached only by the thread whose tryStartRefresh succeeded, and only when no
                    // token exists or the failed request carried the current one. Example: A and B
                    // both fail with token T, and A refreshes to T2. If B arrives after A is done,
                    // the trimmed "Bearer T2" no longer equals B's header, so B skips the refresh
                    // and is retried with T2.
                    Call<AuthBean> refreshTokenCall = authRepository.refreshTokenSyn();
                    try {
                        retrofit2.Response<AuthBean> refreshTokenResponse = refreshTokenCall.execute();
                        //刷新请求返回码
                        AuthBean newAuthBean = refreshTokenResponse.body();

                        // Only token, expiry and refresh token are copied onto the existing bean
                        // before it is saved; the rest of the user data on it is kept.
                        if (refreshTokenResponse.isSuccessful() && newAuthBean != null) {
                            authBean.setToken(newAuthBean.getToken());
                            authBean.setExpires(newAuthBean.getExpires());
                            authBean.setRefresh_token(newAuthBean.getRefresh_token());
                            authRepository.saveAuthBean(authBean, true);
                            authState = AUTH_STATE_IDLE;
                        } else if (refreshTokenResponse.code() == 403 || refreshTokenResponse.code() == 401) {
                            // 刷新 token 失败，提示重新登录
                            authState = AUTH_STATE_FAILED;
                            showAuthWarningDialog(getString(R.string.auth_fail_relogin));
                            authState = AUTH_STATE_IDLE;
                            // Returning null hands the original 401 to the caller. The finally
                            // block still runs and leaves the state IDLE.
                            return null;
                        }
                    } catch (Exception e) {
                        //网络请求异常
                        e.printStackTrace();
                    } finally {
                        // Runs on every exit from the try. A network exception or any failure code
                        // other than 401 or 403 also ends in IDLE and falls through to a retry
                        // with the unchanged token.
                        authState = AUTH_STATE_IDLE;
                    }
                }
                // 给原请求设置当前的header并进行重试
                return buildAuthorizedRequest(response);
            }

            @NonNull
            private Request buildAuthorizedRequest(Response response) {
                // Retries the original request with authBean's current token, which is the new one
                // if a refresh succeeded.
                return response.request().newBuilder()
                        .header("Authorization", buildLeadingBearerHeader())
                        .build();
            }
        };
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return super.getSSLSocketFactory();
    }


    public final String buildLeadingBearerHeader() {
        // Requires authBean to be set. The value has a leading space, so token abc gives " Bearer
        // abc", and authenticate compares its trimmed form with the header of the failed request.
        return ' ' + BEARER_PREFIX + ' ' + authBean.getToken();
    }

    /**
     * Moves authState from idle to refreshing in one step, so only one thread starts a refresh.
     */
    private synchronized boolean tryStartRefresh() {
        // Example: two threads arrive while the state is IDLE. The first to take the lock sets
        // REFRESHING and returns true; the second then sees REFRESHING and returns false.
        if (authState != AUTH_STATE_IDLE) {
            return false;
        }
        authState = AUTH_STATE_REFRESHING;
        return true;
    }

    public final void openMaintenanceActivity() {
        // Started from whichever activity ActivityHandler reports as current, using this
        // application as the Intent's context.
        Intent intent = new Intent(getAppInstance(), TSSystemMantenanceActivity.class);
        ActivityHandler.getInstance().currentActivity().startActivity(intent);
    }

    public final void showAuthWarningDialog(String message) {
        // No dialog on the login or guide screens. None either on an activity that is not a
        // TSActivity, because the cast below needs one.
        if (ActivityHandler.getInstance().currentActivity() instanceof LoginActivity || ActivityHandler.getInstance().currentActivity() instanceof GuideActivity) {
            return;
        }
        if (!(ActivityHandler.getInstance().currentActivity() instanceof TSActivity)) {
            return;
        }
        ((TSActivity) ActivityHandler.getInstance().currentActivity()).showWarnningDialog(message, (dialog, which) -> onReloginConfirmed(dialog, which));
    }

    public final void onReloginConfirmed(DialogInterface dialog, int which) {
        // Saved auth and third-party auth are cleared before login opens, so the login screen
        // starts signed out.
        authRepository.clearAuthBean(false);
        authRepository.clearThridAuth();
        Intent intent = new Intent(getAppInstance(), LoginActivity.class);
        ActivityHandler.getInstance().currentActivity().startActivity(intent);
        dialog.dismiss();
    }

    public final void logResponseError(Context context, Throwable t) {
        LogUtils.d(TAG, "------------>" + t.getMessage());
    }

    /**
     * 任务完成的提示
     */
    public final void handleTaskReward(Response response) {
        String realUrl = null;
        try {
            // The path is URL-decoded so that encoded characters can match the pattern; if
            // decoding throws, the raw path is used.
            realUrl = URLDecoder.decode(response.request().url().url().getPath(), "UTF-8");
        } catch (Exception e) {
            realUrl = response.request().url().url().getPath();
        }
        // APP_DOMAIN is used as a regular expression, and only its first occurrence is removed.
        realUrl = realUrl.replaceFirst(ApiConfig.APP_DOMAIN, "");
        // matches() needs the whole path to fit one alternative. Example: /api/v2/feeds/12/like
        // matches and gives like, /api/v2/user/feed-topics/7 matches and is mapped to feed-topics
        // below, and /api/v2/feeds/12 fits no alternative and returns here.
        Pattern pattern = Pattern.compile("/api/v2/feeds/\\d+?/like|/api/v2/feeds/\\d+?/comments|/api/v2/feeds/\\d+?/tasks/share" +
                "|/api/v2/feed/topics/\\d+?/tasks/share|/api/v2/user/task/login|/api/v2/feeds|/api/v2/user-tasks/share" +
                "|/api/v2/mall/commodities/\\d+?/hit-share|/api/v2/user/feed-topics/\\d+?");
        Matcher matcher = pattern.matcher(realUrl);
        if (!matcher.matches()) { // 仅处理会返回任务奖励的接口
            return;
        }
        String keywords = realUrl.substring(realUrl.lastIndexOf("/") + 1);
        if (realUrl.contains("feed-topics")) {
            // 话题接口统一按 feed-topics 处理
            keywords = "feed-topics";
        }
        int amount = 0;
        try {
            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
            // Buffers the whole body and decodes a clone of the buffer, using Content-Encoding, so
            // the original body stays unread for the rest of the chain.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            String respBody = ConvertUtils.praseBodyString(responseBody, response.headers().get("Content-Encoding"), buffer.clone());
            JSONObject task = new JSONObject(respBody);
            // A body without an integer amount throws, which is ignored and leaves amount at 0;
            // that suppresses the notice below.
            amount = task.getInt("amount");
            if (task.has("task_type")) {
                // 后台返回 task_type 时优先使用，而不是 url 中的最后一层
                keywords = task.getString("task_type");
            }
        } catch (Exception ignored) {
        }
        String taskTxt = "";
        String showTxt = SystemRepository.getGoldName(getApplicationContext());
        // keywords is either the last path segment or the server's task_type. A value that matches
        // no case leaves taskTxt empty, which also suppresses the notice.
        switch (keywords) {
            case "login":
                taskTxt = getString(R.string.task_login_format, amount, showTxt);
                break;
            case "like":
                taskTxt = getString(R.string.task_click_like_format, amount, showTxt);
                break;
            case "comments":
                taskTxt = getString(R.string.task_send_comment_format, amount, showTxt);
                break;
            case "task:theme-discuss":
                taskTxt = getString(R.string.task_topic_format, amount, showTxt);
                break;
            case "feed":
                taskTxt = getString(R.string.task_send_dynamic_format, amount, showTxt);
                break;
            case "hit-share":
            case "share":
                taskTxt = getString(R.string.task_share_format, amount, showTxt);
                break;
            case "task:commodity-comments":
                taskTxt = getString(R.string.task_goods_comment_format, amount, showTxt);
                break;
            case "task:knowledge-comments":
                taskTxt = getString(R.string.task_kown_comment_format, amount, showTxt);
                break;
            case "feed-topics":
                taskTxt = getString(R.string.task_join_circle_format, amount, showTxt);
                break;
        }
        // Needs a positive amount, a message, and a BaseActivity on screen. The local balance is
        // raised even when that activity is not a TSActivity and whatever the status code, because
        // the 201 filter below gates only the notice.
        if (amount > 0 && !TextUtils.isEmpty(taskTxt) && ActivityHandler.getInstance().currentActivity() instanceof BaseActivity) {
            addCurrencySum(amount);
            if (!(ActivityHandler.getInstance().currentActivity() instanceof TSActivity)) {
                return;
            }
            TSActivity task_notify = (TSActivity) ActivityHandler.getInstance().currentActivity();
            String finalTaskTxt = taskTxt;
            // Emits one item, which reaches the main thread only for a 201 Created response;
            // errors are printed.
            Observable.just("")
                    .filter(ignored -> isCreatedResponse(response, ignored))  //返回码等于 201 进行下一步
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ignored -> reportTaskResult(task_notify, response, finalTaskTxt, ignored), Throwable::printStackTrace);
        }
    }

    public static void reportTaskResult(TSActivity task_notify, Response response, String finalTaskTxt, String ignored) {
        if (task_notify != null) {
            // Passes the HTTP status and the formatted text to the activity captured when the
            // response arrived.
            task_notify.integrationTaskResult(response.code(), finalTaskTxt);
        }
    }

    public SystemRepository getSystemRepository() {
        return systemRepository;
    }

    public UserInfoRepository getUserInfoRepository() {
        return userInfoRepository;
    }

    public AuthRepository getAuthRepository() {
        return authRepository;
    }

    /**
     * 获取当前登录用户 id
     *
     * @return 未登录时为 -1
     */
    public static long getCurrentUserId() {
        // Example: logged out gives -1, and a bean with user_id 42 gives 42.
        AuthBean authBean = currentAuth();
        return authBean == null ? -1L : authBean.getUser_id();
    }

    public final String getCurrentProcessName() {
        String processName = null;
        try {
            // An IOException is printed and leaves null, which onCreate treats as the main
            // process.
            processName = AndroidProcess.getProcessName(android.os.Process.myPid());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return processName;
    }

    /**
     * 获取带 Bearer 前缀的 Token
     */
    public static String buildBearerHeader() {
        AuthBean authBean = currentAuth();
        // Unlike buildLeadingBearerHeader, there is no leading space and no bean is needed. Token
        // abc gives "Bearer abc", and with no auth it gives "Bearer " followed by nothing.
        return BEARER_PREFIX + ' ' + (authBean == null ? "" : authBean.getToken());
    }

    public static long getCurrencySum() {
        AuthBean authBean = currentAuth();
        // A missing auth bean, user or currency record gives 0.
        if (authBean == null || authBean.getUser() == null || authBean.getUser().getCurrency() == null) {
            return 0;
        }
        return authBean.getUser().getCurrency().getSum();
    }

    public static void addCurrencySum(int sum) {
        AuthBean authBean = currentAuth();
        // Does nothing when logged out; a missing currency record is created with its default sum.
        if (authBean == null || authBean.getUser() == null) {
            return;
        }
        if (authBean.getUser().getCurrency() == null) {
            // 为空时创建
            authBean.getUser().setCurrency(new IntegrationBean());
        }
        authBean.getUser().getCurrency().setSum(authBean.getUser().getCurrency().getSum() + sum);
        // The total is floored at zero. Example: a sum of 3 plus -5 gives -2, which is stored as
        // 0.
        if (authBean.getUser().getCurrency().getSum() < 0) {
            authBean.getUser().getCurrency().setSum(0);
        }
    }

    public static AuthBean currentAuth() {
        // Reads the field on the application instance, so it reflects whatever setAuthBean last
        // stored.
        return getAppInstance().authBean;
    }

    public static String describeDevice(BleDevice device) {
        if (device == null) {
            return "null";
        }
        // Used only in log lines; a missing device gives the text "null".
        return "{mac=" + device.getMac() + ", rssi=" + device.getRssi() + "}";
    }

    public static Boolean isCreatedResponse(Response response, String ignored) {
        return response.code() == HttpURLConnection.HTTP_CREATED;
    }

    public void refreshAppConfig() {
        refreshAppConfig(new RequestAppConfigFlag(), false);
    }

    public void refreshAppConfig(@NonNull RequestAppConfigFlag requestAppConfigFlag, boolean refreshContact) {
        // Skipped when the last non-empty config arrived less than 90 s ago, unless refreshContact
        // is true. Example: a success at 100000 ms and a call at 150000 ms give 50000 < 90000, so
        // nothing is fetched.
        if (!refreshContact && (System.currentTimeMillis() - lastAppConfigTime < 90000)) {
            return;
        }
        // Cancels a fetch still in progress, so only the newest subscription can deliver.
        if (appConfigSubscription != null && !appConfigSubscription.isUnsubscribed()) {
            appConfigSubscription.unsubscribe();
        }
        appConfigSubscription = systemRepository.getAppConfig(requestAppConfigFlag)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appConfig -> onAppConfigReceived(appConfig), AppApplication::onAppConfigError);
    }

    public void refreshAdData() {
        // Same 90 s throttle as the config refresh, but with no way to bypass it.
        if (System.currentTimeMillis() - lastAdDataTime < 90000) {
            return;
        }
        if (adDataSubscription != null && !adDataSubscription.isUnsubscribed()) {
            adDataSubscription.unsubscribe();
        }
        adDataSubscription = systemRepository.getAdverts()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adData -> onAdDataReceived(adData), AppApplication::onAdDataError);
    }

    public final void onAppConfigReceived(Map appConfig) {
        // An empty map neither updates the timestamp nor posts, so the next call fetches again
        // without waiting 90 s.
        if (!appConfig.isEmpty()) {
            lastAppConfigTime = System.currentTimeMillis();
            // Subscribers under the tag event_update_app_config receive the whole map.
            EventBus.getDefault().post(appConfig, "event_update_app_config");
        }
    }

    /**
     * Errors are swallowed. lastAppConfigTime is left unchanged, so a failure does not hold back
     * the next refresh.
     */
    public static void onAppConfigError(Throwable error) {
    }

    public final void onAdDataReceived(List adData) {
        if (!adData.isEmpty()) {
            lastAdDataTime = System.currentTimeMillis();
            // Posts only the value true, not the list.
            EventBus.getDefault().post(true, "event_update_ad_data");
        }
    }

    public static void onAdDataError(Throwable error) {
    }

    public final void runDeferredInit() {
        if (mDeferredInitDone) {
            return;
        }
        mDeferredInitDone = true;
        // Services start first, then the BLE init thread, then the picker cache cleanup and
        // FFBuildUtil.
        initDeferredServices();
        initBleIfNeeded();
        SystemMediaPicker.cleanupPickerCacheAsync(this);
        FFBuildUtil.instance.init(this);
    }

    public void postBleTask(@Nullable Runnable task) {
        // 如果没有任务要执行，才初始化 BLE 蓝牙系统，用于蓝牙扫描、连接
        if (task == null) {
            initBleIfNeeded();
            return;
        }
        //如果已准备好BLE蓝牙系统，才进行任务
        if (mBleReady) {
            mMainHandler.post(task);
            return;
        }
        //否则，将任务加入队列，进行异步BLE蓝牙系统初始化
        mPendingBleTasks.add(task);
        // Checked again after queuing: if initBleStack set mBleReady and drained the list between
        // the check above and add(), the task would stay queued. remove() returning true means
        // this thread, not initBleStack, posts it.
        if (mBleReady && mPendingBleTasks.remove(task)) {
            mMainHandler.post(task);
            return;
        }
        // Still not ready, so make sure an init is running; this also retries after a failed
        // earlier attempt.
        initBleIfNeeded();
    }

    public void requestBleScan(IScanListener scanListener) {
        // The scan starts on the main looper once BLE is ready.
        postBleTask(() -> startManualScan(scanListener));
    }

    public final void startManualScan(IScanListener scanListener) {
        int gen;
        synchronized (this) {
            // Taking a new number makes any scan still running or waiting stale. Example: with
            // scanGeneration 4 this scan takes 5; a cancelBleScan during the 1 s wait raises it to
            // 6, and the delayed primary scan then sees 5 != 6 and does nothing.
            gen = ++scanGeneration;
        }
        // Switches the device manager and the marker policy to manual scanning, then waits 1 s
        // before the primary scan.
        BleDeviceManager.getInstance().enterManualScanMode();
        BleMarkerScanPolicy.startServiceScan();
        mMainHandler.postDelayed(() -> {
            if (!isScanGenerationCurrent(gen)) return;
            scanBle(scanListener, gen, false, new LinkedHashMap<>());  // 发起主扫
        }, 1000);
    }

    /**
     * 先进行主扫描，主扫描没有候选设备时再进行一次回退扫描
     */
    public final void scanBle(IScanListener scanListener, int gen, boolean fallbackScan, LinkedHashMap<String, BleDevice> filterDevice) {
        // Both phases share gen and filterDevice, so devices found in the primary phase stay in
        // the final list, and one cancel stops either phase.
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onLeScan(BleDevice device) {
                super.onLeScan(device);
            }

            @Override
            public void onScanStarted(boolean started) {
                if (!isScanGenerationCurrent(gen)) return;
                String phase = fallbackScan ? "fallback" : "primary";
                Log.i("BleScanCompat", "manual_scan phase=" + phase + " started=" + started);
                // Only the primary phase reports its start; the fallback shows to the listener
                // only through extra onScanning calls.
                if (!fallbackScan && scanListener != null) {
                    scanListener.onScanStarted(started);
                }
                // A primary scan that fails to start ends this generation without onScanFinished,
                // after the listener got onScanStarted(false), and the service scan is restored.
                if (!started && !fallbackScan) {
                    advanceScanGeneration(gen);
                    BleMarkerScanPolicy.startServiceScan();
                    return;
                }
                // A fallback that fails to start finishes with what the primary found, which is
                // nothing, because the fallback runs only after an empty primary.
                if (!started && fallbackScan) {
                    finishManualScan(scanListener, gen, filterDevice);
                }
            }

            @Override
            public void onScanning(BleDevice scanResult) {
                if (!isScanGenerationCurrent(gen) || scanResult == null) return;
                // Only marker devices with a MAC are kept. Keyed by MAC, a repeat sighting
                // replaces the stored entry but keeps its place, while the listener hears about
                // every sighting.
                boolean candidate = BleMarkerScanPolicy.isMarkerDevice(scanResult);
                Log.i("BleScanCompat", "manual_scan phase=" + (fallbackScan ? "fallback" : "primary")
                        + " candidate=" + candidate
                        + " device=" + describeDevice(scanResult));
                if (candidate && !TextUtils.isEmpty(scanResult.getMac())) {
                    filterDevice.put(scanResult.getMac(), scanResult);
                    if (scanListener != null) {
                        scanListener.onScanning(scanResult);
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (!isScanGenerationCurrent(gen)) return;
                // An empty primary switches the policy to startScan and runs one fallback scan 1 s
                // later with the same map. The end of a fallback, or of a primary that found
                // devices, always finishes the scan.
                if (!fallbackScan && filterDevice.isEmpty()) {
                    Log.i("BleScanCompat", "manual_scan primary_empty start_fallback");
                    BleMarkerScanPolicy.startScan();
                    mMainHandler.postDelayed(() -> runFallbackScan(gen, scanListener, filterDevice), 1000);
                    return;
                }
                finishManualScan(scanListener, gen, filterDevice);
            }

            private void runFallbackScan(int gen, IScanListener scanListener, LinkedHashMap<String, BleDevice> filterDevice) {
                // Skipped if the scan was cancelled or restarted during the 1 s wait.
                if (!isScanGenerationCurrent(gen)) return;
                scanBle(scanListener, gen, true, filterDevice);
            }
        });
    }

    public final void finishManualScan(IScanListener scanListener, int gen, LinkedHashMap<String, BleDevice> filterDevice) {
        // advanceScanGeneration both checks gen and makes it stale, so this body runs at most once
        // per scan and never after a cancel or a newer scan.
        if (!advanceScanGeneration(gen)) return;
        BleMarkerScanPolicy.startServiceScan();
        Log.i("BleScanCompat", "manual_scan finished accepted=" + filterDevice.size());
        if (filterDevice.isEmpty()) {
            // An empty result leads to reconnecting known devices instead.
            BleDeviceManager.getInstance().reconnectKnownDevices(this, "manual_scan_empty");
        }
        if (scanListener != null) {
            // The listener gets a new list in first-seen order.
            scanListener.onScanFinished(new ArrayList<>(filterDevice.values()));
        }
    }

    public void cancelBleScan() {
        synchronized (this) {
            // Raising the number first turns any pending delayed step or late callback of the
            // current scan into a no-op. The finally block restores the service scan even if
            // cancelScan throws.
            scanGeneration++;
        }
        try {
            BleManager.getInstance().cancelScan();
        } catch (Throwable throwable) {
            Log.w("BleScanCompat", "cancel marker scan ignored", throwable);
        } finally {
            BleMarkerScanPolicy.startServiceScan();
        }
    }

    public final synchronized boolean advanceScanGeneration(int gen) {
        // Check and increment happen together under the lock. Only the holder of the current
        // number gets true, and every older number stays stale.
        if (gen != scanGeneration) {
            return false;
        }
        scanGeneration++;
        return true;
    }

    public final synchronized boolean isScanGenerationCurrent(int gen) {
        return gen == scanGeneration;
    }

    /**
     * 把连接任务包装成 Runnable：待 BLE 初始化完成后在主线程发起连接
     */
    public void queueBleConnect(BleDevice bleDevice, IBleConnectListener bleConnectListener) {
        // The connect starts on the main looper once BLE is ready.
        Runnable connectTask = () -> connectOnBleThread(bleDevice, bleConnectListener);
        postBleTask(connectTask);
    }

    public void initBleIfNeeded() {
        // Returns at once when ready. While an init is pending, compareAndSet lets exactly one
        // caller start the init thread.
        if (mBleReady) {
            return;
        }
        if (!mBleInitStarted.compareAndSet(false, true)) {
            return;
        }
        // Init runs on its own thread, and callers never wait for it.
        Thread bleThread = new Thread(this::initBleStack, "Goodball-BleInit");
        bleThread.start();
    }

    public final void initDeferredServices() {
        BigImageViewer.initialize(GlideImageLoader.with(this));
        IjkPlayerManager.setLogLevel(8);

        initGlobalConfig();
        // initGlobalConfig is a no-op here after initCrashReport; authRepository is read again
        // from the injected repository.
        authRepository = userInfoRepository.getAuthRepository();

        // The chain is a 1 s timer, then both refreshes and a 4 s timer, then initDownloadAndUser
        // on a new thread. Errors are printed and end the chain.
        Observable.timer(ONE_SECOND_MS, TimeUnit.MILLISECONDS)
                .flatMap(ignored -> scheduleRefreshTasks(ignored))
                .observeOn(Schedulers.newThread())
                .subscribe(ignored -> initDownloadAndUser(ignored), Throwable::printStackTrace);
    }

    public final void initBleStack() {
        try {
            initBleManager();
            // mBleReady is set before draining, so a racing postBleTask either posts directly or
            // catches its task with its own re-check.
            mBleReady = true;
            for (Runnable r : mPendingBleTasks) {
                // remove() returning true ensures each queued task is posted exactly once, even if
                // postBleTask removes the same task at the same time.
                if (mPendingBleTasks.remove(r)) {
                    mMainHandler.post(r);
                }
            }
            mPendingBleTasks.clear();
        } catch (Throwable throwable) {
            // Clearing the flag lets the next initBleIfNeeded start a new attempt. Queued tasks
            // stay queued until an attempt succeeds.
            mBleInitStarted.set(false);
            Log.w("BleInit", "BLE initialization failed", throwable);
        }
    }

    public final void connectOnBleThread(BleDevice bleDevice, IBleConnectListener bleConnectListener) {
        connectBleDevice(bleDevice, bleConnectListener);
    }

    public final void initBleManager() {
        BleManager.getInstance().init(this);
        // One reconnect after 5 s, a 20 s connect timeout and a 5 s timeout for GATT operations.
        BleManager.getInstance().enableLog(true).setReConnectCount(1, 5000L).setConnectOverTime(20000L).setOperateTimeout(5000);
        BleMarkerScanPolicy.startServiceScan();
    }

    public final void connectBleDevice(BleDevice bleDevice, IBleConnectListener bleConnectListener) {
        // A non-marker device fails at once with an OtherException and never reaches the connect
        // call.
        if (!BleMarkerScanPolicy.isMarkerDevice(bleDevice)) {
            Log.w("BleConnectTrace", "connect rejected: original name is not iTAG");
            if (bleConnectListener != null) {
                bleConnectListener.onConnectFail(bleDevice, new OtherException("仅支持原始名称为 iTAG 的打点器"));
            }
            return;
        }
        // Clears any block the device manager holds on this MAC before connecting.
        BleDeviceManager.getInstance().unblockDevice(this, bleDevice.getMac());
        long startTime = SystemClock.elapsedRealtime();
        Log.i("BleConnectTrace", "connect start autoConnect=false device=" + describeDevice(bleDevice));
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            // Set only when the device passes addKnownDeviceIfSupported. onDisConnected checks it,
            // so a device rejected here does not trigger the device manager's disconnect handling.
            private boolean mConfigurationComplete;

            @Override
            public void onStartConnect() {
                if (bleConnectListener != null) {
                    bleConnectListener.onStartConnect();
                }
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.w("BleConnectTrace", "connect failed elapsedMs=" + (SystemClock.elapsedRealtime() - startTime)
                        + ", device=" + describeDevice(bleDevice)
                        + ", exception=" + (exception == null ? "null" : exception.toString()));
                if (bleConnectListener != null) {
                    bleConnectListener.onConnectFail(bleDevice, exception);
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                String mac = bleDevice == null ? null : bleDevice.getMac();
                // A MAC recorded as manually disconnected is dropped right after connecting, and
                // the listener is not told of success.
                if (BleKnownDeviceStore.isManuallyDisconnected(AppApplication.this, mac)) {
                    if (bleDevice != null) {
                        BleManager.getInstance().disconnect(bleDevice);
                    }
                    return;
                }
                mac = bleDevice == null ? null : bleDevice.getMac();
                mConfigurationComplete = BleKnownDeviceStore.addKnownDeviceIfSupported(AppApplication.this, mac, gatt);
                // A device without the expected service is disconnected. The listener gets no
                // success call, and the later onDisConnected skips the device-manager updates.
                if (!mConfigurationComplete) {
                    Log.w("BleConnectTrace", "connect rejected: missing FFE0/FFE1 device=" + describeDevice(bleDevice));
                    if (bleDevice != null) {
                        BleManager.getInstance().disconnect(bleDevice);
                    }
                    return;
                }
                Log.i("BleConnectTrace", "connect success elapsedMs=" + (SystemClock.elapsedRealtime() - startTime)
                        + ", status=" + status
                        + ", device=" + describeDevice(bleDevice));
                // The device manager is updated before the listener, so listener code already sees
                // the device as connected there.
                BleDeviceManager.getInstance().rememberDevice(bleDevice);
                BleDeviceManager.getInstance().syncConnectedDevice(AppApplication.this, bleDevice);
                BleDeviceManager.getInstance().notifyDeviceConnected(bleDevice);
                if (bleConnectListener != null) {
                    bleConnectListener.onConnectSuccess(bleDevice, gatt, status);
                }
                // Stores the ffe1 characteristic of the ffe0 service under the device's MAC,
                // replacing any earlier entry. This happens only after the listener's
                // onConnectSuccess has returned.
                List<BluetoothGattService> serviceList = gatt.getServices();
                for (BluetoothGattService service : serviceList) {
                    if (service.getUuid().toString().equals("0000ffe0-0000-1000-8000-00805f9b34fb")) {
                        List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : characteristicList) {
                            if (characteristic.getUuid().toString().equals("0000ffe1-0000-1000-8000-00805f9b34fb")) {
                                //添加到  characteristicCache
                                characteristicCache.put(bleDevice.getMac(), characteristic);
                            }
                        }
                    }
                }
                // Called after the cache has been filled.
                BleDeviceManager.getInstance().notifyButtonForDevice(bleDevice);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                if (mConfigurationComplete) {
                    BleDeviceManager.getInstance().handleDeviceDisconnected(AppApplication.this, device, isActiveDisConnected, status);
                    BleDeviceManager.getInstance().announceDisconnection(AppApplication.this, device);
                    BleDeviceManager.getInstance().notifyDeviceDisconnected(device);
                }
                if (bleConnectListener != null) {
                    bleConnectListener.onDisConnected(isActiveDisConnected, device, gatt, status);
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // The base callback runs first. Every state change is then logged with its elapsed
                // time and passed to the listener.
                super.onConnectionStateChange(gatt, status, newState);
                Log.i("BleConnectTrace", "connection state elapsedMs=" + (SystemClock.elapsedRealtime() - startTime)
                        + ", status=" + status
                        + ", newState=" + newState
                        + ", device=" + describeDevice(bleDevice));
                if (bleConnectListener != null) {
                    bleConnectListener.onConnectionStateChange(bleDevice, gatt, status, newState);
                }
            }
        });
    }

    /**
     * Static holder for the Dagger component. It is null until initComponent runs in this process,
     * which initBasketballProcess records in its log.
     */
    public static class AppComponentHolder {
        public static AppComponent component;

        public static AppComponent getComponent() {
            return component;
        }

        public static void setComponent(AppComponent component) {
            AppComponentHolder.component = component;
        }
    }
}
