/*
 * Record of a background request: its id, the owning user id, a path and the request method, kept
 * as a Java-serializable object. BackgroundRequestTaskBeanDao maps the four fields to four columns
 * and uses backgroundtask_id as the row key.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;
import com.ellevan.abcplus.config.BackgroundTaskRequestMethodConfig;

/** Entity stored by BackgroundRequestTaskBeanDao; the fields are the columns. */
public class BackgroundRequestTaskBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until the row is inserted; the DAO then writes the SQLite row id back into this field.
     */
    private Long backgroundtask_id;
    private Long user_id;
    private String path;
    private BackgroundTaskRequestMethodConfig methodType;

    public BackgroundRequestTaskBean() {
    }

    /**
     * The DAO calls this with the columns in table order: id, user id, path, method.
     */
    public BackgroundRequestTaskBean(Long backgroundtask_id, Long user_id, String path, BackgroundTaskRequestMethodConfig methodType) {
        this.backgroundtask_id = backgroundtask_id;
        this.user_id = user_id;
        this.path = path;
        this.methodType = methodType;
    }

    /**
     * Leaves the id null, so an insert will assign one.
     */
    public BackgroundRequestTaskBean(BackgroundTaskRequestMethodConfig methodType) {
        this.methodType = methodType;
    }

    public Long getBackgroundtask_id() {
        return backgroundtask_id;
    }

    public void setBackgroundtask_id(Long backgroundtask_id) {
        this.backgroundtask_id = backgroundtask_id;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public BackgroundTaskRequestMethodConfig getMethodType() {
        return methodType;
    }

    public void setMethodType(BackgroundTaskRequestMethodConfig methodType) {
        this.methodType = methodType;
    }
}
