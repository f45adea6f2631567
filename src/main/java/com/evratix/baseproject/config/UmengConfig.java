package com.evratix.baseproject.config;

/**
 * Share settings: the WeChat app id (the system property "weixin.appid"; none by default, the
 * share SDK is a stand-in) and the links a share points to.
 */
public class UmengConfig {

    public static final String WEIXIN_APPID = System.getProperty("weixin.appid", "");

    /**
     * Pages of the WeChat mini program that shares open.
     */
    public static class TSMiniprogramShareUtils {
        public static final String WEIXIN_MINI_PAGES_GOODS = "pages/goods/detail";
        public static final String WEIXIN_MINI_PAGES_KOWN = "pages/knowledge/detail";
        public static final String WEIXIN_MINI_PAGES_KOWN_CHAPTER = "pages/knowledge/chapter";
        public static final String WEIXIN_MINI_PAGES_QA = "pages/qa/detail";
        public static final String WEIXIN_MINI_PAGES_THEME = "pages/theme/detail";
        public static final String WEIXIN_MINI_PAGES_ACTIVITY = "pages/activity/detail";
        public static final String WEIXIN_MINI_PAGES_INFO = "pages/info/detail";

        /**
         * The page with the shared item's id, e.g. "pages/goods/detail?id=7".
         */
        public static String getMiniprogramPath(String page, long id) {
            return page + "?id=" + id;
        }

        /**
         * The scene of a mini program code for the item: "id=7".
         */
        public static String getMiniprogramSence(long id) {
            return "id=" + id;
        }
    }

    /**
     * Web pages of the server that shares open.
     */
    public static class TSH5ShareUtils {
        /**
         * The server's page with the item's id, e.g. getShareH5Path("h5/#/qa?", 7) gives
         * APP_DOMAIN + "h5/#/qa?id=7".
         */
        public static String getShareH5Path(String path, long id) {
            return ApiConfig.APP_DOMAIN + path + "id=" + id;
        }
    }
}
