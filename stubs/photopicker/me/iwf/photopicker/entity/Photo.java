// Stand-in for PhotoPicker's Photo (not served): one picked image, by media id and file path.
package me.iwf.photopicker.entity;

public class Photo {
    private int id;
    private String path;

    public Photo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
