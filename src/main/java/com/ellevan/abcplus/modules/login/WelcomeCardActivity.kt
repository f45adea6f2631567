/*
 * Hosts WelcomeCardSheet in a transparent, edge-to-edge activity that lives only as long as the
 * sheet. Dismissing the sheet finishes the activity, and destroying the activity cancels the
 * sheet's pending requests and closes it. The sheet calls openGallery to pick an image, and the
 * chosen URI comes back through onActivityResult to loadAvatar.
 */
package com.ellevan.abcplus.modules.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import androidx.core.view.WindowCompat
import com.ellevan.abcplus.modules.home.matchshare.ShareDesign

class WelcomeCardActivity : Activity() {
    companion object {
        const val welcomeNameExtra = "welcome_name"
        const val galleryRequestCode = 7301
    }

    private var sheet: WelcomeCardSheet? = null

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {
            // A cancelled pick or an empty result leaves the current avatar untouched.
            data?.data?.let { sheet?.loadAvatar(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the activity is restored from saved state, the sheet is not rebuilt and the
        // activity just closes.
        if (savedInstanceState != null) {
            finish()
            return
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val welcomeSheet = WelcomeCardSheet(
            host = this,
            design = ShareDesign(this),
            originalName = intent.getStringExtra(welcomeNameExtra).orEmpty()
        )
        welcomeSheet.setOnDismissListener(DialogInterface.OnDismissListener { _ -> finish() })
        sheet = welcomeSheet
        welcomeSheet.show()
    }

    override fun finish() {
        super.finish()
        // Disables the exit animation, matching the start without animation in WelcomeCard.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        sheet?.subscriptions?.unsubscribe()
        if (sheet?.isShowing == true) sheet?.dismiss()
        super.onDestroy()
    }

    fun openGallery() {
        try {
            startActivityForResult(
                Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE),
                galleryRequestCode
            )
        } catch (_: Exception) {
            // This is reached when no app can handle the pick request (ActivityNotFoundException),
            // and a toast shows instead of the picker.
            ShareDesign(this).showToast("没有可用的相册")
        }
    }
}
