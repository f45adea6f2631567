/*
 * Exposes an image bean and resolves its image URL, either at a given width and height or with no
 * size.
 */
package com.ellevan.abcplus.modules.gallery;

import com.evratix.baseproject.base.ImageBean;

public interface CustomImageSizeModel {

    ImageBean getImageBean();

    /**
     * 获取指定尺寸图片地址
     */
    String requestCustomSizeUrl(int width, int height);

    String requestCustomSizeUrl();
}
