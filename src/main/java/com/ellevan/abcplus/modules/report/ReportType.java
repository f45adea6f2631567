package com.ellevan.abcplus.modules.report;

/**
 * What a report is about.
 */
public enum ReportType {
    COMMENT,
    ACTIVITY,
    GOODS,
    QA,
    KNOWLEDGE,
    CHAPTER,
    CIRCLE,
    DYNAMIC,
    INFO
}
