/*
 * Holds the fields of a goods listing to be submitted, and carries them between Android components
 * either as a Parcel or through Java serialization, since every bean here implements both. Most
 * listing fields are nullable wrapper types written with writeValue, so an unset value comes back
 * from a Parcel as null; freight is a primitive int and comes back as 0 when never set.
 * writeToParcel and the Parcel constructor must visit fields in exactly the same order. Each
 * nested bean (MemberExtra, SendMediaBean, the third-party container and its entries) keeps the
 * same pairing through its own CREATOR. MemberExtra also picks which member value applies, from a
 * VIP configuration the caller passes in.
 */
package com.ellevan.abcplus.data.beans.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevan.abcplus.data.beans.vip.VipCardBean;
import com.ellevan.abcplus.data.beans.vip.VipConfigBean;
import com.evratix.baseproject.base.ImageBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SendGoodsDataBean implements Serializable, Parcelable {
    /**
     * Version id for Java serialization; changing it makes instances serialized under the old id
     * fail to deserialize.
     */
    private static final long serialVersionUID = 3111957418081107137L;

    /**
     * Allowed values for type; the combined value joins two kinds with a comma, and type starts as
     * the plain member kind when nothing sets it.
     */
    public static final String GOODS_TYPE_MEMBER = "member";
    public static final String GOODS_TYPE_MEMBER_AND_VOICE_QUOTA = "member,voice_quota";
    public static final String GOODS_TYPE_VOICE_QUOTA = "voice_quota";
    public static final String GOODS_TYPE_SCORE = "score";

    private Integer user_id;
    private Integer category_id;
    private List<SendMediaBean> photos;
    private String title;
    private Integer brand_id;
    private String type = GOODS_TYPE_MEMBER;
    private MemberExtra extra;
    /**
     * price, score and market_price start at 0 only for a bean made with the no-argument
     * constructor; the Parcel constructor overwrites them with whatever was written, which is null
     * if a setter stored null.
     */
    private Integer price = 0;
    private Integer score = 0;
    private Integer market_price = 0;
    /**
     * 有sku 后，这个没用了
     */
    @Deprecated
    private List<String> options;
    /**
     * Replaces options; the Parcel constructor always assigns a new ArrayList here before filling
     * it, so sku is never null on a bean rebuilt from a Parcel.
     */
    private List<GoodsOptionBean> sku;
    private String top_text;
    private String bottom_text;
    private List<String> content_images;
    private Boolean deleted;
    private Boolean topped;
    // 分类置顶
    private Boolean category_topped;

    // 编辑
    private Long goodsId;

    private Integer buy_limit_days;
    private Integer buy_limit_qty;
    private Integer order_min_qty;
    private Integer order_max_qty;
    private String buying_read;

    private List<String> remote_areas;

    private List<GoodsBean.MediaBean> netPhotos;
    private List<ImageBean> netContentImages;

    private ThirdGoodsAddressContainerBean third_parties;

    /**
     * Primitive, so unlike the wrapper fields around it there is no unset state: a new bean and
     * any bean rebuilt from a Parcel without a value hold 0.
     */
    private int freight;

    private Integer inventory;


    private Boolean isUpdateState;

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public Integer getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Integer category_id) {
        this.category_id = category_id;
    }

    public List<SendMediaBean> getPhotos() {
        return photos;
    }

    public void setPhotos(List<SendMediaBean> photos) {
        this.photos = photos;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(Integer brand_id) {
        this.brand_id = brand_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Creates an empty MemberExtra on first call so callers can chain setters without a null
     * check; until then the field stays null, and writeToParcel writes the field, not this
     * getter's result.
     */
    public MemberExtra getExtra() {
        if (extra == null) {
            extra = new MemberExtra();
        }
        return extra;
    }

    public void setExtra(MemberExtra extra) {
        this.extra = extra;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getMarket_price() {
        return market_price;
    }

    public void setMarket_price(Integer market_price) {
        this.market_price = market_price;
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

    public String getTop_text() {
        return top_text;
    }

    public void setTop_text(String top_text) {
        this.top_text = top_text;
    }

    public String getBottom_text() {
        return bottom_text;
    }

    public void setBottom_text(String bottom_text) {
        this.bottom_text = bottom_text;
    }

    public List<String> getContent_images() {
        return content_images;
    }

    public void setContent_images(List<String> content_images) {
        this.content_images = content_images;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getTopped() {
        return topped;
    }

    public void setTopped(Boolean topped) {
        this.topped = topped;
    }

    public Boolean getCategory_topped() {
        return category_topped;
    }

    public void setCategory_topped(Boolean category_topped) {
        this.category_topped = category_topped;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public Integer getBuy_limit_days() {
        return buy_limit_days;
    }

    public void setBuy_limit_days(Integer buy_limit_days) {
        this.buy_limit_days = buy_limit_days;
    }

    public Integer getBuy_limit_qty() {
        return buy_limit_qty;
    }

    public void setBuy_limit_qty(Integer buy_limit_qty) {
        this.buy_limit_qty = buy_limit_qty;
    }

    public Integer getOrder_min_qty() {
        return order_min_qty;
    }

    public void setOrder_min_qty(Integer order_min_qty) {
        this.order_min_qty = order_min_qty;
    }

    public Integer getOrder_max_qty() {
        return order_max_qty;
    }

    public void setOrder_max_qty(Integer order_max_qty) {
        this.order_max_qty = order_max_qty;
    }

    public String getBuying_read() {
        return buying_read;
    }

    public void setBuying_read(String buying_read) {
        this.buying_read = buying_read;
    }

    public List<String> getRemote_areas() {
        return remote_areas;
    }

    public void setRemote_areas(List<String> remote_areas) {
        this.remote_areas = remote_areas;
    }

    public List<GoodsBean.MediaBean> getNetPhotos() {
        return netPhotos;
    }

    public void setNetPhotos(List<GoodsBean.MediaBean> netPhotos) {
        this.netPhotos = netPhotos;
    }

    public List<ImageBean> getNetContentImages() {
        return netContentImages;
    }

    public void setNetContentImages(List<ImageBean> netContentImages) {
        this.netContentImages = netContentImages;
    }

    public ThirdGoodsAddressContainerBean getThird_parties() {
        return third_parties;
    }

    public void setThird_parties(ThirdGoodsAddressContainerBean third_parties) {
        this.third_parties = third_parties;
    }

    public int getFreight() {
        return freight;
    }

    public void setFreight(int freight) {
        this.freight = freight;
    }

    public Integer getInventory() {
        return inventory;
    }

    public void setInventory(Integer inventory) {
        this.inventory = inventory;
    }

    public Boolean getUpdateState() {
        return isUpdateState;
    }

    public void setUpdateState(Boolean updateState) {
        isUpdateState = updateState;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format, and the Parcel constructor reads in the same
        // sequence; adding, removing or moving one field on only one side shifts every later read
        // onto the wrong value or type.
        dest.writeValue(this.user_id);
        dest.writeValue(this.category_id);
        dest.writeTypedList(this.photos);
        dest.writeString(this.title);
        dest.writeValue(this.brand_id);
        dest.writeString(this.type);
        // writeParcelable records the class name before the content and writes a null marker when
        // extra is null, so a never-touched extra comes back as null rather than an empty
        // MemberExtra.
        dest.writeParcelable(this.extra, flags);
        dest.writeValue(this.price);
        dest.writeValue(this.score);
        dest.writeValue(this.market_price);
        dest.writeStringList(this.options);
        // Unlike photos and netPhotos, sku goes through writeList, which tags each element by
        // type; it is paired with readList in the Parcel constructor.
        dest.writeList(this.sku);
        dest.writeString(this.top_text);
        dest.writeString(this.bottom_text);
        dest.writeStringList(this.content_images);
        dest.writeValue(this.deleted);
        dest.writeValue(this.topped);
        dest.writeValue(this.category_topped);
        dest.writeValue(this.goodsId);
        dest.writeValue(this.buy_limit_days);
        dest.writeValue(this.buy_limit_qty);
        dest.writeValue(this.order_min_qty);
        dest.writeValue(this.order_max_qty);
        dest.writeString(this.buying_read);
        dest.writeStringList(this.remote_areas);
        dest.writeTypedList(this.netPhotos);
        dest.writeTypedList(this.netContentImages);
        dest.writeParcelable(this.third_parties, flags);
        // Paired with readInt; freight is the only field written without a null marker.
        dest.writeInt(this.freight);
        dest.writeValue(this.inventory);
    }

    /**
     * Leaves type as the member kind and the three price fields at 0; every other field stays
     * null.
     */
    public SendGoodsDataBean() {
    }

    /**
     * Rebuilds a bean in the order writeToParcel wrote it; each readValue cast must match the
     * wrapper type written, for example goodsId is read as Long, and a mismatch throws
     * ClassCastException.
     */
    public SendGoodsDataBean(Parcel in) {
        this.user_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.category_id = (Integer) in.readValue(Integer.class.getClassLoader());
        // createTypedArrayList uses SendMediaBean.CREATOR to build each element, matching
        // writeTypedList on the writing side.
        this.photos = in.createTypedArrayList(SendMediaBean.CREATOR);
        this.title = in.readString();
        this.brand_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.type = in.readString();
        // The class loader is passed so the class name stored by writeParcelable can be resolved
        // to MemberExtra and its CREATOR.
        this.extra = in.readParcelable(MemberExtra.class.getClassLoader());
        this.price = (Integer) in.readValue(Integer.class.getClassLoader());
        this.score = (Integer) in.readValue(Integer.class.getClassLoader());
        this.market_price = (Integer) in.readValue(Integer.class.getClassLoader());
        this.options = in.createStringArrayList();
        // readList fills an existing list instead of returning one, so the list must be created
        // first.
        this.sku = new ArrayList<GoodsOptionBean>();
        in.readList(this.sku, GoodsOptionBean.class.getClassLoader());
        this.top_text = in.readString();
        this.bottom_text = in.readString();
        this.content_images = in.createStringArrayList();
        this.deleted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.topped = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.category_topped = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.goodsId = (Long) in.readValue(Long.class.getClassLoader());
        this.buy_limit_days = (Integer) in.readValue(Integer.class.getClassLoader());
        this.buy_limit_qty = (Integer) in.readValue(Integer.class.getClassLoader());
        this.order_min_qty = (Integer) in.readValue(Integer.class.getClassLoader());
        this.order_max_qty = (Integer) in.readValue(Integer.class.getClassLoader());
        this.buying_read = in.readString();
        this.remote_areas = in.createStringArrayList();
        this.netPhotos = in.createTypedArrayList(GoodsBean.MediaBean.CREATOR);
        this.netContentImages = in.createTypedArrayList(ImageBean.CREATOR);
        this.third_parties = in.readParcelable(ThirdGoodsAddressContainerBean.class.getClassLoader());
        this.freight = in.readInt();
        this.inventory = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild the bean, so it must stay
     * public, static and named exactly this.
     */
    public static final Creator<SendGoodsDataBean> CREATOR = new Creator<SendGoodsDataBean>() {
        @Override
        public SendGoodsDataBean createFromParcel(Parcel source) {
            return new SendGoodsDataBean(source);
        }

        @Override
        public SendGoodsDataBean[] newArray(int size) {
            return new SendGoodsDataBean[size];
        }
    };

    /**
     * Keeps the low and middle level values and the virtual-goods details of a listing; it is
     * parceled on its own, with a field order separate from the outer bean.
     */
    public static class MemberExtra implements Serializable, Parcelable {

        private static final long serialVersionUID = 4371519405652480107L;
        private Integer low;
        private Integer middle;

        private String virtual_type;

        private Integer voice_quota_seconds;

        public Integer getLow() {
            return low;
        }

        public void setLow(Integer low) {
            this.low = low;
        }

        public Integer getMiddle() {
            return middle;
        }

        public void setMiddle(Integer middle) {
            this.middle = middle;
        }

        public String getVirtual_type() {
            return virtual_type;
        }

        public void setVirtual_type(String virtual_type) {
            this.virtual_type = virtual_type;
        }

        public Integer getVoice_quota_seconds() {
            return voice_quota_seconds;
        }

        public void setVoice_quota_seconds(Integer voice_quota_seconds) {
            this.voice_quota_seconds = voice_quota_seconds;
        }

        /**
         * Returns the value for the VIP levels the configuration enables. It gives null when
         * values is null, the VIP switch is off, or neither level is enabled. With one level
         * enabled it returns that level's field as it is, even if null. With both enabled it
         * returns the smaller non-null field: low=30, middle=20 gives 20; low=null, middle=20
         * gives 20; both null gives null.
         */
        public Integer getMine(VipConfigBean values) {
            if (values == null || !values.isVipSwitch()) {
                return null;
            }
            VipConfigBean.VipLevelConfigBean config = values.getConfig();
            VipCardBean low = config.getLow();
            VipCardBean middle = config.getMiddle();
            if (!low.getEnable() && !middle.getEnable()) {
                return null;
            }

            // Reached only when at least one level is enabled, so if low is off then middle must
            // be on.
            if (!low.getEnable() || !middle.getEnable()) {
                if (low.getEnable()) {
                    return this.low;
                }
                return this.middle;
            }
            // These checks come before Math.min because unboxing a null Integer there would throw
            // NullPointerException.
            if (this.low == null) {
                return this.middle;
            }
            if (this.middle == null) {
                return this.low;
            }
            return Math.min(this.middle, this.low);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // voice_quota_seconds is written before virtual_type, which is the reverse of their
            // declaration order; the Parcel constructor follows this write order, and that is what
            // must match.
            dest.writeValue(this.low);
            dest.writeValue(this.middle);
            dest.writeValue(this.voice_quota_seconds);
            dest.writeString(this.virtual_type);
        }

        public MemberExtra() {
        }

        /**
         * Reads in the order writeToParcel wrote: low, middle, voice_quota_seconds, then
         * virtual_type.
         */
        public MemberExtra(Parcel in) {
            this.low = (Integer) in.readValue(Integer.class.getClassLoader());
            this.middle = (Integer) in.readValue(Integer.class.getClassLoader());
            this.voice_quota_seconds = (Integer) in.readValue(Integer.class.getClassLoader());
            this.virtual_type = in.readString();
        }

        public static final Parcelable.Creator<MemberExtra> CREATOR = new Parcelable.Creator<MemberExtra>() {
            @Override
            public MemberExtra createFromParcel(Parcel source) {
                return new MemberExtra(source);
            }

            @Override
            public MemberExtra[] newArray(int size) {
                return new MemberExtra[size];
            }
        };
    }

    /**
     * An image with an optional video. The one-argument constructor leaves video null. This class
     * is both Serializable and Parcelable.
     */
    public static class SendMediaBean implements Serializable, Parcelable {
        private String image;
        private String video;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // image then video, each as a plain string; a null video written by the one-argument
            // constructor reads back as null.
            dest.writeString(this.image);
            dest.writeString(this.video);
        }

        public SendMediaBean() {
        }

        public SendMediaBean(String image, String video) {
            this.image = image;
            this.video = video;
        }

        public SendMediaBean(String image) {
            this.image = image;
        }

        public SendMediaBean(Parcel in) {
            this.image = in.readString();
            this.video = in.readString();
        }

        public static final Parcelable.Creator<SendMediaBean> CREATOR = new Parcelable.Creator<SendMediaBean>() {
            @Override
            public SendMediaBean createFromParcel(Parcel source) {
                return new SendMediaBean(source);
            }

            @Override
            public SendMediaBean[] newArray(int size) {
                return new SendMediaBean[size];
            }
        };
    }

    /**
     * Groups four optional third-party store entries, each holding only an id string; any of them
     * may be null.
     */
    public static class ThirdGoodsAddressContainerBean implements Serializable, Parcelable {
        private static final long serialVersionUID = -6165696365029596659L;
        private ThirdGoodsAddressBean taobao;
        private ThirdGoodsAddressBean jd;
        private ThirdGoodsAddressBean tmall;
        private ThirdGoodsAddressBean pdd;

        public ThirdGoodsAddressBean getTaobao() {
            return taobao;
        }

        public void setTaobao(ThirdGoodsAddressBean taobao) {
            this.taobao = taobao;
        }

        public ThirdGoodsAddressBean getJd() {
            return jd;
        }

        public void setJd(ThirdGoodsAddressBean jd) {
            this.jd = jd;
        }

        public ThirdGoodsAddressBean getTmall() {
            return tmall;
        }

        public void setTmall(ThirdGoodsAddressBean tmall) {
            this.tmall = tmall;
        }

        public ThirdGoodsAddressBean getPdd() {
            return pdd;
        }

        public void setPdd(ThirdGoodsAddressBean pdd) {
            this.pdd = pdd;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each entry goes through writeParcelable, so a null entry round-trips as null and the
            // four are read back in this fixed order.
            dest.writeParcelable(this.taobao, flags);
            dest.writeParcelable(this.jd, flags);
            dest.writeParcelable(this.tmall, flags);
            dest.writeParcelable(this.pdd, flags);
        }

        public ThirdGoodsAddressContainerBean() {
        }

        public ThirdGoodsAddressContainerBean(Parcel in) {
            this.taobao = in.readParcelable(ThirdGoodsAddressBean.class.getClassLoader());
            this.jd = in.readParcelable(ThirdGoodsAddressBean.class.getClassLoader());
            this.tmall = in.readParcelable(ThirdGoodsAddressBean.class.getClassLoader());
            this.pdd = in.readParcelable(ThirdGoodsAddressBean.class.getClassLoader());
        }

        public static final Creator<ThirdGoodsAddressContainerBean> CREATOR = new Creator<ThirdGoodsAddressContainerBean>() {
            @Override
            public ThirdGoodsAddressContainerBean createFromParcel(Parcel source) {
                return new ThirdGoodsAddressContainerBean(source);
            }

            @Override
            public ThirdGoodsAddressContainerBean[] newArray(int size) {
                return new ThirdGoodsAddressContainerBean[size];
            }
        };
    }

    /**
     * One third-party store entry, parceled as a single string id.
     */
    public static class ThirdGoodsAddressBean implements Serializable, Parcelable {
        private String id;
        private static final long serialVersionUID = -6391063979036456658L;


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
        }

        public ThirdGoodsAddressBean() {
        }

        public ThirdGoodsAddressBean(Parcel in) {
            this.id = in.readString();
        }

        public static final Parcelable.Creator<ThirdGoodsAddressBean> CREATOR = new Parcelable.Creator<ThirdGoodsAddressBean>() {
            @Override
            public ThirdGoodsAddressBean createFromParcel(Parcel source) {
                return new ThirdGoodsAddressBean(source);
            }

            @Override
            public ThirdGoodsAddressBean[] newArray(int size) {
                return new ThirdGoodsAddressBean[size];
            }
        };
    }
}
