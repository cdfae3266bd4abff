/*
 * When the device is shaken, reports undo and redo availability to PhotoBookState's save callback.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import kotlin.jvm.internal.Intrinsics;
import tracking.ShakeDetector;

public final class ShakeSaveListener implements ShakeDetector.OnShakeListener {
    @Override
    public void onShake() {
        PhotoBookState.SaveStateCallback saveCallBack = PhotoBookState.saveCallBack;
        // An unset callback throws instead of being skipped.
        if (saveCallBack == null) {
            Intrinsics.throwUninitializedPropertyAccessException("saveCallBack");
        }
        // Undo is reported only with two or more undo entries.
        saveCallBack.onStateChanged(PhotoBookState.undoStack.size() > 1, !PhotoBookState.redoStack.isEmpty());
    }
}
