/*
 * Declares the mall's HTTP endpoints for Retrofit, which generates the implementation from the
 * annotations. Each method makes one request under api/v2/mall, resolved against the client's base
 * URL, and returns an RxJava Observable that emits the decoded answer. The endpoints hold no
 * shared state. They cover goods and brands, orders and their refund, return and negotiation
 * steps, expresses, the merchant profile and the cart. Nullable boxed query or form arguments are
 * left out of the request when null, while primitive ones are always sent.
 */
package com.ellevan.abcplus.data.source.remote;

import com.ellevan.abcplus.data.beans.ReportResultBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.WXPayInfo;
import com.ellevan.abcplus.data.beans.shop.BrandBean;
import com.ellevan.abcplus.data.beans.shop.ExpressCompany;
import com.ellevan.abcplus.data.beans.shop.ExpressInfoBean;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;
import com.ellevan.abcplus.data.beans.shop.GoodsCategoriesBean;
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean;
import com.ellevan.abcplus.data.beans.shop.MerchantInfoBean;
import com.ellevan.abcplus.data.beans.shop.MerchantInfoCheckBean;
import com.ellevan.abcplus.data.beans.shop.SendExpressBean;
import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean;
import com.ellevan.abcplus.data.beans.shop.ShoppingCartOrderContainerBean;
import com.ellevan.abcplus.data.beans.shop.ShoppingCartCountBean;
import com.ellevan.abcplus.data.beans.shop.request.CreatOrderRequestBean;
import com.ellevan.abcplus.data.beans.shop.request.GoodsNegotiateRefundRequestBean;
import com.ellevan.abcplus.data.beans.shop.request.GoodsOrderFeedbackRequestBean;
import com.ellevan.abcplus.data.beans.shop.request.GoodsRefundOrReturnRequestBean;
import com.ellevan.abcplus.data.beans.shop.request.GoodsRefundRefusedRequestContainerBean;
import com.ellevan.abcplus.data.beans.shop.request.GoodsReturnRequestBean;
import com.ellevan.abcplus.data.beans.shop.request.MerchantInfoRequestBean;
import com.ellevan.abcplus.data.beans.shop.request.ShoppingCartDeleteMultipleRequestBean;
import com.ellevan.abcplus.data.beans.shop.request.ShoppingCartRequestBean;
import com.ellevan.abcplus.data.beans.shop.request.ShoppingCartUpdateRequestBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * The mall: goods (commodities), orders, expresses, refunds, the merchant and the shopping cart.
 */
public interface ShopClient {

    /**
     * There are no paging or filter parameters, so the categories come back as one list.
     */
    @GET("api/v2/mall/categories")
    Observable<List<GoodsCategoriesBean>> getGoodsCategories();

    /** scaleParams carries the image scaling parameters of OSSScaleParamsUtils. */
    @GET("api/v2/mall/commodities")
    Observable<List<GoodsBean>> getGoodsList(@Query("user_id") Long user_id,
                                             @Query("category_id") Long category_id,
                                             @Query("trashed") String trashed,
                                             @Query("keyword") String keyword,
                                             @Query("liked") String liked,
                                             @Query("offset") Integer offset,
                                             @Query("limit") Integer limit,
                                             @Query("order") String order,
                                             @Query("min_price") Integer min_price,
                                             @Query("max_price") Integer max_price,
                                             @Query("min_score") Integer min_score,
                                             @Query("max_score") Integer max_score,
                                             @Query("has_freight") Integer has_freight,
                                             @Query("with") String with,
                                             @Query("brand_id") Integer brand_id,
                                             @Query("type") String type,
                                             @QueryMap Map<String, String> scaleParams);

    /**
     * The String id is URL-encoded into the {id} segment. The snapshot, shelf and order-subtitle
     * calls take a long id for the same segment instead.
     */
    @GET("api/v2/mall/commodities/{id}")
    Observable<GoodsBean> getGoodsById(@Path("id") String commodity_id);

    /**
     * The answer is the goods as stored, which the caller reads for the assigned id.
     */
    @POST("api/v2/mall/commodities")
    Observable<GoodsBean> createGoods(@Body SendGoodsDataBean body);

    /**
     * This uses the same body bean as createGoods. The path id picks which goods are changed.
     */
    @PATCH("api/v2/mall/commodities/{id}")
    Observable<GoodsBean> updateGoods(@Path("id") String commodity_id, @Body SendGoodsDataBean body);

    /**
     * The type is Object because the answer is not mapped to a bean, and callers only react to
     * success or error.
     */
    @DELETE("api/v2/mall/commodities/{id}")
    Observable<Object> deleteGoodsById(@Path("id") String commodity_id);

    /** Users who bought the goods, shown as the order subtitles of the goods page. */
    @GET("api/v2/mall/commodities/{id}/order-subtitles")
    Observable<List<UserInfoBean>> getGoodsOrderSubtitles(@Path("id") long goodsId);

    /**
     * This uses the same {id} segment as getGoodsById but a long id and the snapshot sub-resource.
     */
    @GET("api/v2/mall/commodities/{id}/snapshot")
    Observable<GoodsBean> getGoodsSnapshot(@Path("id") long id);

    /** PUT adds the goods to the favorites and DELETE removes it. */
    @PUT("api/v2/mall/commodities/{id}/favorite")
    Observable<Object> collectGoods(@Path("id") String id);

    /**
     * This uses the same path as collectGoods, and only the HTTP method tells add from remove.
     */
    @DELETE("api/v2/mall/commodities/{id}/favorite")
    Observable<Object> uncollectGoods(@Path("id") String id);

    /** The body holds "deleted" (merchant) or "admin_deleted" (admin). */
    @PATCH("api/v2/mall/commodities/{id}/shelf")
    Observable<Object> handleGoodsUpOrDown(@Path("id") long id, @Body Map<String, Boolean> body);

    @FormUrlEncoded
    @POST("api/v2/mall/commodities/{id}/reports")
    Observable<ReportResultBean> reportGoods(@Path("id") String goodsId, @Field("reason") String reason);

    /**
     * Null boxed filters are dropped, while offset and limit are ints and always appear. For
     * example, getBrandList(null, true, null, null, null, 0, 20) requests
     * api/v2/mall/brands?recommend=true&offset=0&limit=20.
     */
    @GET("api/v2/mall/brands")
    Observable<List<BrandBean>> getBrandList(@Query("keyword") String keyword,
                                             @Query("recommend") Boolean recommend,
                                             @Query("category_id") Integer category_id,
                                             @Query("user_id") Long user_id,
                                             @Query("order") String order,
                                             @Query("offset") int offset,
                                             @Query("limit") int limit);

    /**
     * The answer is the created order.
     */
    @POST("api/v2/mall/orders")
    Observable<GoodsOrderBean> createGoodsOrder(@Body CreatOrderRequestBean body);

    /**
     * Paging is by the "after" cursor plus limit, not by offset. Every null filter is omitted.
     * scaleParams must not be null, and neither may its keys or values, or Retrofit throws
     * IllegalArgumentException. Its entries are added to the query after "with" and before
     * no_group_by.
     */
    @GET("api/v2/mall/orders")
    Observable<List<GoodsOrderBean>> getMyOrderList(@Query("role") String role,
                                                    @Query("user_id") Long user_id,
                                                    @Query("shopkeeper_id") String shopkeeper_id,
                                                    @Query("user_trashed") String user_trashed,
                                                    @Query("shop_trashed") String shop_trashed,
                                                    @Query("pay_status") String pay_status,
                                                    @Query("commented") Integer commented,
                                                    @Query("start_date") String start_date,
                                                    @Query("end_date") String end_date,
                                                    @Query("date_key") String date_key,
                                                    @Query("after") Long after,
                                                    @Query("limit") Integer limit,
                                                    @Query("with") String with,
                                                    @QueryMap Map<String, String> scaleParams,
                                                    @Query("no_group_by") Integer noGroupBy,
                                                    @Query("sub_orders") Integer subOrders);

    /**
     * orderId is a boxed Long, but a null value is rejected by Retrofit because path values must
     * not be null. The three query options are dropped when null.
     */
    @GET("api/v2/mall/orders/{id}")
    Observable<GoodsOrderBean> getGoddsOrderById(@Path("id") Long orderId,
                                                 @Query("with") String with,
                                                 @Query("no_group_by") Integer noGroupBy,
                                                 @Query("sub_orders") Integer sub_orders);

    /** Sets remarks, the delete marks of either side or the delivery address. */
    @FormUrlEncoded
    @PATCH("api/v2/mall/orders/{id}")
    Observable<Object> updateGoddsOrderById(@Path("id") Long orderId,
                                            @Field("user_remark") String user_remark,
                                            @Field("shop_remark") String shop_remark,
                                            @Field("user_deleted") Integer user_deleted,
                                            @Field("shop_deleted") Integer shop_deleted,
                                            @Field("address_id") Integer addressId);

    @PATCH("api/v2/mall/orders/{id}/cancel")
    Observable<Object> canceledOrder(@Path("id") long orderId);

    /**
     * This confirms one order by path id. multipartOrderConfirm confirms several at once on the
     * collection path.
     */
    @PATCH("api/v2/mall/orders/{id}/confirm")
    Observable<Object> orderConfirm(@Path("id") long id);

    /** The body holds "orders", the ids to confirm. */
    @PATCH("api/v2/mall/orders/confirm")
    Observable<Object> multipartOrderConfirm(@Body Map<String, List<Long>> body);

    /**
     * app_type is a form field, and the answer is an order bean rather than an empty result.
     */
    @FormUrlEncoded
    @POST("api/v2/mall/orders/{id}/repay")
    Observable<GoodsOrderBean> rePayOrder(@Path("id") long orderId, @Field("app_type") String appType);

    /**
     * This uses the same body bean as goodsOrderAppeal, and only the last path segment differs.
     */
    @POST("api/v2/mall/orders/{id}/feedback")
    Observable<Object> goodsOrderFeedback(@Path("id") long id, @Body GoodsOrderFeedbackRequestBean body);

    /**
     * The body matches goodsOrderFeedback, but it is posted to the appeal sub-resource.
     */
    @POST("api/v2/mall/orders/{id}/appeal")
    Observable<Object> goodsOrderAppeal(@Path("id") long id, @Body GoodsOrderFeedbackRequestBean body);

    /**
     * This opens the refund sub-resource of the order. Whether it is a refund or a return is
     * carried in the body bean.
     */
    @POST("api/v2/mall/orders/{id}/refund")
    Observable<Object> goodsOrderRefundOrReturn(@Path("id") long id, @Body GoodsRefundOrReturnRequestBean body);

    /**
     * This is a DELETE on the same refund path that goodsOrderRefundOrReturn posts to.
     */
    @DELETE("api/v2/mall/orders/{id}/refund")
    Observable<Object> cancleRefundApply(@Path("id") long id);

    /**
     * Agreeing needs no body, unlike refusedRefund, which carries a container bean.
     */
    @PATCH("api/v2/mall/orders/{id}/refund/agree")
    Observable<Object> agreeRefund(@Path("id") long id);

    /**
     * The refusal container bean is shared by refusedReturn and refusedNegotiateReturn.
     */
    @PATCH("api/v2/mall/orders/{id}/refund/refuse")
    Observable<Object> refusedRefund(@Path("id") long id, @Body GoodsRefundRefusedRequestContainerBean body);

    /**
     * Unlike agreeRefund, agreeing to a return sends a GoodsReturnRequestBean body.
     */
    @PATCH("api/v2/mall/orders/{id}/return/agree")
    Observable<Object> agreeReturn(@Path("id") long id, @Body GoodsReturnRequestBean body);

    /**
     * This is the return counterpart of refusedRefund and takes the same body type.
     */
    @PATCH("api/v2/mall/orders/{id}/return/refuse")
    Observable<Object> refusedReturn(@Path("id") long id, @Body GoodsRefundRefusedRequestContainerBean body);

    /**
     * This creates the negotiate sub-resource, which the agree and refuse calls below then act on.
     */
    @POST("api/v2/mall/orders/{id}/negotiate")
    Observable<Object> applyNegotiateRefund(@Path("id") long id, @Body GoodsNegotiateRefundRequestBean body);

    /**
     * The order id alone identifies the negotiation, so there is no body.
     */
    @PATCH("api/v2/mall/orders/{id}/negotiate/agree")
    Observable<Object> agreeNegotiateReturn(@Path("id") long id);

    /**
     * The body type is the same as for the refund and return refusals.
     */
    @PATCH("api/v2/mall/orders/{id}/negotiate/refuse")
    Observable<Object> refusedNegotiateReturn(@Path("id") long id, @Body GoodsRefundRefusedRequestContainerBean body);

    /**
     * This is a PATCH on the refund path with the order id only and an empty body.
     */
    @PATCH("api/v2/mall/orders/{id}/refund/intercept")
    Observable<Object> interceptRefundWithShipped(@Path("id") long id);

    /**
     * This is one of two receive actions on the order. They differ only in their last path
     * segment.
     */
    @PATCH("api/v2/mall/orders/{id}/receive/negotiate")
    Observable<Object> comfirmReciveAndOpenNegotiate(@Path("id") long id);

    /**
     * This is the return branch of the receive actions and also sends no body.
     */
    @PATCH("api/v2/mall/orders/{id}/receive/return")
    Observable<Object> comfirmReciveAndReturn(@Path("id") long id);

    /**
     * Both offset and page exist as parameters, and each is dropped when null. For example, (1,
     * null, null, 20, null, null) requests ?is_popular=1&limit=20.
     */
    @GET("api/v2/mall/express-companies")
    Observable<List<ExpressCompany>> getExpressCompnies(@Query("is_popular") Integer is_popular,
                                                        @Query("keyword") String keyword,
                                                        @Query("offset") Long offset,
                                                        @Query("limit") Integer limit,
                                                        @Query("order") String order,
                                                        @Query("page") String page);

    /**
     * A null companyId is rejected by Retrofit before any request, since path values must not be
     * null.
     */
    @GET("api/v2/mall/express-companies/{id}")
    Observable<ExpressCompany> getSingleExpressCompany(@Path("id") Long companyId);

    /**
     * This lists expresses by order id. getSingleExpress reads one by its own express id.
     */
    @GET("api/v2/mall/orders/{id}/expresses")
    Observable<List<ExpressInfoBean>> getExpressList(@Path("id") long orderId);

    /**
     * The id is an express id, not an order id.
     */
    @GET("api/v2/mall/expresses/{id}")
    Observable<ExpressInfoBean> getSingleExpress(@Path("id") long expressId);

    /**
     * This reads from the refund-expresses collection, which is separate from the expresses read
     * by getSingleExpress.
     */
    @GET("api/v2/mall/refund-expresses/{id}")
    Observable<ExpressInfoBean> getRefundSingleExpress(@Path("id") long expressId);

    /**
     * The same SendExpressBean body is posted here, to expresses/multiple and to refund-expresses.
     * The path alone selects the action.
     */
    @POST("api/v2/mall/expresses")
    Observable<ExpressInfoBean> addExpress(@Body SendExpressBean body);

    /**
     * This uses the body type of addExpress but the multiple sub-path.
     */
    @POST("api/v2/mall/expresses/multiple")
    Observable<ExpressInfoBean> multipleAddExpress(@Body SendExpressBean body);

    /**
     * This posts to refund-expresses, the collection that getRefundSingleExpress reads from.
     */
    @POST("api/v2/mall/refund-expresses")
    Observable<ExpressInfoBean> buyyerRefundExpress(@Body SendExpressBean body);

    /**
     * expressId is boxed, but a null value fails the path substitution.
     */
    @DELETE("api/v2/mall/expresses/{id}")
    Observable<Object> delExpress(@Path("id") Long expressId);

    /**
     * Null arguments leave their field out of the form. For example, passing only a number sends
     * number=… and nothing else.
     */
    @FormUrlEncoded
    @PATCH("api/v2/mall/expresses/{id}")
    Observable<ExpressInfoBean> updExpress(@Path("id") Long expressId,
                                           @Field("company_id") Long companyId,
                                           @Field("number") String number,
                                           @Field("remark") String remark);

    /**
     * This takes no parameters and returns the check result as its own bean, separate from
     * getMerchantInfo.
     */
    @GET("api/v2/mall/merchant/check")
    Observable<MerchantInfoCheckBean> checkMerchantInfo();

    /**
     * The merchant is implied by the request, so there is no id.
     */
    @GET("api/v2/mall/merchant")
    Observable<MerchantInfoBean> getMerchantInfo();

    /**
     * The answer is not mapped, so callers re-read with getMerchantInfo if they need the stored
     * values.
     */
    @PATCH("api/v2/mall/merchant")
    Observable<Object> updateMerchantInfo(@Body MerchantInfoRequestBean body);

    /**
     * This returns only the count bean and no cart contents.
     */
    @GET("api/v2/mall/carts/count")
    Observable<ShoppingCartCountBean> getShoppingCartCount();

    /**
     * offset and limit are ints and always sent. The answer is decoded into ShoppingCartPage,
     * declared below.
     */
    @GET("api/v2/mall/carts")
    Observable<ShoppingCartPage> getShoppingCartList(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * commodity_id and quantity are ints and always sent. commodity_option is omitted from the
     * form when null.
     */
    @FormUrlEncoded
    @POST("api/v2/mall/carts")
    Observable<Object> addToShoppingCartNum(@Field("commodity_id") int commodityId,
                                            @Field("quantity") int quantity,
                                            @Field("commodity_option") String commodityOption);

    /**
     * The path id is the cart entry's id, not the goods id, and the new values travel in the JSON
     * body.
     */
    @PATCH("api/v2/mall/carts/{id}")
    Observable<Object> updateShoppingCartNum(@Path("id") int shoppingCartId,
                                             @Body ShoppingCartUpdateRequestBean body);

    /**
     * This removes one entry by its id. deleteShoppingCartMultiple removes several through a body.
     */
    @DELETE("api/v2/mall/carts/{id}")
    Observable<Object> deleteShoppingCart(@Path("id") int shoppingCartId);

    /** A DELETE with a body: the ids to remove. */
    @HTTP(method = "DELETE", path = "api/v2/mall/carts", hasBody = true)
    Observable<Object> deleteShoppingCartMultiple(@Body ShoppingCartDeleteMultipleRequestBean body);

    /**
     * This takes the same body as the WeChat call, but the answer is an order bean rather than
     * WXPayInfo.
     */
    @POST("api/v2/mall/carts/orders/alipay")
    Observable<GoodsOrderBean> createShoppingCartOrderByAlipay(@Body ShoppingCartRequestBean body);

    /**
     * The answer is WXPayInfo, unlike the Alipay path's GoodsOrderBean.
     */
    @POST("api/v2/mall/carts/orders/wechat")
    Observable<WXPayInfo> createShoppingCartOrderByWechat(@Body ShoppingCartRequestBean body);

    /** A page of the cart: its goods grouped by shop, and how many goods the whole cart holds. */
    class ShoppingCartPage {
        /**
         * There is no initializer or setter, so the field stays null unless deserialization fills
         * it.
         */
        private List<ShoppingCartOrderContainerBean> list;
        /**
         * This stays 0 when the answer lacks it, because int fields default to zero.
         */
        private int total_count;

        /**
         * This can return null when the page carried no list, so callers must check before
         * iterating.
         */
        public List<ShoppingCartOrderContainerBean> getList() {
            return list;
        }

        /**
         * This returns 0 both for an empty cart and for an answer without the count.
         */
        public int getTotal_count() {
            return total_count;
        }
    }
}
