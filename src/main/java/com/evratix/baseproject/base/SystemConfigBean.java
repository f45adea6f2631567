package com.evratix.baseproject.base;

import java.io.Serializable;
import java.util.List;

/**
 * The site's settings from the server's boot config (kept by SystemRepository): chat, the site's
 * rewards, feeds, wallet, currency, mall, invites and VIP.
 */
public class SystemConfigBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean im_open;
    private boolean vip_switch;
    private SiteConfigBean site;
    private FeedConfigBean feed;
    private WalletConfigBean wallet;
    private CurrencyConfigBean currency;
    private MallConfigBean mall;
    private InviteConfigBean invite;
    private KnowledgeConfigBean knowledge;
    private MemorialConfigBean memorial;

    public Boolean getImOpen() {
        return im_open;
    }

    public boolean isVipSwitch() {
        return vip_switch;
    }

    public SiteConfigBean getSite() {
        return site == null ? new SiteConfigBean() : site;
    }

    public FeedConfigBean getFeed() {
        return feed == null ? new FeedConfigBean() : feed;
    }

    public WalletConfigBean getWallet() {
        return wallet == null ? new WalletConfigBean() : wallet;
    }

    public CurrencyConfigBean getCurrency() {
        return currency == null ? new CurrencyConfigBean() : currency;
    }

    public MallConfigBean getMall() {
        return mall == null ? new MallConfigBean() : mall;
    }

    public InviteConfigBean getInvite() {
        return invite;
    }

    public KnowledgeConfigBean getKnowledge() {
        return knowledge == null ? new KnowledgeConfigBean() : knowledge;
    }

    /**
     * The national memorial days, on which the app shows in grey; null when the server sends none.
     */
    public MemorialConfigBean getMemorial() {
        return memorial;
    }

    public static class MemorialConfigBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private boolean opened;
        /**
         * The days, in TimeUtils.getCurrentDayStr()'s form.
         */
        private List<String> dates;

        public boolean isOpened() {
            return opened;
        }

        public List<String> getDates() {
            return dates;
        }
    }

    public static class SiteConfigBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private StatusBean reward;
        private String customer_service_wechat;

        public StatusBean getReward() {
            return reward == null ? new StatusBean() : reward;
        }

        /**
         * The WeChat account of the site's customer service.
         */
        public String getCustomerServiceWechat() {
            return customer_service_wechat;
        }
    }

    /**
     * A feature that is on or off.
     */
    public static class StatusBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private boolean status;

        public boolean hasStatus() {
            return status;
        }

        public boolean isStatus() {
            return status;
        }
    }

    public static class FeedConfigBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private boolean reward;
        private boolean only_circle;

        /**
         * Feeds may be posted only inside circles.
         */
        public boolean isOnly_circle() {
            return only_circle;
        }

        /**
         * Feeds may be rewarded.
         */
        public boolean hasReward() {
            return reward;
        }
    }

    public static class WalletConfigBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private RechargeBean recharge;
        private StatusBean cash;

        public RechargeBean getRecharge() {
            return recharge == null ? new RechargeBean() : recharge;
        }

        public StatusBean getCash() {
            return cash == null ? new StatusBean() : cash;
        }
    }

    public static class RechargeBean implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The ways to pay a recharge, e.g. "alipay", "wechat".
         */
        private List<String> types;

        public List<String> getTypes() {
            return types;
        }
    }

    public static class CurrencyConfigBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private CurrencySettingsBean settings;

        public CurrencySettingsBean getSettings() {
            return settings == null ? new CurrencySettingsBean() : settings;
        }
    }

    public static class CurrencySettingsBean implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The recharge amounts offered, comma separated.
         */
        private String rechargeoptions;

        public String getRechargeoptions() {
            return rechargeoptions == null ? "" : rechargeoptions;
        }
    }

    public static class MallConfigBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private ImageBean all_categories_icon;
        private String price_policy;
        private int min_score_percent;
        private int default_confirm_receipt;
        private int refund_count;
        private int refund_deliver_time;
        private int refund_negotiate_user_time;
        private String refund_explain;

        public ImageBean getAll_categories_icon() {
            return all_categories_icon;
        }

        /**
         * How goods are priced: "price", "score" or "both".
         */
        public String getPrice_policy() {
            return price_policy;
        }

        /**
         * Under "both", the least share of the price (percent) asked in coins.
         */
        public int getMin_score_percent() {
            return min_score_percent;
        }

        /**
         * Days after shipping when an order counts as received.
         */
        public int getDefault_confirm_receipt() {
            return default_confirm_receipt;
        }

        /**
         * How many times one order may ask for a refund.
         */
        public int getRefund_count() {
            return refund_count;
        }

        /**
         * Days the buyer has to send back the goods of an agreed return.
         */
        public int getRefund_deliver_time() {
            return refund_deliver_time;
        }

        /**
         * Days the buyer has to answer the seller's negotiated refund.
         */
        public int getRefund_negotiate_user_time() {
            return refund_negotiate_user_time;
        }

        /**
         * The refund rules shown before a refund is asked for.
         */
        public String getRefund_explain() {
            return refund_explain;
        }
    }

    public static class InviteConfigBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private boolean enable;
        private int inviter_score;
        private int invitee_score;
        private String copy_content;
        private String app_download_url;

        public boolean isEnable() {
            return enable;
        }

        public int getInviter_score() {
            return inviter_score;
        }

        public int getInvitee_score() {
            return invitee_score;
        }

        public String getCopy_content() {
            return copy_content;
        }

        public String getApp_download_url() {
            return app_download_url;
        }
    }

    public static class KnowledgeConfigBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String price_policy;

        /**
         * How paid knowledge is priced: "price", "score" or "both".
         */
        public String getPrice_policy() {
            return price_policy;
        }
    }

    /**
     * The integration (coins) settings handed to the coin screens.
     */
    public static class IntegrationConfigBean implements Serializable {
        private static final long serialVersionUID = 1L;
    }

    /**
     * The paid-knowledge module's settings.
     */
    public static class KownledgeConfigBean implements Serializable {
        private static final long serialVersionUID = 1L;
    }
}
