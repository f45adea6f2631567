/*
 * Runs the home screen: a grid of shortcut tiles, a single-page tab pager, and the flow that turns
 * picked or recorded videos into marker-based trims. Video pickers return through
 * onActivityResult. It builds RecordVideoInfo lists whose start times come from numeric file
 * names, asks RecordTimeHelper for marker records inside each video's time window, and then offers
 * quick clip, a marker-group picker or TrimmerHelper. Trim progress is shown both in a
 * non-cancelable dialog and through MyForegroundService actions. The flags isTrimActive,
 * isFloatingShown, isTrimServiceRunning and isWaitingOverlayPermission are shared between the trim
 * callbacks, the overlay switch and onStart. A marker-only flow parks itself in pendingMarkerOnly
 * until BLE, Bluetooth and overlay requirements are met, and onResume retries it.
 */
package com.ellevan.abcplus.modules.home.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.clj.fastble.data.BleDevice;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppConfig;
import com.ellevan.abcplus.data.beans.AllAdverListBean;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.FeedTypeBean;
import com.ellevan.abcplus.data.beans.HomePubClassifyBean;
import com.ellevan.abcplus.data.beans.HomeTopClassifyBean;
import com.ellevan.abcplus.data.beans.RealAdvertListBean;
import com.ellevan.abcplus.data.beans.SendDynamicDataBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.activities.container.ActivitiesActivity;
import com.ellevan.abcplus.modules.activities.create.CreateActivitiesActivity;
import com.ellevan.abcplus.modules.circle.create.CreateCircleActivity;
import com.ellevan.abcplus.modules.circle.main.CircleActivity;
import com.ellevan.abcplus.modules.dynamic.list.DynamicContract;
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment;
import com.ellevan.abcplus.modules.dynamic.send.SendDynamicActivity;
import com.ellevan.abcplus.modules.home.mine.invite.InvitePicActivity;
import com.ellevan.abcplus.modules.home.mine.vip.VipActivity;
import com.ellevan.abcplus.modules.home.qatopic.create_topic.CreateQATopicActivity;
import com.ellevan.abcplus.modules.home.qatopic.list.QATopicListActivity;
import com.ellevan.abcplus.modules.home.tutorial.LocalTutorialActivity;
import com.ellevan.abcplus.modules.infomation.container.InfoActivity;
import com.ellevan.abcplus.modules.kownledge.container.KownledgeContainerActivity;
import com.ellevan.abcplus.modules.kownledge.create.CreateKownledgeActivity;
import com.ellevan.abcplus.modules.qa.create.CreateQAActivity;
import com.ellevan.abcplus.modules.rank.user.UserRankActivity;
import com.ellevan.abcplus.modules.search.container.SearchContainerActivity;
import com.ellevan.abcplus.modules.shop.goods.home.GoodsHomeActivity;
import com.ellevan.abcplus.modules.shop.goods.send.SendGoodsActivity;
import com.ellevan.abcplus.modules.shortvideo.dual.DualCameraActivity;
import com.ellevan.abcplus.modules.shortvideo.list.comment.CommentFragment;
import com.ellevan.abcplus.modules.shortvideo.record2.IRecordListener;
import com.ellevan.abcplus.modules.shortvideo.record2.MatchRuleClipPolicy;
import com.ellevan.abcplus.modules.shortvideo.record2.RecordActivity2;
import com.ellevan.abcplus.modules.shortvideo.record2.RecordCommonUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.TrimmerHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.aishot.AIShotActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.bean.RecordVideoInfo;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleSettingActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.DeviceActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.MarkerRecordActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.ShareMainActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.StatisticsActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.LocalVideoFolderActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.markeronly.OnlyMarkerSessionService;
import com.ellevan.abcplus.modules.shortvideo.record2.quickclip.QuickClipActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.service.MyForegroundService;
import com.ellevan.abcplus.modules.shortvideo.record2.service.OverlayPermissionHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;
import com.ellevan.abcplus.modules.shortvideo.record2.tools.VideoToolsActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivity;
import com.ellevan.abcplus.modules.users.container.UsersActivity;
import com.ellevan.abcplus.utils.ImageUtils;
import com.ellevan.abcplus.utils.TSUerPerMissonUtil;
import com.ellevan.abcplus.utils.VipUtils;
import com.ellevan.abcplus.utils.permission.AppPermissionManager;
import com.ellevan.abcplus.widget.popwindow.SettingsPopWindwow;
import com.jakewharton.rxbinding.view.RxView;
import com.lxj.xpopup.util.XPopupUtils;
import com.evratix.baseproject.base.ITSListView;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.baseproject.base.TSViewPagerFragment;
import com.evratix.baseproject.impl.photoselector.DaggerPhotoSelectorImplComponent;
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl;
import com.evratix.baseproject.impl.photoselector.PhotoSeletorImplModule;
import com.evratix.baseproject.widget.UserAvatarView;
import com.evratix.baseproject.widget.popwindow.RecyclerViewPopForLetter;
import com.evratix.common.utils.ConvertUtils;
import com.evratix.common.utils.DeviceUtils;
import com.evratix.common.utils.FileUtils;
import com.evratix.common.utils.SharePreferenceUtils;
import com.evratix.common.utils.ToastUtils;
import com.evratix.common.utils.log.LogUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.fenrerix.shortvideo.media.VideoInfo;
import com.fenrerix.shortvideo.utils.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.simple.eventbus.ThreadMode;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Pager fragment for the home tab. It forwards comment clicks to the listener set in newInstance
 * and receives photo-selection results as PhotoSelectorImpl.IPhotoBackListener.
 */
public class MainFragment extends TSViewPagerFragment implements DynamicFragment.OnCommentClickListener,
        PhotoSelectorImpl.IPhotoBackListener {
    /**
     * Request code replayed into photoSelector.onActivityResult when the photo event arrives
     * through the event bus instead of a normal activity result.
     */
    public static final int REQUEST_CODE_PHOTO = 1000;
    /**
     * Column count shared by the top shortcut grid and the publish popup grid.
     */
    public static final int SPAN_COUNT_GRID = 4;       // 网格列数
    /**
     * Ids stored on HomeTopClassifyBean and matched by the tile click switch, so each value must
     * stay unique. The values do not follow declaration order; dual camera is 22.
     */
    public static final int CLASSIFY_TYPE_CIRCLE = 1;
    public static final int CLASSIFY_TYPE_DUAL_CAMERA = 22;
    public static final int CLASSIFY_TYPE_INFO = 2;
    public static final int CLASSIFY_TYPE_KNOWLEDGE = 3;
    public static final int CLASSIFY_TYPE_QA_TOPIC = 4;
    public static final int CLASSIFY_TYPE_LOCAL_VIDEO = 5;
    public static final int CLASSIFY_TYPE_TUTORIAL = 6;
    public static final int CLASSIFY_TYPE_USERS = 7;
    public static final int CLASSIFY_TYPE_INVITE = 8;
    public static final int CLASSIFY_TYPE_RANK = 9;
    public static final int CLASSIFY_TYPE_ACTIVITIES = 10;
    public static final int CLASSIFY_TYPE_SHOP = 11;
    public static final int CLASSIFY_TYPE_DEVICE = 12;
    public static final int CLASSIFY_TYPE_MULTI_CAMERA = 13;
    public static final int CLASSIFY_TYPE_SHARE = 14;
    public static final int CLASSIFY_TYPE_SETTING = 15;
    public static final int CLASSIFY_TYPE_UNHANDLED = 16;
    public static final int CLASSIFY_TYPE_RECORD = 17;
    public static final int CLASSIFY_TYPE_QUICK_CLIP = 18;
    public static final int CLASSIFY_TYPE_MARKER_RECORDS = 19;
    public static final int CLASSIFY_TYPE_MARKER_ONLY = 20;
    public static final int CLASSIFY_TYPE_VIDEO_TOOLS = 21;

    /**
     * Wraps the array from AppPermissionManager in a fixed-size list. requestPermissionsThen turns
     * it back into an array for RxPermissions.
     */
    public static List<String> getRecordPermissions() {
        return Arrays.asList(AppPermissionManager.recordPagePermissions());
    }

    @BindView(R.id.toolbar)
    Toolbar mMainToolbar;
    /**
     * Grid of shortcut tiles. refreshTopClassify checks it for null because onResume can run when
     * no view is bound.
     */
    @BindView(R.id.rv_home_top_classify)
    RecyclerView mRvTopClassify;

    @BindView(R.id.v_status_bar_placeholder)
    View mStatusBarPlaceholder;

    @BindView(R.id.ll_main_contiaenr)
    LinearLayout mLlMainCoanter;

    /**
     * Avatar and greeting views are null-checked in refreshAvatarAndGreeting, which can also be
     * reached from setUserVisibleHint.
     */
    @BindView(R.id.iv_avatar)
    UserAvatarView mIvAvatar;

    @BindView(R.id.iv_bell)
    ImageView mTopRightIcon;

    @BindView(R.id.tv_greeting_title)
    TextView mTvGreetingTitle;

    /**
     * Kept so onDestroyView can unsubscribe an advert cache read that is still running.
     */
    public Subscription loadSubscription;     // 广告数据加载
    /**
     * Target of showCommentView. It stays null unless the fragment was built through newInstance.
     */
    public DynamicFragment.OnCommentClickListener commentClickListener;
    /**
     * These three views belong to trimProgressDialog. They are looked up once when the dialog is
     * created and cleared in onDestroyView together with the dialog.
     */
    public View trimProgressCard;
    public TextView trimProgressMessage;
    public TextView trimProgressAction;
    public SettingsPopWindwow settingsPopup;
    /**
     * Current tab configuration. onCreate fills it from the auth object or the cache, and
     * updateFeedTypes compares incoming config against it.
     */
    public List<FeedTypeBean> feedTypeBeans;
    /**
     * Last advert list read from the cache. updateAdData compares the cache against it to decide
     * whether to reload.
     */
    public List<RealAdvertListBean> realAdverts;
    public RecyclerViewPopForLetter publishPopup;
    public CommonAdapter<HomePubClassifyBean> publishAdapter;
    public CommonAdapter<HomeTopClassifyBean> topClassifyAdapter;
    public PhotoSelectorImpl photoSelector; // 图片选择
    /**
     * When false, selectPage redirects a request for page 1 to page 0.
     */
    public boolean isOffsetPageAllowed;

    public List<HomePubClassifyBean> publishItems = new ArrayList<>();
    public List<HomeTopClassifyBean> topClassifyItems = new ArrayList<>();
    /**
     * Source label handed to QuickClipActivity. openVideoSelector sets "app_record",
     * openLocalVideoSelect sets "system_album", and onActivityResult resets it to "unknown" after
     * reading it once.
     */
    @NonNull
    public String videoSource = "unknown";
    /**
     * Set just before a quick-clip video picker is launched. onActivityResult consumes and clears
     * it on the next result, whatever the result code.
     */
    public boolean awaitingQuickClip;

    /**
     * Decides whether startTrimService sends START or UPDATE, and whether resetTrimState must send
     * STOP. sendTrimServiceAction updates it after every action.
     */
    public boolean isTrimServiceRunning = false;
    /**
     * True from the first startTrimService call until resetTrimState. The overlay switch,
     * handleBackgroundPermission and resumeTrimDialog all return early while it is false.
     */
    public boolean isTrimActive = false;
    public boolean isFloatingShown = false;    //当处于悬浮窗显示状态，剪辑对话框不能再显示出来造成混乱，根据此标记来判断
    public boolean isWaitingOverlayPermission = false; // 是否正在等待悬浮窗权限
    /**
     * Last progress text sent to the service. resumeTrimDialog uses it to refill the dialog and
     * does nothing while it is empty.
     */
    public String trimmingPath = "";

    /**
     * Replaced each time a trim starts. It is built with recordListener, so its progress and
     * finish callbacks drive the trim state below.
     */
    public TrimmerHelper trimmerHelper;
    /**
     * Cursor into the storage-root listing used by scanNextRecording. Callbacks continue scanning
     * only while it is above zero.
     */
    public int directoryIndex;
    /**
     * Created lazily by createTrimProgressDialog and reused for every later progress update.
     */
    public Dialog trimProgressDialog;

    /**
     * Passed to QuickClipActivity by handleClipIntent and cleared right after each launch, so it
     * applies to a single clip only.
     */
    public boolean quickClipFlag;
    /**
     * Set by launchMarkerOnly whenever a requirement is still missing. resumePendingMarker
     * consumes it.
     */
    public boolean pendingMarkerOnly; // 仅打点流程因权限未满足而等待恢复

    /**
     * The comment listener is attached before the fragment is added, and the empty Bundle gives
     * the fragment non-null arguments.
     */
    public static MainFragment newInstance(DynamicFragment.OnCommentClickListener listener) {
        MainFragment fragment = new MainFragment();
        fragment.setCommentListener(listener);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Feed types come from the current auth first. If absent, they are read from the DAO cache and
     * written back onto the auth, so later reads find them there. With no auth and no cache,
     * feedTypeBeans stays null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppApplication.currentAuth() != null) {
            feedTypeBeans = AppApplication.currentAuth().getFeedTypeBeans();
        }
        if (feedTypeBeans == null) {
            feedTypeBeans = AppApplication.getAppInstance().getAuthRepository().getFeedTypeBeanDao().getMultiDataFromCache();
            if (AppApplication.currentAuth() != null) {
                AppApplication.currentAuth().setFeedTypeBeans(feedTypeBeans);
            }
        }
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        initToolbarAndPadding();
    }

    /**
     * The bound toolbar is hidden and the container is padded by the status-bar height so content
     * starts below it. The base toolbar's right action opens search. Adverts and the shortcut grid
     * load last, once the views exist.
     */
    private void initToolbarAndPadding() {

        mMainToolbar.setVisibility(View.GONE);

        mLlMainCoanter.setPadding(0, DeviceUtils.getStatuBarHeight(getContext()), 0, 0);
        // 初始化工具栏
        mTsvToolbar.setLeftImg(0);
        mTsvToolbar.setRightClickListener(this, () -> openSearch());

        loadAdverts();
        initTopClassifyList();
    }

    public final void openSearch() {
        Intent intent = new Intent(mActivity, SearchContainerActivity.class);
        startActivity(intent);
    }

    /**
     * The 8dp top and bottom offsets on every tile give 16dp between rows. The adapter holds the
     * topClassifyItems list instance, so buildTopClassifyItems must change that list in place
     * rather than replace it.
     */
    public final void initTopClassifyList() {
        mRvTopClassify.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = getResources().getDimensionPixelOffset(R.dimen.spacing_mid_small_8dp);
                outRect.bottom = getResources().getDimensionPixelOffset(R.dimen.spacing_mid_small_8dp);
            }
        });
        mRvTopClassify.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT_GRID));
        topClassifyAdapter = new HomTopClassifyAdapter(getContext(), R.layout.item_home_top_classify, topClassifyItems);
        mRvTopClassify.setAdapter(topClassifyAdapter);
        buildTopClassifyItems();

        // Each click reads the bean at the clicked position and dispatches on its id. Ids with no
        // case fall to default and do nothing.
        topClassifyAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                HomeTopClassifyBean classifyBean = topClassifyItems.get(position);
                switch (classifyBean.getId()) {
                    case CLASSIFY_TYPE_CIRCLE:
                        startActivity(new Intent(getActivity(), CircleActivity.class));
                        break;
                    case CLASSIFY_TYPE_DUAL_CAMERA:
                        DualCameraActivity.checkAvailability(mActivity);
                        break;
                    case CLASSIFY_TYPE_VIDEO_TOOLS:
                        VideoToolsActivity.start(mActivity);
                        break;
                    case CLASSIFY_TYPE_INFO:
                        startActivity(new Intent(getActivity(), InfoActivity.class));
                        break;
                    case CLASSIFY_TYPE_KNOWLEDGE:
                        startActivity(new Intent(mActivity, KownledgeContainerActivity.class));
                        break;
                    case CLASSIFY_TYPE_QA_TOPIC:
                        startActivity(new Intent(getActivity(), QATopicListActivity.class));
                        break;
                    case CLASSIFY_TYPE_LOCAL_VIDEO:
                        startActivity(new Intent(getActivity(), LocalVideoFolderActivity.class));
                        break;
                    case CLASSIFY_TYPE_SHOP:
                        GoodsHomeActivity.startGoodsHome(mActivity);
                        break;
                    case CLASSIFY_TYPE_TUTORIAL:
                        ToastUtils.showToast(getActivity(), "使用教程");
                        break;
                    case CLASSIFY_TYPE_INVITE:
                        // Tourist accounts get the login popup, and the return skips the launch.
                        // The same guard is used for the users and multi-camera tiles.
                        if (isTouristUser()) {
                            showLoginPop();
                            return;
                        }
                        startActivity(new Intent(getActivity(), InvitePicActivity.class));
                        break;
                    case CLASSIFY_TYPE_SETTING:
                        showRecordSettings();
                        break;
                    case CLASSIFY_TYPE_SHARE:
                        startActivity(new Intent(getActivity(), ShareMainActivity.class));
                        break;
                    case CLASSIFY_TYPE_RANK:
                        startActivity(new Intent(mActivity, UserRankActivity.class));
                        break;
                    case CLASSIFY_TYPE_RECORD:
                        requestStorageCheck();
                        break;
                    case CLASSIFY_TYPE_QUICK_CLIP:
                        // Keeps the screen on before the source dialog opens, so picking and
                        // clipping are not interrupted by screen timeout. Nothing here clears the
                        // flag again.
                        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        showVideoSourceDialog(VideoSourceAction.QUICK_CLIP);
                        break;
                    case CLASSIFY_TYPE_MULTI_CAMERA:
                        if (isTouristUser()) {
                            showLoginPop();
                            return;
                        }
                        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        showVideoSourceDialog(VideoSourceAction.MULTI_CAMERA);
                        break;
                    case CLASSIFY_TYPE_DEVICE:
                        startActivity(new Intent(mActivity, DeviceActivity.class));
                        break;
                    case CLASSIFY_TYPE_USERS:
                        if (isTouristUser()) {
                            showLoginPop();
                            return;
                        }
                        startActivity(new Intent(getActivity(), UsersActivity.class));
                        break;
                    case CLASSIFY_TYPE_ACTIVITIES:
                        startActivity(new Intent(mActivity, ActivitiesActivity.class));
                        break;
                    case CLASSIFY_TYPE_MARKER_RECORDS:
                        MarkerRecordActivity.start(getActivity());
                        break;
                    case CLASSIFY_TYPE_MARKER_ONLY:
                        startMarkerOnlyFlow();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * The add order sets grid positions. With four columns, the eight tiles form two rows: quick
     * clip, devices, transfer and shop, then settings, marker records, dual camera and video
     * tools. The dual-camera name is a literal instead of a string resource.
     */
    public final void buildTopClassifyItems() {
        topClassifyItems.clear();

        HomeTopClassifyBean oneKey = new HomeTopClassifyBean();
        oneKey.setId(CLASSIFY_TYPE_QUICK_CLIP);
        oneKey.setName(getString(R.string.trimer_one_key));
        oneKey.setIconRes(R.mipmap.ico_trimmer);
        topClassifyItems.add(oneKey);

        HomeTopClassifyBean device = new HomeTopClassifyBean();
        device.setId(CLASSIFY_TYPE_DEVICE);
        device.setName(getString(R.string.devices));
        device.setIconRes(R.mipmap.ico_devices);
        topClassifyItems.add(device);
 
        HomeTopClassifyBean multi = new HomeTopClassifyBean();
        multi.setId(CLASSIFY_TYPE_SHARE);
        multi.setName(getString(R.string.mul_devices));
        multi.setIconRes(R.mipmap.ico_transfer);
        topClassifyItems.add(multi);
 
        HomeTopClassifyBean mall = new HomeTopClassifyBean();
        mall.setId(CLASSIFY_TYPE_SHOP);
        mall.setName(getString(R.string.shop));
        mall.setIconRes(R.mipmap.ico_home_shop);
        topClassifyItems.add(mall);
 
        HomeTopClassifyBean setting = new HomeTopClassifyBean();
        setting.setId(CLASSIFY_TYPE_SETTING);
        setting.setName(getString(R.string.mul_setting));
        setting.setIconRes(R.mipmap.ico_setting);
        topClassifyItems.add(setting);
 
        HomeTopClassifyBean markers = new HomeTopClassifyBean();
        markers.setId(CLASSIFY_TYPE_MARKER_RECORDS);
        markers.setName(getString(R.string.marker_records));
        markers.setIconRes(R.mipmap.ico_press);
        topClassifyItems.add(markers);

        HomeTopClassifyBean dualCamera = new HomeTopClassifyBean();
        dualCamera.setId(CLASSIFY_TYPE_DUAL_CAMERA);
        dualCamera.setName("分屏录像");
        dualCamera.setIconRes(R.drawable.ic_home_dual_camera);
        topClassifyItems.add(dualCamera);

        HomeTopClassifyBean videoTools = new HomeTopClassifyBean();
        videoTools.setId(CLASSIFY_TYPE_VIDEO_TOOLS);
        videoTools.setName(getString(R.string.video_tools));
        videoTools.setIconRes(R.drawable.ic_home_video_tools);
        topClassifyItems.add(videoTools);
    }

    /**
     * 顶部分类条目缺失或不完整时重建，适配器丢失时重新初始化
     */
    public final void refreshTopClassify() {
        if (mRvTopClassify == null) {
            return;
        }
        // A rebuild is triggered by an empty list or by any entry that is null, has icon resource
        // 0 or has an empty name. For example, one tile with an empty name rebuilds all eight.
        boolean needRebuild = topClassifyItems == null || topClassifyItems.isEmpty();
        if (!needRebuild) {
            for (HomeTopClassifyBean bean : topClassifyItems) {
                if (bean == null || bean.getIconRes() == 0 || TextUtils.isEmpty(bean.getName())) {
                    needRebuild = true;
                    break;
                }
            }
        }
        if (needRebuild) {
            Log.w("HomeTopClassify", "rebuild local classify entries on resume");
            // A new list is created only if the field became null. This breaks the link with an
            // existing adapter, which is why the adapter check below can fall back to
            // initTopClassifyList.
            if (topClassifyItems == null) {
                topClassifyItems = new ArrayList<>();
            }
            buildTopClassifyItems();
        }
        // If both the adapter and the RecyclerView's adapter are present, a data refresh is
        // enough. Otherwise the grid is set up again from scratch.
        if (topClassifyAdapter != null && mRvTopClassify.getAdapter() != null) {
            topClassifyAdapter.notifyDataSetChanged();
            return;
        }
        Log.w("HomeTopClassify", "top classify adapter missing on resume, re-init");
        initTopClassifyList();
    }

    /**
     * Precondition: the page at the current index must implement ITSListView, because it is cast
     * without a check.
     */
    public void refreshCurrentPage() {
        int index = mVpFragment.getCurrentItem();
        Fragment fragment = tsViewPagerAdapter.getFragmens().get(index);
        ((ITSListView) fragment).startRefrsh();
    }

    @Override
    public boolean setUseSatusbar() {
        return true;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    public boolean setNeedShadowViewClick() {
        return false;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_main_viewpager;
    }


    @Override
    public boolean useEventBus() {
        return true;
    }

    public final void loadAdverts() {
        setupAdUpdate();
    }

    /**
     * The cache is read on an io thread and completion is delivered on the main thread. Nothing is
     * ever emitted through onNext, so only completion matters.
     */
    public final void setupAdUpdate() {
        loadSubscription = Observable.create(emitter -> loadAdvertsFromCache(emitter),
                Emitter.BackpressureMode.LATEST)// 发射策略
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        onAdvertsLoaded();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    /**
     * If there is no cached list, the method returns without onCompleted or onError. The
     * subscriber then gets no callback, and realAdverts keeps its earlier value.
     */
    public final void loadAdvertsFromCache(Emitter emitter) {
        AllAdverListBean mAllAdvertListBean = AppApplication.getAppInstance().getSystemRepository()
                .getAdvertListCache().getSingleDataFromCache();

        boolean show = mAllAdvertListBean != null; // 数据为空时不再加载广告数据
        if (show) {
            realAdverts = mAllAdvertListBean.getMRealAdvertListBeen();
        } else {
            return;
        }
        emitter.onCompleted();
    }

    public final void onAdvertsLoaded() {
    }

    /**
     * After the base pager is set up, both the tab toolbar and its indicator container are given a
     * height of 30dp.
     */
    @Override
    public void initViewPager(View rootView) {
        super.initViewPager(rootView);

        ViewGroup.LayoutParams params = mTsvToolbar.getLayoutParams();
        params.height = ConvertUtils.dp2px(mActivity, 30f);
        View indicatorContainer = mTsvToolbar.findViewById(R.id.rl_indicator_container);
        ViewGroup.LayoutParams mIndicatorChooseParams = indicatorContainer.getLayoutParams();
        mIndicatorChooseParams.height = ConvertUtils.dp2px(mActivity, 30f);
    }

    @Override
    public int getOffsetPage() {
        return 1;
    }

    /**
     * Only position 1 is remapped. For example, selectPage(1) with isOffsetPageAllowed false
     * scrolls to 0, while selectPage(2) is passed through unchanged.
     */
    public void selectPage(int position) {
        if (position == 1) {
            if (!isOffsetPageAllowed) {
                position--;
            }
        }
        mVpFragment.setCurrentItem(position, true);
    }

    @Override
    public int getTabChoosedTextSize() {
        return R.dimen.size_content_assist;
    }

    @Override
    public int getTabNormalTextSize() {
        return R.dimen.size_content_assist;
    }

    @Override
    public boolean usePermisson() {
        return true;
    }

    /**
     * Each RxView stream uses throttleFirst, so after a tap, further taps within one second are
     * dropped. The hero-record and statistics views are optional in the layout and are wired only
     * if found.
     */
    @Override
    public void initData() {
        initBleManager();
        View rlHeroRecord = mRootView.findViewById(R.id.rl_hero_record);
        if (rlHeroRecord != null) {
            RxView.clicks(rlHeroRecord)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(aVoid -> onRecordClicked(aVoid));
        }
        View rlStatisticsMode = mRootView.findViewById(R.id.rl_statistics_mode);
        if (rlStatisticsMode != null) {
            RxView.clicks(rlStatisticsMode)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(aVoid -> onStatisticsClicked(aVoid));
        }
        RxView.clicks(mTopRightIcon)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> onTutorialClicked(aVoid));

        RxView.longClicks(mTopRightIcon)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> onTopRightIconClicked(aVoid));

        mVpFragment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is closed to tourists: the login popup is shown and the pager is sent to
                // page 1.
                if (position == 0) {
                    // 判断游客登录和普通用户登录
                    if (isTouristUser()) {
                        showLoginPop();  //尚未登录的页面
                        mVpFragment.setCurrentItem(1);
                        return;
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING. When a drag starts, the current
                // page's comment input is closed if that page supports it.
                if (state == 1) {// 滑动中 ，关闭评论键盘
                    Fragment fragment = tsViewPagerAdapter.getFragmens().get(mVpFragment.getCurrentItem());
                    if (fragment instanceof DynamicContract.View) {
                        ((DynamicContract.View) fragment).closeInputView();
                    }
                }
            }
        });
        // Users who cannot post to a category start on page 1.
        if (!TSUerPerMissonUtil.getInstance().canPushToCategory()) {
            mVpFragment.setCurrentItem(1);
        }

    }


    @Override
    public List<Fragment> initFragments() {
        List<Fragment> fragments = new ArrayList<>();
        Fragment tutorialFragment = TutorialFragment.newInstance();
        fragments.add(tutorialFragment);
        return fragments;
    }

    @Override
    public List<String> initTitles() { 
        List<String> titles = Arrays.asList(
                getString(R.string.the_recommend)); 
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list.
        return new ArrayList<>(titles);
    }


    public final void showPublishPopup(CommonAdapter publishAdapter) {
        // A new popup is built on each call and kept in publishPopup, so onPublishItemSelected can
        // dismiss it after a choice.
        publishPopup = RecyclerViewPopForLetter.builder()
                .title(getString(R.string.publish))
                .asGrid(SPAN_COUNT_GRID)
                .itemSpacing(0)
                .isRecyclerWrap(false)
                .recyclerPaddingHorizontal(ConvertUtils.dp2px(mActivity, 15f))
                .recyclerPaddingBottom(ConvertUtils.dp2px(mActivity, 40f))
                .adapter(publishAdapter)
                .bgRes(R.drawable.home_pub_pop_bg)
                .showCancle(false)
                .iFocus(true)
                .isOutsideTouch(true)
                .with(mActivity)
                .build();
        publishPopup.show();
    }

    public void showRecordSettings() {
        String shareTitle = getString(R.string.record_setting);
        // The settings popup is built once and reused. Choosing any item only hides it, through
        // onSettingsItemClicked.
        if (settingsPopup == null) {
            settingsPopup = SettingsPopWindwow.builder()
                    .tip(shareTitle)
                    .animationStyle(R.style.style_actionPopupAnimation)
                    .onShareItemClickLisener((onShareItemClickLisener, systemShare) -> onSettingsItemClicked(onShareItemClickLisener, systemShare))
                    .with(mActivity)
                    .build();
        }
        settingsPopup.show();
        
    }

    public final void onSettingsItemClicked(int item, View view) {
        settingsPopup.hide();
    }

    public final void onRecordClicked(Void aVoid) {
        // Recording opens only if DeviceUtils.getSDCardAvailableSize reports at least 1000.
        // Otherwise a snackbar error is shown. checkStorageAvailable and pickVideoForPublish use
        // the same threshold.
        if (DeviceUtils.getSDCardAvailableSize() >= 1000) {
            Intent intent = new Intent(getActivity(), RecordActivity2.class);
            startActivity(intent);
        } else {
            // 提示空间不足
            showSnackErrorMessage(getString(R.string.storage_no_free));
        }
    }

    public final void onTutorialClicked(Void aVoid) {
        Intent intent = new Intent(getActivity(), LocalTutorialActivity.class);
        startActivity(intent);
    }

    public final void onStatisticsClicked(Void aVoid) {
        try {
            // The activity class is resolved by name at run time. If it cannot be found, the stack
            // trace is printed and nothing opens.
            Intent intent = new Intent(getActivity(), Class.forName("com.ellevan.abcplus.modules.shortvideo.record2.fastshare.StatisticsActivity"));
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void onTopRightIconClicked(Void aVoid) {
    }

    /**
     * Back handling goes to the current page when it is a DynamicContract.View. Returning false
     * tells the caller the press was not consumed.
     */
    public boolean backPressed() {

        Fragment fragment = tsViewPagerAdapter.getFragmens().get(mVpFragment.getCurrentItem());
        if (fragment instanceof DynamicContract.View) {
            return ((DynamicContract.View) fragment).backPressed();
        } else {
            return false;
        }
    }

    public void openSendDynamic() {
        super.setRightClick();
        if (isTouristUser()) {
            showLoginPop();
            return;
        }
        // Starts a post with no preset photos and type 1. getPhotoSuccess instead uses type 0
        // together with the picked photos.
        SendDynamicDataBean sendDynamicDataBean = new SendDynamicDataBean();
        sendDynamicDataBean.setDynamicBelong(0);
        sendDynamicDataBean.setDynamicType(1);
        SendDynamicActivity.start(getContext(), sendDynamicDataBean);
    }

    @Override
    public void getPhotoSuccess(List<ImageBean> photoList) {
        SendDynamicDataBean sendDynamicDataBean = new SendDynamicDataBean();
        sendDynamicDataBean.setDynamicBelong(0);
        sendDynamicDataBean.setDynamicPrePhotos(photoList);
        sendDynamicDataBean.setDynamicType(0);
        SendDynamicActivity.start(getContext(), sendDynamicDataBean);
    }

    @Override
    public void getPhotoFailure(String errorMsg) {

    }

    @org.simple.eventbus.Subscriber(tag = "sendDynamicPhotFirstOpenSendDynamicPage")
    public void sendDynamicPhotFirstOpenSendDynamicPage(Intent intent) {

        if (photoSelector != null) {
            // The static page name is set in onPublishItemSelected when this fragment starts a
            // photo pick. Forwarding only on a match keeps selections started by other screens
            // from being handled here.
            if ((MainFragment.class.getSimpleName()).equals(PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME)) {
                photoSelector.onActivityResult(REQUEST_CODE_PHOTO, Activity.RESULT_OK, intent);
            }
        }

    }

    public void setCommentListener(DynamicFragment.OnCommentClickListener commentListener) {
        commentClickListener = commentListener;
    }

    @Override
    public void showCommentView(DynamicDetailBean mCurrentDynamic, int position, CommentFragment.OnCommentCountUpdateListener onCommentCountUpdateListener) {
        if (commentClickListener != null) {
            commentClickListener.showCommentView(mCurrentDynamic, position, onCommentCountUpdateListener);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshing on becoming visible covers tab switches, which do not always go through
        // onResume.
        if (isVisibleToUser) {
            refreshAvatarAndGreeting();
        }
    }

    @Override
    public int tabSpacing() {
        return getResources().getDimensionPixelOffset(R.dimen.spacing_mid_small_6dp);
    }

    @Override
    public void onDestroyView() {
        // BLE teardown repeats what onStop does, so a view destroyed without a stop still releases
        // the listener. The dialog is dismissed before its references are cleared so its window is
        // not left attached.
        BleDeviceManager.getInstance().removeListener(bleStateListener);
        BleDeviceManager.getInstance().requestAutoScanStop();
        if (trimProgressDialog != null && trimProgressDialog.isShowing()) {
            trimProgressDialog.dismiss();
        }
        trimProgressDialog = null;
        trimProgressCard = null;
        trimProgressMessage = null;
        trimProgressAction = null;
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * The path is chosen in this order: extra_main_video_path, then the first entry of videoList,
     * then the VideoInfo path, where VideoInfo is read from bundle_video_info or else video_info.
     * Whenever a path is found, a clip screen opens. The method returns true in every case,
     * including the error toast, so onActivityResult stops after calling it.
     */
    public final boolean handleClipIntent(@NonNull Intent data, @NonNull String source) {
        String videoPath = data.getStringExtra("extra_main_video_path");
        ArrayList<String> videoList = data.getStringArrayListExtra("videoList");
        if (TextUtils.isEmpty(videoPath) && videoList != null && !videoList.isEmpty()) {
            videoPath = videoList.get(0);
        }

        VideoInfo videoInfo = (VideoInfo) data.getParcelableExtra("bundle_video_info");
        if (videoInfo == null) {
            videoInfo = (VideoInfo) data.getParcelableExtra("video_info");
        }
        if (TextUtils.isEmpty(videoPath) && videoInfo != null) {
            videoPath = videoInfo.getPath();
        }
        if (TextUtils.isEmpty(videoPath)) { 
            ToastUtils.showToast(mActivity, "视频无法剪辑");
            return true;
        }

        // The display name is taken from VideoInfo's name when present, otherwise from the path,
        // with the extension removed by RecordCommonUtil.
        String fileName = videoInfo != null && !TextUtils.isEmpty(videoInfo.getName())
                ? RecordCommonUtil.getFileNameWithoutExtension(videoInfo.getName())
                : RecordCommonUtil.getFileNameWithoutExtension(videoPath);
        // The clip source is the content URI unless the path belongs to the app's own camera
        // media, in which case the file path is used. The separate uri argument always prefers the
        // URI when one exists.
        String uriOrPath = videoInfo != null && videoInfo.getUri() != null
                && !AbCameraMediaRepository.isAppCameraMedia(videoPath)
                ? videoInfo.getUri().toString()
                : videoPath;
        String uri = videoInfo != null && videoInfo.getUri() != null ? videoInfo.getUri().toString() : videoPath;
        QuickClipActivity.startWithSource(mActivity, uriOrPath, fileName, source, uri, quickClipFlag);
        quickClipFlag = false;
        return true;
    }

    /**
     * 每次回来刷新头像和问候语
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshAvatarAndGreeting();
        refreshTopClassify();
        resumePendingMarker();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is offered to the photo selector first, then to the video handling below.
        if (photoSelector != null) { 
            photoSelector.onActivityResult(requestCode, resultCode, data);

        }

        // The flag and label are cleared before the intent is inspected, so a cancelled pick
        // cannot leak into the next result. A result that is not OK but carries data falls through
        // to the multi-video handling below.
        if (awaitingQuickClip) {
            String resolvedSource = videoSource;
            awaitingQuickClip = false;
            videoSource = "unknown";
            if (resultCode == Activity.RESULT_OK && data != null && handleClipIntent(data, resolvedSource)) {
                return;
            }
        }

        if (data != null) {
            ArrayList<String> videoList = data.getStringArrayListExtra("videoList");
            String mainVideoPath = data.getStringExtra("extra_main_video_path");
            // A single VideoInfo is read only when no video list came back. A list always takes
            // priority.
            VideoInfo intentvideoInfo = videoList != null && !videoList.isEmpty() ? null 
                    : (VideoInfo) data.getParcelableExtra("video_info");

            if (videoList != null && !videoList.isEmpty()) {

                // Moves the main video to index 0 so it becomes the primary entry. For example,
                // [a, b, main] becomes [main, a, b].
                if (!TextUtils.isEmpty(mainVideoPath) && videoList.contains(mainVideoPath)) {
                    videoList.remove(mainVideoPath);
                    videoList.add(0, mainVideoPath);
                }
                long timestamp = 0;
                // 从第一个打点录制视频的文件名中解析时间戳
                for (String path : videoList) {
                    if (path.contains("abcamera")) {
                        String fileName = RecordCommonUtil.getFileNameWithoutExtension(path);
                        try {
                            timestamp = Long.parseLong(fileName);
                        } catch (NumberFormatException e) {
                        }
                        break;
                    }
                }
                ArrayList<RecordVideoInfo> list = new ArrayList<>();
                // 处理所有视频文件
                for (String path : videoList) {
                    RecordVideoInfo item = new RecordVideoInfo();
                    item.setPath(path);
                    item.setTimestamp(resolveClipStartTime(path, path.contains("abcamera"), timestamp));
                    list.add(item);
                }

                // 判断所有视频中是否都没有打点，都没有弹出确认框，有就执行此类常规逻辑
                if (!anyHasMarkers(list)) {
                    showNoMarkerDialog(list);
                } else {
                    trimWithMarkers(list);
                }
            } else if (intentvideoInfo != null) {
                handleSingleVideo(intentvideoInfo);
            }
        }
    }

    /**
     * The file name without extension must parse as a positive number, otherwise the result is 0.
     * Camera files return that number directly. For other files, if the window from t to t+d is
     * empty but the next window of the same length has records, t+d is returned. Example: t=1000
     * and d=60000 check 1000–61000 first, then 61000–121000.
     */
    public final long resolveClipStartTime(String path, boolean isCameraFile, long fallback) {
        String fileName = RecordCommonUtil.getFileNameWithoutExtension(path);
        try {
            long timestamp = Long.parseLong(fileName);
            if (timestamp <= 0) return 0;
            if (isCameraFile) return timestamp;

            long durationMillis = VideoDurationUtil.getDurationMillis(path);
            long timestampEnd = timestamp + durationMillis;
            LinkedHashMap<String, ArrayList<RecordBean>> recordsInRange =
                    RecordTimeHelper.getInstance().getRecordsInRange(timestamp, timestampEnd);
            LinkedHashMap<String, ArrayList<RecordBean>> recordsInRangeNext =
                    RecordTimeHelper.getInstance().getRecordsInRange(timestampEnd, durationMillis + timestampEnd);
            if (recordsInRange == null || recordsInRange.isEmpty()) {
                if (recordsInRangeNext != null && !recordsInRangeNext.isEmpty()) {
                    return timestampEnd;
                }
            }
            return timestamp;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The Dagger-built selector is created once and kept. Every call rebuilds the publish list and
     * shows a new popup over it.
     */
    private void initPhotoSelector() {
        if (photoSelector == null) {
            photoSelector = DaggerPhotoSelectorImplComponent
                    .builder()
                    .photoSeletorImplModule(new PhotoSeletorImplModule(this, this, 0))
                    .build().photoSelectorImpl();
        }
        CommonAdapter publishAdapter = initPublishAdapter();
        showPublishPopup(publishAdapter);
    }

    public final CommonAdapter<HomePubClassifyBean> initPublishAdapter() {
        // The adapter is created once over publishItems. The list itself is cleared and refilled
        // on every call, here with entries 1 and 4 only.
        if (publishAdapter == null) {
            publishAdapter = new CommonAdapter<HomePubClassifyBean>(getContext(), R.layout.home_item_pub, publishItems) {
                @Override
                public void convert(ViewHolder holder, HomePubClassifyBean item, int position) {
                    holder.setImageResource(R.id.iv_icon, item.getIconRes());
                    holder.setText(cn.goodball.cut.R.id.tv_name, item.getName());
                    RxView.clicks(holder.getConvertView())
                            .throttleFirst(1, TimeUnit.SECONDS).subscribe((v) -> onPublishItemSelected(item, v));

                }

                // A draft saved under "video_dynamic" is resumed if its video file still exists.
                // Otherwise a new video is picked. Both paths need the same free-space check as
                // recording.
                public final void pickVideoForPublish() {
                    if (DeviceUtils.getSDCardAvailableSize() >= 1000) {
                        SendDynamicDataBean sendDynamicDataBean = SharePreferenceUtils.getObject(mActivity,
                                "video_dynamic", SendDynamicDataBean.class);
                        if (isVideoFileValid(sendDynamicDataBean)) {
                            SendDynamicActivity.start(getContext(), sendDynamicDataBean);
                        } else {
                            VideoSelectActivity.startSelectFlags(mActivity, false, false);
                        }
                    } else {
                        // 提示空间不足
                        showSnackErrorMessage(getString(R.string.storage_no_free));
                    }
                }

                public final void onPublishItemSelected(HomePubClassifyBean item, Void v) {
                    switch (item.getId()) {
                        case 1:
                            // The static page name has to be set before the picker opens, so that
                            // the event-bus result is routed back to this fragment.
                            PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME = MainFragment.class.getSimpleName();
                            photoSelector.getPhotoListFromSelector(9, null);
                            break;
                        case 2:
                            CreateQAActivity.Companion.start(mActivity, 0);
                            break;
                        case 3:
                            CreateQATopicActivity.start(mActivity, null);
                            break;
                        case 4:
                            // The video entry first asks for the recording permissions.
                            // pickVideoForPublish runs only after onPermissionResult confirms
                            // them.
                            requestPermissionsThen(() -> pickVideoForPublish());
                            break;
                        case 5:
                            CreateKownledgeActivity.start(mActivity, null);
                            break;
                        case 6:
                            SendGoodsActivity.Companion.start(mActivity);
                            break;
                        case 7:
                            CreateActivitiesActivity.Companion.start(mActivity, 0);
                            break;
                        case 8:
                            CreateCircleActivity.start(mActivity);
                            break;
                        default:
                            break;
                    }
                    // The popup is dismissed after any choice, including ids that match no case.
                    if (publishPopup != null) {
                        publishPopup.dismiss();
                    }

                }
            };
        }
        publishItems.clear();
        publishItems.add(new HomePubClassifyBean(1,
                getString(R.string.send_image_dynamic),
                R.mipmap.ico_pub_picture));
        publishItems.add(new HomePubClassifyBean(4,
                getString(R.string.send_vidoe),
                R.mipmap.ico_pub_video));

        publishAdapter.notifyDataSetChanged();
        return publishAdapter; 
    }

    /**
     * True only when a saved draft exists and the file at its video path exists on disk.
     */
    private boolean isVideoFileValid(SendDynamicDataBean sendDynamicDataBean) {
        if (sendDynamicDataBean != null) {
            return FileUtils.isFileExists(sendDynamicDataBean.getVideoInfo().getPath());
        }
        return false;
    }


    private void handleSingleVideo(VideoInfo videoInfo) {
        if (videoInfo == null || videoInfo.getPath() == null) {
            ToastUtils.showToast(mActivity, "视频无法剪辑");
            return;
        }
        ArrayList<RecordVideoInfo> list = new ArrayList<>();
        RecordVideoInfo item = new RecordVideoInfo();
        item.setPath(videoInfo.getPath());
        // Only a name that is exactly 13 characters after removing ".mp4" is read as a timestamp.
        // Any other length, or a parse failure, gives timestamp 0 and goes straight to the
        // no-marker dialog.
        String time = videoInfo.getName()
                .replace(".mp4", "");
        if (time.length() == 13) {
            try {
                long timestamp = Long.parseLong(time);
                item.setTimestamp(timestamp);
                list.add(item);
                if (!anyHasMarkers(list)) {
                    showNoMarkerDialog(list); 
                } else {
                    trimWithMarkers(list);
                }
            } catch (Exception e) {
                item.setTimestamp(0);
                list.add(item);
                showNoMarkerDialog(list);
            }
        } else {
            item.setTimestamp(0);
            list.add(item);
            showNoMarkerDialog(list); 
        }
    }

    /**
     * Several videos go to trimVideos without group selection. A single video is split into marker
     * groups: none leads to the no-marker dialog, one is trimmed directly, and two or more open
     * the group picker.
     */
    public final void trimWithMarkers(ArrayList<RecordVideoInfo> videoInfos) {
        if (videoInfos == null || videoInfos.isEmpty()) {
            ToastUtils.showToast(mActivity, "无可剪辑视频");
            return;
        } else if (videoInfos.size() != 1) {
            trimVideos(videoInfos);
            return;
        }

        RecordVideoInfo videoInfo = videoInfos.get(0);
        ArrayList<MarkerGroupOption> groupOptions = collectMarkerGroups(videoInfo);
        if (groupOptions.isEmpty()) {
            showNoMarkerDialog(videoInfos);
            return;
        }

        if (groupOptions.size() == 1) {
            // With one group there is nothing to choose, so its records are copied into a
            // one-entry map under the group's own key and title.
            LinkedHashMap<String, ArrayList<RecordBean>> selectedGroups = new LinkedHashMap<>();
            LinkedHashMap<String, String> groupTitles = new LinkedHashMap<>();
            MarkerGroupOption singleGroup = groupOptions.get(0);
            selectedGroups.put(singleGroup.key, new ArrayList<>(singleGroup.records));
            groupTitles.put(singleGroup.key, singleGroup.title);
            startTrimmer(videoInfos, selectedGroups, groupTitles);
            return;
        }

        showMarkerGroupSelector(videoInfo, videoInfos, groupOptions);
    }

    /**
     * Uses the same window as hasMarkerRecords, from the timestamp to the timestamp plus the
     * duration. Empty groups are skipped. Each kept group gets a sorted copy of its records, and
     * the groups are then ordered by their earliest record. For example, a group starting at 5000
     * is listed after one starting at 3000.
     */
    public final ArrayList<MarkerGroupOption> collectMarkerGroups(RecordVideoInfo videoInfo) {
        ArrayList<MarkerGroupOption> groupOptions = new ArrayList<>();
        if (videoInfo == null
                || TextUtils.isEmpty(videoInfo.getPath())
                || videoInfo.getTimestamp() <= 0) {
            return groupOptions;
        }

        long durationMillis = VideoDurationUtil.getDurationMillis(videoInfo.getPath());
        if (durationMillis <= 0) {
            return groupOptions;
        }

        LinkedHashMap<String, ArrayList<RecordBean>> recordMap =
                RecordTimeHelper.getInstance().getRecordsInRange(
                        videoInfo.getTimestamp(),
                        videoInfo.getTimestamp() + durationMillis);
        if (recordMap == null || recordMap.isEmpty()) {
            return groupOptions;
        }

        for (Map.Entry<String, ArrayList<RecordBean>> entry : recordMap.entrySet()) {
            ArrayList<RecordBean> records = entry.getValue();
            if (records == null || records.isEmpty()) {
                continue;
            }
            ArrayList<RecordBean> sortedRecords = new ArrayList<>(records);
            Collections.sort(sortedRecords, new Comparator<RecordBean>() {
                @Override
                public int compare(RecordBean left, RecordBean right) {
                    return Long.compare(left.time, right.time);
                }
            });
            groupOptions.add(new MarkerGroupOption(entry.getKey(), getGroupTitle(entry.getKey()), sortedRecords));
        }

        Collections.sort(groupOptions, new Comparator<MarkerGroupOption>() {
            @Override
            public int compare(MarkerGroupOption left, MarkerGroupOption right) {
                return Long.compare(left.getStartTime(), right.getStartTime());
            }
        });
        return groupOptions;
    }

    /**
     * False when the path is empty, the timestamp is not positive or the duration cannot be read.
     * Otherwise true as soon as any group in the window has a record.
     */
    public final boolean hasMarkerRecords(RecordVideoInfo videoInfo) {
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.getPath())) {
            return false;
        }
        long timestamp = videoInfo.getTimestamp();
        if (timestamp <= 0) {
            return false;
        }
        long durationMillis = VideoDurationUtil.getDurationMillis(videoInfo.getPath());
        if (durationMillis <= 0) {
            return false;
        }
        LinkedHashMap<String, ArrayList<RecordBean>> recordMap =
                RecordTimeHelper.getInstance().getRecordsInRange(timestamp, timestamp + durationMillis);
        if (recordMap == null || recordMap.isEmpty()) {
            return false;
        }
        for (ArrayList<RecordBean> records : recordMap.values()) {
            if (records != null && !records.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first video with markers. An empty or null list counts as having none.
     */
    public final boolean anyHasMarkers(ArrayList<RecordVideoInfo> videoInfos) {
        if (videoInfos == null || videoInfos.isEmpty()) {
            return false;
        }
        for (RecordVideoInfo videoInfo : videoInfos) {
            if (hasMarkerRecords(videoInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The adapter copies the list but shares the MarkerGroupOption objects, so checkbox toggles
     * change the same options that the confirm handler reads. Every group starts out selected.
     */
    public final void showMarkerGroupSelector(
            RecordVideoInfo primaryVideo,
            ArrayList<RecordVideoInfo> allVideos,
            ArrayList<MarkerGroupOption> groupOptions
    ) {
        if (mActivity == null) {
            return;
        }

        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_marker_group_selector, null, false);
        TextView summaryView = dialogView.findViewById(R.id.tv_group_selector_summary);
        Switch matchRuleSwitch = dialogView.findViewById(R.id.cb_group_selector_merge);
        TextView cancelButton = dialogView.findViewById(R.id.btn_group_selector_cancel);
        TextView confirmButton = dialogView.findViewById(R.id.btn_group_selector_confirm);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rv_group_selector);

        summaryView.setText("检测到 " + groupOptions.size() + " 组打点记录，选择要剪辑的组。开启合并剪辑后，会按时间顺序串烧成一个集锦。");

        MarkerGroupSelectorAdapter adapter = new MarkerGroupSelectorAdapter(groupOptions);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(adapter);
        resizeGroupList(recyclerView, groupOptions.size());

        // The merge switch starts from the saved clip-rule setting. Its state is only read on
        // confirm and is not saved back here.
        matchRuleSwitch.setChecked(MatchRuleClipPolicy.usesClipRule(mActivity));

        AlertDialog dialog = new AlertDialog.Builder(
                mActivity,
                R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setView(dialogView)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Cancel only closes the dialog. Confirm leaves it open when no group is selected.
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        confirmButton.setOnClickListener(v -> onMarkerSelectionConfirmed(
                adapter, matchRuleSwitch, dialog, allVideos, v));

        dialog.show();

        // Applied after show(), so the width of 88% of the value from XPopupUtils.getScreenWidth replaces the
        // dialog's default width. The height follows the content.
        Window win = dialog.getWindow();
        if (win != null) {
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
            attributes.copyFrom(win.getAttributes());
            attributes.width = (int) (XPopupUtils.getScreenWidth(mActivity) * 0.88f);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(attributes);
        }
    }

    public final void onMarkerSelectionConfirmed(
            MarkerGroupSelectorAdapter adapter,
            Switch matchRuleSwitch,
            AlertDialog dialog,
            ArrayList<RecordVideoInfo> videoInfos,
            View view
    ) {
        ArrayList<MarkerGroupOption> selectedGroups = adapter.getSelectedGroups();
        if (selectedGroups.isEmpty()) {
            ToastUtils.showToast(mActivity, "请至少选择一组打点记录");
            return;
        }
        // Merging applies only when the switch is on and more than one group is selected. For
        // example, one selected group with the switch on is still trimmed under its own key and
        // title.
        boolean useClipRule = matchRuleSwitch.isChecked() && selectedGroups.size() > 1;
        LinkedHashMap<String, ArrayList<RecordBean>> selectedGroupMap = buildGroupRecordMap(selectedGroups, useClipRule);
        LinkedHashMap<String, String> groupTitles = buildGroupTitleMap(selectedGroups, useClipRule);
        // The dialog is dismissed before the trimmer starts, so a multi-video mode dialog or a
        // progress dialog is not stacked under it.
        dialog.dismiss();
        startTrimmer(videoInfos, selectedGroupMap, groupTitles);
    }

    /**
     * "voice" keeps its key as the title, and "volume_hardware" uses the wrist device name. Any
     * other key is looked up under "ble_name_" plus the key, with a fixed label as the last
     * fallback.
     */
    public final String getGroupTitle(String key) {
        if ("voice".equals(key)) {
            return "voice";
        }
        if ("volume_hardware".equals(key)) {
            return RecordTimeHelper.getWristDeviceName(mActivity);
        }

        String deviceName = (String) SPUtils.get(mActivity, "ble_name_" + key, "");
        if (!TextUtils.isEmpty(deviceName)) {
            return deviceName;
        }
        return "打点组";
    }

    /**
     * 无打点记录时提示，单个视频可选择进入边看边剪
     */
    public final void showNoMarkerDialog(ArrayList<RecordVideoInfo> list) {
        if (mActivity == null || list == null || list.isEmpty()) {
            ToastUtils.showToast(mActivity, "无打点记录");
            return;
        }

        if (list.size() != 1) {
            ToastUtils.showToast(mActivity, "当前无打点记录，请选择单个视频进入快剪模式");
            return;
        }

        RecordVideoInfo videoInfo = list.get(0);
        if (TextUtils.isEmpty(videoInfo.getPath())) {
            ToastUtils.showToast(mActivity, "视频无法剪辑");
            return;
        }

        new AlertDialog.Builder(mActivity)
                .setTitle("无打点记录")
                .setMessage("当前视频没有对应打点记录，是否想要边看边剪？")
                .setNegativeButton("取消", null)
                .setPositiveButton("边看边剪", (dialog, which) -> quickClipFromMenu(videoInfo, dialog, which))
                .show();
    }

    /**
     * Opens QuickClipActivity with the plain path. Unlike handleClipIntent, it passes no source
     * label or flag.
     */
    public final void quickClipFromMenu(RecordVideoInfo videoInfo, DialogInterface dialog, int which) {
        String path = videoInfo.getPath();
        String fileName = RecordCommonUtil.getFileNameWithoutExtension(path);
        QuickClipActivity.start(mActivity, path, fileName);
    }

    /**
     * Accepting opens the in-app selector and rejecting opens the album selector. These set the
     * "app_record" and "system_album" labels respectively.
     */
    public final void showVideoSourceDialog(@NonNull VideoSourceAction action) {
        VideoSourceDialog.showSourceDialog(
                mActivity,
                () -> onVideoSourceAccepted(action), 
                () -> onVideoSourceRejected(action)); 
    }

    public final void onVideoSourceAccepted(VideoSourceAction action) {
        openVideoSelector(action);
    }

    public final void onVideoSourceRejected(VideoSourceAction action) {
        openLocalVideoSelect(action);
    }

    public final void openLocalVideoSelect(@NonNull VideoSourceAction action) {
        if (mActivity == null) {
            return;
        }
        // Only QUICK_CLIP arms awaitingQuickClip. Multi-camera picks come back through the list
        // handling in onActivityResult.
        if (action == VideoSourceAction.QUICK_CLIP) { 
            awaitingQuickClip = true;
            videoSource = "system_album";
            VideoSelectActivity.startSelectWithOptions(mActivity, true, false, false, true, true);
        } else { 
            VideoSelectActivity.startSelectMulti(mActivity, true, true, true);
        }
    }

    public final void openVideoSelector(@NonNull VideoSourceAction action) {
        if (mActivity == null) {
            return;
        }
        if (action == VideoSourceAction.QUICK_CLIP) { 
            awaitingQuickClip = true;
            videoSource = "app_record";
            VideoSelectActivity.startSelect(mActivity, true, false, false);
        } else { 
            VideoSelectActivity.startSelect(mActivity, true, true, true);
        }
    }

    /**
     * Tourists are stopped before any tool opens. The remote-scoring title is compared against a
     * string resource first. The remaining cases compare literal titles, so a caller's text must
     * match them exactly, and unknown titles do nothing.
     */
    public void openToolByTitle(String title) {
        if (isTouristUser()) {
            showLoginPop();
            return;
        }
        if (getString(R.string.remote_scoring_title).equals(title)) {
            startActivity(new Intent(mActivity, StatisticsActivity.class));
            return;
        }
        switch (title) {
            case "AI识球":
                quickClipFlag = false;
                AIShotActivity.start(mActivity);
                break;
            case "分屏录像":
                DualCameraActivity.checkAvailability(mActivity);
                break;
            case "加记分牌":
            case "跟球运镜":
                VideoToolsActivity.startWithTool(mActivity, title);
                break;
            case "录像设置":
                showRecordSettings();
                break;
            case "打点记录":
                MarkerRecordActivity.start(mActivity);
                break;
            case "文件快传":
                startActivity(new Intent(mActivity, ShareMainActivity.class));
                break;
            case "装备商城":
                GoodsHomeActivity.startGoodsHome(mActivity);
                break;
            case "设备列表":
                startActivity(new Intent(mActivity, DeviceActivity.class));
                break;
            case "边看边剪":
                quickClipFlag = false;
                showVideoSourceDialog(VideoSourceAction.QUICK_CLIP);
                break;
            default:
                break;
        }
    }

    /**
     * The greeting uses the user's name, then the phone number, then a fixed default. Without a
     * signed-in user, the default avatar image and default greeting are shown.
     */
    public final void refreshAvatarAndGreeting() {
        if (mIvAvatar == null) return; 
        AuthBean authBean = AppApplication.currentAuth();
        if (authBean != null && authBean.getUser() != null) {
            UserInfoBean user = authBean.getUser();
            ImageUtils.loadUserHead(user, mIvAvatar, false);
            if (mTvGreetingTitle != null) {
                String name = user.getName();
                if (TextUtils.isEmpty(name)) {
                    name = user.getPhone();
                }
                if (!TextUtils.isEmpty(name)) {
                    mTvGreetingTitle.setText("Hi, " + name);
                } else {
                    mTvGreetingTitle.setText("Hi, 运动达人");
                }
            }
        } else {
            mIvAvatar.getIvAvatar().setImageResource(R.mipmap.pic_default_secret);
            if (mTvGreetingTitle != null) {
                mTvGreetingTitle.setText("Hi, 运动达人");
            }
        }
    }

    public boolean isTouristUser() {
        return AppApplication.getAppInstance().getAuthRepository().isTourist();
    }

    public final void requestStorageCheck() {
        requestPermissionsThen(() -> checkStorageAvailable());
    }

    /**
     * Permissions are requested through the base class's RxPermissions. The action runs only from
     * onPermissionResult.
     */
    public final void requestPermissionsThen(@NonNull Runnable action) {
        List<String> permissionList = getRecordPermissions();
        mRxPermissions
                .request(permissionList.toArray(new String[0]))
                .subscribe(granted -> onPermissionResult(action, granted));
    }

    /**
     * The granted value is ignored and permissions are checked again directly. Having both runs
     * the action. Having only recording permission shows the storage prompt. Anything else shows
     * the recording prompt.
     */
    public final void onPermissionResult(Runnable action, Boolean granted) {
        if (mActivity != null && hasRecordPermission(mActivity) && hasStoragePermission(mActivity)) {
            action.run(); // 执行当前按钮对应的业务
        } else if (mActivity != null && hasRecordPermission(mActivity)) {
            onStorageDenied(mActivity);
            showSnackWarningMessage(getString(R.string.please_open_storage_permisssion));
        } else {
            showSnackWarningMessage(getString(R.string.please_open_record_permisssion));
        }
    }

    public final void checkStorageAvailable() {
        if (DeviceUtils.getSDCardAvailableSize() >= 1000L) {
            ToastUtils.showToast(mActivity, getString(R.string.check_ok));
        } else {
            showSnackErrorMessage(getString(R.string.storage_no_free));
        }
    }

    public static boolean hasStoragePermission(@NonNull Context context) {
        return true;
    }

    public static boolean hasRecordPermission(@NonNull Context context) {
        return AppPermissionManager.hasRecordPage(context);
    }

    public static void onStorageDenied(@NonNull Context context) {
    }

    public final boolean isVipMember() { 
        AuthBean auth = AppApplication.currentAuth();
        UserInfoBean user = auth == null ? null : auth.getUser();
        return user != null && VipUtils.checkIsMember(user.getVip());
    }

    /**
     * The chosen mode is saved before the helper is built and started with all videos and
     * recordListener.
     */
    public final void onTrimModeChosen(ArrayList videoInfos, DialogInterface dialog, int which) {
        dialog.dismiss();
        int mode = which == 1 ? 2 : 1; // choose(0) = 同一场地多视角(mode 1), choose(1) = 不同场地链烧(mode 2)
        TrimmerHelper.saveMergeMode(mActivity, mode);
        trimmerHelper = new TrimmerHelper(mActivity, videoInfos, recordListener);
        trimmerHelper.startTrimmer();
    }

    /**
     * Each group gets one 78dp row, with at least one row. The total is capped at the larger of a
     * fixed minimum (180dp portrait, 132dp landscape) and a fraction of the value from
     * XPopupUtils.getScreenHeight (0.38 portrait, 0.30 landscape). Example at 3 px per dp in portrait, with 5
     * groups and 2400 from XPopupUtils.getScreenHeight: content is 1170, the cap is max(540, 912) = 912, and the
     * final height is 912.
     */
    public final void resizeGroupList(RecyclerView recyclerView, int groupCount) {
        if (recyclerView == null || mActivity == null) {
            return;
        }

        int screenHeight = XPopupUtils.getScreenHeight(mActivity);
        // Landscape is read from the resource configuration. Null resources or configuration count
        // as portrait.
        boolean isLandscape = getResources() != null
                && getResources().getConfiguration() != null
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int itemHeight = ConvertUtils.dp2px(mActivity, 78f);
        int contentHeight = Math.max(itemHeight, itemHeight * Math.max(1, groupCount));
        int maxHeight = Math.max(
                ConvertUtils.dp2px(mActivity, isLandscape ? 132f : 180f),
                (int) (screenHeight * (isLandscape ? 0.30f : 0.38f))
        );
        int finalHeight = Math.min(contentHeight, maxHeight);

        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        params.height = finalHeight;
        recyclerView.setLayoutParams(params);
    }

    /**
     * Without merging, each selected key maps to a copy of its records. With merging, all records
     * are combined and sorted by time under MERGED_GROUP_KEY. For example, groups [1000, 5000] and
     * [3000] become [1000, 3000, 5000].
     */
    public final LinkedHashMap<String, ArrayList<RecordBean>> buildGroupRecordMap(
            List<MarkerGroupOption> selectedGroups,
            boolean useClipRule
    ) {
        LinkedHashMap<String, ArrayList<RecordBean>> groupedRecords = new LinkedHashMap<>();
        if (selectedGroups == null || selectedGroups.isEmpty()) {
            return groupedRecords;
        }

        if (!useClipRule) {
            for (MarkerGroupOption option : selectedGroups) {
                groupedRecords.put(option.key, new ArrayList<>(option.records));
            }
            return groupedRecords;
        }

        ArrayList<RecordBean> mergedRecords = new ArrayList<>();
        for (MarkerGroupOption option : selectedGroups) {
            mergedRecords.addAll(new ArrayList<>(option.records));
        }
        Collections.sort(mergedRecords, new Comparator<RecordBean>() {
            @Override
            public int compare(RecordBean left, RecordBean right) {
                return Long.compare(left.time, right.time);
            }
        });
        groupedRecords.put(MarkerGroupSelectorAdapter.MERGED_GROUP_KEY, mergedRecords);
        return groupedRecords;
    }

    /**
     * Uses the same keys as buildGroupRecordMap for the same inputs, so TrimmerHelper can pair
     * each record list with its title.
     */
    public final LinkedHashMap<String, String> buildGroupTitleMap(
            List<MarkerGroupOption> selectedGroups,
            boolean useClipRule
    ) {
        LinkedHashMap<String, String> groupTitles = new LinkedHashMap<>();
        if (selectedGroups == null || selectedGroups.isEmpty()) {
            return groupTitles;
        }

        if (useClipRule) {
            groupTitles.put(MarkerGroupSelectorAdapter.MERGED_GROUP_KEY, "合并集锦");
            return groupTitles;
        }

        for (MarkerGroupOption option : selectedGroups) {
            groupTitles.put(option.key, option.title);
        }
        return groupTitles;
    }

    public void showTrimmingDialog() {
        try {
            // When mActivity is null, createTrimProgressDialog returns null. The resulting
            // NullPointerException from show() is caught and printed.
            createTrimProgressDialog(getResources().getString(R.string.trimming)).show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void trimVideos(ArrayList<RecordVideoInfo> videoInfos) { 
        startTrimmer(videoInfos, null, null);
    }

    /**
     * More than one video needs VIP, then a mode choice before trimming. One video is trimmed
     * directly, with a non-positive timestamp sent as 0, and uses the group-aware constructor only
     * when groups were selected. An empty list does nothing.
     */
    public final void startTrimmer(
            ArrayList<RecordVideoInfo> videoInfos,
            @Nullable LinkedHashMap<String, ArrayList<RecordBean>> selectedGroups,
            @Nullable LinkedHashMap<String, String> groupTitles
    ) {

        if (videoInfos.size() > 1) {
            if (!isVipMember()) {// VIP权限检测
                openVipPage();
                return;
            }
            CharSequence[] modes = new CharSequence[]{
                    "同一场地 (多视角重播)",
                    "不同场地 (时间线串烧)"
            };
            new AlertDialog.Builder(mActivity)
                    .setTitle("请选择多机位剪辑模式")
                    .setItems(modes, (dialog, which) -> onTrimModeChosen(videoInfos, dialog, which))
                    .setNegativeButton("取消", null)
                    .show();
        } else if (videoInfos.size() == 1) {
            long startTimestamp = videoInfos.get(0).getTimestamp() > 0 ? videoInfos.get(0).getTimestamp() : 0;
            if (selectedGroups != null && !selectedGroups.isEmpty()) {
                trimmerHelper = new TrimmerHelper(mActivity, videoInfos.get(0).getPath(), startTimestamp, recordListener, selectedGroups, groupTitles);
            } else {
                trimmerHelper = new TrimmerHelper(mActivity, videoInfos.get(0).getPath(), startTimestamp, recordListener);
            }
            trimmerHelper.startTrimmer();
        }
    }

    public final void openVipPage() {
        if (mActivity == null) {
            return;
        }
        VipActivity.Companion.start(mActivity);
    }

    /**
     * A change is found when the sizes differ, or when the sizes match but the incoming list still
     * has entries after removing every current one. For example, current [A, B] and incoming [A,
     * C] leave [C], so the tabs are rebuilt. The incoming list is modified, which is why the
     * caller passes a copy.
     */
    public void updateFeedTypes(List<FeedTypeBean> feedTypeBeanList) {
        boolean changed = false;
        int newSize = feedTypeBeanList != null ? feedTypeBeanList.size() : 0;
        if (newSize != (this.feedTypeBeans != null ? this.feedTypeBeans.size() : 0)) { // size 不等
            changed = true;
        }
        if (!changed && this.feedTypeBeans != null && feedTypeBeanList != null) { // 有差集
            feedTypeBeanList.removeAll(this.feedTypeBeans);
            changed = !feedTypeBeanList.isEmpty();
        }
        if (changed) {
            // 重设 title fragment
            this.feedTypeBeans = feedTypeBeanList;
            mTsvToolbar.notifyDataSetChanged(initTitles());
            tsViewPagerAdapter.bindData(initFragments());
        }
    }

    @org.simple.eventbus.Subscriber(mode = ThreadMode.MAIN, tag = "event_update_app_config")
    public void updateFeedTypeConfig(Map<String, AppConfig> configMap) {
        if (configMap == null) {
            return;
        }
        AppConfig appConfig = configMap.get("feed_type");
        LogUtils.d("EVENT_UPDATE_APP_CONFIG " + appConfig);
        if (appConfig == null) { // 空
            return;
        } else if (!appConfig.getRequestSuccess()) {// 配置拉取失败，使用默认配置
            return;
        }
        try {
            List feedTypeBeanList = (List) appConfig.getConfigData();
            // 复制一份再比较
            updateFeedTypes(feedTypeBeanList != null ? new ArrayList<FeedTypeBean>(feedTypeBeanList) : null);
        } catch (Exception exception) {
            // 解析出错,使用默认
        }
    }

    /**
     * Chooses between the quick-clip pick, which arms awaitingQuickClip, and the multi-camera
     * pick.
     */
    public enum VideoSourceAction { 
        QUICK_CLIP,   
        MULTI_CAMERA 
    }

    /**
     * The listener is registered and auto-scan starts only when BLE permissions are already held.
     * onStop and onDestroyView remove the listener and stop the scan.
     */
    public final void initBleManager() {
        if (getContext() == null) return; 
        BleDeviceManager manager = BleDeviceManager.getInstance();
        if (manager.hasBlePermissions(getContext())) {
            manager.addListener(bleStateListener);
            manager.requestAutoScan(getContext());
        }
    }

    public final BleDeviceManager.BleStateListener bleStateListener = new BleDeviceManager.BleStateListener() {
        @Override
        public void onDeviceConnected(BleDevice device) {
        }

        @Override
        public void onDeviceDisconnected(BleDevice device) {
        }

        @Override
        public void onRefreshBleList() {

        }

        // Only a button event with devicenumber 2 or more opens device settings. The fragment must
        // be resumed and its activity focused, so events arriving while another screen is in front
        // are ignored.
        @Override
        public void onDeviceButtonClicked(BleDevice device, int devicenumber) {
            Activity activity = getActivity();
            if (devicenumber >= 2 && activity != null && device != null && isResumed() && activity.hasWindowFocus()) {
                Intent intent = new Intent(activity, BleSettingActivity.class);
                intent.putExtra("mac", device.getMac());
                startActivity(intent);
            }
        }

        @Override
        public void onScanFinished(List<BleDevice> scanResult) {
        }

    };

    /**
     * The flag is cleared before retrying. If a requirement is still missing, launchMarkerOnly
     * sets it again.
     */
    public final void resumePendingMarker() {
        if (pendingMarkerOnly && mActivity != null) {
            pendingMarkerOnly = false;
            startMarkerOnlyFlow();
        }
    }

    public final void startMarkerOnlyFlow() {
        // The launch goes through AppApplication.postBleTask instead of being called directly.
        AppApplication.getAppInstance().postBleTask(() -> launchMarkerOnly());
    }

    /**
     * 检查蓝牙权限、蓝牙开关和悬浮窗权限，满足后启动仅打点服务并打开系统相机
     */
    public final void launchMarkerOnly() {
        if (mActivity != null && getContext() != null) {
            BleDeviceManager manager = BleDeviceManager.getInstance();
            // The checks run in order: BLE permissions with request code 1204, then the Bluetooth
            // switch, then overlay permission. Each failure marks the flow as pending and stops,
            // and onResume retries after the user returns.
            if (!manager.hasBlePermissions(mActivity)) {
                pendingMarkerOnly = true;
                manager.requestBlePermissions(mActivity, 1204);
                return;
            }
            if (!manager.isBluetoothEnabled()) {
                pendingMarkerOnly = true;
                manager.requestBluetoothEnable(mActivity);
                return;
            }
            if (!OverlayPermissionHelper.requestOverlayPermission(mActivity, "仅打点需要开启悬浮窗权限")) {
                pendingMarkerOnly = true;
                return;
            }
            // All requirements are met, so the pending mark is cleared, the marker-only service
            // starts, and the camera opens.
            pendingMarkerOnly = false;
            OnlyMarkerSessionService.launch(mActivity);
            openSystemCamera();
        }
    }

    public final void openSystemCamera() {
        Context context = this.mActivity;
        if (context == null) {
            return;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(MediaStore.INTENT_ACTION_VIDEO_CAMERA);
            // Finds the default handler for the video-camera action and opens that package's
            // launcher intent with CLEAR_TOP and SINGLE_TOP. If no launcher intent exists, the
            // video-camera intent itself is sent. Neither path waits for a result.
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (activityInfo != null) {
                    Intent launchIntent = packageManager.getLaunchIntentForPackage(activityInfo.packageName);
                    if (launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(launchIntent);
                        return;
                    }
                }
            }
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no camera app exists, a toast asks the user to open one manually and the app
            // moves to the background.
            ToastCompat.INSTANCE.show("未找到系统相机，请手动打开相机录像");
            mActivity.moveTaskToBack(true);
        }
    }

    @Override
    public void onStart() {
        // BLE listening starts, a running trim's dialog is restored, a pending overlay grant is
        // handled, and the greeting is refreshed.
        super.onStart();
        initBleManager();
        resumeTrimDialog();
        handleBackgroundPermission();
        refreshAvatarAndGreeting();
    }

    @Override
    public void onStop() {
        BleDeviceManager.getInstance().removeListener(bleStateListener);
        BleDeviceManager.getInstance().requestAutoScanStop();
        super.onStop();
    }

    /**
     * 从悬浮窗权限设置返回后，有权限则转入后台剪辑
     */
    public final void handleBackgroundPermission() {
        if (mActivity == null || !isWaitingOverlayPermission || !isTrimActive) {
            return;
        }
        isWaitingOverlayPermission = false;
        if (MyForegroundService.canDrawOverlays(mActivity)) { 
            ToastUtils.showToast(mActivity, getString(R.string.trim_background_permission_enabled));
            moveToBackgroundTrim();
        } else { 
            ToastUtils.showToast(mActivity, getString(R.string.trim_background_permission_not_granted));
        }
    }

    /**
     * 处理悬浮窗
     */
    public final void handleOverlayPermission() {
        if (mActivity == null || !isTrimActive) return;
        // 检查是否有悬浮窗权限
        if (!OverlayPermissionHelper.checkOverlayPermission(mActivity)) {
            isWaitingOverlayPermission = true;
            return;
        }
        moveToBackgroundTrim();
    }

    /**
     * Setting isFloatingShown stops startTrimService from reopening the dialog. The service is
     * told to show the floating window with the current progress text, and then the app is sent to
     * the background.
     */
    public final void moveToBackgroundTrim() {
        if (mActivity == null || !isTrimActive) return;
        isWaitingOverlayPermission = false;
        isFloatingShown = true;
        if (trimProgressDialog != null && trimProgressDialog.isShowing()) {
            trimProgressDialog.dismiss();
        }
        sendTrimServiceAction("cn.goodball.trim.SHOW_FLOATING", trimmingPath);
        mActivity.moveTaskToBack(true);
    }

    /**
     * Only the trim callbacks act. Progress from trimming or combining goes to startTrimService,
     * and either finish callback clears the trim state and may continue with scanNextRecording.
     */
    public IRecordListener recordListener = new IRecordListener() {

        @Override
        public void openCameraError() {

        }

        @Override
        public void recordError(int code) {

        }


        @Override
        public void returnPhoto(Bitmap bitmap) {

        }

        @Override
        public void returnVideo(String thumb, String title, String path, long duration, int type, int size) {

        }

        @Override
        public void updataRecordTime(long time) {

        }

        @Override
        public void onSensorChanged(int zoomValue) {

        }
         
        @Override
        public void onTrimVideo(String path) {
            startTrimService(path);
        }

        @Override
        public void onSrtProgress(String srtPath) {

        }

        @Override
        public void onSrtFinish(String srtPath) {

        }

        @Override
        public void onCombine(String combine) {
            startTrimService(combine);
        }

        @Override
        public void finishAll() {
            resetTrimState();
            if (directoryIndex > 0) {
                scanNextRecording(false);
            }
        }

        @Override
        public void onCombineFinish() {
            resetTrimState();
            if (directoryIndex > 0) {
                scanNextRecording(false);
            }
        }


    };

    /**
     * The progress text is recorded so later resumes can show it. The first call sends START and
     * later calls send UPDATE. The dialog is shown on the UI thread only while no floating window
     * is shown.
     */
    public final void startTrimService(String progress) {
        if (mActivity == null) {
            return;
        }
        trimmingPath = progress;
        isTrimActive = true;

        String action = isTrimServiceRunning
                ? "cn.goodball.trim.UPDATE"
                : "cn.goodball.trim.START";
        sendTrimServiceAction(action, progress);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFloatingShown) return; // 悬浮窗模式下不启动弹窗，防止遮挡
                Dialog dialog = createTrimProgressDialog(progress);
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                if (trimProgressMessage != null) {
                    trimProgressMessage.setText(progress);
                }
            }
        });
    }

    /**
     * 创建剪辑进度 Dialog。
     * @param progress 进度描述文字
     */
    public final Dialog createTrimProgressDialog(String progress) {
        if (mActivity == null) {
            return null;
        }
        if (trimProgressDialog == null) {
            Dialog dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_trim_progress);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            trimProgressDialog = dialog;
            trimProgressCard = dialog.findViewById(R.id.layoutTrimProgressCard);
            trimProgressMessage = dialog.findViewById(R.id.tvTrimProgressMessage);
            trimProgressAction = dialog.findViewById(R.id.tvTrimProgressAction);
            if (trimProgressAction != null) {
                trimProgressAction.setVisibility(View.VISIBLE);
                trimProgressAction.setOnClickListener(MainFragment.this::onProgressActionClick);
            }
        }
        if (trimProgressMessage != null) {
            trimProgressMessage.setText(progress);
        }
        return trimProgressDialog;
    }

    public final void onProgressActionClick(View v) {
        // 从 dialog 切换到悬浮窗
        handleOverlayPermission();
    }

    /**
     * START uses ContextCompat.startForegroundService, which Android requires when a service must
     * become foreground. Every other action uses startService. After any action except STOP, the
     * service is treated as running.
     */
    public final void sendTrimServiceAction(String action, @Nullable String progress) {
        if (mActivity == null) {
            return;
        }
        Intent intent = new Intent(mActivity, MyForegroundService.class);
        intent.setAction(action);
        if (progress != null) {
            intent.putExtra("content", progress);
        }
        if ("cn.goodball.trim.START".equals(action)) {
            ContextCompat.startForegroundService(mActivity, intent);
        } else {
            mActivity.startService(intent);
        }
        isTrimServiceRunning = !"cn.goodball.trim.STOP".equals(action);
    }

    /**
     * All trim flags are cleared, the dialog is closed, and STOP is sent only if a service was
     * started.
     */
    public final void resetTrimState() {
        isTrimActive = false;
        isFloatingShown = false;
        trimmingPath = "";
        if (trimProgressDialog != null && trimProgressDialog.isShowing()) {
            trimProgressDialog.dismiss();
        }
        if (isTrimServiceRunning) {
            sendTrimServiceAction("cn.goodball.trim.STOP", null);
        }
        isTrimServiceRunning = false;
    }

    /**
     * On returning to the foreground during a trim, the floating window is hidden and the dialog
     * is shown again with the last progress text.
     */
    public final void resumeTrimDialog() {
        if (mActivity == null || !isTrimActive || TextUtils.isEmpty(trimmingPath)) {
            return;
        }
        isFloatingShown = false;
        sendTrimServiceAction("cn.goodball.trim.HIDE_FLOATING", trimmingPath);
        Dialog dialog = createTrimProgressDialog(trimmingPath);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * File.listFiles gives no fixed order, so the cursor walks whatever order is returned. It
     * resets to 0 once it passes the end. Directories with 13-character names that are valid
     * timestamps become a single-video trim, and invalid timestamps move on to the next entry. Any
     * other entry advances the cursor and stops the scan.
     */
    public final void scanNextRecording(boolean lastIsMulti) {
        String storageRoot = RecordCommonUtil.getStorageRoot();
        File storageRootFile = new File(storageRoot);
        File[] fileArrays = storageRootFile.listFiles();
        if (fileArrays == null) {
            ToastCompat.INSTANCE.show("无打点数据");
            return;
        }
        if (directoryIndex >= fileArrays.length) {// 索引超出
            directoryIndex = 0;
            ToastCompat.INSTANCE.show("无打点数据");
            return;
        }
        if (fileArrays.length > 0) {
            File cachedirectory = fileArrays[directoryIndex];
            directoryIndex++;
            if (cachedirectory.isDirectory()) {
                String fileName = cachedirectory.getName();
                if (fileName.length() == 13) {
                    long timestamp = Long.parseLong(fileName);
                    if (DateUtil.isValidTimestamp(timestamp)) {
                        ArrayList<RecordVideoInfo> videoInfos = new ArrayList<>();
                        String path = RecordCommonUtil.resolveMediaPath(fileName);
                        RecordVideoInfo videoInfo = new RecordVideoInfo();
                        videoInfo.setPath(path);
                        videoInfo.setTimestamp(timestamp);
                        videoInfos.add(videoInfo);
                        if (!anyHasMarkers(videoInfos)) {
                            showNoMarkerDialog(videoInfos);
                        } else {
                            trimWithMarkers(videoInfos);
                        }
                    } else {
                        scanNextRecording(false);
                    }
                }
            }
        }
    }

    @org.simple.eventbus.Subscriber(tag = "event_update_ad_data")
    public void updateAdData(Boolean isDataChange) {
        // The cache read and the comparison run on io threads, and only the reload decision comes
        // back to the main thread. Lists are compared by size first, then by whatever remains
        // after removing the current entries. Errors are ignored.
        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(ignored -> {
                    AllAdverListBean mAllAdvertListBean = AppApplication.getAppInstance().getSystemRepository()
                            .getAdvertListCache().getSingleDataFromCache();

                    if (mAllAdvertListBean == null) {
                        return false;
                    }

                    List<RealAdvertListBean> mRealAdvertListBeen = mAllAdvertListBean.getMRealAdvertListBeen();
                    // 先比较数量
                    boolean changed = (mRealAdvertListBeen != null ? mRealAdvertListBeen.size() : 0) != (realAdverts != null ? realAdverts.size() : 0);
                    if (!changed && realAdverts != null && mRealAdvertListBeen != null) { // 数量相等的情况再做差集对比
                        mRealAdvertListBeen.removeAll(realAdverts);
                        changed = !mRealAdvertListBeen.isEmpty();
                    }
                    return changed;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        change -> {
                            if (change) {
                                loadAdverts();
                            }
                        }, error -> {
                        }
                );
    }

    /**
     * A marker group from RecordTimeHelper. Records are expected in ascending time order, so
     * getStartTime returns the earliest, or 0 for an empty group. New options start selected, and
     * a null record list becomes an empty one.
     */
    public static class MarkerGroupOption {
        public final String key;
        public final String title;
        public final ArrayList<RecordBean> records;
        public boolean selected;

        public MarkerGroupOption(String key, String title, ArrayList<RecordBean> records) {
            this.key = key;
            this.title = title;
            this.records = records != null ? records : new ArrayList<>();
            this.selected = true;
        }

        public long getStartTime() {
            return records.isEmpty() ? 0 : records.get(0).time;
        }
    }

    public static class MarkerGroupSelectorAdapter extends RecyclerView.Adapter<MarkerGroupSelectorAdapter.GroupViewHolder> {
        /**
         * Key used by buildGroupRecordMap and buildGroupTitleMap when the selected groups are
         * merged into one.
         */
        public static final String MERGED_GROUP_KEY = "__merged_marker_group__";
        public final ArrayList<MarkerGroupOption> groups;

        public MarkerGroupSelectorAdapter(List<MarkerGroupOption> source) {
            this.groups = new ArrayList<>(source != null ? source : new ArrayList<>());
        }

        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_marker_group_option, parent, false);
            return new GroupViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            // The row and the checkbox share one listener, so tapping either toggles the group.
            // The captured position stays valid because the adapter's list never changes.
            MarkerGroupOption option = groups.get(position);
            holder.titleView.setText(option.title);
            holder.metaView.setText(option.records.size() + " 个精彩片段");
            holder.checkBox.setChecked(option.selected);
            holder.itemView.setSelected(option.selected);
            View.OnClickListener clickListener = v -> toggleGroup(option, position, v);
            holder.itemView.setOnClickListener(clickListener);
            holder.checkBox.setOnClickListener(clickListener);
        }

        /**
         * Flips the shared option's selection and rebinds only that row.
         */
        public final void toggleGroup(MarkerGroupOption option, int position, View v) {
            option.selected = !option.selected;
            notifyItemChanged(position);
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        /**
         * Keeps adapter order, which is the start-time order produced by collectMarkerGroups.
         */
        public ArrayList<MarkerGroupOption> getSelectedGroups() {
            ArrayList<MarkerGroupOption> selected = new ArrayList<>();
            for (MarkerGroupOption option : groups) {
                if (option.selected) {
                    selected.add(option);
                }
            }
            return selected;
        }

        public static class GroupViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final TextView metaView;
            public final CheckBox checkBox;

            public GroupViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_group_option_title);
                metaView = itemView.findViewById(R.id.tv_group_option_meta);
                checkBox = itemView.findViewById(R.id.cb_group_option);
            }
        }
    }
}
