/*
 * Holds one shop item parsed from JSON and passes it between Android components, either through a
 * Parcel or through Java serialization. Most members are plain getters and setters over fields
 * named after their JSON keys. The nested MediaBean and BuyConditionBean hold the photo entries
 * and the seven action counters. Price logic lives in getUserPrice, which picks a member-level
 * price from extra, and getSaveMoney, which subtracts the member price from market_price.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, each
 * after the base class's own fields.
 */
package com.ellevan.abcplus.data.beans.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.vip.VipConfigBean;
import com.ellevan.abcplus.utils.VipUtils;
import com.google.gson.annotations.SerializedName;
import com.evratix.baseproject.base.BaseListBean;
import com.evratix.baseproject.base.ImageBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品
 */

public class GoodsBean extends BaseListBean implements Serializable {
    /**
     * Keeps previously serialized GoodsBean data readable. Changing this value makes that data
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 5709493757035637472L;


    /**
     * id : 1
     * user_id : 2
     * photos : [{"image":{},"video":{}}]
     * title : ing
     * price : 4
     * score : 5
     * market_price : 6
     * top_text : 7
     * bottom_text : 8
     * content_images : [{}]
     * views_count : 10
     * likes_count : 11
     * orders_count : 12
     * comments_count : 13
     * topped_at : 14
     * category_topped_at : 15
     * created_at : 16
     * deleted_at : 17
     * updated_at : 18
     * category_id : 19
     * can_comment : true
     */
    private Long id;
    /**
     * This is a primitive, so a user_id missing from the JSON reads as 0 rather than null, unlike
     * the boxed id.
     */
    private long user_id;
    private UserInfoBean user;
    private List<MediaBean> photos;
    private String title;
    private long price;
    private long score;
    /**
     * getUserPrice falls back to this value and getSaveMoney subtracts from it. It is returned
     * unchanged for non-members, for levels other than low and middle, and when the level's price
     * in extra is null.
     */
    private long market_price;
    private String top_text;
    private String bottom_text;
    private List<ImageBean> content_images;
    private long views_count;
    private long likes_count;
    //订单数
    private long orders_count;
    //评论数
    private long comments_count;
    //置顶时间
    private String topped_at;
    //分类置顶时间
    private String category_topped_at;
    private String created_at;
    private String deleted_at;
    private String updated_at;
    private String category_id;
    private GoodsCategoriesBean category;
    private boolean can_comment;
    private boolean liked;

    /**
     * Returns the price this user pays. For a member, as VipUtils.checkIsMember decides, at level
     * low or middle, it returns the matching price from extra, unboxed to long; in every other
     * case it returns market_price. Example: market_price 5000, level middle and extra middle 4000
     * give 4000; the same inputs with extra middle null give 5000; a non-member gets 5000.
     * userInfoBean must be non-null. On the member path the level must be non-null, because a
     * switch on a null String throws NullPointerException, and bean.extra must be non-null.
     */
    public static long getUserPrice(GoodsBean bean, UserInfoBean userInfoBean) {
        if (VipUtils.checkIsMember(userInfoBean.getVip())) {
            String level = userInfoBean.getVip().getLevel();
            switch (level) {
                case "low":
                    return bean.extra.getLow() != null ? bean.extra.getLow() : bean.market_price;
                case "middle":
                    return bean.extra.getMiddle() != null ? bean.extra.getMiddle() : bean.market_price;
                // Any other level string falls back to market_price, because the String switch is
                // case-sensitive and only matches low and middle exactly.
                default:
                    return bean.market_price;
            }
        } else {
            return bean.market_price;
        }
    }

    /* 返回 商品保存的金额 */
    public long getSaveMoney(VipConfigBean config){
        // This is the same type test as isMemberGoods. Every other type, including the default
        // score, returns 0.
        if("member".equals(type) ||  "voice_quota".equals(type)) {// 只有会员商品才有这个优惠
            // getMine works out the member price from config. A null result means the method
            // returns 0.
            Integer mine = getExtra().getMine(config);
            // Example: market_price 3000 and mine 2400 return 600. If mine is larger than
            // market_price the result is negative, because nothing clamps it.
            if (mine == null)
                return 0;
            else
                return market_price - mine;
        }else {
            return 0L;
        }
    }

    /**
     * Still written with writeStringList and read back with createStringArrayList, so it keeps its
     * slot in the Parcel order.
     */
    private @Deprecated List<String> options;
    /**
     * Parcelled with writeList, which tags each element with its type, unlike the typed lists used
     * for photos and content_images.
     */
    private List<GoodsOptionBean> sku;
    /**
     * buy_limit_days : 3
     * buy_limit_qty : 3
     * order_min_qty : 1
     * order_max_qty : 1
     * buying_read : 购买须知
     */

    private int buy_limit_days;
    private int buy_limit_qty;
    private int order_min_qty;
    private int order_max_qty;
    private String buying_read;
    private List<String> remote_areas;
    /**
     * buy_conditions : {"topics":1,"invite_users":2,"share_topics":3,"topic_feeds":4,"comments":5,"checkin":6,"share_commodities":7}
     * user_done_stats : {"topics":1,"invite_users":2,"share_topics":3,"topic_feeds":4,"comments":5,"checkin":6,"share_commodities":7}
     */

    private BuyConditionBean buy_conditions;
    /**
     * Has the same seven-counter shape as buy_conditions, so the two can be compared counter by
     * counter.
     */
    private BuyConditionBean user_done_stats;

    /**
     * Boxed and parcelled with writeValue, so a null order id survives the round trip.
     */
    private Long mall_order_id;
    /**
     * The initializer runs in every constructor, so type starts as score. JSON parsing replaces it
     * when the key is present, and the Parcel constructor always overwrites it with the parcelled
     * value.
     */
    private String type = "score";

    /**
     * brand : {"name":"小草","url":"http://wwww.baidu.com"}
     */

    private BrandBean brand;
    private int freight;
    /**
     * Starts as an empty MemberExtra so getUserPrice and getSaveMoney can dereference it.
     * setExtra(null), or a null read back from a Parcel, removes that non-null default.
     */
    private SendGoodsDataBean.MemberExtra extra = new SendGoodsDataBean.MemberExtra();
    /**
     * 三方商品的配置信息.
     */
    private SendGoodsDataBean.ThirdGoodsAddressContainerBean third_parties;
    /**
     * 摆摊库存.
     */
    private Integer inventory;
    //置顶时间
    private String user_topped_at;
    /*
    * 管理员删除时间*/
    @SerializedName("admin_deleted_at")
    private String adminDeletedTime;

    public String getAdminDeletedTime() {
        return adminDeletedTime;
    }

    public void setAdminDeletedTime(String adminDeletedTime) {
        this.adminDeletedTime = adminDeletedTime;
    }

    public String getUser_topped_at() {
        return user_topped_at;
    }

    public void setUser_topped_at(String user_topped_at) {
        this.user_topped_at = user_topped_at;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * One entry of photos, with an image slot and a video slot, both ImageBean. The image is
     * parcelled first and then the video, and the Parcel constructor reads them back in that same
     * order.
     */
    public static class MediaBean implements Parcelable, Serializable {
        private static final long serialVersionUID = -6161184273814937176L;
        /**
         * image : {}
         * video : {}
         */

        private ImageBean image;
        private ImageBean video;

        public ImageBean getImage() {
            return image;
        }

        public void setImage(ImageBean image) {
            this.image = image;
        }

        public ImageBean getVideo() {
            return video;
        }

        public void setVideo(ImageBean video) {
            this.video = video;
        }

        public MediaBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.image, flags);
            dest.writeParcelable(this.video, flags);
        }

        public MediaBean(Parcel in) {
            // readParcelable needs a class loader to create the nested ImageBean, so ImageBean's
            // own loader is passed.
            this.image = in.readParcelable(ImageBean.class.getClassLoader());
            this.video = in.readParcelable(ImageBean.class.getClassLoader());
        }

        /**
         * createTypedArrayList in the GoodsBean Parcel constructor uses this to rebuild photos.
         */
        public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
            @Override
            public MediaBean createFromParcel(Parcel source) {
                return new MediaBean(source);
            }

            @Override
            public MediaBean[] newArray(int size) {
                return new MediaBean[size];
            }
        };
    }

    /**
     * Seven counters, one for each kind of user action named by the fields. They are boxed Integer
     * values, so a key missing from the JSON stays null rather than 0.
     */
    public static class BuyConditionBean implements Parcelable,Serializable {
        private static final long serialVersionUID = 5709493757035637466L;
        /**
         * topics : 1
         * invite_users : 2
         * share_topics : 3
         * topic_feeds : 4
         * comments : 5
         * checkin : 6
         * share_commodities : 7
         */

        private Integer topics;
        private Integer invite_users;
        private Integer share_topics;
        private Integer topic_feeds;
        private Integer comments;
        private Integer checkin;
        private Integer share_commodities;

        public Integer getTopics() {
            return topics;
        }

        public void setTopics(Integer topics) {
            this.topics = topics;
        }

        public Integer getInvite_users() {
            return invite_users;
        }

        public void setInvite_users(Integer invite_users) {
            this.invite_users = invite_users;
        }

        public Integer getShare_topics() {
            return share_topics;
        }

        public void setShare_topics(Integer share_topics) {
            this.share_topics = share_topics;
        }

        public Integer getTopic_feeds() {
            return topic_feeds;
        }

        public void setTopic_feeds(Integer topic_feeds) {
            this.topic_feeds = topic_feeds;
        }

        public Integer getComments() {
            return comments;
        }

        public void setComments(Integer comments) {
            this.comments = comments;
        }

        public Integer getCheckin() {
            return checkin;
        }

        public void setCheckin(Integer checkin) {
            this.checkin = checkin;
        }

        public Integer getShare_commodities() {
            return share_commodities;
        }

        public void setShare_commodities(Integer share_commodities) {
            this.share_commodities = share_commodities;
        }

        public BuyConditionBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue tags each value with its type and writes null as a marker of its own, so
            // null counters survive. readValue and the Integer cast undo this in the same order.
            dest.writeValue(this.topics);
            dest.writeValue(this.invite_users);
            dest.writeValue(this.share_topics);
            dest.writeValue(this.topic_feeds);
            dest.writeValue(this.comments);
            dest.writeValue(this.checkin);
            dest.writeValue(this.share_commodities);
        }

        public BuyConditionBean(Parcel in) {
            this.topics = (Integer) in.readValue(Integer.class.getClassLoader());
            this.invite_users = (Integer) in.readValue(Integer.class.getClassLoader());
            this.share_topics = (Integer) in.readValue(Integer.class.getClassLoader());
            this.topic_feeds = (Integer) in.readValue(Integer.class.getClassLoader());
            this.comments = (Integer) in.readValue(Integer.class.getClassLoader());
            this.checkin = (Integer) in.readValue(Integer.class.getClassLoader());
            this.share_commodities = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        /**
         * readParcelable finds this creator when GoodsBean restores buy_conditions and
         * user_done_stats.
         */
        public static final Creator<BuyConditionBean> CREATOR = new Creator<BuyConditionBean>() {
            @Override
            public BuyConditionBean createFromParcel(Parcel source) {
                return new BuyConditionBean(source);
            }

            @Override
            public BuyConditionBean[] newArray(int size) {
                return new BuyConditionBean[size];
            }
        };
    }

    public String getBottom_text() {
        return bottom_text;
    }

    public void setBottom_text(String bottom_text) {
        this.bottom_text = bottom_text;
    }

    public String getBuying_read() {
        return buying_read;
    }

    public void setBuying_read(String buying_read) {
        this.buying_read = buying_read;
    }

    public List<ImageBean> getContent_images() {
        return content_images;
    }

    public void setContent_images(List<ImageBean> content_images) {
        this.content_images = content_images;
    }

    public List<String> getRemote_areas() {
        return remote_areas;
    }

    public void setRemote_areas(List<String> remote_areas) {
        this.remote_areas = remote_areas;
    }

    public BuyConditionBean getUser_done_stats() {
        return user_done_stats;
    }

    public void setUser_done_stats(BuyConditionBean user_done_stats) {
        this.user_done_stats = user_done_stats;
    }

    public List<MediaBean> getPhotos() {
        return photos;
    }

    public void setPhotos(List<MediaBean> photos) {
        this.photos = photos;
    }

    public UserInfoBean getUser() {
        return user;
    }

    public void setUser(UserInfoBean user) {
        this.user = user;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public int getBuy_limit_days() {
        return buy_limit_days;
    }

    public void setBuy_limit_days(int buy_limit_days) {
        this.buy_limit_days = buy_limit_days;
    }

    public int getBuy_limit_qty() {
        return buy_limit_qty;
    }

    public void setBuy_limit_qty(int buy_limit_qty) {
        this.buy_limit_qty = buy_limit_qty;
    }

    public int getOrder_min_qty() {
        return order_min_qty;
    }

    public void setOrder_min_qty(int order_min_qty) {
        this.order_min_qty = order_min_qty;
    }

    public int getOrder_max_qty() {
        return order_max_qty;
    }

    public void setOrder_max_qty(int order_max_qty) {
        this.order_max_qty = order_max_qty;
    }

    public BuyConditionBean getBuy_conditions() {
        return buy_conditions;
    }

    public void setBuy_conditions(BuyConditionBean buy_conditions) {
        this.buy_conditions = buy_conditions;
    }

    public Long getMall_order_id() {
        return mall_order_id;
    }

    public void setMall_order_id(Long mall_order_id) {
        this.mall_order_id = mall_order_id;
    }

    /**
     * Builds a bean with only id set. Every other field keeps its default, including type score
     * and an empty extra.
     */
    public GoodsBean(Long id) {
        this.id = id;
    }

    /**
     * Rebuilds a GoodsBean through the Parcel constructor. newArray lets Parcel allocate typed
     * arrays.
     */
    public static final Creator<GoodsBean> CREATOR = new Creator<GoodsBean>() {
        @Override
        public GoodsBean createFromParcel(Parcel source) {
            return new GoodsBean(source);
        }

        @Override
        public GoodsBean[] newArray(int size) {
            return new GoodsBean[size];
        }
    };

    /**
     * No-arg constructor, which Gson uses when one exists. Because of it, the field initializers
     * for type and extra run for parsed beans.
     */
    public GoodsBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public long getMarket_price() {
        return market_price;
    }

    public void setMarket_price(long market_price) {
        this.market_price = market_price;
    }

    public String getTop_text() {
        return top_text;
    }

    public void setTop_text(String top_text) {
        this.top_text = top_text;
    }


    public long getViews_count() {
        return views_count;
    }

    public void setViews_count(long views_count) {
        this.views_count = views_count;
    }

    public long getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(long likes_count) {
        this.likes_count = likes_count;
    }

    public long getOrders_count() {
        return orders_count;
    }

    public void setOrders_count(long orders_count) {
        this.orders_count = orders_count;
    }

    public long getComments_count() {
        return comments_count;
    }

    public void setComments_count(long comments_count) {
        this.comments_count = comments_count;
    }

    public String getTopped_at() {
        return topped_at;
    }

    public void setTopped_at(String topped_at) {
        this.topped_at = topped_at;
    }

    public String getCategory_topped_at() {
        return category_topped_at;
    }

    public void setCategory_topped_at(String category_topped_at) {
        this.category_topped_at = category_topped_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public GoodsCategoriesBean getCategory() {
        return category;
    }

    public void setCategory(GoodsCategoriesBean category) {
        this.category = category;
    }

    public boolean isCan_comment() {
        return can_comment;
    }

    public void setCan_comment(boolean can_comment) {
        this.can_comment = can_comment;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public List<GoodsOptionBean> getSku() {
        return sku;
    }

    public void setSku(List<GoodsOptionBean> sku) {
        this.sku = sku;
    }

    public BrandBean getBrand() {
        return brand;
    }

    public void setBrand(BrandBean brand) {
        this.brand = brand;
    }

    public int getFreight() {
        return freight;
    }

    public void setFreight(int freight) {
        this.freight = freight;
    }

    public SendGoodsDataBean.MemberExtra getExtra() {
        return extra;
    }

    public void setExtra(SendGoodsDataBean.MemberExtra extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base-class fields go first, and the Parcel constructor calls super(in) first to
        // match. Any change to the sequence here must be mirrored line for line there, or every
        // later field is read from the wrong position.
        super.writeToParcel(dest, flags);
        // Uses writeValue rather than writeLong so a null id survives the round trip.
        dest.writeValue(this.id);
        dest.writeLong(this.user_id);
        dest.writeParcelable(this.user, flags);
        // writeTypedList writes only each element's contents, so the reader must supply the
        // element CREATOR, as createTypedArrayList does.
        dest.writeTypedList(this.photos);
        dest.writeString(this.title);
        dest.writeLong(this.price);
        dest.writeLong(this.score);
        dest.writeLong(this.market_price);
        dest.writeString(this.top_text);
        dest.writeString(this.bottom_text);
        dest.writeTypedList(this.content_images);
        dest.writeLong(this.views_count);
        dest.writeLong(this.likes_count);
        dest.writeLong(this.orders_count);
        dest.writeLong(this.comments_count);
        dest.writeString(this.topped_at);
        dest.writeString(this.category_topped_at);
        dest.writeString(this.created_at);
        dest.writeString(this.deleted_at);
        dest.writeString(this.updated_at);
        dest.writeString(this.category_id);
        dest.writeParcelable(this.category, flags);
        // Each boolean goes out as a single byte, 1 or 0, and is read back with != 0. liked is
        // written before can_comment and read back in that order.
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.can_comment ? (byte) 1 : (byte) 0);
        dest.writeValue(this.mall_order_id);
        dest.writeStringList(this.options);
        dest.writeList(this.sku);
        dest.writeInt(this.buy_limit_days);
        dest.writeInt(this.buy_limit_qty);
        dest.writeInt(this.order_min_qty);
        dest.writeInt(this.order_max_qty);
        dest.writeString(this.buying_read);
        dest.writeStringList(this.remote_areas);
        dest.writeParcelable(this.buy_conditions, flags);
        dest.writeParcelable(this.user_done_stats, flags);
        dest.writeString(this.type);
        dest.writeParcelable(this.brand, flags);
        dest.writeInt(this.freight);
        // Written as a nullable parcelable. A null extra comes back as null, not as an empty
        // MemberExtra.
        dest.writeParcelable(this.extra, flags);
        dest.writeParcelable(this.third_parties, flags);
        dest.writeValue(this.inventory);
        dest.writeString(this.adminDeletedTime);
        dest.writeString(this.user_topped_at);
    }

    public GoodsBean(Parcel in) {
        // Must run first, so the base class's fields are consumed before this class's own fields.
        super(in);
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.user_id = in.readLong();
        this.user = in.readParcelable(UserInfoBean.class.getClassLoader());
        this.photos = in.createTypedArrayList(GoodsBean.MediaBean.CREATOR);
        this.title = in.readString();
        this.price = in.readLong();
        this.score = in.readLong();
        this.market_price = in.readLong();
        this.top_text = in.readString();
        this.bottom_text = in.readString();
        this.content_images = in.createTypedArrayList(ImageBean.CREATOR);
        this.views_count = in.readLong();
        this.likes_count = in.readLong();
        this.orders_count = in.readLong();
        this.comments_count = in.readLong();
        this.topped_at = in.readString();
        this.category_topped_at = in.readString();
        this.created_at = in.readString();
        this.deleted_at = in.readString();
        this.updated_at = in.readString();
        this.category_id = in.readString();
        this.category = in.readParcelable(GoodsCategoriesBean.class.getClassLoader());
        this.liked = in.readByte() != 0;
        this.can_comment = in.readByte() != 0;
        this.mall_order_id = (Long) in.readValue(Long.class.getClassLoader());
        this.options = in.createStringArrayList();
        // readList appends into a list it is given rather than creating one, so sku gets a fresh
        // ArrayList before the read.
        this.sku = new ArrayList<GoodsOptionBean>();
        in.readList(this.sku, GoodsOptionBean.class.getClassLoader());
        this.buy_limit_days = in.readInt();
        this.buy_limit_qty = in.readInt();
        this.order_min_qty = in.readInt();
        this.order_max_qty = in.readInt();
        this.buying_read = in.readString();
        this.remote_areas = in.createStringArrayList();
        this.buy_conditions = in.readParcelable(BuyConditionBean.class.getClassLoader());
        this.user_done_stats = in.readParcelable(BuyConditionBean.class.getClassLoader());
        // Replaces the score default with the written value, which can be null.
        this.type = in.readString();
        this.brand = in.readParcelable(BrandBean.class.getClassLoader());
        this.freight = in.readInt();
        this.extra = in.readParcelable(SendGoodsDataBean.MemberExtra.class.getClassLoader());
        this.third_parties = in.readParcelable(SendGoodsDataBean.ThirdGoodsAddressContainerBean.class.getClassLoader());
        this.inventory = (Integer) in.readValue(Integer.class.getClassLoader());
        this.adminDeletedTime = in.readString();
        this.user_topped_at = in.readString();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * True only for the types member and voice_quota, the same test getSaveMoney uses. The
     * constant-first equals makes a null type return false instead of throwing.
     */
    public boolean isMemberGoods(){
        return "member".equals(getType()) || "voice_quota".equals(getType());
    }

    public SendGoodsDataBean.ThirdGoodsAddressContainerBean getThird_parties() {
        return third_parties;
    }

    public void setThird_parties(SendGoodsDataBean.ThirdGoodsAddressContainerBean third_parties) {
        this.third_parties = third_parties;
    }

    /**
     * Boxed and parcelled with writeValue, so null stays distinct from 0.
     */
    public Integer getInventory() {
        return inventory;
    }

    public void setInventory(Integer inventory) {
        this.inventory = inventory;
    }
}
