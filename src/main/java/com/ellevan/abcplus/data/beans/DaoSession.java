/*
 * Builds one greenDAO session over a single Database and gives each of its 41 entity types its own
 * DAO. The constructor takes a shared map of per-DAO configurations and, for each one, clones it
 * and attaches an identity-scope cache of the requested kind. It then builds the DAO from that
 * clone with a reference to this session, and registers the DAO under its entity class so the
 * generic AbstractDaoSession operations can route by entity type. clear() empties every one of
 * those caches, and the getters hand out the DAOs built once here. Caches and DAOs live as long as
 * the session and are never rebuilt after construction.
 */
package com.ellevan.abcplus.data.beans;

import com.ellevan.abcplus.data.beans.knowledge.KownCategorysBean;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.ellevan.abcplus.data.beans.shop.GoodsCategoriesBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each DAO's configuration, one per entity table. Each is cloned from
     * the shared map in the constructor and carries the identity scope, the cache that maps
     * primary keys to entity objects already loaded in this session. Holding them as fields is
     * what lets clear() reach every cache; a config added without a matching clearIdentityScope
     * call would keep its cached entities across clear().
     */
    private final DaoConfig accountBeanDaoConfig;
    private final DaoConfig aiBattleReportEntityDaoConfig;
    private final DaoConfig allAdverListBeanDaoConfig;
    private final DaoConfig backgroundRequestTaskBeanDaoConfig;
    private final DaoConfig chatGroupBeanDaoConfig;
    private final DaoConfig circleListBeanDaoConfig;
    private final DaoConfig commentedBeanDaoConfig;
    private final DaoConfig digRankBeanDaoConfig;
    private final DaoConfig digedBeanDaoConfig;
    private final DaoConfig dynamicCommentBeanDaoConfig;
    private final DaoConfig dynamicDetailBeanDaoConfig;
    private final DaoConfig dynamicDigListBeanDaoConfig;
    private final DaoConfig dynamicToolBeanDaoConfig;
    private final DaoConfig feedTypeBeanDaoConfig;
    private final DaoConfig flushMessagesDaoConfig;
    private final DaoConfig followFansBeanDaoConfig;
    private final DaoConfig hotExcludeIdDaoConfig;
    private final DaoConfig jpushMessageBeanDaoConfig;
    private final DaoConfig markerPointEntityDaoConfig;
    private final DaoConfig markerSessionEntityDaoConfig;
    private final DaoConfig postDraftBeanDaoConfig;
    private final DaoConfig quickClipMarkerEntityDaoConfig;
    private final DaoConfig quickClipSessionEntityDaoConfig;
    private final DaoConfig realAdvertListBeanDaoConfig;
    private final DaoConfig rechargeSuccessBeanDaoConfig;
    private final DaoConfig searchHistoryBeanDaoConfig;
    private final DaoConfig sendDynamicDataBeanV2DaoConfig;
    private final DaoConfig systemConversationBeanDaoConfig;
    private final DaoConfig tSPNotificationBeanDaoConfig;
    private final DaoConfig tagCategoryBeanDaoConfig;
    private final DaoConfig topDynamicBeanDaoConfig;
    private final DaoConfig userCertificationInfoDaoConfig;
    private final DaoConfig userInfoBeanDaoConfig;
    private final DaoConfig userTagBeanDaoConfig;
    private final DaoConfig voiceTranscriptEntityDaoConfig;
    private final DaoConfig walletBeanDaoConfig;
    private final DaoConfig walletConfigBeanDaoConfig;
    private final DaoConfig withdrawalsListBeanDaoConfig;
    private final DaoConfig kownCategorysBeanDaoConfig;
    private final DaoConfig qATopicListBeanDaoConfig;
    private final DaoConfig goodsCategoriesBeanDaoConfig;

    /**
     * One DAO per entity type, each built from the config field with the same prefix and so using
     * that config's identity scope. They are final and created once, so each getter returns the
     * same instance for the whole life of the session.
     */
    private final AccountBeanDao accountBeanDao;
    private final AiBattleReportEntityDao aiBattleReportEntityDao;
    private final AllAdverListBeanDao allAdverListBeanDao;
    private final BackgroundRequestTaskBeanDao backgroundRequestTaskBeanDao;
    private final ChatGroupBeanDao chatGroupBeanDao;
    private final CircleListBeanDao circleListBeanDao;
    private final CommentedBeanDao commentedBeanDao;
    private final DigRankBeanDao digRankBeanDao;
    private final DigedBeanDao digedBeanDao;
    private final DynamicCommentBeanDao dynamicCommentBeanDao;
    private final DynamicDetailBeanDao dynamicDetailBeanDao;
    private final DynamicDigListBeanDao dynamicDigListBeanDao;
    private final DynamicToolBeanDao dynamicToolBeanDao;
    private final FeedTypeBeanDao feedTypeBeanDao;
    private final FlushMessagesDao flushMessagesDao;
    private final FollowFansBeanDao followFansBeanDao;
    private final HotExcludeIdDao hotExcludeIdDao;
    private final JpushMessageBeanDao jpushMessageBeanDao;
    private final MarkerPointEntityDao markerPointEntityDao;
    private final MarkerSessionEntityDao markerSessionEntityDao;
    private final PostDraftBeanDao postDraftBeanDao;
    private final QuickClipMarkerEntityDao quickClipMarkerEntityDao;
    private final QuickClipSessionEntityDao quickClipSessionEntityDao;
    private final RealAdvertListBeanDao realAdvertListBeanDao;
    private final RechargeSuccessBeanDao rechargeSuccessBeanDao;
    private final SearchHistoryBeanDao searchHistoryBeanDao;
    private final SendDynamicDataBeanV2Dao sendDynamicDataBeanV2Dao;
    private final SystemConversationBeanDao systemConversationBeanDao;
    private final TSPNotificationBeanDao tSPNotificationBeanDao;
    private final TagCategoryBeanDao tagCategoryBeanDao;
    private final TopDynamicBeanDao topDynamicBeanDao;
    private final UserCertificationInfoDao userCertificationInfoDao;
    private final UserInfoBeanDao userInfoBeanDao;
    private final UserTagBeanDao userTagBeanDao;
    private final VoiceTranscriptEntityDao voiceTranscriptEntityDao;
    private final WalletBeanDao walletBeanDao;
    private final WalletConfigBeanDao walletConfigBeanDao;
    private final WithdrawalsListBeanDao withdrawalsListBeanDao;
    private final KownCategorysBeanDao kownCategorysBeanDao;
    private final QATopicListBeanDao qATopicListBeanDao;
    private final GoodsCategoriesBeanDao goodsCategoriesBeanDao;

    /**
     * db is the open database every DAO runs its statements against, and type selects the
     * identity-scope kind, such as IdentityScopeType.Session to cache entities by key or None for
     * no cache. daoConfigMap must hold an entry keyed by each of the 41 DAO classes: a missing
     * entry makes get return null, and the clone() after it then throws NullPointerException, so
     * no session is built. This code only reads the map, so one map can feed many sessions.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Java requires this call to come first. It hands db to the base session, which uses it
        // for the generic entity methods and its transaction helpers such as runInTx.
        super(db);

        // Cloning first means the identity scope set on the next line lives on a copy owned by
        // this session, not on the shared map entry, so sessions built from the same map keep
        // separate caches. For example, loading the same account key through two sessions yields
        // two distinct objects, while two loads within one session using a caching type return the
        // same object.
        accountBeanDaoConfig = daoConfigMap.get(AccountBeanDao.class).clone();
        // With a caching type, greenDAO creates a key-to-entity cache suited to the entity's key
        // type, using a long-keyed map when the key is numeric. With IdentityScopeType.None no
        // cache is made, and each load builds a new object.
        accountBeanDaoConfig.initIdentityScope(type);

        aiBattleReportEntityDaoConfig = daoConfigMap.get(AiBattleReportEntityDao.class).clone();
        aiBattleReportEntityDaoConfig.initIdentityScope(type);

        allAdverListBeanDaoConfig = daoConfigMap.get(AllAdverListBeanDao.class).clone();
        allAdverListBeanDaoConfig.initIdentityScope(type);

        backgroundRequestTaskBeanDaoConfig = daoConfigMap.get(BackgroundRequestTaskBeanDao.class).clone();
        backgroundRequestTaskBeanDaoConfig.initIdentityScope(type);

        chatGroupBeanDaoConfig = daoConfigMap.get(ChatGroupBeanDao.class).clone();
        chatGroupBeanDaoConfig.initIdentityScope(type);

        circleListBeanDaoConfig = daoConfigMap.get(CircleListBeanDao.class).clone();
        circleListBeanDaoConfig.initIdentityScope(type);

        commentedBeanDaoConfig = daoConfigMap.get(CommentedBeanDao.class).clone();
        commentedBeanDaoConfig.initIdentityScope(type);

        digRankBeanDaoConfig = daoConfigMap.get(DigRankBeanDao.class).clone();
        digRankBeanDaoConfig.initIdentityScope(type);

        digedBeanDaoConfig = daoConfigMap.get(DigedBeanDao.class).clone();
        digedBeanDaoConfig.initIdentityScope(type);

        dynamicCommentBeanDaoConfig = daoConfigMap.get(DynamicCommentBeanDao.class).clone();
        dynamicCommentBeanDaoConfig.initIdentityScope(type);

        dynamicDetailBeanDaoConfig = daoConfigMap.get(DynamicDetailBeanDao.class).clone();
        dynamicDetailBeanDaoConfig.initIdentityScope(type);

        dynamicDigListBeanDaoConfig = daoConfigMap.get(DynamicDigListBeanDao.class).clone();
        dynamicDigListBeanDaoConfig.initIdentityScope(type);

        dynamicToolBeanDaoConfig = daoConfigMap.get(DynamicToolBeanDao.class).clone();
        dynamicToolBeanDaoConfig.initIdentityScope(type);

        feedTypeBeanDaoConfig = daoConfigMap.get(FeedTypeBeanDao.class).clone();
        feedTypeBeanDaoConfig.initIdentityScope(type);

        flushMessagesDaoConfig = daoConfigMap.get(FlushMessagesDao.class).clone();
        flushMessagesDaoConfig.initIdentityScope(type);

        followFansBeanDaoConfig = daoConfigMap.get(FollowFansBeanDao.class).clone();
        followFansBeanDaoConfig.initIdentityScope(type);

        hotExcludeIdDaoConfig = daoConfigMap.get(HotExcludeIdDao.class).clone();
        hotExcludeIdDaoConfig.initIdentityScope(type);

        jpushMessageBeanDaoConfig = daoConfigMap.get(JpushMessageBeanDao.class).clone();
        jpushMessageBeanDaoConfig.initIdentityScope(type);

        markerPointEntityDaoConfig = daoConfigMap.get(MarkerPointEntityDao.class).clone();
        markerPointEntityDaoConfig.initIdentityScope(type);

        markerSessionEntityDaoConfig = daoConfigMap.get(MarkerSessionEntityDao.class).clone();
        markerSessionEntityDaoConfig.initIdentityScope(type);

        postDraftBeanDaoConfig = daoConfigMap.get(PostDraftBeanDao.class).clone();
        postDraftBeanDaoConfig.initIdentityScope(type);

        quickClipMarkerEntityDaoConfig = daoConfigMap.get(QuickClipMarkerEntityDao.class).clone();
        quickClipMarkerEntityDaoConfig.initIdentityScope(type);

        quickClipSessionEntityDaoConfig = daoConfigMap.get(QuickClipSessionEntityDao.class).clone();
        quickClipSessionEntityDaoConfig.initIdentityScope(type);

        realAdvertListBeanDaoConfig = daoConfigMap.get(RealAdvertListBeanDao.class).clone();
        realAdvertListBeanDaoConfig.initIdentityScope(type);

        rechargeSuccessBeanDaoConfig = daoConfigMap.get(RechargeSuccessBeanDao.class).clone();
        rechargeSuccessBeanDaoConfig.initIdentityScope(type);

        searchHistoryBeanDaoConfig = daoConfigMap.get(SearchHistoryBeanDao.class).clone();
        searchHistoryBeanDaoConfig.initIdentityScope(type);

        sendDynamicDataBeanV2DaoConfig = daoConfigMap.get(SendDynamicDataBeanV2Dao.class).clone();
        sendDynamicDataBeanV2DaoConfig.initIdentityScope(type);

        systemConversationBeanDaoConfig = daoConfigMap.get(SystemConversationBeanDao.class).clone();
        systemConversationBeanDaoConfig.initIdentityScope(type);

        tSPNotificationBeanDaoConfig = daoConfigMap.get(TSPNotificationBeanDao.class).clone();
        tSPNotificationBeanDaoConfig.initIdentityScope(type);

        tagCategoryBeanDaoConfig = daoConfigMap.get(TagCategoryBeanDao.class).clone();
        tagCategoryBeanDaoConfig.initIdentityScope(type);

        topDynamicBeanDaoConfig = daoConfigMap.get(TopDynamicBeanDao.class).clone();
        topDynamicBeanDaoConfig.initIdentityScope(type);

        userCertificationInfoDaoConfig = daoConfigMap.get(UserCertificationInfoDao.class).clone();
        userCertificationInfoDaoConfig.initIdentityScope(type);

        userInfoBeanDaoConfig = daoConfigMap.get(UserInfoBeanDao.class).clone();
        userInfoBeanDaoConfig.initIdentityScope(type);

        userTagBeanDaoConfig = daoConfigMap.get(UserTagBeanDao.class).clone();
        userTagBeanDaoConfig.initIdentityScope(type);

        voiceTranscriptEntityDaoConfig = daoConfigMap.get(VoiceTranscriptEntityDao.class).clone();
        voiceTranscriptEntityDaoConfig.initIdentityScope(type);

        walletBeanDaoConfig = daoConfigMap.get(WalletBeanDao.class).clone();
        walletBeanDaoConfig.initIdentityScope(type);

        walletConfigBeanDaoConfig = daoConfigMap.get(WalletConfigBeanDao.class).clone();
        walletConfigBeanDaoConfig.initIdentityScope(type);

        withdrawalsListBeanDaoConfig = daoConfigMap.get(WithdrawalsListBeanDao.class).clone();
        withdrawalsListBeanDaoConfig.initIdentityScope(type);

        // The last three entity types live in subpackages and are imported above, while their DAO
        // classes are used without imports, so those DAOs sit in this package with the others; the
        // same clone-then-scope steps apply to them.
        kownCategorysBeanDaoConfig = daoConfigMap.get(KownCategorysBeanDao.class).clone();
        kownCategorysBeanDaoConfig.initIdentityScope(type);

        qATopicListBeanDaoConfig = daoConfigMap.get(QATopicListBeanDao.class).clone();
        qATopicListBeanDaoConfig.initIdentityScope(type);

        // Every config is fetched the same way, so one missing key stops construction at that
        // point, and the configs cloned before it are dropped along with the unfinished session.
        goodsCategoriesBeanDaoConfig = daoConfigMap.get(GoodsCategoriesBeanDao.class).clone();
        goodsCategoriesBeanDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config is ready, because each DAO takes its config, and
        // with it the identity scope, when it is created. Each DAO also receives this session
        // while this constructor is still running. A DAO that read session members during its own
        // construction would find those assigned later in this constructor still null.
        accountBeanDao = new AccountBeanDao(accountBeanDaoConfig, this);
        aiBattleReportEntityDao = new AiBattleReportEntityDao(aiBattleReportEntityDaoConfig, this);
        allAdverListBeanDao = new AllAdverListBeanDao(allAdverListBeanDaoConfig, this);
        backgroundRequestTaskBeanDao = new BackgroundRequestTaskBeanDao(backgroundRequestTaskBeanDaoConfig, this);
        chatGroupBeanDao = new ChatGroupBeanDao(chatGroupBeanDaoConfig, this);
        circleListBeanDao = new CircleListBeanDao(circleListBeanDaoConfig, this);
        commentedBeanDao = new CommentedBeanDao(commentedBeanDaoConfig, this);
        digRankBeanDao = new DigRankBeanDao(digRankBeanDaoConfig, this);
        digedBeanDao = new DigedBeanDao(digedBeanDaoConfig, this);
        dynamicCommentBeanDao = new DynamicCommentBeanDao(dynamicCommentBeanDaoConfig, this);
        dynamicDetailBeanDao = new DynamicDetailBeanDao(dynamicDetailBeanDaoConfig, this);
        dynamicDigListBeanDao = new DynamicDigListBeanDao(dynamicDigListBeanDaoConfig, this);
        dynamicToolBeanDao = new DynamicToolBeanDao(dynamicToolBeanDaoConfig, this);
        feedTypeBeanDao = new FeedTypeBeanDao(feedTypeBeanDaoConfig, this);
        flushMessagesDao = new FlushMessagesDao(flushMessagesDaoConfig, this);
        followFansBeanDao = new FollowFansBeanDao(followFansBeanDaoConfig, this);
        hotExcludeIdDao = new HotExcludeIdDao(hotExcludeIdDaoConfig, this);
        jpushMessageBeanDao = new JpushMessageBeanDao(jpushMessageBeanDaoConfig, this);
        markerPointEntityDao = new MarkerPointEntityDao(markerPointEntityDaoConfig, this);
        markerSessionEntityDao = new MarkerSessionEntityDao(markerSessionEntityDaoConfig, this);
        postDraftBeanDao = new PostDraftBeanDao(postDraftBeanDaoConfig, this);
        quickClipMarkerEntityDao = new QuickClipMarkerEntityDao(quickClipMarkerEntityDaoConfig, this);
        quickClipSessionEntityDao = new QuickClipSessionEntityDao(quickClipSessionEntityDaoConfig, this);
        realAdvertListBeanDao = new RealAdvertListBeanDao(realAdvertListBeanDaoConfig, this);
        rechargeSuccessBeanDao = new RechargeSuccessBeanDao(rechargeSuccessBeanDaoConfig, this);
        searchHistoryBeanDao = new SearchHistoryBeanDao(searchHistoryBeanDaoConfig, this);
        sendDynamicDataBeanV2Dao = new SendDynamicDataBeanV2Dao(sendDynamicDataBeanV2DaoConfig, this);
        systemConversationBeanDao = new SystemConversationBeanDao(systemConversationBeanDaoConfig, this);
        tSPNotificationBeanDao = new TSPNotificationBeanDao(tSPNotificationBeanDaoConfig, this);
        tagCategoryBeanDao = new TagCategoryBeanDao(tagCategoryBeanDaoConfig, this);
        topDynamicBeanDao = new TopDynamicBeanDao(topDynamicBeanDaoConfig, this);
        userCertificationInfoDao = new UserCertificationInfoDao(userCertificationInfoDaoConfig, this);
        userInfoBeanDao = new UserInfoBeanDao(userInfoBeanDaoConfig, this);
        userTagBeanDao = new UserTagBeanDao(userTagBeanDaoConfig, this);
        voiceTranscriptEntityDao = new VoiceTranscriptEntityDao(voiceTranscriptEntityDaoConfig, this);
        walletBeanDao = new WalletBeanDao(walletBeanDaoConfig, this);
        walletConfigBeanDao = new WalletConfigBeanDao(walletConfigBeanDaoConfig, this);
        withdrawalsListBeanDao = new WithdrawalsListBeanDao(withdrawalsListBeanDaoConfig, this);
        kownCategorysBeanDao = new KownCategorysBeanDao(kownCategorysBeanDaoConfig, this);
        qATopicListBeanDao = new QATopicListBeanDao(qATopicListBeanDaoConfig, this);
        goodsCategoriesBeanDao = new GoodsCategoriesBeanDao(goodsCategoriesBeanDaoConfig, this);

        // Maps each entity class to its DAO inside the base session. This is how generic calls
        // such as insert(entity), load(SomeBean.class, key) or queryBuilder(SomeBean.class) find
        // the right table. An entity class left out here makes those calls fail with a
        // DaoException, even though its typed getter still works.
        registerDao(AccountBean.class, accountBeanDao);
        registerDao(AiBattleReportEntity.class, aiBattleReportEntityDao);
        registerDao(AllAdverListBean.class, allAdverListBeanDao);
        registerDao(BackgroundRequestTaskBean.class, backgroundRequestTaskBeanDao);
        registerDao(ChatGroupBean.class, chatGroupBeanDao);
        registerDao(CircleListBean.class, circleListBeanDao);
        registerDao(CommentedBean.class, commentedBeanDao);
        registerDao(DigRankBean.class, digRankBeanDao);
        registerDao(DigedBean.class, digedBeanDao);
        registerDao(DynamicCommentBean.class, dynamicCommentBeanDao);
        registerDao(DynamicDetailBean.class, dynamicDetailBeanDao);
        registerDao(DynamicDigListBean.class, dynamicDigListBeanDao);
        registerDao(DynamicToolBean.class, dynamicToolBeanDao);
        registerDao(FeedTypeBean.class, feedTypeBeanDao);
        registerDao(FlushMessages.class, flushMessagesDao);
        registerDao(FollowFansBean.class, followFansBeanDao);
        registerDao(HotExcludeId.class, hotExcludeIdDao);
        registerDao(JpushMessageBean.class, jpushMessageBeanDao);
        registerDao(MarkerPointEntity.class, markerPointEntityDao);
        registerDao(MarkerSessionEntity.class, markerSessionEntityDao);
        registerDao(PostDraftBean.class, postDraftBeanDao);
        registerDao(QuickClipMarkerEntity.class, quickClipMarkerEntityDao);
        registerDao(QuickClipSessionEntity.class, quickClipSessionEntityDao);
        registerDao(RealAdvertListBean.class, realAdvertListBeanDao);
        registerDao(RechargeSuccessBean.class, rechargeSuccessBeanDao);
        registerDao(SearchHistoryBean.class, searchHistoryBeanDao);
        registerDao(SendDynamicDataBeanV2.class, sendDynamicDataBeanV2Dao);
        registerDao(SystemConversationBean.class, systemConversationBeanDao);
        registerDao(TSPNotificationBean.class, tSPNotificationBeanDao);
        registerDao(TagCategoryBean.class, tagCategoryBeanDao);
        registerDao(TopDynamicBean.class, topDynamicBeanDao);
        registerDao(UserCertificationInfo.class, userCertificationInfoDao);
        registerDao(UserInfoBean.class, userInfoBeanDao);
        registerDao(UserTagBean.class, userTagBeanDao);
        registerDao(VoiceTranscriptEntity.class, voiceTranscriptEntityDao);
        registerDao(WalletBean.class, walletBeanDao);
        registerDao(WalletConfigBean.class, walletConfigBeanDao);
        registerDao(WithdrawalsListBean.class, withdrawalsListBeanDao);
        registerDao(KownCategorysBean.class, kownCategorysBeanDao);
        registerDao(QATopicListBean.class, qATopicListBeanDao);
        // Registration comes last, so the base session learns only about DAOs that are fully
        // built; when the constructor returns, all 41 entity classes are mapped.
        registerDao(GoodsCategoriesBean.class, goodsCategoriesBeanDao);
    }
    
    /**
     * Drops every cached entity from every identity scope in this session, so the next load of any
     * key reads the row again and builds a new object. Objects already handed out stay usable by
     * their holders but are no longer the instances the session returns. This is how later loads
     * can reflect rows changed outside these DAOs, for example by raw SQL, which the caches do not
     * see.
     */
    public void clear() {
        // Each call touches only its own config's cache, so the order makes no difference. No lock
        // spans the whole sequence, so a load running on another thread during clear() can refill
        // a cache that was already cleared.
        accountBeanDaoConfig.clearIdentityScope();
        aiBattleReportEntityDaoConfig.clearIdentityScope();
        allAdverListBeanDaoConfig.clearIdentityScope();
        backgroundRequestTaskBeanDaoConfig.clearIdentityScope();
        chatGroupBeanDaoConfig.clearIdentityScope();
        circleListBeanDaoConfig.clearIdentityScope();
        commentedBeanDaoConfig.clearIdentityScope();
        digRankBeanDaoConfig.clearIdentityScope();
        digedBeanDaoConfig.clearIdentityScope();
        dynamicCommentBeanDaoConfig.clearIdentityScope();
        dynamicDetailBeanDaoConfig.clearIdentityScope();
        dynamicDigListBeanDaoConfig.clearIdentityScope();
        dynamicToolBeanDaoConfig.clearIdentityScope();
        feedTypeBeanDaoConfig.clearIdentityScope();
        flushMessagesDaoConfig.clearIdentityScope();
        followFansBeanDaoConfig.clearIdentityScope();
        hotExcludeIdDaoConfig.clearIdentityScope();
        jpushMessageBeanDaoConfig.clearIdentityScope();
        markerPointEntityDaoConfig.clearIdentityScope();
        markerSessionEntityDaoConfig.clearIdentityScope();
        postDraftBeanDaoConfig.clearIdentityScope();
        quickClipMarkerEntityDaoConfig.clearIdentityScope();
        quickClipSessionEntityDaoConfig.clearIdentityScope();
        realAdvertListBeanDaoConfig.clearIdentityScope();
        rechargeSuccessBeanDaoConfig.clearIdentityScope();
        searchHistoryBeanDaoConfig.clearIdentityScope();
        sendDynamicDataBeanV2DaoConfig.clearIdentityScope();
        systemConversationBeanDaoConfig.clearIdentityScope();
        tSPNotificationBeanDaoConfig.clearIdentityScope();
        tagCategoryBeanDaoConfig.clearIdentityScope();
        topDynamicBeanDaoConfig.clearIdentityScope();
        userCertificationInfoDaoConfig.clearIdentityScope();
        userInfoBeanDaoConfig.clearIdentityScope();
        userTagBeanDaoConfig.clearIdentityScope();
        voiceTranscriptEntityDaoConfig.clearIdentityScope();
        walletBeanDaoConfig.clearIdentityScope();
        walletConfigBeanDaoConfig.clearIdentityScope();
        withdrawalsListBeanDaoConfig.clearIdentityScope();
        kownCategorysBeanDaoConfig.clearIdentityScope();
        qATopicListBeanDaoConfig.clearIdentityScope();
        // Once this last call returns, every cache in the session is empty, but the DAOs and their
        // configs stay in place and remain usable at once.
        goodsCategoriesBeanDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the DAO created in the constructor, the same object on every call, so callers may
     * keep it; it stays bound to this session's cache and database.
     */
    public AccountBeanDao getAccountBeanDao() {
        return accountBeanDao;
    }

    public AiBattleReportEntityDao getAiBattleReportEntityDao() {
        return aiBattleReportEntityDao;
    }

    public AllAdverListBeanDao getAllAdverListBeanDao() {
        return allAdverListBeanDao;
    }

    public BackgroundRequestTaskBeanDao getBackgroundRequestTaskBeanDao() {
        return backgroundRequestTaskBeanDao;
    }

    public ChatGroupBeanDao getChatGroupBeanDao() {
        return chatGroupBeanDao;
    }

    public CircleListBeanDao getCircleListBeanDao() {
        return circleListBeanDao;
    }

    public CommentedBeanDao getCommentedBeanDao() {
        return commentedBeanDao;
    }

    public DigRankBeanDao getDigRankBeanDao() {
        return digRankBeanDao;
    }

    public DigedBeanDao getDigedBeanDao() {
        return digedBeanDao;
    }

    public DynamicCommentBeanDao getDynamicCommentBeanDao() {
        return dynamicCommentBeanDao;
    }

    public DynamicDetailBeanDao getDynamicDetailBeanDao() {
        return dynamicDetailBeanDao;
    }

    public DynamicDigListBeanDao getDynamicDigListBeanDao() {
        return dynamicDigListBeanDao;
    }

    public DynamicToolBeanDao getDynamicToolBeanDao() {
        return dynamicToolBeanDao;
    }

    public FeedTypeBeanDao getFeedTypeBeanDao() {
        return feedTypeBeanDao;
    }

    public FlushMessagesDao getFlushMessagesDao() {
        return flushMessagesDao;
    }

    public FollowFansBeanDao getFollowFansBeanDao() {
        return followFansBeanDao;
    }

    public HotExcludeIdDao getHotExcludeIdDao() {
        return hotExcludeIdDao;
    }

    public JpushMessageBeanDao getJpushMessageBeanDao() {
        return jpushMessageBeanDao;
    }

    public MarkerPointEntityDao getMarkerPointEntityDao() {
        return markerPointEntityDao;
    }

    public MarkerSessionEntityDao getMarkerSessionEntityDao() {
        return markerSessionEntityDao;
    }

    public PostDraftBeanDao getPostDraftBeanDao() {
        return postDraftBeanDao;
    }

    public QuickClipMarkerEntityDao getQuickClipMarkerEntityDao() {
        return quickClipMarkerEntityDao;
    }

    public QuickClipSessionEntityDao getQuickClipSessionEntityDao() {
        return quickClipSessionEntityDao;
    }

    public RealAdvertListBeanDao getRealAdvertListBeanDao() {
        return realAdvertListBeanDao;
    }

    public RechargeSuccessBeanDao getRechargeSuccessBeanDao() {
        return rechargeSuccessBeanDao;
    }

    public SearchHistoryBeanDao getSearchHistoryBeanDao() {
        return searchHistoryBeanDao;
    }

    /**
     * Returns the DAO registered for SendDynamicDataBeanV2.class, so generic session calls with
     * that entity class reach this same instance.
     */
    public SendDynamicDataBeanV2Dao getSendDynamicDataBeanV2Dao() {
        return sendDynamicDataBeanV2Dao;
    }

    public SystemConversationBeanDao getSystemConversationBeanDao() {
        return systemConversationBeanDao;
    }

    public TSPNotificationBeanDao getTSPNotificationBeanDao() {
        return tSPNotificationBeanDao;
    }

    public TagCategoryBeanDao getTagCategoryBeanDao() {
        return tagCategoryBeanDao;
    }

    public TopDynamicBeanDao getTopDynamicBeanDao() {
        return topDynamicBeanDao;
    }

    public UserCertificationInfoDao getUserCertificationInfoDao() {
        return userCertificationInfoDao;
    }

    public UserInfoBeanDao getUserInfoBeanDao() {
        return userInfoBeanDao;
    }

    public UserTagBeanDao getUserTagBeanDao() {
        return userTagBeanDao;
    }

    public VoiceTranscriptEntityDao getVoiceTranscriptEntityDao() {
        return voiceTranscriptEntityDao;
    }

    public WalletBeanDao getWalletBeanDao() {
        return walletBeanDao;
    }

    public WalletConfigBeanDao getWalletConfigBeanDao() {
        return walletConfigBeanDao;
    }

    public WithdrawalsListBeanDao getWithdrawalsListBeanDao() {
        return withdrawalsListBeanDao;
    }

    public KownCategorysBeanDao getKownCategorysBeanDao() {
        return kownCategorysBeanDao;
    }

    public QATopicListBeanDao getQATopicListBeanDao() {
        return qATopicListBeanDao;
    }

    /**
     * Last of the 41 getters. Adding an entity type needs an entry in daoConfigMap plus, in this
     * class, a config field, a DAO field, the clone-and-scope pair, the DAO construction, the
     * registerDao call, the clearIdentityScope call and a getter. Without the registerDao and
     * clearIdentityScope calls, generic session methods and clear() would miss the new type.
     */
    public GoodsCategoriesBeanDao getGoodsCategoriesBeanDao() {
        return goodsCategoriesBeanDao;
    }

}
