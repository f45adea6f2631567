/*
 * Builds a share poster for a match as an off-screen Android view tree and draws it into a
 * 1080-pixel-wide ARGB_8888 bitmap. renderPoster creates a Kit for the chosen Style and asks it
 * for either the team layout or a single player's layout. It then measures the tree at an exact
 * width with unbounded height, lays it out and draws it onto a Canvas over the new bitmap. Kit
 * sizes are written in 360-wide design units and multiplied by SCALE inside its small helpers, so
 * the whole tree is built at full poster resolution. Both layouts stack their sections into one
 * panel column, with a header first and a QR block and footer last.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * 分享海报渲染：全队战报 / 个人战报两种海报，[renderPoster] 出位图。
 * 宽 1080（设计按 360dp，统一 3x）。个人战报 = 某球员的高光 + 该场数据 + 场次/比分。
 */
object MatchSharePoster {

    /**
     * Design width in dp-like units; multiplied by SCALE it gives the pixel width of every poster.
     */
    const val DESIGN_WIDTH = 360
    /**
     * Every design unit becomes three pixels, e.g. a 14-unit icon is px(14f) = 42 px.
     */
    const val SCALE = 3f           // 1080 宽 = 360dp × 3

    /**
     * Short aliases for the layout-param constants used throughout Kit.
     */
    private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
    private const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT

    /** 长图海报；[subject] 为空 = 全队战报，否则为该球员的个人战报。 */
    fun renderPoster(context: Context, share: MatchShare, subject: String?, cover: Bitmap?, style: Style): Bitmap {
        // A fresh Kit per call, so its context and style apply only to this poster.
        val kit = Kit(context, style)
        // A null subject selects the team layout; any non-null name, even one not among the
        // players, selects the personal layout.
        val root = if (subject == null) kit.teamPoster(share, cover) else kit.personalPoster(share, subject, cover)
        // 360 × 3f = 1080f, rounded to 1080 px.
        val width = (DESIGN_WIDTH * SCALE).roundToInt()
        // Width is fixed exactly while height is UNSPECIFIED, so the root column reports its full
        // content height: longer rosters give taller bitmaps.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        // Layout must run before draw so every child has real bounds; the rounded-icon outline in
        // footer reads view.width and view.height from this pass.
        root.layout(0, 0, width, root.measuredHeight)
        // The height is always positive, because both layouts start with a header of fixed height
        // (at least px(230f) = 690 px).
        val bitmap = Bitmap.createBitmap(width, root.measuredHeight, Bitmap.Config.ARGB_8888)
        // The tree is never attached to a window, so this explicit draw is the only rendering it
        // gets.
        root.draw(Canvas(bitmap))
        return bitmap
    }

    // ─── 配色（设计稿三套，深浅兼备）────────────────────────────────
    enum class Style(val title: String) {
        /**
         * The title string is a display name for each palette.
         */
        NIGHT("夜场"), LIGHT("清爽"), FIRE("热血");
        /**
         * Solid panel color; FIRE's value is also the fade target in header, although panel paints
         * FIRE with its own gradient.
         */
        fun background() = when (this) {
            NIGHT -> 0xFF0F1218.toInt(); LIGHT -> 0xFFFFFFFF.toInt(); FIRE -> 0xFF3A0C16.toInt()
        }
        /**
         * LIGHT is the only palette with dark text on a light background; NIGHT and FIRE both use
         * white.
         */
        fun primaryText() = if (this == LIGHT) 0xFF111318.toInt() else 0xFFFFFFFF.toInt()
        /**
         * Raw ARGB ints whose high byte is small already fit in Int, so no toInt() is needed; the
         * alpha byte keeps dividers faint.
         */
        fun divider() = if (this == LIGHT) 0x0F000000 else 0x14FFFFFF
        fun card() = if (this == LIGHT) 0xFFF4F5F8.toInt() else 0x12FFFFFF
        /**
         * Secondary text is the primary text color passed through ShareDesign.withAlpha with 0.55
         * for LIGHT and 0.72 otherwise.
         */
        fun secondaryText() = ShareDesign.withAlpha(primaryText(), if (this == LIGHT) 0.55f else 0.72f)
        /**
         * Accent for the winning side in scoreLine.
         */
        fun win() = if (this == LIGHT) 0xFFFF7A00.toInt() else 0xFFFFD60A.toInt()
    }

    /**
     * Appends the encoded player name as a p query parameter only for personal posters. For
     * example, a subject containing a space is sent as %20.
     */
    fun shareUrl(share: MatchShare, subject: String? = null): String =
        MatchShareCode.buildShareUrl(share.code) + if (subject != null) "?p=" + Uri.encode(subject) else ""

    // ─── 绘制积木（all dp→px concentrated in these tiny helpers）──

    /** 海报绘制积木：色板 / dp→px 助手 / roundRect / row / column / label / tag /
     *  avatar / stat / footer / statLine / panel / header / scoreLine。
     *  色值走 [style]，头像用该球员专属色，MVP 名后带 MVP 徽记。 */
    class Kit(val context: Context, val style: Style) {
        /**
         * Rounds design units to pixels, e.g. 0.5f → 1.5 → 2.
         */
        fun px(v: Float): Int = (v * SCALE).roundToInt()

        /**
         * The corner radius is scaled without rounding; the stroke is added only for a positive
         * width and is never thinner than 1 px.
         */
        fun roundRect(color: Int, radius: Float, strokeColor: Int = 0, strokeWidth: Float = 0f): GradientDrawable =
            GradientDrawable().apply {
                setColor(color); cornerRadius = radius * SCALE
                if (strokeWidth > 0) setStroke(max(1, px(strokeWidth)), strokeColor)
            }

        /**
         * Spacing comes from a transparent divider drawable px(spacing) wide that is shown only
         * between children, so no gap appears before the first child or after the last.
         */
        fun row(spacing: Float = 0f) = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            if (spacing > 0) { showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                dividerDrawable = GradientDrawable().apply { setSize(px(spacing), 1); setColor(0) } }
        }
        /**
         * Same trick as row, but the divider gives vertical gaps of px(spacing) height.
         */
        fun column(spacing: Float = 0f) = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            if (spacing > 0) { showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                dividerDrawable = GradientDrawable().apply { setSize(1, px(spacing)); setColor(0) } }
        }

        /**
         * The text size is set in raw pixels (11f → 33 px), so it ignores the device's font scale.
         * Long text is cut off with an ellipsis after lines lines; number switches on tabular
         * figures so digits line up.
         */
        fun label(text: String, size: Float, weight: Int, color: Int, lines: Int = 1,
                  gravity: Int = Gravity.START, number: Boolean = false) = TextView(context).apply {
            this.text = text; setTextSize(TypedValue.COMPLEX_UNIT_PX, size * SCALE)
            typeface = this@Kit.typeface(weight); setTextColor(color); includeFontPadding = false
            maxLines = lines; setHorizontallyScrolling(false); ellipsize = TextUtils.TruncateAt.END
            this.gravity = gravity; if (number) fontFeatureSettings = "tnum"
        }

        /** API 28+ 走细字重（Typeface.create）；低版本只分粗细（normal/bold） */
        fun typeface(weight: Int): Typeface =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Typeface.create(Typeface.DEFAULT, weight, false)
            else Typeface.create(Typeface.DEFAULT, if (weight >= 600) Typeface.BOLD else Typeface.NORMAL)

        /** MVP 小徽记：金底深字，跟在球员名后 */
        fun mvpBadge(): View = label("MVP", 12f, 900, 0xFF1A1200.toInt()).apply {
            background = roundRect(0xFFFFC107.toInt(), 7f)
            setPadding(px(7f), px(3f), px(7f), px(3f))
        }

        /** 章次标 */
        fun tag(text: String): View = label(text, 11f, 800, style.primaryText()).apply {
            background = roundRect(if (style == Style.LIGHT) 0x14000000 else 0x2EFFFFFF, 7f)
            setPadding(px(7f), px(2f), px(7f), px(2f))
        }

        /** 头像：该球员专属色圆 + 姓名首字 */
        fun avatar(name: String, color: Int, sizeDp: Float) = label(
            name.take(1), sizeDp * 0.42f, 800, 0xFFFFFFFF.toInt(), gravity = Gravity.CENTER,
        ).apply {
            background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(color) }
            // LinearLayout params fix the square size, so the avatar must be added to a row or
            // column.
            layoutParams = LinearLayout.LayoutParams(px(sizeDp), px(sizeDp))
        }

        /**
         * Large tabular number over a small caption, both centered; personalPoster gives each stat
         * an equal share of the row.
         */
        fun stat(value: String, caption: String) = column().apply {
            addView(label(value, 28f, 800, style.primaryText(), gravity = Gravity.CENTER, number = true))
            addView(label(caption, 11f, 500, style.secondaryText(), gravity = Gravity.CENTER))
        }

        /** 品牌页脚：App 图标（圆角裁切）+ 品牌文案，水平居中 */
        fun footer(): View {
            val content = row(spacing = 6f).apply {
                gravity = Gravity.CENTER
                brandIcon()?.let {
                    addView(ImageView(context).apply {
                        setImageDrawable(it)
                        // Clipping to the outline rounds the icon's corners to 4 units.
                        clipToOutline = true
                        outlineProvider = object : ViewOutlineProvider() {
                            override fun getOutline(view: View, outline: Outline) {
                                outline.setRoundRect(0, 0, view.width, view.height, px(4f).toFloat())
                            }
                        }
                        // On dark palettes a 0.5-unit translucent white ring (2 px after rounding)
                        // outlines the icon.
                        if (style != Style.LIGHT) foreground = roundRect(0x00, 4f, 0x59FFFFFF, 0.5f)
                    }, LinearLayout.LayoutParams(px(14f), px(14f)))
                }
                addView(label("好球剪辑 · 自动生成球场高光集锦", 11f, 500, style.secondaryText(), gravity = Gravity.START))
            }
            return FrameLayout(context).apply {
                setPadding(0, px(12f), 0, px(12f))
                addView(content, FrameLayout.LayoutParams(WRAP, WRAP, Gravity.CENTER_HORIZONTAL))
            }
        }

        /** App 图标按 14dp 画成位图；取不到时为 null */
        private fun brandIcon(): Drawable? = runCatching {
            val src = context.packageManager.getApplicationIcon(context.packageName)
            val size = px(14f)
            // The icon is drawn into its own 42-px bitmap, so the ImageView shows it at that fixed
            // size.
            val bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            src.setBounds(0, 0, size, size)
            src.draw(Canvas(bm))
            BitmapDrawable(context.resources, bm)
        }.getOrNull()

        /** 海报底板：FIRE 为竖向渐变，其余为纯色 */
        fun panel(): LinearLayout = column().apply {
            background = if (style == Style.FIRE) GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(0xFF2A0A12.toInt(), 0xFF5A1020.toInt(), 0xFF7A1A10.toInt()),
            ) else GradientDrawable().apply { setColor(style.background()) }
        }

        /** 顶部图区：封面裁切填满 + 向底色渐变压暗，顶部左右两段品牌文字，左下放 [bottom] */
        fun header(cover: Bitmap?, heightDp: Float, left: String, right: String,
                   bottom: View): View = FrameLayout(context).apply {
            addView(ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP; setBackgroundColor(0xFF222630.toInt())
                if (cover != null) setImageBitmap(cover)
            }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            val fade = style.background()
            addView(View(context).apply {
                background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                    ShareDesign.withAlpha(fade, 0.05f), ShareDesign.withAlpha(fade, 0.15f),
                    ShareDesign.withAlpha(fade, 0.60f), fade))
            }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            // The spacer takes the free width, which pushes the right label to the row's end.
            addView(row().apply {
                addView(label(left, 11f, 700, 0xFFFFFFFF.toInt()))
                addView(spacer())
                addView(label(right, 11f, 700, 0xFFFFFFFF.toInt()))
            }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP).apply {
                topMargin = px(12f); leftMargin = px(14f); rightMargin = px(14f)
            })
            addView(bottom, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.START).apply { leftMargin = px(16f); rightMargin = px(16f); bottomMargin = px(6f) })
            // A fixed height (230 → 690 px) lets the cover crop to a known box instead of setting
            // the poster height.
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px(heightDp))
        }

        /** 球队比分条：主队 · 比分 · 客队，胜方标色 */
        fun scoreLine(score: MatchShare.Score, hScore: Int, aScore: Int): View = row().apply {
            val hWin = hScore > aScore; val aWin = aScore > hScore
            addView(label("${score.homeName ?: "主队"}${if (hWin) " 胜" else ""}", 13f, 700,
                if (hWin) style.win() else style.secondaryText()), LinearLayout.LayoutParams(px(80f), WRAP))
            // The score takes every pixel left between the two 80-unit name columns.
            addView(label("$hScore : $aScore", 46f, 800, style.primaryText(), gravity = Gravity.CENTER, number = true),
                LinearLayout.LayoutParams(0, WRAP, 1f))
            addView(label("${score.awayName ?: "客队"}${if (aWin) " 胜" else ""}", 13f, 700,
                if (aWin) style.win() else style.secondaryText(), gravity = Gravity.END),
                LinearLayout.LayoutParams(px(80f), WRAP))
        }

        /**
         * Full-width params with a top gap, used for each section added to the panel.
         */
        fun marginTop(dp: Float) = LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = px(dp) }

        /** 0 宽弹簧，把右侧东西顶到行尾 */
        fun spacer(): View = View(context).apply {
            layoutParams = LinearLayout.LayoutParams(0, 1, 1f)
        }

        /** 日期 · 地点；[dateOnly] 时日期只到日 */
        fun dateLine(share: MatchShare, dateOnly: Boolean = false): String {
            val date = share.startedAt?.let { millis ->
                SimpleDateFormat(if (dateOnly) "M月d日" else "M月d日 EEE HH:mm", Locale.CHINA).format(Date(millis))
            }
            return listOf(date ?: "", share.venueText).filter { it.isNotEmpty() }.joinToString(" · ")
        }

        /** 个人战报统计行：[带分] 12 分 · 3 个三分 · 8 段高光；不带分：2 个三分 · 1 盖帽 · 8 段高光 */
        fun statLine(player: MatchShare.Player, clipCount: Int, withPoints: Boolean = true): String =
            listOfNotNull(
                if (withPoints) player.points?.let { "${it.toInt()} 分" } else null,
                player.threes?.takeIf { it > 0 }?.let { "${it.toInt()} 个三分" },
                player.blocks?.takeIf { it > 0 }?.let { "${it.toInt()} 盖帽" },
                clipCount.takeIf { it > 0 }?.let { "$it 段高光" },
            ).joinToString(" · ")
        /** MVP 卡：[头像][姓名 + 数据行][MVP 徽记] */
        fun playerCard(player: MatchShare.Player, color: Int, clipCount: Int): View = row(spacing = 10f).apply {
            addView(avatar(player.name, color, 38f))
            addView(column(spacing = 1f).apply {
                addView(label(player.name, 16f, 700, style.primaryText()))
                addView(label(statLine(player, clipCount), 11f, 500, style.secondaryText()))
            }, LinearLayout.LayoutParams(0, WRAP, 1f))
            addView(mvpBadge())
            setPadding(px(12f), px(10f), px(12f), px(10f))
            // The gold fill is stronger on dark palettes (0.18) than on LIGHT (0.14), with a
            // 1-unit gold border.
            background = roundRect(ShareDesign.withAlpha(0xFFFFB800.toInt(), if (style == Style.LIGHT) 0.14f else 0.18f),
                14f, ShareDesign.withAlpha(0xFFFFB800.toInt(), 0.40f), 1f)
        }

        /** 二维码块：白衬垫二维码 + 右侧文字（用途 / 码号 / 段数与有效期） */
        fun qrBlock(share: MatchShare, hint: String, url: String): View {
            val qr = FrameLayout(context).apply {
                background = roundRect(0xFFFFFFFF.toInt(), 8f)
                setPadding(px(4f), px(4f), px(4f), px(4f))
                addView(ImageView(context).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setImageBitmap(QRCodeEncoder.syncEncodeQRCode(url, px(66f), 0xFF000000.toInt(), 0xFFFFFFFF.toInt(), null))
                }, FrameLayout.LayoutParams(MATCH, MATCH))
            }
            // With no expiry time a fixed validity text is used instead of a date.
            val expiry = share.expiresAt?.let { millis ->
                "${SimpleDateFormat("M月d日", Locale.CHINA).format(Date(millis))}前有效"
            } ?: "30 天内有效"
            val info = column(spacing = 2f).apply {
                addView(label(hint, 11f, 500, style.secondaryText()))
                // 码号大字单独一行
                addView(label(MatchShare.formatCode(share.code), 26f, 800, style.primaryText(), number = true))
                // Shows share.clipCount for the whole share, even on a personal poster.
                addView(label("${share.clipCount} 段高光 · $expiry", 11f, 500, style.secondaryText()))
            }
            return row(spacing = 12f).apply {
                setBackgroundColor(style.card()); setPadding(px(16f), px(14f), px(16f), px(14f))
                addView(qr, LinearLayout.LayoutParams(px(74f), px(74f)))
                addView(info, LinearLayout.LayoutParams(0, WRAP, 1f))
            }
        }

        /**
         * Maps a player's side to the score's team name, with defaults; any other value gives
         * null, and listOfNotNull in personalPoster then drops it.
         */
        private fun teamName(side: String?, share: MatchShare): String? = when (side) {
            "home" -> share.score?.homeName ?: "主队"
            "away" -> share.score?.awayName ?: "客队"
            else -> null
        }

        /** 给子视图加左右外边距 */
        fun inset(view: View, horizontal: Float): View = FrameLayout(context).apply {
            addView(view, FrameLayout.LayoutParams(MATCH, WRAP).apply {
                leftMargin = px(horizontal); rightMargin = px(horizontal)
            })
        }

        /** 名单行：[头像][姓名] … [数据行][得分] */
        fun playerRow(player: MatchShare.Player, color: Int, clipCount: Int): View = row().apply {
            addView(avatar(player.name, color, 24f))
            addView(label(player.name, 13f, 600, style.primaryText()),
                LinearLayout.LayoutParams(WRAP, WRAP).apply { leftMargin = px(8f) })
            addView(spacer())
            addView(label(statLine(player, clipCount, false), 12f, 500, style.secondaryText()),
                LinearLayout.LayoutParams(WRAP, WRAP).apply { leftMargin = px(8f) })
            addView(label(player.points?.let { "${it.toInt()} 分" } ?: "", 13f, 800, style.primaryText(),
                gravity = Gravity.END), LinearLayout.LayoutParams(px(46f), WRAP).apply { leftMargin = px(8f) })
            setPadding(0, px(7f), 0, px(7f))
        }

        /** 全队战报：图区 + 比分条 + MVP 卡 + 其余球员名单 + 二维码 + 页脚 */
        fun teamPoster(share: MatchShare, cover: Bitmap?): View {
            val root = panel()
            val info = column(spacing = 3f)
            if (share.team.isNotEmpty()) info.addView(tag(share.team), LinearLayout.LayoutParams(WRAP, WRAP))
            info.addView(label(dateLine(share), 12f, 600, style.secondaryText()))
            info.addView(label(share.title, 26f, 800, style.primaryText(), lines = 2))
            // A blank matchType falls back to the name for the sport.
            val modeName = share.matchType.ifEmpty { sceneName(share.sport) }
            root.addView(header(cover, 230f, "${sceneEmoji(share.sport)} $modeName", "好球剪辑 · 高光集锦", info))
            val score = share.score
            // The score line appears only when both scores are non-null, and the smart cast lets
            // them pass as Int.
            if (score?.homeScore != null && score.awayScore != null) {
                root.addView(inset(scoreLine(score, score.homeScore, score.awayScore), 18f), marginTop(10f))
            }
            // The same full name list goes to every pickColor call so colors are chosen against
            // one roster. Next, groups without a player are dropped and clip counts are summed per
            // player name; a player with no groups then looks up as 0.
            val names = share.players.map { it.name }
            // 每名球员的高光段数
            val clipCounts = share.groups.filter { it.player != null }.groupBy { it.player!! }
                .mapValues { (_, groups) -> groups.sumOf { it.clips.size } }
            // Only the first player marked MVP gets the card.
            val mvp = share.players.firstOrNull { it.isMvp }
            if (mvp != null) {
                val color = ShareDesign.pickColor(mvp.name, names)
                root.addView(inset(playerCard(mvp, color, clipCounts[mvp.name] ?: 0), 16f), marginTop(10f))
            }
            val others = share.players.filter { !it.isMvp }
            if (others.isNotEmpty()) {
                val list = column()
                // A 1-px divider goes before every row except the first, so there is none at the
                // top or bottom of the list.
                others.forEachIndexed { index, other ->
                    if (index > 0) {
                        list.addView(View(context).apply { setBackgroundColor(style.divider()) },
                            LinearLayout.LayoutParams(MATCH, px(1f)))
                    }
                    val color = ShareDesign.pickColor(other.name, names)
                    list.addView(playerRow(other, color, clipCounts[other.name] ?: 0))
                }
                root.addView(inset(list, 16f), marginTop(10f))
            }
            // The team QR uses the URL without a player parameter.
            root.addView(qrBlock(share, "扫码或打开好球剪辑输入口令", shareUrl(share)), marginTop(14f))
            root.addView(footer())
            return root
        }

        /** 个人战报：图区（大号姓名）+ 数据条 + 场次/比分 + 二维码 + 页脚 */
        fun personalPoster(share: MatchShare, name: String, cover: Bitmap?): View {
            val root = panel()
            val player = share.players.firstOrNull { it.name == name }
            // Clips are counted from groups whose player equals the name exactly.
            val clipCount = share.groups.filter { it.player == name }.sumOf { it.clips.size }
            val info = column(spacing = 2f)
            if (share.team.isNotEmpty()) info.addView(tag(share.team), LinearLayout.LayoutParams(WRAP, WRAP))
            info.addView(label(listOfNotNull(teamName(player?.team, share), share.title).joinToString(" · "),
                12f, 700, style.secondaryText()))
            // Large name with an MVP badge only when the matched player is flagged.
            info.addView(row(spacing = 8f).apply {
                addView(label(name, 44f, 800, style.primaryText()))
                if (player?.isMvp == true) addView(mvpBadge())
            })
            val modeName = share.matchType.ifEmpty { sceneName(share.sport) }
            root.addView(header(cover, 300f, "${sceneEmoji(share.sport)} $modeName · 个人战报", "好球剪辑", info))
            // Threes take priority over twos; the !! cannot fail, because the Elvis default of 0
            // means a positive count implies a non-null player.
            val shot: View? = when {
                (player?.threes ?: 0) > 0 -> stat(player!!.threes.toString(), "三分")
                (player?.twos ?: 0) > 0 -> stat(player!!.twos.toString(), "两分")
                else -> null
            }
            val stats = row().apply {
                background = roundRect(style.card(), 14f)
                setPadding(0, px(10f), 0, px(10f))
            }
            val points = player?.points?.let { stat(it.toInt().toString(), "得分") }
            // Points, shot and clips in that order, each with weight 1 so they split the row
            // equally. The clip stat is always present, so the row is never empty.
            listOfNotNull(points, shot, stat(clipCount.toString(), "段高光")).forEach {
                stats.addView(it, LinearLayout.LayoutParams(0, WRAP, 1f))
            }
            root.addView(inset(stats, 16f), marginTop(10f))
            // Date without time on the left and the compact score on the right, but only when both
            // scores exist.
            val matchRow = row().apply {
                addView(label(dateLine(share, true), 12f, 500, style.secondaryText()))
                addView(spacer())
                val score = share.score
                if (score?.homeScore != null && score.awayScore != null) {
                    addView(label("${score.homeName ?: "主队"} ${score.homeScore} : ${score.awayScore} ${score.awayName ?: "客队"}",
                        15f, 800, style.primaryText(), number = true))
                }
            }
            root.addView(inset(matchRow, 18f), marginTop(10f))
            // The personal QR encodes the URL with this player's name, matching the hint text
            // above it.
            root.addView(qrBlock(share, "扫码直接看 $name 的高光", shareUrl(share, name)), marginTop(10f))
            root.addView(footer())
            return root
        }
    }
}
