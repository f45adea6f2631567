package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/**
 * The server's answer to a report.
 */
public class ReportResultBean implements Serializable {

    private static final long serialVersionUID = 1L;


    public ReportResultBean() {
    }
}
