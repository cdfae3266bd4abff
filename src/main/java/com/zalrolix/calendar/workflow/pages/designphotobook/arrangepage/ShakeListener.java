/*
 * On a shake, re-sends the current undo/redo availability to PhotoBookState.saveCallBack, so the
 * undo/redo buttons reappear.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import com.zalrolix.calendar.workflow.pages.designphotobook.PhotoBookState;

import tracking.ShakeDetector;

import kotlin.jvm.internal.Intrinsics;

public final class ShakeListener implements ShakeDetector.OnShakeListener {
    @Override
    public final void onShake() {
        PhotoBookState.SaveStateCallback saveCallBack;
        saveCallBack = PhotoBookState.saveCallBack;
        // Throws UninitializedPropertyAccessException when no callback is set.
        if (saveCallBack == null) {
            Intrinsics.throwUninitializedPropertyAccessException("saveCallBack");
            saveCallBack = null;
        }
        // Undo counts as possible only with more than one undoStack entry.
        saveCallBack.onStateChanged(PhotoBookState.undoStack.size() > 1, !PhotoBookState.redoStack.isEmpty());
    }
}
