package com.ellevan.abcplus.data.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Ids of hot feeds already shown to the user, one record per day slot of a feed type.
 */
public class HotExcludeId implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long dya;
    private Long type;
    private Long userId;
    private List<Long> ids;
    private Long create_at;
    private Long update_at;

    public HotExcludeId() {
    }

    public Long getDya() {
        return dya;
    }

    public void setDya(Long dya) {
        this.dya = dya;
    }

    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    public Long getCreate_at() {
        return create_at;
    }

    public void setCreate_at(Long create_at) {
        this.create_at = create_at;
    }

    public Long getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(Long update_at) {
        this.update_at = update_at;
    }

    /** Not stored: only decides the type a record is saved under. */
    private transient boolean isVideo;

    public boolean getIsVideo() {
        return isVideo;
    }

    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }
}
