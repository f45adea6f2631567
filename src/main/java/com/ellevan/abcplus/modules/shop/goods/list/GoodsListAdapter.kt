/*
 * Binds GoodsBean items into item_goods_list rows for a CommonAdapter. For each row, convert sets
 * grid margins and dims deleted goods. It also shows the video tag and the purchase-condition
 * block with its action button. It builds the title with an optional brand badge, loads the first
 * photo at column width, and sets the pinned label from buildTopFlag. Prices are delegated to
 * bindPrice, which reads the VIP config at bind time and composes spans through buildPriceText.
 * The owner registers the condition listener and toggles brand and user-pin display through
 * setters; these flags are read during convert, so they affect rows bound after the change.
 */
package com.ellevan.abcplus.modules.shop.goods.list

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.goodball.cut.R

import com.ellevan.abcplus.base.AppConfigDataHandler
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.vip.VipConfigBean
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.Shape
import com.ellevan.abcplus.utils.setShapeEnum
import com.ellevan.abcplus.utils.setShapeSolidColor
import com.ellevan.abcplus.utils.ShopUtils
import com.ellevan.abcplus.utils.visibleIf
import com.ellevan.abcplus.widget.TextImageSpan
import com.jakewharton.rxbinding.view.RxView
import com.evratix.common.utils.DeviceUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.concurrent.TimeUnit

/**
 * Desc 商品列表适配器
 */
class GoodsListAdapter(
  context: Context,
  datas: List<GoodsBean>,
  val neeedMargin: Boolean = false
) : CommonAdapter<GoodsBean>(context, R.layout.item_goods_list, datas) {
  /**
   * Null until setConditionClickListener is called; while null, condition button clicks do
   * nothing.
   */
  private var conditionClickListener: OnDoConditionButtonClickLisenler? = null

  companion object {
    /**
     * Used for the content and condition areas of goods whose deleted_at is non-empty, converted
     * to Float at use.
     */
    const val DISABLED_ALPHA = 0.6

    /**
     * Returns an empty CharSequence when no flag is set. Otherwise it returns one label wrapped in
     * a TextImageSpan over a rounded rectangle whose color follows the precedence all, then
     * category, then user. For example, isTopAll=false and isTopCategory=true gives the category
     * color whatever isTopUser is.
     */
    fun buildTopFlag(
      context: Context,
      isTopAll: Boolean,
      isTopCategory: Boolean,
      isTopUser:Boolean = false
    ): CharSequence {
      // Leaving this empty lets the caller hide the label view with an isNullOrEmpty check.
      var result: CharSequence = ""
      if (isTopAll || isTopCategory || isTopUser) {
        val textImageSpan = TextImageSpan.textImageSpan(GradientDrawable().apply {
          gradientType = GradientDrawable.RECTANGLE
          setShapeEnum(Shape.RECTANGLE)
          setShapeSolidColor(
            ContextCompat.getColor(
              context,
              if (isTopAll) {
                R.color.goods_list_global_pinned_color
              } else if (isTopCategory) {
                R.color.goods_list_category_pinned_color
              }else{
                R.color.goods_list_user_pinned_color
              }
            )
          )
          cornerRadius = context.resources
            .getDimensionPixelSize(R.dimen.spacing_small_3dp)
            .toFloat()
        }) {
          textColor = ContextCompat.getColor(context, R.color.white)
          textSize =
            context.resources.getDimensionPixelOffset(R.dimen.size_note_assist).toFloat()
          horizontalPadding =
            context.resources.getDimensionPixelOffset(
              R.dimen.spacing_small_4dp
            )
          verticalPadding =
            context.resources.getDimensionPixelOffset(
              R.dimen.spacing_small_3dp
            )
        }
        result = SpannableStringBuilder().apply {
          // start is taken before the append, so the span covers exactly the label text.
          val start = length
          append(context.getString(R.string.dynamic_top_flag))
          setSpan(textImageSpan, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
      }
      return result
    }
  }

  /**
   * Cached on first read; bindPrice instead uses currentVipConfig, which fetches the config on
   * every access.
   */
  val vipConfigBean: VipConfigBean? by lazy { AppConfigDataHandler.instance.getVipConfig() }

  // 每次读取当前的会员配置
  val currentVipConfig: VipConfigBean?
    get() = AppConfigDataHandler.instance.getVipConfig()

  private var midSpacing = context.resources.getDimensionPixelOffset(R.dimen.spacing_mid)

  /**
   * Two columns separated by three mid spacings. For example, a 1080px screen with 30px spacing
   * gives (1080 - 90) / 2 = 495px, which is the size requested for the row's image.
   */
  private var itemWidth = (DeviceUtils.getScreenWidth(context) - midSpacing * 3) / 2

  private var showBrandTag: Boolean = true

  //是否显示用户置顶标签
  private var showUserTopFlag : Boolean = false

  fun setConditionClickListener(l: OnDoConditionButtonClickLisenler) {
    this.conditionClickListener = l
  }

  fun setShowBrandTag(showTag: Boolean) {
    this.showBrandTag = showTag
  }

  /**
   * Only gates the user pin; global and category pins show regardless of this flag.
   */
  fun setShowUserTopFlag(showTag: Boolean){
    showUserTopFlag = showTag
  }

  @SuppressLint("CheckResult")
  override fun convert(holder: ViewHolder, data: GoodsBean, position: Int) {
    // Even positions get a half left margin and a full right margin; odd positions get the
    // reverse. The cast requires the row to use RecyclerView.LayoutParams.
    if (neeedMargin) {
      if (position % 2 == 0) {
        (holder.convertView.layoutParams as RecyclerView.LayoutParams).setMargins(midSpacing / 2, 0, midSpacing, 0)
      } else {
        (holder.convertView.layoutParams as RecyclerView.LayoutParams).setMargins(midSpacing, 0, midSpacing / 2, 0)
      }
    }
    // A null or empty deleted_at means the goods are active; otherwise both areas are dimmed and
    // tv_down is shown.
    holder.setAlpha(R.id.rl_content, if (data.deleted_at.isNullOrEmpty()) 1f else DISABLED_ALPHA.toFloat())
    holder.setAlpha(R.id.rl_condition, if (data.deleted_at.isNullOrEmpty()) 1f else DISABLED_ALPHA.toFloat())
    holder.setVisible(R.id.tv_down, if (data.deleted_at.isNullOrEmpty()) View.GONE else View.VISIBLE)

    holder.setVisible(R.id.iv_video_tag, if (hasVideo(data)) View.VISIBLE else View.GONE)

    // When the condition is not to be shown, tv_done_condition appears only if buy_conditions
    // exists at all.
    if (!ShopUtils.checkGoodsConditionShow(data)) {
      holder.setVisible(R.id.rl_condition, View.GONE)
      holder.setVisible(R.id.tv_done_condition, if (data.buy_conditions == null) View.GONE else View.VISIBLE)
    } else {
      val conditionText = ShopUtils.getBuyGoodsConditionTip(holder.convertView.context, data)
      holder.setVisible(R.id.rl_condition, View.VISIBLE)
      holder.setText(R.id.tv_condition, conditionText) // 设置条件文案
      holder.setText(R.id.tv_condition_done, ShopUtils.getBuyGoodsConditionHadDoneTip(holder.convertView.context, data))
      holder.setVisible(R.id.tv_done_condition, View.GONE) // 条件达成文案默认隐藏
      if (data.buy_conditions != null) {
        // The first non-null field, in this order, picks the button text. share_commodities and
        // share_topics share one label, as do topic_feeds and topics.
        when {
          data.buy_conditions.checkin != null -> holder.setText(R.id.tv_do_condition, R.string.go_checkIn)
          data.buy_conditions.comments != null -> holder.setText(R.id.tv_do_condition, R.string.go_dynamic_comment)
          data.buy_conditions.invite_users != null -> holder.setText(R.id.tv_do_condition, R.string.go_invite_user)
          data.buy_conditions.share_commodities != null -> holder.setText(R.id.tv_do_condition, R.string.go_share_goods)
          data.buy_conditions.share_topics != null -> holder.setText(R.id.tv_do_condition, R.string.go_share_goods)
          data.buy_conditions.topic_feeds != null -> holder.setText(R.id.tv_do_condition, R.string.go_create)
          data.buy_conditions.topics != null -> holder.setText(R.id.tv_do_condition, R.string.go_create)
        }
      }
    }
    // Each bind subscribes to clicks again. throttleFirst passes the first click and drops any
    // others within one second, and errors are only printed.
    RxView.clicks(holder.getView(R.id.tv_do_condition)).throttleFirst(1, TimeUnit.SECONDS)
      .subscribe({
        if (data.buy_conditions != null && conditionClickListener != null) {
          // Passes the row's goods image view along with the bean.
          conditionClickListener?.onDoConditionClicked(holder.getImageViwe(R.id.iv_goods_pic), data)
        }
      }, { e: Throwable -> e.printStackTrace() })

    val text = SpannableStringBuilder()
    val context = holder.convertView.context
    //show brand tag
    if (showBrandTag && data.brand != null) {
      var start = text.length
      text.append(context.getString(R.string.brand))
      val brandSpan = TextImageSpan.textImageSpan(
        context,
        R.drawable.bg_goods_brand_tag,
        {
          textColor = ContextCompat.getColor(context, R.color.brand_tag)
          textSize = context.resources.getDimensionPixelOffset(R.dimen.size_note_assist).toFloat()
          horizontalPadding = context.resources.getDimensionPixelOffset(R.dimen.goods_list_brand_tag_padding)
          verticalPadding = context.resources.getDimensionPixelOffset(R.dimen.spacing_big_line)
          rightMargin = context.resources.getDimensionPixelOffset(R.dimen.spacing_small_4dp)
        })
      text.setSpan(brandSpan, start, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    text.append(data.title)

    // 商品title
    holder.setText(R.id.tv_goods_name, text)

    bindPrice(holder, data)
    // Only the first photo is used, resized to an itemWidth square. Null or empty photos give
    // null, and an empty string is then passed to the loader.
    val imageUrl: String? = data.photos?.run {
      if (isNotEmpty()) {
        ImageUtils.getImageResizeUrl(this[0].image, itemWidth, itemWidth, 100)
      } else null
    }
    ImageUtils.loadImageDefault(holder.getImageViwe(R.id.iv_goods_pic), if (TextUtils.isEmpty(imageUrl)) "" else imageUrl)

    holder.getTextView(R.id.tv_goods_top_flag).apply {
      val isTopAll = data.topped_at.isNullOrEmpty().not()
      val isTopCategory = data.category_topped_at.isNullOrEmpty().not()
      // A user pin counts only when showUserTopFlag is set as well as user_topped_at being
      // non-empty.
      val isTopUser = data.user_topped_at.isNullOrEmpty().not() && showUserTopFlag
      this.text =  buildTopFlag(this.context,isTopAll,isTopCategory,isTopUser)
      // Hidden when buildTopFlag returned an empty label.
      visibleIf(this.text.isNullOrEmpty().not())
    }
  }

  /**
   * Non-member goods show price with the saving and market-price views hidden. Member goods start
   * from market_price; with the VIP switch on, a getMine value replaces that price. For example,
   * market 1000 and mine 800 give price 800 and a saving of 200. With the switch off or the config
   * null, market_price is shown and both extra views are hidden.
   */
  fun bindPrice(holder: ViewHolder, goodsBean: GoodsBean) {
    if (goodsBean.isMemberGoods) {
      var memberPrice = goodsBean.market_price
      val vipConfig = currentVipConfig
      // Comparing with true treats a null config or a null switch as off.
      if (true == vipConfig?.isVipSwitch) {
        var saveMoney: String? = null
        goodsBean.extra.getMine(vipConfig)
          ?.toLong()
          ?.let { mine ->
            memberPrice = mine
            // let yields the difference, so takeIf and run work on the saving, not on mine; a
            // non-positive saving leaves saveMoney null.
            goodsBean.market_price.minus(mine)
          }?.takeIf { diff -> diff > 0 }?.run {
            saveMoney = ShopUtils.convertPriceToStr(holder.convertView.context, this)
          }
        // Visibility is recomputed on every bind so that recycled rows do not keep an earlier
        // saving.
        holder.setVisible(R.id.ll_save_money, if (saveMoney.isNullOrEmpty()) View.GONE else View.VISIBLE)
        holder.setText(R.id.tv_save_money_price, saveMoney)
        // The original price stays visible whenever the switch is on, even when no saving is
        // shown.
        holder.setVisible(R.id.tv_market_prcie, View.VISIBLE)
      } else {
        holder.setVisible(R.id.ll_save_money, View.GONE)
        holder.setVisible(R.id.tv_market_prcie, View.GONE)
      }
      // 商品现价
      holder.setText(
        R.id.tv_goods_price,
        buildPriceText(holder.convertView.context, memberPrice, goodsBean.score)
      )
      // 原价
      holder.setText(
        R.id.tv_market_prcie,
        holder.convertView.context.getString(
          R.string.goods_origin_format,
          ShopUtils.convertPriceToStr(mContext, goodsBean.market_price)
        )
      )
    } else {
      holder.setVisible(R.id.ll_save_money, View.GONE)
      holder.setVisible(R.id.tv_market_prcie, View.GONE)
      // 商品现价
      holder.setText(
        R.id.tv_goods_price,
        buildPriceText(holder.convertView.context, goodsBean.price, goodsBean.score)
      )
    }
  }

  /**
   * Returns true as soon as any photo has a non-null video; null photos give false.
   */
  fun hasVideo(goodsBean: GoodsBean): Boolean {
    goodsBean.photos?.forEach {
      if (it.video != null) {
        return true
      }
    }
    return false
  }

  /**
   * The price part is colored colorW3 when the price is 0 and colorShopMoney otherwise. Colors are
   * resolved with mContext, while the gold name uses the context parameter. For example, price 0
   * with score 50 gives the price display, then "+", then "50", then the gold name.
   */
  fun buildPriceText(context: Context, disPlayPrice: Long, score: Long): SpannableStringBuilder {
    return SpannableStringBuilder().apply {
      var start = length
      append(ShopUtils.convertPriceDisplay(mContext, disPlayPrice))
      setSpan(
        ForegroundColorSpan(
          ContextCompat.getColor(mContext, if (disPlayPrice == 0L) R.color.colorW3 else R.color.colorShopMoney)
        ), start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
      )
      // A score of 0 or below leaves only the price part.
      if (score > 0) {
        start = length
        append("+")
        setSpan(
          ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorW3)),
          start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        start = length
        append(score.toString())
        setSpan(
          ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorShopMoney)),
          start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        //分数单位
        start = length
        append(SystemRepository.getGoldName(context.applicationContext))
        // With dip set to true, the unit text is fixed at 11dp, and it is styled in colorW3 at
        // normal weight.
        setSpan(AbsoluteSizeSpan(11, true), start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        setSpan(
          ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorW3)),
          start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        setSpan(
          StyleSpan(Typeface.NORMAL),
          start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
      }
    }
  }

  /**
   * Implemented by the owner; it receives condition-button clicks only for goods with non-null
   * buy_conditions.
   */
  interface OnDoConditionButtonClickLisenler {
    fun onDoConditionClicked(imageView: ImageView, goodsBean: GoodsBean)
  }
}
