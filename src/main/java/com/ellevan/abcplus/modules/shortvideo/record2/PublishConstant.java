/*
 * Holds shared integer codes, size and count limits, and string keys for the publish and
 * short-video flows, with no methods or logic of its own. Other classes read these public static
 * fields to tell publish, feed, content, attachment and media kinds apart, to match request and
 * action codes with their results, and to name entries they store in or read from key-value
 * bundles and JSON. Every int, long and String field here except one is a compile-time constant,
 * so the compiler copies its value into each class that uses it, and changing a value means
 * recompiling those classes. The one mutable field, cachedPublishParam, is process-wide state that
 * any caller can read or replace.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

/**
 * Values are unique only within a group that shares a name prefix. Across groups they repeat:
 * actionPublish and commentFromFeed are both 131, and actionOpenAlbum and requestCodePicture are
 * both 101. Compare a code only against constants of the group it came from.
 */
public class PublishConstant {

    /**
     * Publish kinds run 1 to 3 (text, picture, video) and match feedTypeText, feedTypePicture and
     * feedTypeVideo by value. feedTypeDefault 0 and feedTypeLink 4 have no publish counterpart.
     */
    public static final int publishTypeText = 1;
    public static final int shareSourceOther = 3;
    /**
     * Action codes from 105 to 131 are consecutive, though actionCrop 129 is declared after
     * actionTranscode 130. actionOpenAlbum 101, actionRecordVideo 103 and actionTakePhoto 1002 lie
     * outside that run.
     */
    public static final int actionPreviewPicture = 105;

    public static final int publishTypePicture = 2;
    /**
     * The marker for "none" differs by group. Attachments use 0 here, while feedTypeNone and
     * mediaTypeNone use -1, so a feed type of 0 is a real kind (feedTypeDefault) and not an
     * absence.
     */
    public static final int attachTypeNone = 0;
    public static final int actionPreviewVideo = 106;

    public static final int publishTypeVideo = 3;
    public static final int attachTypePicture = 1;
    public static final int actionEditPicture = 107;

    public static final int feedTypeDefault = 0;
    public static final int attachTypeVideo = 2;
    public static final int actionEditVideo = 108;

    public static final int feedTypeText = 1;
    public static final int attachTypeAudio = 3;
    public static final int actionChooseCover = 109;

    public static final int feedTypePicture = 2;
    public static final int attachTypeLink = 4;
    public static final int actionChooseLocation = 110;

    public static final int feedTypeNone = -1;
    /**
     * Content types number text from 0, whereas feed types number text from 1. Converting between
     * the two groups therefore needs an explicit mapping, not a shared value. Content values skip
     * 4 and 5 and use 404 for a deleted item.
     */
    public static final int contentTypeText = 0;
    public static final int actionChooseTopic = 111;

    public static final int feedTypeVideo = 3;
    public static final int contentTypePicture = 1;
    public static final int actionChooseContact = 112;

    public static final int feedTypeLink = 4;
    public static final int contentTypeVideo = 2;
    public static final int actionChooseEmotion = 113;

    /**
     * fromType values run 1 to 3 and are declared interleaved with other groups further down.
     */
    public static final int fromTypeFeed = 1;
    public static final int contentTypeLink = 3;
    public static final int actionChooseLink = 114;

    public static final int contentTypeAudio = 6;
    public static final int uploadTypePicture = 1;
    public static final int fromTypeDetail = 2;
    public static final int actionChooseAudio = 115;

    public static final int contentTypeVote = 7;
    public static final int uploadTypeVideo = 2;
    public static final int fromTypeProfile = 3;
    public static final int actionChooseStock = 116;

    public static final int contentTypeForward = 9;
    /**
     * loadDirection and refreshType both use 1 and 2, so a bare 1 or 2 cannot tell which group it
     * belongs to.
     */
    public static final int loadDirectionNext = 1;
    public static final int actionLogin = 117;
    /**
     * These three values equal the standard HTTP status codes 403, 300 and 500. The serverCode and
     * errorCode groups below are separate numbers that none of these three share.
     */
    public static final int httpCodeForbidden = 403;

    public static final int contentTypeArticle = 10;
    public static final int loadDirectionPrevious = 2;
    public static final int actionBindPhone = 118;
    public static final int httpCodeRedirect = 300;
    public static final int mediaTypeNone = -1;

    public static final int mediaTypePicture = 1;
    public static final int contentTypeDeleted = 404;
    public static final int actionShare = 119;
    public static final int httpCodeServerError = 500;

    public static final int contentTypeEvent = 8;
    public static final int mediaTypeVideo = 2;
    public static final int actionForward = 120;

    /**
     * Comment states run 0 to 2, so a freshly created int field, which Java sets to 0, reads as
     * the normal state.
     */
    public static final int commentStateNormal = 0;
    /**
     * shortVideoRequestCode 1001 sits next to actionTakePhoto 1002 in value, but the two belong to
     * different groups.
     */
    public static final int shortVideoRequestCode = 1001;
    public static final int actionComment = 121;

    public static final int commentStateSending = 1;
    public static final int actionReply = 122;

    public static final int commentStateFailed = 2;
    public static final int actionDelete = 123;

    /**
     * Server codes are plain ints with no relation to the HTTP group. serverCodeNoPermission 10403
     * is not equal to httpCodeForbidden 403.
     */
    public static final int serverCodeTokenExpired = 10112;
    public static final int actionReport = 124;

    public static final int serverCodeContentBlocked = 40323;
    /**
     * maxContactCount, maxAudioCount and maxEmotionRows all hold 6 but are independent, so
     * changing one leaves the others as they are.
     */
    public static final int maxContactCount = 6;
    public static final int actionCollect = 125;

    public static final int serverCodeServerBusy = 50435;
    public static final int actionLike = 126;

    public static final int serverCodeNoPermission = 10403;
    /**
     * Comment origins run 131 to 133. The first of these overlaps actionPublish.
     */
    public static final int commentFromFeed = 131;
    public static final int actionFollow = 127;

    /**
     * openFromPage 0 and openFromDialog 1 form a two-value switch, with 0 also being Java's
     * default for an unset int field.
     */
    public static final int openFromPage = 0;
    public static final int actionBlock = 128;
    public static final int commentFromDetail = 132;

    public static final int openFromDialog = 1;
    public static final int actionTranscode = 130;
    public static final int commentFromMessage = 133;

    /**
     * Request codes step by 100, from 101 for pictures up to 601 for contacts.
     * permissionRequestCode 4097 and shortVideoRequestCode 1001 sit outside that series.
     */
    public static final int requestCodePicture = 101;
    public static final int actionCrop = 129;


    public static final int actionPublish = 131;

    public static final int requestCodeVideo = 201;

    /**
     * Input types are 0 for text and 1 for the emotion panel.
     */
    public static final int inputTypeText = 0;

    public static final int requestCodeLink = 301;

    public static final int inputTypeEmotion = 1;

    public static final int requestCodeAudio = 401;

    /**
     * maxRecordDuration and maxVideoDuration hold the same value, 18000000, but are separate
     * constants. minRecordDuration 2000 is 9000 times smaller.
     */
    public static final int maxRecordDuration = 18000000;

    public static final int permissionRequestCode = 4097;

    /**
     * maxContentLength, maxCommentLength and maxForwardLength each hold 500 independently.
     * maxTitleLength 100 and maxArticleLength 3000 set other bounds.
     */
    public static final int maxContentLength = 500;

    public static final int requestCodeLocation = 501;

    public static final int maxVideoDuration = 18000000;

    public static final int requestCodeContact = 601;

    public static final int maxCommentLength = 500;

    public static final int minRecordDuration = 2000;

    /**
     * Send states are consecutive from 0 to 4, so they can index an array of five entries: idle,
     * preparing, uploading, success, failed.
     */
    public static final int sendStateIdle = 0;

    public static final int maxForwardLength = 500;

    public static final int sendStatePreparing = 1;

    public static final int maxTitleLength = 100;

    public static final int sendStateUploading = 2;

    public static final int maxTagCount = 10;

    public static final int sendStateSuccess = 3;

    public static final int maxArticleLength = 3000;

    public static final int sendStateFailed = 4;

    /**
     * Login types run 0 to 2 (normal, half-screen, dialog). halfScreenLoginHeight goes with the
     * value 1.
     */
    public static final int loginTypeNormal = 0;

    /**
     * With maxContentLength this gives content a lower bound of 3 and an upper bound of 500.
     */
    public static final int minContentLength = 3;

    public static final int loginTypeHalfScreen = 1;

    /**
     * resultOk 200 and resultCancel 300 match HTTP codes in value only. The result codes 201 to
     * 210 follow resultOk, with resultReplyUpdated 204 declared after 207.
     */
    public static final int resultOk = 200;

    public static final int maxLinkCount = 5;

    public static final int loginTypeDialog = 2;

    public static final int resultCancel = 300;

    public static final int maxAudioCount = 6;

    public static final int halfScreenLoginHeight = 320;

    public static final int resultPublished = 201;

    public static final int maxVoteCount = 4;

    public static final int resultDeleted = 202;

    public static final int maxEmotionRows = 6;

    /**
     * Response states treat 0 as none, 1 as success and 2 as error, so an unset int field reads as
     * none.
     */
    public static final int responseStateError = 2;

    public static final int resultEdited = 203;

    /**
     * maxPictureCount 9 caps picture selection and is separate from maxLinkCount 5 and
     * maxVoteCount 4.
     */
    public static final int maxPictureCount = 9;

    public static final int responseStateSuccess = 1;

    public static final int resultForwarded = 205;

    public static final int maxRetryCount = 3;

    public static final int resultCommented = 206;

    public static final int responseStateNone = 0;

    public static final int resultReplied = 207;

    public static final int refreshTypePull = 1;

    /**
     * These image bounds constrain different axes: a maximum height of 1620 and a minimum width of
     * 150.
     */
    public static final int maxImageHeight = 1620;

    public static final int resultReplyUpdated = 204;

    public static final int refreshTypeLoadMore = 2;

    public static final int minImageWidth = 150;

    public static final int resultLiked = 208;

    /**
     * Both minimum lengths are 1 and are measured in seconds, as their names state.
     */
    public static final int minVideoSeconds = 1;

    public static final int resultShared = 209;

    public static final int minAudioSeconds = 1;

    public static final int resultCollected = 210;

    public static final int errorCodeForbidden = 9004;

    /**
     * resultRecordFinished 10100 lies far outside the 200 to 210 run of other results, so it
     * cannot collide with them.
     */
    public static final int resultRecordFinished = 10100;

    public static final int errorCodeSensitive = 7001;

    public static final int actionOpenAlbum = 101;

    public static final int errorCodeFrequent = 7021;

    public static final int actionTakePhoto = 1002;

    /**
     * The share sources run 1 to 3 (news, video, other), with shareSourceOther declared near the
     * top of the class.
     */
    public static final int shareSourceNews = 1;

    public static  final int actionRecordVideo = 103;

    public static final int shareSourceVideo = 2;

    /**
     * Two distinct tag strings, so entries stored under one are never found under the other.
     */
    public static final String tagPublish = "tag_publish";
    public static final String tagPublishPic = "tag_publish_pic";


    /**
     * String keys follow. Java string comparison is case-sensitive and exact, so keys that differ
     * only by case or underscore, such as "isGuide" and "isguide" or "videoUrl" and "video_url",
     * address different entries.
     */
    public static final String lastPositionKey = "last_position";
    public static final String msgIdKey = "msgId";
    public static final String eventIdKey = "eventId";
    public static final String isLiveDataKey = "isLiveData";

    public static final String imageArrayKey = "imageArray";
    public static final String targetCidKey = "targetCid";
    public static final String coverFromKey = "coverfrom";
    public static final String videoUrlKey = "videoUrl";
    public static final String passportKey = "passport";
    public static final String htmlInfoKey = "htmlInfo";
    public static final String shareTypeKey = "shareType";
    public static final String targetPassportKey = "targetPassport";
    public static final String targetPidKey = "targetPid";
    public static final String clickableInfoKey = "clickableInfo";
    /**
     * Not final, so its value is not copied into callers. All readers see whatever was last
     * assigned, and it starts as null until something sets it.
     */
    public static String cachedPublishParam = null;
    /**
     * Holds the same string as clickableInfoKey, so both names reach the same entry.
     */
    public static final String clickableInfoTagKey = "clickableInfo";
    public static final String coverManualKey = "cover_manual";
    public static final String titleKey = "title";
    public static final String targetUserIdKey = "targetUserId";
    public static final String coverChangeKey = "coverchange";
    public static final String videoCoverTypeKey = "videoCoverType";
    public static final String durationKey = "duration";
    public static final String uidKey = "uid";
    public static final String msgKey = "shareMsg";
    /**
     * Differs from videoUrlKey's "videoUrl", so the two keys address separate entries.
     */
    public static final String videoUrlParamKey = "video_url";
    public static final String imagesJsonKey = "imagesJson";

    public static final String targetViewFeedIdKey = "targetViewFeedId";

    public static final String dataKey = "data";
    public static final String codeKey = "code";
    /**
     * Only a key-value fragment with no outer braces, so it is valid JSON only when embedded
     * inside a larger object or used as a substring to match.
     */
    public static final String successInfoJson = "\"info\":{\"code\":200,\"desc\":\"SUCCESS\"}";
    public static final String infoKey = "info";
    /**
     * Same string as titleKey, so either name reads and writes the same entry.
     */
    public static final String titleParamKey = "title";
    public static final String linkKey = "link";
    public static final String linkTitleKey = "linkTitle";
    /**
     * The multiplication is done in int and then widened to long: 10 * 1024 * 1024 = 10,485,760
     * bytes. A multiplier of 2048 or more would overflow int before widening.
     */
    public static final long maxVideoBytes = 10 * 1024 * 1024;

    public static final String videoInfoKey = "videoInfo";
    /**
     * "video_info" is distinct from videoInfoKey's "videoInfo".
     */
    public static final String videoInfoStoreKey = "video_info";
    public static final String sohuVideoInfoKey = "sohuVideoInfo";


    public static final String coverUrlKey = "cover_url";
    public static final String replyIdKey = "replyId";
    public static final String commentIdKey = "commentId";
    public static final String articleIdKey = "articleId";
    public static final String parentIdKey = "parentId";

    public static final String intentPublishTypeKey = "intent_publish_type";
    public static final String mediaTypeKey = "media_type";
    public static final String choosedPicPathListKey = "choosedPicPathList";
    public static final String isLoadNextNewsKey = "isLoadNextNews";
    public static final String pagerContentKey = "pagerContent";

    public static final String feedPhotoDataIdKey = "feedPhotoDataId";
    public static final String mediaPicOriginKey = "media_pic_origin";
    public static final String pidKey = "pid";
    public static final String newIntentPicAdStrKey = "new_intent_pic_ad_str";

    public static final String startFromPicViewListKey = "start_from_picviewlist";
    public static final String snsKey = "sns";

    public static final String locKey = "loc";

    public static final String emotionCommentKey = "emotionComment";
    public static final String forwardListKey = "forwardList";
    public static final String hideEmotionInputKey = "hideEmotionInput";

    public static final String cidKey = "cid";
    public static final String gidKey = "gid";
    public static final String idKey = "id";

    public static final String forwardUidKey = "forwardUid";
    public static final String feedEntityKey = "feedEntity";
    public static final String choosedPicInfoListKey = "choosedPicInfoList";
    public static final String choosePicIsOriginalKey = "choosePicIsOriginal";
    public static final String sohuPhotoKey = "sohuPhoto";
    public static final String textHintKey = "textHINT";
    public static final String imageUrlKey = "imageUrl";
    public static final String urlKey = "url";
    public static final String linkParseTypeKey = "linkParseType";
    public static final String channelIdKey = "channelId";
    public static final String positionKey = "position";

    public static final String sohutimesreadKey = "sohutimesread";
    public static final String sohutimesviewKey = "sohutimesview";
    /**
     * Holds exactly the same string as the key declared just above it, so both names address one
     * entry.
     */
    public static final String sohutimesviewAltKey = "sohutimesview";
    public static final String memberKey = "member";

    public static final String pagerTypeKey = "pagerType";
    public static final String defaultTextKey = "defaultText";
    public static final String textMaxCountKey = "textMaxCount";
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, five times maxVideoBytes, computed in int before
     * widening like maxVideoBytes.
     */
    public static final long maxAttachmentBytes = 50 * 1024 * 1024;
    public static final String hasDummyDataFlag = "hasDummyData";


    public static final String loginReferKey = "loginRefer";
    public static final String loginReferActKey = "login_refer_act";
    public static final String loginFromDialogKey = "login_from_dialog";
    public static final String tagIdKey = "tagId";
    public static final String pagerIndexKey = "pagerIndex";
    public static final String pagerPicChangedListKey = "pagerPicChangedList";
    public static final String referCommentReplyKey = "referCommentReply";
    public static final String halfScreenLoginTitleKey = "halfScreenLoginTitle";
    public static final String locParamKey = "loc_param";
    public static final String attrTypeKey = "attrType";
    public static final String attrUrlKey = "attrUrl";
    public static final String linkOtherInfoKey = "linkOtherInfo";
    public static final String pagerPicSelectOrderKey = "pagerPicSelectOrder";
    public static final String commentUserIdKey = "commentUserId";
    /**
     * Same string as commentIdKey, so both map to one entry.
     */
    public static final String commentIdTagKey = "commentId";
    public static final String isInBizKey = "isInBiz";
    public static final String autoContentKey = "autoContent";
    public static final String formHalfDialogKey = "formhalfdialog";
    public static final String canMultiChooseKey = "canMultiChoose";
    public static final String canChooseNumKey = "canChooseNum";
    public static final String alreadyChooseNumKey = "alreadyChooseNum";
    public static final String photoPosKey = "photo_pos";
    public static final String isGuideKey = "isGuide";
    /**
     * Lower-case variant of isGuideKey. Because keys are case-sensitive, the two are separate
     * entries.
     */
    public static final String isGuideLowerKey = "isguide";
    public static final String linkImageUrlKey = "linkImageUrl";

    public static final String audioKey = "audio";
    public static final String audioLinkKey = "audioLink";
    public static final String tipKey = "tip";
    public static final String imageKey = "image";
    public static final String voiceTitleKey = "voiceTitle";
    public static final String voiceLinkKey = "voiceLink";
    public static final String recomInfoKey = "recominfo";
    public static final String upEntranceKey = "upentrance";
    public static final String entranceKey = "entrance";
    public static final String upAgifTermIdKey = "upAgifTermId";
    public static final String recordNewsIdKey = "record_newsid";
    public static final String isSelectedTextKey = "isSelectedText";
    public static final String requestCodeKey = "requestCode";
    /**
     * This key is written in upper case, unlike most keys here, and it must be matched exactly.
     */
    public static final String activityResultFlagKey = "ACTIVITYRESULT_FLAG";
    public static final String fromKey = "from";
    public static final String showLandscapeKey = "showLandscape";
    public static final String stateEntityKey = "stateEntity";

    public static final String feedFromKey = "feedFrom";
    public static final String videoLengthKey = "videoLength";
    public static final String thirdSendTextKey =  "thirdSendText";
    public static final String newsInfoKey = "newsInfo";
    public static final String gbcodeKey = "gbcode";
    public static final String newsIdKey = "newsId";
    public static final String shortVideoKey = "shortvideo";
    public static final String issendvideoKey = "issendvideo";
    public static final String commentNumKey = "commentNum";
    public static final String fromFeedCmtBtnKey = "fromFeedCmtBtn";
    public static final String typeParamKey = "type";
    /**
     * Same string as typeParamKey, so both constants name one entry.
     */
    public static final String typeKey = "type";
    public static final String cachedIdKey = "cachedId";
    public static final String feedUserIdKey = "feedUserId";
    public static final String choosedVideoItemKey = "choosedVideoItem";
    public static final String videoCoverImageKey = "videoCoverImage";
    public static final String videoTranscodeKey = "videotranscode";
    public static final String spIdKey = "spId";
    public static final String buttonTypeKey = "buttonType";
    public static final String forwardNumKey = "forwardNum";
    public static final String hideAttachmentInputKey = "hideAttachmentInput";
    public static final String allowEditKey = "allowEdit";
    public static final String originalKey = "original";
    public static final String actionKey = "action";
    public static final String linkSourceNameKey = "linkSource";
    public static final String dataTypeKey = "dataType";
    public static final String descKey = "desc";
    public static final String functionInterceptorKey = "functionInterceptor";
    public static final String attachmentsKey = "attachments";
    public static final String attachList4MsgTypeKey = "attachList4MsgType";
    /**
     * The two animation keys differ only in their final digit and hold separate values.
     */
    public static final String windowAnimationStartY1Key = "intent_key_windowanimationstarty1";
    public static final String windowAnimationStartY2Key = "intent_key_windowanimationstarty2";
    public static final String fromPriMsgKey = "fromPriMsg";
    public static final String replyPersonNameKey = "replyPersonName";
    public static final String replyPersonInfoKey = "replyPersonInfo";
    public static final String fromQrScannerKey = "fromQrScanner";
    public static final String stockIdKey = "stockId";
    public static final String showToastResultKey = "showToastResult";
    public static final String sourceAppIdKey = "sourceAppId";
    public static final String sourceSdkTypeKey = "sourceSdkType";
    public static final String sourceTypeKey = "spurcetype";
    public static final String commentFromTypeKey = "commentFromType";
    public static final String commentTypeKey = "commentType";
    public static final String replyFromTypeKey = "replyFromType";
    public static final String fromTypeKey = "fromType";
    public static final String voiceImageUrlKey = "voiceImageUrl";
    public static final String timeKey = "time";
    public static final String videoSizeKey = "videoSize";

    public static final String videoLenKey = "videoLen";
    public static final String rankIdKey = "rank_id";
    public static final String totalListJsonKey = "totallistjson";
    public static final String keyExtraContactKey = "key_extra_contact";
    public static final String keyExtraContactCountKey = "key_extra_contact_count";

    public static final String intentBundleKey = "intent_bundle";
    public static final String tokenKey = "token";
    /**
     * Same string as linkSourceNameKey, so both address one entry.
     */
    public static final String linkSourceKey= "linkSource";
    public static final String recordReturnEntityKey = "record_return_entity";

    public static final String takePhotoPathKey = "takePhotoPath";
    /**
     * Same string as idKey, so either name reaches the same entry.
     */
    public static final String idParamKey = "id";

    /**
     * The remaining keys are distinct strings except where noted above.
     */
    public static final String uaKey = "ua";
    public static final String ppAppIdKey = "ppAppId";
    public static final String ppAppVsKey = "ppAppVs";
    public static final String p1Key = "p1";
    public static final String userIdKey = "userId";
    public static final String contentKey = "content";
    public static final String msg4ShowKey = "msg4Show";
    public static final String oidKey = "oid";
    public static final String heightKey = "height";
    public static final String widthKey = "width";
}
