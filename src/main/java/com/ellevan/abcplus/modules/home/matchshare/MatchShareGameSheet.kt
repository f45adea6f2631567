/*
 * Builds the "球局" sheet, where the user picks a basketball match type and edits the score shown on
 * the poster. The constructor seeds private state: the passed score, else the plan's scoreboard
 * score, else a default red/blue 0:0. Every user action (a type button, the score switch or a text
 * field) first updates that state and then calls dispatchChange. dispatchChange reports the match
 * type, plus the score or null when the score is hidden, to onChange. The init block builds the
 * rows first, then fills the score panel, and only then applies the button colours and the panel
 * visibility. onChange is not called during setup.
 */
package com.ellevan.abcplus.modules.home.matchshare

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

internal class MatchShareGameSheet(
    private val design: ShareDesign,
    private val plan: MatchSharePlan,
    matchType: String,
    score: MatchSharePlan.Score?,
    private val onChange: (String, MatchSharePlan.Score?) -> Unit,
) {

    private var matchType: String = matchType
    private var score: MatchSharePlan.Score = score ?: plan.score
        ?: MatchSharePlan.Score(homeName = "红队", home = 0, awayName = "蓝队", away = 0)
    /**
     * Inside the initializer, the name score refers to the constructor parameter, not the
     * property. So the switch starts on only when the caller passed a score, even if the plan has
     * its own.
     */
    private var hasScore: Boolean = score != null

    private val sheet = ShareSheet(design, title = "球局")
    private val panel = design.createVerticalRow()
    /**
     * Filled only in the basketball branch. For other sports it stays empty and refreshTypeButtons
     * does nothing.
     */
    private val buttons = mutableListOf<TextView>()

    init {
        // 信息块：篮球为球局类型按钮，其他运动显示运动名；再加上时间
        val info = mutableListOf<View>()
        if (plan.scene == "basketball") {
            val box = design.createVerticalRow(8f)
            // The six types are split into two rows of three. Each button has weight 1 and zero
            // width, so the buttons in a row share its width equally.
            MATCH_TYPES.chunked(3).forEach { rowTypes ->
                val row = LinearLayout(design.context).apply { orientation = LinearLayout.HORIZONTAL }
                rowTypes.forEachIndexed { index, type ->
                    val button = design.createText(
                        text = type,
                        size = 13f,
                        color = design.textSecondaryColor,
                        weight = 600,
                        gravity = Gravity.CENTER,
                    )
                    button.setOnClickListener {
                        // Tapping the selected type clears it to an empty string. At most one type
                        // is ever selected, and an empty string means none is selected.
                        this.matchType = if (this.matchType == type) "" else type
                        refreshTypeButtons()
                        dispatchChange()
                    }
                    buttons += button
                    row.addView(
                        button,
                        LinearLayout.LayoutParams(0, design.toPxInt(30), 1f).apply {
                            if (index > 0) leftMargin = design.toPxInt(8)
                        },
                    )
                }
                box.addView(
                    row,
                    design.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        // childCount is read before the row is added. The first row therefore gets
                        // no top margin and the second gets the gap.
                        if (box.childCount > 0) topMargin = design.toPxInt(8)
                    },
                )
            }
            box.setPadding(design.toPxInt(14), design.toPxInt(14), design.toPxInt(14), design.toPxInt(14))
            info += box
        } else {
            info += sheet.buildRow(
                title = "运动",
                trailing = buildInfoRow("${sceneEmoji(plan.scene)} ${sceneName(plan.scene)}"),
            )
        }
        info += sheet.buildRow(title = "时间", trailing = buildInfoRow(MatchShareFlow.formatPlanTime(plan)))
        sheet.addRow(sheet.wrapRows(info))

        sheet.addRow(
            sheet.buildHeader(
                title = "比分",
                note = if (plan.score != null) "来自记分牌" else "没有记分牌，可以手动填",
            )
        )
        sheet.addRow(
            sheet.wrapRows(
                listOf(
                    sheet.buildRow(
                        title = "海报上显示比分",
                        trailing = design.createSwitch(hasScore) {
                            // Turning the switch off hides the panel but keeps the edited score.
                            // Turning it back on reports the same values again.
                            hasScore = it
                            updateVisibility()
                            dispatchChange()
                        },
                    ),
                    panel,
                )
            )
        )

        // The panel was already placed inside the wrapped card above, so the score row filled in
        // here appears inside that card.
        buildScoreSection()
        refreshTypeButtons()
        updateVisibility()
    }

    fun show() = sheet.show()

    private fun buildInfoRow(text: String): View {
        val auto = design.createText("自动", 10.5f, 0xFF1FA347.toInt(), 700)
        auto.background = design.createRoundedDrawable(ShareDesign.withAlpha(0xFF30D158.toInt(), 0.14f), 6f)
        auto.setPadding(design.toPxInt(6), design.toPxInt(2), design.toPxInt(6), design.toPxInt(2))
        return design.createHorizontalRow(
            8f,
            design.createText(text, 15f, design.textPrimaryColor, 600, maxLines = 1),
            auto,
        )
    }

    private fun buildScoreSection() {
        val dash = design.createText(":", 22f, design.textSecondaryColor, 800, gravity = Gravity.CENTER)
        val scoreRow = LinearLayout(design.context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.BOTTOM
            setPadding(design.toPxInt(34), design.toPxInt(14), design.toPxInt(34), design.toPxInt(16))
        }
        // The current score values are read once, when the blocks are built. After that, the
        // property changes only through the text fields' callbacks.
        scoreRow.addView(buildScoreBlock(score.homeName, score.home, true), LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        scoreRow.addView(design.createSpacer())
        scoreRow.addView(dash, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, design.toPxInt(48)))
        scoreRow.addView(design.createSpacer())
        scoreRow.addView(buildScoreBlock(score.awayName, score.away, false), LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        panel.addView(design.createDivider())
        panel.addView(scoreRow, design.createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    private fun buildScoreBlock(name: String, number: Int, isHome: Boolean): View {
        val nameLabel = createInputField(
            value = name,
            numeric = false,
            hintText = if (isHome) "主队" else "客队",
        ) {
            // Clearing a name stores the team default. For example, an emptied home field keeps
            // showing the hint "主队", but score.homeName becomes "红队". The take(8) matches the
            // field's eight-character filter.
            val normalized = it.ifEmpty { if (isHome) "红队" else "蓝队" }.take(8)
            score = if (isHome) score.copy(homeName = normalized) else score.copy(awayName = normalized)
        }
        val numberLabel = createInputField(
            value = number.toString(),
            numeric = true,
            hintText = "0",
        ) {
            // Empty or non-numeric text counts as 0. The number input type and the three-character
            // filter keep values between 0 and 999.
            val value = it.toIntOrNull() ?: 0
            score = if (isHome) score.copy(home = value) else score.copy(away = value)
        }
        val edit = design.createText("✎", 11f, design.borderColor)
        val nameRow = design.createHorizontalRow(3f, nameLabel, edit)
        return LinearLayout(design.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(nameRow, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(
                numberLabel,
                LinearLayout.LayoutParams(design.toPxInt(76), design.toPxInt(48)).apply {
                    topMargin = design.toPxInt(6)
                },
            )
        }
    }

    private fun createInputField(
        value: String,
        numeric: Boolean,
        hintText: String,
        onChange: (String) -> Unit,
    ): EditText = EditText(design.context).apply {
        // The text is set before the watcher is attached, so the initial value does not trigger
        // onChange or dispatchChange.
        setText(value)
        hint = hintText
        setHintTextColor(design.borderColor)
        gravity = Gravity.CENTER
        isSingleLine = true
        imeOptions = EditorInfo.IME_ACTION_DONE
        setPadding(0, 0, 0, 0)
        if (numeric) {
            inputType = InputType.TYPE_CLASS_NUMBER
            // All text is selected on focus, so typing replaces the current number instead of
            // appending to it.
            setSelectAllOnFocus(true)
            filters = arrayOf(InputFilter.LengthFilter(3))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, design.toPxFloat(28f))
            typeface = design.createTypeface(800)
            setTextColor(design.textPrimaryColor)
            fontFeatureSettings = "tnum"
            background = design.createRoundedDrawable(design.scrimColor, 12f)
        } else {
            filters = arrayOf(InputFilter.LengthFilter(8))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, design.toPxFloat(13f))
            typeface = design.createTypeface(600)
            setTextColor(design.textSecondaryColor)
            background = null
        }
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // The field's own callback runs first, so dispatchChange reports the score that
                // already includes this edit.
                onChange(s?.toString().orEmpty())
                dispatchChange()
            }
        })
    }

    private fun refreshTypeButtons() {
        buttons.forEach { button ->
            val on = button.text == matchType
            button.background = design.createRoundedDrawable(
                color = if (on) ShareDesign.withAlpha(0xFF0A84FF.toInt(), 0.12f) else design.scrimColor,
                radiusDp = 15f,
            )
            button.setTextColor(if (on) 0xFF0A84FF.toInt() else design.textSecondaryColor)
        }
    }

    private fun updateVisibility() {
        // GONE also removes the panel from the layout, so the card shrinks to just the switch row.
        panel.visibility = if (hasScore) View.VISIBLE else View.GONE
    }

    private fun dispatchChange() {
        // The score is sent only while the switch is on. Otherwise the receiver gets null, even
        // though a score is still held.
        onChange(matchType, if (hasScore) score else null)
    }

    companion object {
        /**
         * Shown in this order, three per row, and used as the exact values reported as the match
         * type.
         */
        val MATCH_TYPES = listOf("全场 5v5", "半场 3v3", "斗牛", "野球局", "训练", "友谊赛")
    }
}
