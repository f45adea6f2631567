package com.ellevan.abcplus.data.source.ossscale;

import java.util.HashMap;
import java.util.Map;

/**
 * The image scaling parameters sent with the list requests, so that the server answers with
 * thumbnails sized for a list row instead of the original images.
 */
public class OSSScaleParamsUtils {

    /** The width in pixels of the goods pictures of a list. */
    public static final int GOODS_LIST_IMAGE_WIDTH = 360;

    public static Map<String, String> getGoodsListParams() {
        Map<String, String> params = new HashMap<>();
        params.put("image_rule", "w_" + GOODS_LIST_IMAGE_WIDTH);
        return params;
    }
}
