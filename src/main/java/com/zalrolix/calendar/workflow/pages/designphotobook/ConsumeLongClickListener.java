/*
 * Returns true, so each long press is consumed and nothing else reacts to it.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
