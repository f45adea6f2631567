/*
 * Shows the invite-code form, prefills it from the clipboard and forwards submissions to the
 * presenter. Clicks on the confirm, skip and tip views are throttled; confirm sends the trimmed
 * text to the presenter, while skip calls fillInviteCodeSuccess directly without any request.
 * initData fills the tip with reward amounts from the saved system config. Both the presenter's
 * success callback and skip end in CompleteUserInfoActivity receiving this fragment's arguments,
 * and every onResume re-reads the clipboard.
 */
package com.ellevan.abcplus.modules.home.mine.invite.filinvitecode

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.register.complete.CompleteUserInfoActivity
import com.ellevan.abcplus.utils.ShopUtils
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.base.TSFragment
import com.evratix.common.utils.DeviceUtils
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class FillInviteCodeFragment : TSFragment<FillInviteCodeContract.Presenter>(),
    FillInviteCodeContract.View {
    override fun setLeftImg(): Int {
        return 0
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun setUseSatusbar(): Boolean {
        return true
    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_fill_invitecode
    }

    override fun initView(rootView: android.view.View) {
        // throttleFirst keeps the first click of each one-second window and drops the rest, so
        // rapid taps send one request.
        RxView.clicks(requireView().findViewById(R.id.bt_sure))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { aVoid: Any? ->
                mPresenter.fillInviteCode(
                    requireView().findViewById<EditText>(R.id.et_invite_code).text.toString()
                        .trim())
            }
        // Skipping reuses the success path, so the user continues without an invite code ever
        // being sent.
        RxView.clicks(requireView().findViewById(R.id.bt_jump_over))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { aVoid: Any? -> fillInviteCodeSuccess() }
        // The tip text itself is clickable and moves focus to the input before opening the
        // keyboard.
        RxView.clicks(requireView().findViewById(R.id.et_tip))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { aVoid: Any? ->
                requireView().findViewById<EditText>(R.id.et_invite_code).requestFocus()
                DeviceUtils.showSoftKeyboard(
                    context,
                    requireView().findViewById(R.id.et_invite_code)
                )
            }
    }

    override fun initData() {
        // Assigns the inherited config field before the invite settings are read from it.
        mSystemConfigBean = SystemRepository.getSystemConfigBean(requireContext().applicationContext)
        val currencyName = SystemRepository.getGoldName(requireContext().applicationContext)
        val invite = mSystemConfigBean.invite
        // With no invite settings the tip keeps whatever text the layout gave it.
        if (invite != null) {
            // Branches pick a string by which scores are nonzero: inviter 100 and invitee 50 takes
            // this unequal branch, 100 and 100 takes the next, invitee 50 with inviter 0 takes the
            // invitee-only one, and both zero matches none and leaves the tip unchanged.
            if (invite.invitee_score != 0 && invite.inviter_score != 0
                && invite.invitee_score != invite.inviter_score
            ) {
                // Each score is shown as an amount of currencyName plus its price text built from
                // currency2Fen and ShopUtils, inviter first, then invitee.
                requireView().findViewById<TextView>(R.id.et_tip).text = getString(
                    R.string.input_invite_code_all_get_gold_not_eq,
                    invite.inviter_score,
                    currencyName,
                    ShopUtils.convertPriceToStr(
                        context,
                        mPresenter.currency2Fen(invite.inviter_score.toLong())
                    ),
                    invite.invitee_score,
                    currencyName,
                    ShopUtils.convertPriceToStr(
                        context,
                        mPresenter.currency2Fen(invite.invitee_score.toLong())
                    ),
                    currencyName
                )
            } else if (invite.invitee_score != 0 && invite.inviter_score != 0
                && invite.invitee_score == invite.inviter_score
            ) {
                requireView().findViewById<TextView>(R.id.et_tip).text = getString(
                    R.string.input_invite_code_all_get_gold,
                    invite.inviter_score,
                    currencyName,
                    ShopUtils.convertPriceToStr(
                        context,
                        mPresenter.currency2Fen(invite.inviter_score.toLong())
                    ),
                    currencyName
                )
            } else if (invite.invitee_score != 0 && invite.inviter_score == 0) {
                requireView().findViewById<TextView>(R.id.et_tip).text = getString(
                    R.string.input_invite_code_only_invitee_get_gold,
                    invite.invitee_score,
                    currencyName,
                    ShopUtils.convertPriceToStr(
                        context,
                        mPresenter.currency2Fen(invite.invitee_score.toLong())
                    ),
                    currencyName
                )
            } else if (invite.invitee_score == 0 && invite.inviter_score != 0) {
                requireView().findViewById<TextView>(R.id.et_tip).text = getString(
                    R.string.input_invite_code_only_inviter_get_gold,
                    invite.inviter_score,
                    currencyName,
                    ShopUtils.convertPriceToStr(
                        context,
                        mPresenter.currency2Fen(invite.inviter_score.toLong())
                    ),
                    currencyName
                )
            }
        }
    }

    override fun fillInviteCodeSuccess() {
        // Forwards the arguments that came from the activity's intent extras, then finishes the
        // host so back does not return here.
        CompleteUserInfoActivity.start(mActivity, arguments)
        mActivity.finish()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a code on the clipboard replaces whatever the user typed when
        // they come back to this screen.
        fillFromClipboard()
    }

    /**
     * Returns the first "{code}" found in the content, braces included, or an empty string.
     */
    fun extractInviteCode(content: String?): String {
        // Null and empty input return early without compiling the pattern.
        if (content == null || content.isEmpty()) return ""
        // Requires at least one letter, digit, underscore or hyphen between the braces, so "{}" or
        // "{a b}" never match.
        val regex = "\\{[A-Za-z0-9_-]+\\}"
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(content)

        while (matcher.find()) {
            // A match is always at least three characters, so this check passes on the first find
            // and the loop returns the first match.
            val code = matcher.group().isNotEmpty()
            if (code) return matcher.group()
        }
        return ""
    }

    fun fillFromClipboard() {
        val raw: String = DeviceUtils.getClipboardText(context)
        // For example, clipboard text "use {AB_12} now" yields "{AB_12}".
        val code = extractInviteCode(raw)
        if (code.isNotEmpty()) {
            // Braces are stripped, turning "{AB_12}" into "AB_12"; with no match the field is left
            // untouched.
            val inviteCode = code.replace("{", "").replace("}", "")
            val inviteEditText = requireView().findViewById<EditText>(R.id.et_invite_code)
            inviteEditText.setText(inviteCode)
        }
    }

    companion object {
        /**
         * Stores the bundle as fragment arguments, which are later passed to
         * CompleteUserInfoActivity.
         */
        fun newInstance(args: Bundle?): FillInviteCodeFragment {
            val fragment = FillInviteCodeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
