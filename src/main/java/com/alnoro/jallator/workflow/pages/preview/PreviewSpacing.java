package com.alnoro.jallator.workflow.pages.preview;

import android.graphics.RectF;

import spacing.SpacingFrame;

/** The spacing of tiles as the preview lays them: square tiles an eighth of a tile apart. */
public final class PreviewSpacing {
    private PreviewSpacing() {
    }

    /**
     * The largest square cells of rows × columns that fit the content with the preview's gaps,
     * centred in it; the frame's stroke (borderWidth) runs around them.
     */
    public static SpacingFrame getSpacingFrame(RectF content, int rows, int columns, float borderWidth) {
        rows = Math.max(rows, 1);
        columns = Math.max(columns, 1);
        float step = Math.min(content.width() / (columns + (columns - 1) / 8f), content.height() / (rows + (rows - 1) / 8f));
        float gap = step / 8;
        float w = columns * step + (columns - 1) * gap, h = rows * step + (rows - 1) * gap;
        float left = content.centerX() - w / 2, top = content.centerY() - h / 2;
        RectF rect = new RectF(left - borderWidth / 2, top - borderWidth / 2, left + w + borderWidth / 2, top + h + borderWidth / 2);
        return new SpacingFrame(step, gap, rect);
    }
}
