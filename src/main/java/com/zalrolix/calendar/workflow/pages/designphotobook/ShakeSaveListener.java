package com.zalrolix.calendar.workflow.pages.designphotobook;

import ib.ShakeDetector;
import io.l_2;

public final class ShakeSaveListener implements ShakeDetector.ShakeListener {
    @Override
    public void onShake() {
        PhotoBookState.SaveCallback saveCallBack = PhotoBookState.saveCallBack;
        if (saveCallBack == null) {
            l_2.throwUninitializedPropertyAccessException("saveCallBack");
        }
        // Undo is offered only with more than one history entry; redo whenever redoHistory has any
        // entry.
        saveCallBack.onHistoryChanged(PhotoBookState.history.size() > 1, !PhotoBookState.redoHistory.isEmpty());
    }
}
