/*
 * Hosts the editing body of the editor screen. The html from the arguments is loaded as an
 * editable page. Picked photos go to the presenter, and the presenter's upload events are played
 * into the page through its script functions. The right-hand action reads the page's result() and
 * passes it to the presenter, which ends in goBackWithResult. That either stores the html with a
 * snapshot of the view or clears the stored copy, then closes the screen. The result intent
 * carries no data, so the document travels only through the stored copy.
 */
package com.ellevan.abcplus.modules.editor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.ellevan.abcplus.R
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.impl.photoselector.DaggerPhotoSelectorImplComponent
import com.evratix.baseproject.impl.photoselector.PhotoSeletorImplModule
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_ts_editor.*
import java.io.ByteArrayOutputStream

/**
 * Edits the html given by the opener in a TSRichTextEditor; pictures are uploaded by the presenter
 * while the page shows them, and "完成" hands the document back.
 */
class TSEditorFragment : TSFragment<TSEditorContract.Presenter>(), TSEditorContract.View, PhotoSelectorImpl.IPhotoBackListener {

    /**
     * Created on the first insert-image tap and reused afterwards; until then it is null, so
     * onActivityResult forwards nothing.
     */
    private var photoSelector: PhotoSelectorImpl? = null

    override fun getBodyLayoutId(): Int = R.layout.fragment_ts_editor

    override fun setCenterTitle(): String = arguments?.getString(TSEditorActivity.BUNDLE_TITLE) ?: ""

    override fun setRightTitle(): String = getString(R.string.complete)

    override fun setRightClick() {
        // evaluateJavascript hands back the script's return value encoded as JSON, so the string
        // from result() arrives quoted and escaped, and Gson unwraps it to the raw JSON text. A
        // missing value arrives as the text "null" and reaches the presenter as null.
        rich_editor.evaluateJavascript("result()") { value ->
            mPresenter.handleResultData(if (value == null || value == "null") null else Gson().fromJson(value, String::class.java))
        }
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // A missing content argument loads an empty body.
        TSRichTextEditor.loadEditableContent(rich_editor, arguments?.getString(TSEditorActivity.BUNDLE_CONTENT))
        tv_insert_image.setOnClickListener {
            if (photoSelector == null) {
                photoSelector = DaggerPhotoSelectorImplComponent
                    .builder()
                    .photoSeletorImplModule(PhotoSeletorImplModule(this, this, 0))
                    .build()
                    .photoSelectorImpl()
            }
            photoSelector!!.getPhotoListFromSelector(9, null)
        }
    }

    override fun initData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the selector complete a pick it started from this fragment.
        photoSelector?.onActivityResult(requestCode, resultCode, data)
    }

    override fun getPhotoSuccess(photoList: List<ImageBean>) {
        mPresenter.handleImageData(photoList)
    }

    override fun getPhotoFailure(errorMsg: String) {
        showSnackErrorMessage(errorMsg)
    }

    private fun runScript(function: String, dataJson: String) {
        // dataJson is pasted in as a script literal, so it must be valid JSON. For example,
        // mediaProgress with {"id":3,"progress":40} sets data-progress to 40 on the element whose
        // data-id is 3.
        rich_editor.evaluateJavascript("$function($dataJson)", null)
    }

    override fun imagePreviewReceiver(dataJson: String) = runScript("insertImages", dataJson)

    /**
     * Images and videos share the same update functions, which look elements up by data-id alone,
     * so ids must not clash between the two kinds.
     */
    override fun imageProgressReceiver(dataJson: String) = runScript("mediaProgress", dataJson)

    override fun imageUrlReceiver(dataJson: String) = runScript("mediaUrl", dataJson)

    override fun imageFailedReceiver(dataJson: String) = runScript("mediaFailed", dataJson)

    override fun videoPreviewReceiver(dataJson: String) = runScript("insertVideo", dataJson)

    override fun videoProgressReceiver(dataJson: String) = runScript("mediaProgress", dataJson)

    override fun videoUrlReceiver(dataJson: String) = runScript("mediaUrl", dataJson)

    override fun videoFailedReceiver(dataJson: String) = runScript("mediaFailed", dataJson)

    override fun goBackWithResult(html: String?) {
        // A null html clears any stored document instead of saving one.
        if (html == null) {
            TSRichTextEditor.clearCache(requireContext())
        } else {
            val outputStream = ByteArrayOutputStream()
            // Snapshot of the view as currently drawn; PNG is lossless, so the quality argument
            // has no effect.
            TSRichTextEditor.formatContent(rich_editor).compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            TSRichTextEditor.saveContent(requireContext(), html, outputStream.toByteArray())
        }
        // Both branches report RESULT_OK with an empty intent.
        mActivity.setResult(Activity.RESULT_OK, Intent())
        mActivity.finish()
    }

    companion object {
        fun newInstance(bundle: Bundle?): TSEditorFragment {
            val fragment = TSEditorFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
