package com.ellevan.abcplus.data.beans;

import java.io.File;
import java.io.Serializable;
import java.net.URLConnection;

/**
 * Asks the server for an upload task for one file: its name, type and size.
 */
public class UploadTaskParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String filename;
    private String mime_type;
    private long size;

    public UploadTaskParams() {
    }

    /** Path of the file on this phone; not sent. */
    private transient String file;

    public UploadTaskParams(String file, String type) {
        this.file = file;
        this.type = type;
        if (file != null) {
            File local = new File(file);
            filename = local.getName();
            size = local.length();
            mime_type = URLConnection.guessContentTypeFromName(filename);
            if (mime_type == null) {
                mime_type = "application/octet-stream";
            }
        }
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
