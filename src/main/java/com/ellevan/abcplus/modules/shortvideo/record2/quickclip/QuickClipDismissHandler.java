/*
 * Runs a fixed set of captured values through QuickClipActivity.dispatchDialogAction when a dialog
 * is dismissed. Every value is stored in a final field when the handler is built, so each
 * dismissal forwards the same snapshot, together with the DialogInterface that fired. Only the
 * contents of the dismissedFlags array and of the items list can change between construction and
 * dismissal. Whoever else holds those same objects sees any changes made through them.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.quickclip;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.FineClipTrimEditorView;

import java.util.ArrayList;

public final class QuickClipDismissHandler implements DialogInterface.OnDismissListener {

    public final QuickClipActivity activity;

    /**
     * This is an array rather than a boolean, so writes through it are shared with every other
     * holder of the same array instance.
     */
    public final boolean[] dismissedFlags;

    public final Runnable onDismissCallback;

    public final View anchorView;

    public final int anchorIndex;

    public final ViewGroup parentView;

    public final ViewGroup.LayoutParams parentLayoutParams;

    public final int lastIndex;

    public final ArrayList items;

    public final FineClipTrimEditorView trimEditor;

    public final long durationMs;

    public final boolean flag;

    public final Dialog dialog;

    public QuickClipDismissHandler(QuickClipActivity activity,
            boolean[] dismissedFlags,
            Runnable onDismissCallback,
            View anchorView,
            int anchorIndex,
            ViewGroup parentView,
            ViewGroup.LayoutParams parentLayoutParams,
            int lastIndex,
            ArrayList items,
            FineClipTrimEditorView trimEditor,
            long durationMs,
            boolean flag,
            Dialog dialog) {
        this.activity = activity;
        this.dismissedFlags = dismissedFlags;
        this.onDismissCallback = onDismissCallback;
        this.anchorView = anchorView;
        this.anchorIndex = anchorIndex;
        this.parentView = parentView;
        this.parentLayoutParams = parentLayoutParams;
        this.lastIndex = lastIndex;
        this.items = items;
        this.trimEditor = trimEditor;
        this.durationMs = durationMs;
        this.flag = flag;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The argument order must match dispatchDialogAction's parameter list exactly. The
        // DialogInterface that triggered the dismissal is passed last, after the captured dialog.
        QuickClipActivity.dispatchDialogAction(
                activity, dismissedFlags, onDismissCallback, anchorView, anchorIndex, parentView,
                parentLayoutParams, lastIndex, items, trimEditor, durationMs, flag, dialog, dialogInterface);
    }
}
