package com.ellevan.abcplus.modules.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.ellevan.abcplus.data.source.repository.UpLoadRepository
import com.ellevan.abcplus.modules.home.HomeActivity
import com.ellevan.abcplus.modules.login.bind.BindPhoneActivity
import com.ellevan.abcplus.modules.register.rule.UserRuleActivity
import rx.Observable
import java.io.File

/**
 * 登录各页共用的收尾：记住账号、登录后的去向（缺手机号先绑定，否则进主页）、协议页、头像上传。
 */
object LoginFlow {
    const val lastAccountKey = "abc.login.lastAccount"

    fun saveAccount(account: String) {
        WelcomeCard.prefs.edit().putString(lastAccountKey, account).apply()
    }

    fun lastAccount(): String = WelcomeCard.prefs.getString(lastAccountKey, "").orEmpty()

    fun currentUser(): UserInfoBean? = AppApplication.currentAuth()?.user

    /**
     * 认证已保存之后调用。没有用户信息时报错；新用户记下欢迎卡片；
     * 没有手机号的用户先去绑定手机，其余进入主页。最后关掉所有登录页。
     */
    fun finishLogin(activity: Activity, isNewUser: Boolean, onError: (String) -> Unit) {
        val user = currentUser()
        if (user == null) {
            onError(netErrorMessage())
            return
        }
        if (isNewUser) WelcomeCard.saveWelcomeUserId(user.user_id ?: 0L)
        if (TextUtils.isEmpty(user.phone)) {
            BindPhoneActivity.start(activity)
        } else {
            activity.startActivity(
                Intent(activity, HomeActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
        LoginPage.finishAll()
    }

    fun openAgreement(activity: Activity, isPrivacy: Boolean) {
        UserRuleActivity.start(activity, if (isPrivacy) "privacy_agreement" else "user_agreement")
    }

    /**
     * 把相册里选的图片复制到缓存后作为头像上传，并更新资料。
     */
    fun uploadAvatarFromModel(uri: Uri): Observable<*> {
        val context: Context = AppApplication.getContext()
        return Observable.fromCallable {
            val file = File(context.cacheDir, "avatar_upload.jpg")
            context.contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            file.absolutePath
        }.flatMap { path ->
            UpLoadRepository(AppApplication.AppComponentHolder.getComponent().serviceManager())
                .uploadUserAvatar(path, true)
        }
    }
}
