/*
 * Holds one battle report as a plain mutable record of title, content, report id and timestamp.
 * Its fields are public, and the getters and setters read and write them directly, without checks.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

public class BattleReportItem {
    public String title;
    public String content;
    public String reportId;
    public long timestamp;

    /**
     * Leaves the strings null and the timestamp zero until the setters or direct field writes fill
     * them.
     */
    public  BattleReportItem() {}

    public BattleReportItem(String title, String content, String reportId, long timestamp) {
        this.title = title;
        this.content = content;
        this.reportId = reportId;
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getReportId() {
        return reportId;
    }
    public long getTimestamp() {
        return timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
