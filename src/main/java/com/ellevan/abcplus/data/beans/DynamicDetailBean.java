/*
 * Holds one feed, with fields named after JSON keys or renamed by @SerializedName, and passes it
 * between Android components as a Parcelable. Besides its own counters and flags, it can carry a
 * letter, images, a Video, a PaidNode, topics, categories, comments and linked objects of several
 * kinds. writeToParcel writes BaseListBean's part and then every field in a fixed order, which the
 * Parcel constructor reads back in the same order. The nested Video and PaidNode classes are
 * Serializable rather than Parcelable, so they cross a Parcel by Java serialization.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.bumptech.glide.load.model.GlideUrl;
import com.ellevan.abcplus.data.beans.activities.ActivitiesBean;
import com.ellevan.abcplus.data.beans.infomation.InfoBean;
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean;
import com.ellevan.abcplus.data.beans.qa.QABean;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;
import com.evratix.baseproject.base.BaseListBean;
import com.evratix.baseproject.base.ImageBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A feed (dynamic). Feeds being sent are kept locally under their feed_mark until the server returns them.
 */
public class DynamicDetailBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    /**
     * Both keys are boxed Longs, so either can be absent and reads as null, not 0.
     */
    private Long feed_mark;
    private Long id;
    private Long user_id;
    private String feed_content;
    private int feed_from;
    /**
     * The counts are primitive ints, so an unset count is 0 rather than null.
     */
    private int feed_digg_count;
    private int feed_view_count;
    private int feed_comment_count;
    private int feed_share_count;
    /**
     * Unlike the counts, hot is boxed and may be null; it is parcelled with writeValue for that
     * reason.
     */
    private Long hot;
    private boolean has_digg;
    private boolean has_collect;
    private boolean adoption;
    private String created_at;
    private String deleted_at;
    private String city;
    private int state;
    private String repostable_type;
    private Long repostable_id;
    /**
     * Gson maps the JSON key "letter" to mLetter; the accessors keep the m, as in getMLetter.
     */
    @SerializedName("letter")
    private Letter mLetter;
    private List<ImageBean> images;
    private DynamicDetailBean.Video video;
    private DynamicDetailBean.PaidNode paid_node;
    private List<CircleListBean> topics;
    private List<FeedTypeBean> categories;
    private List<DynamicCommentBean> comments;
    @SerializedName("user")
    private UserInfoBean userInfoBean;
    private GoodsBean commodity;
    private KownledgeBean knowledge;
    @SerializedName("info")
    private InfoBean infoBean;
    @SerializedName("event")
    private ActivitiesBean activitiesBean;
    @SerializedName("question")
    private QABean qaBean;
    @SerializedName("topic")
    public QATopicListBean qATopicListBean;

    public DynamicDetailBean() {
    }

    public Long getFeed_mark() {
        return feed_mark;
    }

    public void setFeed_mark(Long feed_mark) {
        this.feed_mark = feed_mark;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public String getFeed_content() {
        return feed_content;
    }

    public void setFeed_content(String feed_content) {
        this.feed_content = feed_content;
    }

    public int getFeed_from() {
        return feed_from;
    }

    public void setFeed_from(int feed_from) {
        this.feed_from = feed_from;
    }

    public int getFeed_digg_count() {
        return feed_digg_count;
    }

    public void setFeed_digg_count(int feed_digg_count) {
        this.feed_digg_count = feed_digg_count;
    }

    public int getFeed_view_count() {
        return feed_view_count;
    }

    public void setFeed_view_count(int feed_view_count) {
        this.feed_view_count = feed_view_count;
    }

    public int getFeed_comment_count() {
        return feed_comment_count;
    }

    public void setFeed_comment_count(int feed_comment_count) {
        this.feed_comment_count = feed_comment_count;
    }

    public int getFeed_share_count() {
        return feed_share_count;
    }

    public void setFeed_share_count(int feed_share_count) {
        this.feed_share_count = feed_share_count;
    }

    public Long getHot() {
        return hot;
    }

    public void setHot(Long hot) {
        this.hot = hot;
    }

    /**
     * getHas_digg and isHas_digg read the same field; has_collect has only the is form.
     */
    public boolean getHas_digg() {
        return has_digg;
    }

    public boolean isHas_digg() {
        return has_digg;
    }

    public void setHas_digg(boolean has_digg) {
        this.has_digg = has_digg;
    }

    public boolean isHas_collect() {
        return has_collect;
    }

    public void setHas_collect(boolean has_collect) {
        this.has_collect = has_collect;
    }

    public boolean getAdoption() {
        return adoption;
    }

    public void setAdoption(boolean adoption) {
        this.adoption = adoption;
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getRepostable_type() {
        return repostable_type;
    }

    public void setRepostable_type(String repostable_type) {
        this.repostable_type = repostable_type;
    }

    public Long getRepostable_id() {
        return repostable_id;
    }

    public void setRepostable_id(Long repostable_id) {
        this.repostable_id = repostable_id;
    }

    public Letter getMLetter() {
        return mLetter;
    }

    public void setMLetter(Letter mLetter) {
        this.mLetter = mLetter;
    }

    public List<ImageBean> getImages() {
        return images;
    }

    public void setImages(List<ImageBean> images) {
        this.images = images;
    }

    public DynamicDetailBean.Video getVideo() {
        return video;
    }

    public void setVideo(DynamicDetailBean.Video video) {
        this.video = video;
    }

    public DynamicDetailBean.PaidNode getPaid_node() {
        return paid_node;
    }

    public void setPaid_node(DynamicDetailBean.PaidNode paid_node) {
        this.paid_node = paid_node;
    }

    public List<CircleListBean> getTopics() {
        return topics;
    }

    public void setTopics(List<CircleListBean> topics) {
        this.topics = topics;
    }

    public List<FeedTypeBean> getCategories() {
        return categories;
    }

    public void setCategories(List<FeedTypeBean> categories) {
        this.categories = categories;
    }

    public List<DynamicCommentBean> getComments() {
        return comments;
    }

    public void setComments(List<DynamicCommentBean> comments) {
        this.comments = comments;
    }

    public UserInfoBean getUserInfoBean() {
        return userInfoBean;
    }

    public void setUserInfoBean(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    public GoodsBean getCommodity() {
        return commodity;
    }

    public void setCommodity(GoodsBean commodity) {
        this.commodity = commodity;
    }

    public KownledgeBean getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(KownledgeBean knowledge) {
        this.knowledge = knowledge;
    }

    public InfoBean getInfoBean() {
        return infoBean;
    }

    public void setInfoBean(InfoBean infoBean) {
        this.infoBean = infoBean;
    }

    public ActivitiesBean getActivitiesBean() {
        return activitiesBean;
    }

    public void setActivitiesBean(ActivitiesBean activitiesBean) {
        this.activitiesBean = activitiesBean;
    }

    public QABean getQaBean() {
        return qaBean;
    }

    public void setQaBean(QABean qaBean) {
        this.qaBean = qaBean;
    }

    /* qATopicListBean is public, as callers read the field itself. */
    public QATopicListBean getQATopicListBean() {
        return qATopicListBean;
    }

    public void setQATopicListBean(QATopicListBean qATopicListBean) {
        this.qATopicListBean = qATopicListBean;
    }

    /** The text shown in lists. */
    public String getFriendlyContent() {
        // Returns feed_content unchanged, including null.
        return feed_content;
    }

    /**
     * Video is Serializable, so Parcel.writeValue sends it by Java serialization; any field added
     * must be serializable or transient.
     */
    public static class Video implements Serializable {
        /**
         * Kept fixed so serialized Videos still read after compatible field changes.
         */
        private static final long serialVersionUID = 1L;

        private String url;
        private String node;
        private ImageBean cover;
        /** The uploaded video file; its url is the one played when set. */
        private ImageBean resource;
        /** Path of the cover on this phone, for a feed not yet sent. */
        private String coverlocal;
        /** The resized cover address, worked out once when first shown. */
        private transient GlideUrl glideUrl;
        /** The video's size in pixels, as the server gives it (0 when unknown). */
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        /**
         * The width to lay the video out with: its own, else its cover's, else 1 so that ratios
         * stay defined.
         */
        public int getWidthRePrase() {
            // A positive width from the server wins; 0 or a negative value falls through to the
            // cover.
            if (width > 0) {
                return width;
            }
            // The cover and its dimension may each be null, and either case gives 0. Example:
            // width 0 with a cover 720 wide gives 720, and width 0 with no cover gives 1.
            int coverWidth = cover != null && cover.getDimension() != null ? cover.getDimension().getWidth() : 0;
            // The result is 1 rather than 0, so a width-to-height ratio never divides by zero.
            return coverWidth > 0 ? coverWidth : 1;
        }

        /**
         * The height to lay the video out with: its own, else its cover's, else 1.
         */
        public int getHeightRePrase() {
            // Same order as for width: the video's own positive height first, then the cover's.
            if (height > 0) {
                return height;
            }
            // Example: height 0 with a cover 1280 high gives 1280; a missing cover or dimension
            // gives 0 here and 1 below.
            int coverHeight = cover != null && cover.getDimension() != null ? cover.getDimension().getHeight() : 0;
            return coverHeight > 0 ? coverHeight : 1;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getNode() {
            return node;
        }

        public void setNode(String node) {
            this.node = node;
        }

        public ImageBean getCover() {
            return cover;
        }

        public void setCover(ImageBean cover) {
            this.cover = cover;
        }

        public ImageBean getResource() {
            return resource;
        }

        public void setResource(ImageBean resource) {
            this.resource = resource;
        }

        public String getCoverlocal() {
            return coverlocal;
        }

        public void setCoverlocal(String coverlocal) {
            this.coverlocal = coverlocal;
        }

        /**
         * glideUrl is transient, so Java serialization, and with it the Parcel path, drops it and
         * it comes back null; Gson also skips transient fields.
         */
        public GlideUrl getGlideUrl() {
            return glideUrl;
        }

        public void setGlideUrl(GlideUrl glideUrl) {
            this.glideUrl = glideUrl;
        }
    }

    /** The paid part of a feed. */
    public static class PaidNode implements Serializable {
        private static final long serialVersionUID = 1L;

        private int node;
        private long amount;
        /**
         * Primitive fields default to 0 and false when unset, and cannot be null.
         */
        private boolean paid;

        public int getNode() {
            return node;
        }

        public void setNode(int node) {
            this.node = node;
        }

        public long getAmount() {
            return amount;
        }

        public void setAmount(long amount) {
            this.amount = amount;
        }

        public boolean isPaid() {
            return paid;
        }

        public void setPaid(boolean paid) {
            this.paid = paid;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseListBean writes first; the constructor's super(in) reads that part before the fields
        // below.
        super.writeToParcel(dest, flags);
        // writeValue stores a type tag before each value, so a null Long or object comes back as
        // null.
        dest.writeValue(feed_mark);
        dest.writeValue(id);
        dest.writeValue(user_id);
        dest.writeString(feed_content);
        dest.writeInt(feed_from);
        dest.writeInt(feed_digg_count);
        dest.writeInt(feed_view_count);
        dest.writeInt(feed_comment_count);
        dest.writeInt(feed_share_count);
        dest.writeValue(hot);
        // Each boolean takes one byte, 1 or 0; any nonzero byte reads back as true.
        dest.writeByte((byte) (has_digg ? 1 : 0));
        dest.writeByte((byte) (has_collect ? 1 : 0));
        dest.writeByte((byte) (adoption ? 1 : 0));
        dest.writeString(created_at);
        dest.writeString(deleted_at);
        dest.writeString(city);
        dest.writeInt(state);
        dest.writeString(repostable_type);
        dest.writeValue(repostable_id);
        dest.writeValue(mLetter);
        // A List is written element by element with writeValue, so ImageBean, CircleListBean and
        // the other element types must each be one that writeValue accepts, or writing throws.
        dest.writeValue(images);
        // writeValue picks the encoding from the value's runtime type; Video and PaidNode, being
        // Serializable, go by Java serialization.
        dest.writeValue(video);
        dest.writeValue(paid_node);
        dest.writeValue(topics);
        dest.writeValue(categories);
        dest.writeValue(comments);
        dest.writeValue(userInfoBean);
        dest.writeValue(commodity);
        dest.writeValue(knowledge);
        dest.writeValue(infoBean);
        dest.writeValue(activitiesBean);
        dest.writeValue(qaBean);
        // qATopicListBean is written last and read last in the constructor.
        dest.writeValue(qATopicListBean);
    }

    @SuppressWarnings("unchecked")
    protected DynamicDetailBean(Parcel in) {
        super(in);
        // The reads mirror writeToParcel field for field. Swapping two reads of the same type
        // would silently exchange their values, and a mismatched type fails on the cast.
        feed_mark = (Long) in.readValue(DynamicDetailBean.class.getClassLoader());
        id = (Long) in.readValue(DynamicDetailBean.class.getClassLoader());
        user_id = (Long) in.readValue(DynamicDetailBean.class.getClassLoader());
        feed_content = in.readString();
        feed_from = in.readInt();
        feed_digg_count = in.readInt();
        feed_view_count = in.readInt();
        feed_comment_count = in.readInt();
        feed_share_count = in.readInt();
        hot = (Long) in.readValue(DynamicDetailBean.class.getClassLoader());
        // Booleans come back as nonzero bytes, in the same order they were written.
        has_digg = in.readByte() != 0;
        has_collect = in.readByte() != 0;
        adoption = in.readByte() != 0;
        created_at = in.readString();
        deleted_at = in.readString();
        city = in.readString();
        state = in.readInt();
        repostable_type = in.readString();
        repostable_id = (Long) in.readValue(DynamicDetailBean.class.getClassLoader());
        // Each readValue resolves class names with this class's loader, which can load the app's
        // bean classes.
        mLetter = (Letter) in.readValue(DynamicDetailBean.class.getClassLoader());
        images = (List<ImageBean>) in.readValue(DynamicDetailBean.class.getClassLoader());
        // The Video read back has glideUrl null, since that field is transient.
        video = (DynamicDetailBean.Video) in.readValue(DynamicDetailBean.class.getClassLoader());
        paid_node = (DynamicDetailBean.PaidNode) in.readValue(DynamicDetailBean.class.getClassLoader());
        topics = (List<CircleListBean>) in.readValue(DynamicDetailBean.class.getClassLoader());
        categories = (List<FeedTypeBean>) in.readValue(DynamicDetailBean.class.getClassLoader());
        comments = (List<DynamicCommentBean>) in.readValue(DynamicDetailBean.class.getClassLoader());
        userInfoBean = (UserInfoBean) in.readValue(DynamicDetailBean.class.getClassLoader());
        commodity = (GoodsBean) in.readValue(DynamicDetailBean.class.getClassLoader());
        knowledge = (KownledgeBean) in.readValue(DynamicDetailBean.class.getClassLoader());
        infoBean = (InfoBean) in.readValue(DynamicDetailBean.class.getClassLoader());
        activitiesBean = (ActivitiesBean) in.readValue(DynamicDetailBean.class.getClassLoader());
        qaBean = (QABean) in.readValue(DynamicDetailBean.class.getClassLoader());
        qATopicListBean = (QATopicListBean) in.readValue(DynamicDetailBean.class.getClassLoader());
    }

    /**
     * Android uses CREATOR to rebuild a DynamicDetailBean from a Parcel, including one nested
     * inside a list or inside another bean's parcel.
     */
    public static final Creator<DynamicDetailBean> CREATOR = new Creator<DynamicDetailBean>() {
        @Override
        public DynamicDetailBean createFromParcel(Parcel source) {
            return new DynamicDetailBean(source);
        }

        @Override
        public DynamicDetailBean[] newArray(int size) {
            // newArray gives an array of nulls of the requested size, for Parcel's array reads.
            return new DynamicDetailBean[size];
        }
    };
}
