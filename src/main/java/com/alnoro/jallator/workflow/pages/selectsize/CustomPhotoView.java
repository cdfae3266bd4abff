/*
 * Draws its image in one of three modes. In frame and easel modes the image is warped by a
 * perspective matrix that maps srcPoints, set by setSrcRect, onto the view's corners shifted by
 * dstMargins. In normal mode it draws plainly and can add a white border whose width follows the
 * print size in sizeDescription. onSizeChanged records the view size and builds the target
 * corners, so margins must be set before a size change to take effect.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.info.DeveloperPreferences;
import com.alnoro.jallator.workflow.pages.edit.PhotoEditHelper;

import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.jallator.tools.DisplayUtils;

import controller.AppController;

public class CustomPhotoView extends AppCompatImageView {

    /**
     * Static, so every instance shares this Paint; onDraw sets its colour, style and width each
     * time before using it.
     */
    public static Paint sharedPaint;
    public AppController.SizeDescription sizeDescription;

    public enum ViewMode {
        FRAME_MODE,
        EASEL_MODE,
        NORMAL_MODE,
    }

    /**
     * Only consulted in NORMAL_MODE, where it turns on the white border.
     */
    public 	boolean drawFrame = false;

    public Paint strokePaint;

    /**
     * Needs eight values (four corners) for the warp modes; setSrcRect fills it.
     */
    public float[] srcPoints = new float[0];
    public float[] dstPoints = new float[0];
    public float[] mappedPoints = new float[0];
    /**
     * Added value by value to the view-corner coordinates and needs at least eight entries; if
     * left null, mappedPoints keeps its zero values.
     */
    public float[] dstMargins;

    public Matrix matrix = new Matrix();

    public ViewMode mode;

    /**
     * -1 means no size has been reported yet; the warp modes draw nothing until onSizeChanged sets
     * real values.
     */
    public int viewWidth = -1;
    public int viewHeight = -1;

    public CustomPhotoView(FragmentActivity activity) {
        super(activity);
        initPaints();
    }

    public CustomPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CustomPhotoView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Every constructor calls this; sharedPaint is created only on the first call in the process,
     * strokePaint once per instance, and the mode starts as NORMAL_MODE.
     */
    public final void initPaints() {
       if(null == sharedPaint) {
           sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
           sharedPaint.setFilterBitmap(true);
       }

       if(null == strokePaint){
           strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
       }
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.YELLOW);
        strokePaint.setStrokeWidth(DisplayUtils.dipToPixels(1));
        mode = ViewMode.NORMAL_MODE;
    }

    public AppController.SizeDescription getSizeDescription() {
        return sizeDescription;
    }

    private void getFaceRect() {
    }

    @Override
    public final void onDraw(Canvas canvas) {
        try {
            switch (mode) {
                case EASEL_MODE:
                case FRAME_MODE:
                    // Unlike normal mode, nothing at all is drawn here, not even the plain image,
                    // until a size and a drawable exist.
                    if (viewWidth == -1 || viewHeight == -1 || getDrawable() == null) {
                        break;
                    }

                    matrix.reset();
                    // Four point pairs give a full perspective mapping of the source quad onto the
                    // margin-shifted view corners.
                    matrix.setPolyToPoly(srcPoints, 0, mappedPoints, 0, 4);
                    if (canvas.getMatrix() == null) {
                        canvas.setMatrix(matrix);
                    } else {
                        // concat puts the warp on top of any transform the canvas already carries
                        // instead of replacing it.
                        canvas.concat(matrix);
                    }
                    super.onDraw(canvas);
                    break;
                case NORMAL_MODE:
                    super.onDraw(canvas);
                    float scale;
                    // Example: a 4x6 size with a 600x900 view gives layoutSize 6, viewSize 900 and
                    // scale 150 pixels per size unit.
                    if (sizeDescription != null && viewWidth > 0 && viewHeight > 0) {
                        float layoutSize = Math.max(sizeDescription.height, sizeDescription.width);
                        float viewSize = Math.max(viewWidth, viewHeight);
                        scale = viewSize > 0 ? viewSize / layoutSize : -1;
                    } else {
                        scale = -1;
                    }

                    if (scale > 0 && drawFrame) {
                        sharedPaint.setColor(Color.WHITE);
                        sharedPaint.setStyle(Paint.Style.STROKE);
                        // The frame thickness from PhotoEditHelper is scaled into pixels and 0.3
                        // px is added; a thickness of 0.1 at scale 150 gives 15.3.
                        float strokeWidth = (float)(PhotoEditHelper.getPhotoFrameThickness(sizeDescription.sizeType) * scale + 0.3);

                        if (strokeWidth > 0) {
                            sharedPaint.setStrokeWidth(strokeWidth);
                            // The rect is inset by half the stroke so the stroke's outer edge lies
                            // on the view's edge, for example 7.65 to 592.35 across a 600px width.
                            canvas.drawRect(new RectF(strokeWidth/2, strokeWidth/2, viewWidth - strokeWidth/2, viewHeight - strokeWidth/2), sharedPaint);
                        }
                    }
                    break;
                default:
                    super.onDraw(canvas);
                    break;
            }
        } catch (Exception e) {
            // A drawing failure is printed and the frame may be left partly drawn instead of
            // crashing.
            e.printStackTrace();
        }
        AppPreferences.instance().getBoolean("ShowFaceRectOption", false);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // View corners clockwise from top-left, the same order setSrcRect uses, so each source
        // corner pairs with the matching view corner.
        dstPoints = new float[]{
            0,  0,
            w, 0,
            w, h,
            0, h,
        };

        // Example: margins {20,10, -20,10, -20,-10, 20,-10} on a 600x900 view give corners
        // (20,10), (580,10), (580,890), (20,890).
        mappedPoints = new float[8];
        for (int i = 0; i < dstPoints.length; i++) {
            if (dstMargins != null) {
                mappedPoints[i] = dstPoints[i] + dstMargins[i];
            }
        }

        // A failure in this easel block is printed only; the size and corner updates above have
        // already taken effect.
        try {
            if ((mode ==  ViewMode.EASEL_MODE) && getDrawable() != null) {
                BitmapDrawable drawable =  (BitmapDrawable) getDrawable();

                PhotoFrameSizes.PhotoFrameSize selectedFrameSize = PhotoFrameSizes.checkPhotoSize(sizeDescription, drawable.getBitmap());
                Rect maskRect = EaselMaskHelper.getEaselMaskImageCommon(selectedFrameSize, sizeDescription.sizeType);

                int pw = maskRect.width();
                int ph = maskRect.height();

                RectF[] frameRects = PhotoFrameSizes.frameRects;
                float mw = frameRects[selectedFrameSize.ordinal()].width();
                float mh = frameRects[selectedFrameSize.ordinal()].height();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Warp modes use a transparent background so the area outside the warped quad shows what is
     * behind the view; normal mode parses a colour string, and Color.parseColor throws on an
     * unparseable one. Points are not rebuilt and no redraw is requested here.
     */
    public void setCustomPhotoViewMode(ViewMode mode) {
        this.mode = mode;
        switch (mode) {
            case FRAME_MODE:
            case EASEL_MODE:
                setBackgroundColor(Color.TRANSPARENT);
                break;
            case NORMAL_MODE:
                String spaceColor = DeveloperPreferences.getSpaceColor();
                setBackgroundColor(Color.parseColor(spaceColor));
                break;
            default:
                break;
        }

    }

    /**
     * mappedPoints is only rebuilt in onSizeChanged, so new margins apply from the next size
     * change.
     */
    public void setDstMargins(float[] margins) {
        dstMargins = margins;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        BitmapDrawable drawable = (BitmapDrawable) this.getDrawable();
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        getFaceRect();
        super.setImageMatrix(matrix);
    }

    public void setSizeDescription(AppController.SizeDescription sizeDescription) {
        this.sizeDescription = sizeDescription;
    }

    /**
     * Corners in the order top-left, top-right, bottom-right, bottom-left, in the coordinates
     * super.onDraw draws in.
     */
    public void setSrcRect(RectF rect) {
        srcPoints = new float[]{
                rect.left, rect.top,
                rect.right, rect.top,
                rect.right, rect.bottom,
                rect.left, rect.bottom,
        };
    }

}
