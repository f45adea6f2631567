/*
 * Wraps a Tencent web view that renders html through one page template. The page script calls back
 * through the TSEditor bridge to report the document's height. The editor screen drives media
 * insertion and reads results through script functions of that same page. Listeners set here get
 * the first page load and every size report on the UI thread. The companion keeps the editor's
 * last html and snapshot bytes in shared preferences under two keys, and draws web views into
 * bitmaps.
 */
package com.ellevan.abcplus.modules.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import com.ellevan.abcplus.data.beans.eidtor.EditorSizeBean
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.SharePreferenceUtils
import com.google.gson.Gson
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * The rich-text view of the app: shows (or, in the editor, edits) an html document in a page whose
 * script reports the document's height back, and keeps the editor's last result (html and a
 * snapshot) for the screen that opened the editor.
 */
class TSRichTextEditor @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    interface AfterInitialLoadListener {
        fun onAfterInitialLoad(isReady: Boolean)
    }

    interface OnDataCompletedCallBackLisenter {
        fun onWebViewDocReadyCallBack(resultJson: EditorSizeBean) {}

        fun onWebViewsetDocSizeCallBack(resultJson: EditorSizeBean) {}
    }

    private var afterInitialLoadListener: AfterInitialLoadListener? = null
    private var onDataCompletedCallBackLisenter: OnDataCompletedCallBackLisenter? = null
    /**
     * Set by the first onPageFinished and never cleared, so later loads into the same view do not
     * notify afterInitialLoadListener.
     */
    private var initialLoadDone = false

    init {
        settings.javaScriptEnabled = true
        // Exposes this object to page script under the name TSEditor, which is how docReady and
        // setDocSize are reached; the calls inside PAGE must use this same name.
        addJavascriptInterface(this, "TSEditor")
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (!initialLoadDone) {
                    initialLoadDone = true
                    afterInitialLoadListener?.onAfterInitialLoad(true)
                }
            }
        }
    }

    fun setAfterInitialLoadListener(listener: AfterInitialLoadListener?) {
        afterInitialLoadListener = listener
    }

    fun setOnDataCompletedCallBackLisenter(listener: OnDataCompletedCallBackLisenter?) {
        onDataCompletedCallBackLisenter = listener
    }

    /**
     * After destroy the view cannot load again, so call this only when the view is being
     * discarded.
     */
    fun destryWeb() {
        stopLoading()
        removeAllViews()
        destroy()
    }

    @JavascriptInterface
    fun docReady(json: String) {
        val size = Gson().fromJson(json, EditorSizeBean::class.java)
        // post moves the listener call onto the view's UI thread; the listener field is read when
        // the posted task runs, so one removed in between is not called.
        post { onDataCompletedCallBackLisenter?.onWebViewDocReadyCallBack(size) }
    }

    @JavascriptInterface
    fun setDocSize(json: String) {
        val size = Gson().fromJson(json, EditorSizeBean::class.java)
        post { onDataCompletedCallBackLisenter?.onWebViewsetDocSizeCallBack(size) }
    }

    companion object {
        private const val CONTENT_KEY = "ts_rich_text_content"
        private const val CONTENT_IMAGE_KEY = "ts_rich_text_content_image"

        /**
         * Has three %s slots, in order: background colour, the contenteditable value and the body
         * html, which is inserted without escaping; 100%% yields a literal percent sign. size()
         * reports body scrollHeight, sent once on load through docReady and on each body resize
         * through setDocSize where ResizeObserver exists. Inserted media carry data-id and
         * data-pending; mediaUrl clears the pending and failed marks, and mediaFailed takes either
         * an object with id or a bare id. result() returns the html, empty (true only with no
         * visible text and no img or video) and the still-pending ids of each kind as integers.
         */
        private const val PAGE = "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" +
                "<style>body{margin:12px;background:%s;word-wrap:break-word;min-height:40px}img,video{max-width:100%%}" +
                "[data-failed]{outline:2px solid #f44336}</style></head><body contenteditable=\"%s\">%s</body><script>" +
                "function size(){return JSON.stringify({height:document.body.scrollHeight});}" +
                "window.onload=function(){TSEditor.docReady(size());};" +
                "if(window.ResizeObserver){new ResizeObserver(function(){TSEditor.setDocSize(size());}).observe(document.body);}" +
                "function media(id){return document.querySelector('[data-id=\"'+id+'\"]');}" +
                "function insertImages(list){list.forEach(function(b){var i=document.createElement('img');" +
                "i.setAttribute('data-id',b.id);i.setAttribute('data-pending','1');i.src=b.url;document.body.appendChild(i);});}" +
                "function insertVideo(b){var v=document.createElement('video');v.setAttribute('data-id',b.id);" +
                "v.setAttribute('data-pending','1');v.controls=true;v.poster=b.poster;v.src=b.url;document.body.appendChild(v);}" +
                "function mediaUrl(b){var m=media(b.id);if(!m)return;m.removeAttribute('data-pending');m.removeAttribute('data-failed');" +
                "m.src=b.url;if(b.poster)m.poster=b.poster;}" +
                "function mediaFailed(b){var m=media(b.id!==undefined?b.id:b);if(m)m.setAttribute('data-failed','1');}" +
                "function mediaProgress(b){var m=media(b.id);if(m)m.setAttribute('data-progress',b.progress);}" +
                "function result(){var p=function(t){return Array.prototype.map.call(document.querySelectorAll(t+'[data-pending]')," +
                "function(m){return parseInt(m.getAttribute('data-id'));});};var h=document.body.innerHTML;" +
                "return JSON.stringify({html:h,empty:document.body.innerText.trim()===''&&!document.querySelector('img,video')," +
                "pendingImages:p('img'),pendingVideos:p('video')});}</script></html>"

        @JvmStatic
        @JvmOverloads
        fun loadContent(editor: TSRichTextEditor, content: String?, backgroundColor: String = "#ffffff") {
            // Read-only display; for example, loadContent(view, null) shows an empty white body.
            editor.loadDataWithBaseURL(null, String.format(PAGE, backgroundColor, "false", content ?: ""), "text/html", "utf-8", null)
        }

        /**
         * Loads the content as an editable document (the editor screen).
         */
        @JvmStatic
        fun loadEditableContent(editor: TSRichTextEditor, content: String?) {
            // Same template, but the body is contenteditable so the user types into it, and the
            // background is always white.
            editor.loadDataWithBaseURL(null, String.format(PAGE, "#ffffff", "true", content ?: ""), "text/html", "utf-8", null)
        }

        @JvmStatic
        fun saveContent(context: Context, content: String?, contentImage: ByteArray?) {
            // Both keys are written together so the html and its snapshot stay matched;
            // readContent and readContentImage read them back, and clearCache removes both.
            SharePreferenceUtils.saveString(context, CONTENT_KEY, content)
            SharePreferenceUtils.saveBytes(context, CONTENT_IMAGE_KEY, contentImage)
        }

        @JvmStatic
        fun readContent(context: Context): String? = SharePreferenceUtils.getString(context, CONTENT_KEY)

        @JvmStatic
        fun readContentImage(context: Context): ByteArray? = SharePreferenceUtils.getBytes(context, CONTENT_IMAGE_KEY)

        @JvmStatic
        fun clearCache(context: Context) {
            SharePreferenceUtils.remove(context, CONTENT_KEY)
            SharePreferenceUtils.remove(context, CONTENT_IMAGE_KEY)
        }

        /**
         * The visible top of the document, as the share cards show it.
         */
        @JvmStatic
        fun captureWebView(webView: WebView): Bitmap {
            val view = webView.view
            // When the Tencent view wraps a system WebView, the device helper captures its top;
            // otherwise the wrapper view is drawn whole.
            return if (view is android.webkit.WebView) DeviceUtils.captureWebViewTop(webView.context, view) else getViewBitmap(webView)
        }

        /**
         * The whole web view drawn into one bitmap; null without a view.
         */
        @JvmStatic
        fun getWebViewBitmap(webView: android.webkit.WebView?): Bitmap? = if (webView == null) null else getViewBitmap(webView)

        /**
         * The document of the web view as one image, for the share card of its page.
         */
        @JvmStatic
        fun formatContent(webView: WebView): Bitmap = getViewBitmap(webView)

        private fun getViewBitmap(view: android.view.View): Bitmap {
            // Bitmap.createBitmap rejects zero sizes, so a view not yet laid out (width 0) yields
            // a 1×1 bitmap. RGB_565 drops alpha and uses two bytes per pixel, so a 1080×1920 view
            // takes about 4 MB.
            val bitmap = Bitmap.createBitmap(Math.max(1, view.width), Math.max(1, view.height), Bitmap.Config.RGB_565)
            view.draw(Canvas(bitmap))
            return bitmap
        }
    }
}
