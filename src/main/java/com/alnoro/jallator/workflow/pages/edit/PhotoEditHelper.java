/*
 * Computes where a photo bitmap sits inside a frame on a canvas, and keeps that placement in an
 * ImageMeta: offset, zoom, rotation, flips, frame width and filter. Callers first set bitmapSize,
 * the canvas and container sizes, and the margins. getFrameRect and getPhotoRect derive the target
 * rectangles from them. createDefaultMeta then places the photo with calcProperRect, using
 * chooseFitMode and chooseAnchor. The editing methods (fitPhotoToFrame, applyFaceDetection,
 * rotateCounterClockwise, zoomAround) replace or mutate the shared meta field. toRelativeMeta and
 * applyMeta convert meta to and from values relative to the default placement, so an edit can be
 * reapplied to another frame size.
 */
package com.alnoro.jallator.workflow.pages.edit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.info.DeveloperPreferences;
import com.alnoro.jallator.project.CartItem;
import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.fplib.mode.WDFace;

import java.util.List;

import com.alnoro.wrenda.commonlibrary.tools.Logger;

import controller.AppController;

/**
 * Most instance methods read margins, canvasSize, containerSize and bitmapSize without null
 * checks, so these must be assigned before calling them.
 */
public class PhotoEditHelper {

  /**
   * Starts at (-1, -1) and is replaced only by loadFromCartItem; no method here reads it.
   */
  public PointF cropOffset = new PointF(-1, -1);
  /**
   * Pixel size of the bitmap being placed; setImageSize may rewrite its width to match the image's
   * aspect ratio.
   */
  public BitmapSize bitmapSize;
  /**
   * getFrameRect subtracts the right and bottom margins from this size; calculate sets it to
   * frameSize.
   */
  public SizeF canvasSize;

  /**
   * Current placement of the photo; refreshMeta, applyFaceDetection and applyMeta replace it,
   * while fitPhotoToFrame, rotateCounterClockwise, zoomAround and setFrameEnabled change it in
   * place.
   */
  public ImageMeta meta;
  public String sizeName;
  public RectF margins; // The margins (border) of the photo in the canvas.
  /**
   * Face used by applyFaceDetection; its x, y, width and height are taken as fractions of the
   * fitted photo rect.
   */
  public WDFace face;
  public List<WDFace> faces;
  public SizeF containerSize; // The size whose aspect ratio the photo rect keeps.
  public SizeF imageSize; // original image size
  /**
   * Written as a side effect of getPhotoRect, and only while hasFrame is true.
   */
  public float scaledFrameThickness; // the frame thickness scaled to the photo rect
  // A calendar page's photo measured in its slot (the cover picker's sort by faces).
  public Object page;
  /**
   * calculate copies frameSize into both canvasSize and containerSize.
   */
  public SizeF frameSize, displaySize, rotatedSize;
  public RectF zoomRect;
  public int rotation;
  /**
   * Read only by calculate: 0 selects Fill, every other value selects Fit.
   */
  public int fillMode;
  /**
   * Rebuilt from scratch on each updateFaceRects call.
   */
  public List<RectF> faceRects;

  /** The photo a calendar slot shows: its file and pixel size. */
  public static class PhotoEditConfig {
    public final String path;
    public final int width, height;

    public PhotoEditConfig(String path, int width, int height) {
      this.path = path;
      this.width = width;
      this.height = height;
    }
  }

  /**
   * Only the width and height reach setBitmapSize, which also clears imageSize.
   */
  public void setEditConfig(PhotoEditConfig config) {
    setBitmapSize(new BitmapSize(config.width, config.height));
  }

  public void setFillMode(int fillMode) {
    this.fillMode = fillMode;
  }

  /** Places the photo in its frame: fill mode 0 covers the frame, any other fits it inside. */
  public void calculate() {
    // With the canvas equal to the frame and the margins reset on the next line, getFrameRect
    // spans the whole frame.
    canvasSize = containerSize = frameSize;
    margins = new RectF();
    // Example: bitmap 400x300, frame 200x200, fill mode 0. The frame ratio 1 is below the content
    // ratio 1.333, so the rect is inset horizontally by (200 - 266.7) / 2 = -33.3, giving bounds
    // -33.3..233.3 by 0..200.
    meta.bounds = calcProperRect(getFrameRect(), new RectF(0, 0, bitmapSize.width, bitmapSize.height), fillMode == 0 ? FitMode.Fill : FitMode.Fit, VerticalAnchor.VCenter);
    meta.offsetX = meta.bounds.left;
    meta.offsetY = meta.bounds.top;
    // The zoom scales the bitmap width onto the bounds: 266.7 / 400 = 0.667 in the example above.
    meta.zoom = meta.bounds.width() / bitmapSize.width;
  }

  /** The faces found in the slot's photo (fractions of the photo) as rects on its frame. */
  public void updateFaceRects(com.zalrolix.calendar.mode.CALPhoto photo) {
    // Requires meta.bounds, so calculate must run first; a null face list yields an empty list.
    faceRects = new java.util.ArrayList<>();
    // The faces from the photo's info win; the faces field is the fallback when that info is null.
    List<WDFace> found = photo.getPhotoInfo() != null ? photo.getPhotoInfo().faces : faces;
    for (int i = 0; found != null && i < found.size(); i++) {
      WDFace f = found.get(i);
      RectF b = meta.bounds;
      // Maps face fractions onto meta.bounds. Example: bounds (0,0,200,100) and a face with x 0.25
      // and width 0.5 give left 50 and right 150.
      faceRects.add(new RectF((float) (b.left + f.x * b.width()), (float) (b.top + f.y * b.height()),
          (float) (b.left + (f.x + f.width) * b.width()), (float) (b.top + (f.y + f.height) * b.height())));
    }
  }

  public enum FitMode {
    Fit,  // Fit photo inside frame
    Fill,  // Fill the complete frame. Might cause part of the photo to be out of the frame
  }

  /**
   * VTop moves the result so its top equals the container's top; VCenter leaves it centered, as
   * calcProperRect builds it.
   */
  public enum VerticalAnchor {
    VTop,
    VCenter,
  }

  /**
   * An intermediate class to keep the parameters of the image
   */
  public static class ImageMeta implements Parcelable {
    public float offsetX = 0.0f, offsetY = 0.0f;
    public float zoom = 1.0f;
    /**
     * In radians; normalizeAngle keeps stored values in [0, 2π).
     */
    public float rotation = 0.0f; // 0~ 2pi
    public boolean flipped = false;
    public boolean flippedVertically = false;
    /**
     * Either 0 or a value from getPhotoFrameThickness; hasFrame counts anything above 0.01 as a
     * frame.
     */
    public float frameWidth = 0.0f;
    /**
     * Copied and parcelled here, but not interpreted by this class.
     */
    public int filterEffect = 0;
    /**
     * The meta will define the transformation rules of the photo. By that rules,
     * the bounds of the image should exactly be place in 'bounds'.
     */
    public RectF bounds;

    public ImageMeta() {
    }

    /**
     * Bounds go into a new RectF, so later edits to one meta's rect do not show in the other.
     */
    public ImageMeta(ImageMeta other) {
      offsetX = other.offsetX;
      offsetY = other.offsetY;
      zoom = other.zoom;
      rotation = other.rotation;
      flipped = other.flipped;
      flippedVertically = other.flippedVertically;
      frameWidth = other.frameWidth;
      filterEffect = other.filterEffect;
      bounds = new RectF(other.bounds);
    }

    public static final Parcelable.Creator<ImageMeta> CREATOR = new Parcelable.Creator() {

      @Override
      public final ImageMeta createFromParcel(Parcel parcel) {
        return new ImageMeta(parcel);
      }

      @Override
      public final ImageMeta[] newArray(int size) {
        return new ImageMeta[size];
      }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with bounds first; any
     * change on one side must be mirrored on the other.
     */
    public ImageMeta(Parcel p) {
      bounds = p.readParcelable(RectF.class.getClassLoader());
      offsetX = p.readFloat();
      offsetY = p.readFloat();
      zoom = p.readFloat();
      rotation = p.readFloat();
      flipped = p.readByte() != 0;
      flippedVertically = p.readByte() != 0;
      frameWidth = p.readFloat();
      filterEffect = p.readInt();
    }
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
      // Booleans are stored as bytes 1 or 0 and read back as "!= 0".
      dest.writeParcelable(bounds, flags);
      dest.writeFloat(offsetX);
      dest.writeFloat(offsetY);
      dest.writeFloat(zoom);
      dest.writeFloat(rotation);
      dest.writeByte((byte) (flipped ? 1 : 0));
      dest.writeByte((byte) (flippedVertically ? 1 : 0));
      dest.writeFloat(frameWidth);
      dest.writeInt(filterEffect);
    }

    @Override
    public final String toString() {
      return "offsetX:" + offsetX + " offsetY:" + offsetY
          + " zoom:" + zoom
          + " rotate:" + rotation
          + " flipped:" + flipped
          + " flippedV:" + flippedVertically
          + " filterEffect:" + filterEffect
          + "frameW:" + frameWidth;
    }

    @Override
    public final int describeContents() {
      return 0;
    }
  }

  /**
   * The initial meta has null bounds and frameWidth 0, so hasFrame is false until a frame is
   * enabled.
   */
  public PhotoEditHelper() {
    meta = new ImageMeta();
  }

  /**
   * Caculate the best crop rect.
   */
  public static RectF calcProperRect(RectF container, RectF content, FitMode fitMode, VerticalAnchor anchor) {
    RectF resultRect = new RectF(container);
    float containerRatio = container.width() / container.height();
    float contentRatio = content.width() / content.height();

    // Adjust the size of the result rect according to fit mode.
    switch (fitMode) {
      case Fit:
        // make the result rect smaller to fit the content
        if (containerRatio > contentRatio) { // container is wider
          // The inset keeps the height and narrows the width to height * contentRatio, centered.
          resultRect.inset((container.width() - container.height() * contentRatio) / 2, 0);
        } else {
          resultRect.inset(0, (container.height() - container.width() / contentRatio) / 2);
        }
        break;
      case Fill: // make the result rect bigger to fill the whole container
        if (containerRatio < contentRatio) { // content is wider
          // Here the inset is negative, widening the rect past the container to width = height *
          // contentRatio.
          resultRect.inset((container.width() - container.height() * contentRatio) / 2, 0);
        } else {
          resultRect.inset(0, (container.height() - container.width() / contentRatio) / 2);
        }
        break;
      default:
        Logger.e("calcProperRect", "Invalid option");
        break;
    }

    // Adjust result rect's position vertically according to anchor.
    // default is vertical center.
    switch (anchor) {
      case VTop:
        final float offsetY = container.top - resultRect.top;
        resultRect.offset(0, offsetY);
        break;
      case VCenter:
        break;
      default:
        Logger.e("calcProperRect", "Invalid anchor");
        break;
    }
    return resultRect;
  }


  /**
   * Given a bitmap drawable, return a shade of gray drawable
   */
  public static BitmapDrawable grayBitmap(Resources res, BitmapDrawable bitmapDrawable) {
    BitmapDrawable bmpDrawableOut = null;
    try {
      Bitmap bitmap = bitmapDrawable.getBitmap();
      // The output is built from a bitmap of the same width and height, so no resizing takes
      // place.
      Bitmap bitmapOut = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
      bmpDrawableOut = new BitmapDrawable(res, bitmapOut);
      ColorMatrix matrix = new ColorMatrix();
      matrix.setSaturation(0);
      ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
      bmpDrawableOut.setColorFilter(cf);
    } catch (Exception e) {
      e.printStackTrace();
      bmpDrawableOut = bitmapDrawable;
    }

    return bmpDrawableOut;
  }

  /**
   * Remove any filter effects, and return a colored shade of drawable
   */
  public static BitmapDrawable colorBitmap(Resources res, BitmapDrawable bitmapDrawable) {
    BitmapDrawable bmpDrawableOut = null;
    try {
      Bitmap bitmap = bitmapDrawable.getBitmap();
      Bitmap bitmapOut = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
      bmpDrawableOut = new BitmapDrawable(res, bitmapOut);
      bmpDrawableOut.setColorFilter(null);
    } catch (Exception e) {
      e.printStackTrace();
      bmpDrawableOut = bitmapDrawable;
    }

    return bmpDrawableOut;
  }

  /**
   * Given a bitmap drawable drawable, create a sepia drawable
   */
  public static BitmapDrawable sepiaBitmap(Resources res, BitmapDrawable bitmapDrawable) {
    BitmapDrawable bmpDrawableOut = null;
    try {
      Bitmap bitmap = toSephia(bitmapDrawable);
      Bitmap bitmapOut = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
      bmpDrawableOut = new BitmapDrawable(res, bitmapOut);
    } catch (Exception e) {
      e.printStackTrace();
      bmpDrawableOut = bitmapDrawable;
    }

    return bmpDrawableOut;
  }

  /**
   * Return a sepia bitmap
   *
   * @return A sepia bitmap
   */
  public static Bitmap toSephia(BitmapDrawable bitmapDrawable) {
    Bitmap bitmap = bitmapDrawable.getBitmap();

    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    Bitmap newImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    int pix = 0;
    int newPix = 0;
    int red, newRed;
    int green, newGreen;
    int blue, newBlue;
    // Two int arrays of w * h hold the whole image at once.
    int[] pixels = new int[w * h];
    int[] out = new int[w * h];
    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
    for (int i = 0; i < pixels.length; i++) {
      pix = pixels[i];
      red = Color.red(pix);
      green = Color.green(pix);
      blue = Color.blue(pix);

      // Example pixel (200,100,50): red 58.2 + 56.9 + 7 = 122, green 51.6 + 50.8 + 6.2 = 108, blue
      // 40.2 + 39.5 + 4.85 = 84, after truncation.
      newRed = (int) ((red * .291) + (green * .569) + (blue * .14));
      newGreen = (int) ((red * .258) + (green * .508) + (blue * .124));
      newBlue = (int) ((red * .201) + (green * .395) + (blue * .097));

      // Each channel is capped at 255 before Color.rgb packs it.
      if (newRed > 255)
        newRed = 255;

      if (newBlue > 255)
        newBlue = 255;

      if (newGreen > 255)
        newGreen = 255;

      // Color.rgb sets alpha to 255, so the result is fully opaque whatever the source alpha.
      newPix = Color.rgb(newRed, newGreen, newBlue);
      out[i] = newPix;
    }

    newImage.setPixels(out, 0, w, 0, 0, w, h);

    return newImage;
  }

  /**
   * Wraps an angle into [0, 2π] by adding or subtracting 2π repeatedly. A result within 0.01 of 2π
   * becomes 0. Example: -π/2 becomes 3π/2.
   */
  public static float normalizeAngle(float angle) {
    float res = angle;
    while (res < 0) {
      res += Math.PI * 2;
    }
    while (res > Math.PI * 2) {
      res -= Math.PI * 2;
    }

    if (almostEqual(res, (float) (Math.PI * 2))) {
      return 0;
    } else {
      return res;
    }
  }

  /**
   * The tolerance is absolute, not relative; it is used for both radians and zoom comparisons.
   */
  public static boolean almostEqual(float a, float b) {
    final float EPSILON = 0.01f;
    return Math.abs(a - b) < EPSILON;
  }

  /**
   * Determine if the bitmap can be consider as square
   */
  public static boolean isAlmostSquareBitmap(Bitmap bitmap) {
    // Example: 1000x950 gives 1.053 and counts as square, while 1000x880 gives 1.136 and does not.
    float rate = (float) bitmap.getWidth() / bitmap.getHeight();
    // we consider it as square when its width/height's rate is between 0.9 and 1.1
    return rate >= 0.9f && rate <= 1.1f;
  }

  /**
   * Determine if the bitmap can be consider as square
   */
  public static boolean isAlmostSquareBitmap(float width, float height) {
    float rate = width / height;
    // we consider it as square when its width/height's rate is between 0.9 and 1.1
    return rate >= 0.9f && rate <= 1.1f;
  }

  /**
   * Returns the thickness for the size name divided by 300. Example: "8x10" gives 120 / 300 = 0.4.
   * The four small sizes and unknown names give 90 / 300 = 0.3. A switch on a null String throws
   * NullPointerException, so sizeName must be set.
   */
  public static float getPhotoFrameThickness(String sizeName) {
    AppController.sharedController();
    float frameThickness = 90;
    switch(sizeName) {
    case "4x6":
      break;
    case "5x7":
      break;
    case "6x8":
      break;
    case "5x5":
      break;
    case "8x10":
      frameThickness = 120;
      break;
    case "8x12":
      frameThickness = 120;
      break;
    case "10x15":
      frameThickness = 200;
      break;
    case "11x14":
      frameThickness = 220;
      break;
    case "12x18":
      frameThickness = 240;
      break;
    case "16x20":
      frameThickness = 320;
      break;
    case "20x30":
      frameThickness = 400;
      break;
    case "24x36":
      frameThickness = 480;
      break;
    case "30x40":
      frameThickness = 600;
      break;
    default:
      frameThickness = 90;
      break;

    }
    frameThickness = frameThickness / 300;
    return frameThickness;
  }

  public static boolean isSelectSuqareSize(RectF rectF) {
    // Applies the same 0.9 to 1.1 width-to-height band as isAlmostSquareBitmap, taken from the
    // rect's edges.
    float rate = (float) (rectF.right - rectF.left) / (float) (rectF.bottom - rectF.top);
    // we consider it as square when its width/height's rate is between 0.9 and 1.1
    return rate >= 0.9f && rate <= 1.1f;
  }
  public final void refreshMeta() {
    // Discards every edit, including flips, filter and frame width.
    meta = createDefaultMeta();
  }

  /**
   * Maps the bitmap through the current meta to get its on-canvas rect. It rescales that rect,
   * then shifts it so a smaller photo stays inside the photo rect and a larger one covers it. The
   * new origin and zoom are written back into meta.
   */
  public void fitPhotoToFrame() {
    boolean isSquareBitmap = PhotoEditHelper.isAlmostSquareBitmap(bitmapSize.width, bitmapSize.height);
    // getPhotoRect depends on the current frame width, so this target shrinks when a frame is on.
    RectF frameRect = getPhotoRect();
    RectF contentRect = new RectF(0, 0, bitmapSize.width, bitmapSize.height);
    Matrix matrix = buildMatrix(meta);
    matrix.mapRect(contentRect);
    float zoomRatio = 1;
    if (isSquareBitmap) {
      // For a square bitmap, zoom back to the default meta unless it is zoomed in beyond it.
      ImageMeta defaultMeta = createDefaultMeta();
      // A square photo zoomed out below the default returns to it. One zoomed in more than 0.01
      // past the default keeps a ratio of 1.
      if (meta.zoom - defaultMeta.zoom <= 0.01f) {
        zoomRatio = defaultMeta.zoom / meta.zoom;
      }
    } else {
      // Example: content 300x200 and frame 400x400. The content is relatively wider, so the ratio
      // is 400 / 200 = 2 and the photo grows to cover the frame; ratios below 1 are raised to 1,
      // so this step never shrinks.
      zoomRatio = getScaleRatio(contentRect, frameRect);
      if (zoomRatio <= 1) {
        zoomRatio = 1;
      }
    }
    Matrix zoomMatrix = new Matrix();
    // Scales about the point at half the rect's width and height, not about the rect's own center.
    zoomMatrix.postTranslate(-contentRect.width() / 2, -contentRect.height() / 2);
    zoomMatrix.postScale(zoomRatio, zoomRatio);
    zoomMatrix.postTranslate(contentRect.width() / 2, contentRect.height() / 2);
    zoomMatrix.mapRect(contentRect);

    // Set horizontal position

    // A photo narrower than the frame is kept inside it, a wider one has to cover it.
    if (contentRect.width() < frameRect.width()) {
      if (contentRect.right > frameRect.right) {
        contentRect.offset(frameRect.right - contentRect.right, 0);
      } else if (contentRect.left < frameRect.left) {
        contentRect.offset(frameRect.left - contentRect.left, 0);
      }
    } else {
      if (contentRect.right < frameRect.right) {
        contentRect.offset(frameRect.right - contentRect.right, 0);
      } else if (contentRect.left > frameRect.left) {
        contentRect.offset(frameRect.left - contentRect.left, 0);
      }

    }

  // Set vertical position
    if (contentRect.height() < frameRect.height()) {
      if (contentRect.bottom > frameRect.bottom) {
        contentRect.offset(0, frameRect.bottom - contentRect.bottom);
      } else if (contentRect.top < frameRect.top) {
        contentRect.offset(0, frameRect.top - contentRect.top);
      }
    } else {
      if (contentRect.bottom < frameRect.bottom) {
        contentRect.offset(0, frameRect.bottom - contentRect.bottom);
      } else if (contentRect.top > frameRect.top) {
        contentRect.offset(0, frameRect.top - contentRect.top);
      }
    }

    // The offset is where the bitmap origin lands. After a quarter turn of π/2 that origin sits on
    // the rect's right edge, after π in its bottom-right corner, and after 3π/2 in its bottom-left
    // corner. Any other rotation leaves meta unchanged.
    if (almostEqual(meta.rotation, 0)) {
      meta.offsetX = contentRect.left;
      meta.offsetY = contentRect.top;
      meta.zoom = meta.zoom * zoomRatio;
    } else if (almostEqual(meta.rotation, (float) (Math.PI / 2))) {
      meta.offsetX = contentRect.left + contentRect.width();
      meta.offsetY = contentRect.top;
      meta.zoom = meta.zoom * zoomRatio;
    } else if (almostEqual(meta.rotation, (float) Math.PI)) {
      meta.offsetX = contentRect.left + contentRect.width();
      meta.offsetY = contentRect.top + contentRect.height();
      meta.zoom = meta.zoom * zoomRatio;
    } else if (almostEqual(meta.rotation, (float) (Math.PI * 1.5))) {
      meta.offsetX = contentRect.left;
      meta.offsetY = contentRect.top + contentRect.height();
      meta.zoom = meta.zoom * zoomRatio;
    }
  }

  /**
   * Starts from the default meta, which is the final result when face detection is off or the fit
   * mode is Fit. Otherwise only the offsets move, shifting the Fill placement toward the face or,
   * with no face, centering it vertically.
   */
  public final void applyFaceDetection() {
    meta = createDefaultMeta();

    // Face detection is only applied when it is enabled in the developer settings.
    if (DeveloperPreferences.isFaceDetectionEnabled()) {
      // The same object as meta, so writes through editMeta change meta directly.
      ImageMeta editMeta = meta;
      Logger.d("face_detect", "getMetaWithFaceDetection");
      FitMode fitMode = chooseFitMode();
      // A photo that fits inside the frame needs no adjustment.
      if (fitMode != FitMode.Fit) {
        VerticalAnchor anchor = chooseAnchor();

        // area is shape of frame, the bitmap is the image that need to fit into the frame
        RectF areaRect = getFrameRect();
        RectF imageRect = new RectF(0, 0, bitmapSize.width, bitmapSize.height);
        // This is built on getFrameRect, not the photo rect that createDefaultMeta uses, so the
        // two rects can differ when a frame is on.
        RectF fittedRect = calcProperRect(areaRect, imageRect, fitMode, anchor);
        float fitWidth = fittedRect.width();
        float fitHeight = fittedRect.height();
        PointF fittedRectCenterPoint = new PointF(0, 0);
        fittedRectCenterPoint.x = fittedRect.width() / 2;
        fittedRectCenterPoint.y = fittedRect.height() / 2;

        // area rect
        RectF centeredAreaRect = new RectF(0, 0, canvasSize.width, canvasSize.height);
        PointF centeredAreaRectCenter = new PointF(0, 0);
        centeredAreaRectCenter.x = centeredAreaRect.width() / 2;
        centeredAreaRectCenter.y = centeredAreaRect.height() / 2;

        float fAdjustY = 0.0f;
        float fAdjustX = 0.0f;
        if (face != null) {
          // The face bounds are relative to the fitted rect.
          double faceLeft = face.x * fittedRect.width() + fittedRect.left;
          double faceTop = face.y * fittedRect.height() + fittedRect.top;
          RectF faceRect = new RectF((float) faceLeft, (float) faceTop,
              (float) (face.width * fittedRect.width() + faceLeft),
              (float) (face.height * fittedRect.height() + faceTop));
          Logger.d("face_detect", faceRect.toString());
          PointF faceRectCenter = new PointF(0, 0);
          faceRectCenter.x = (float) (face.width * fittedRect.width() / 2.0 + faceLeft);
          faceRectCenter.y = (float) (face.height * fittedRect.height() / 2.0 + faceTop);

          if (fitMode == FitMode.Fill) {
            if (faceRect.height() > centeredAreaRect.height()) {
              fAdjustY = centeredAreaRectCenter.y - faceRectCenter.y;
              fittedRect.top = (fittedRect.top + fAdjustY);
              fittedRect.bottom = (fittedRect.top + fitHeight);
            } else {
              if (faceRect.top < centeredAreaRect.top) {
                // Only reached when the face top is above the canvas top, which is 0. The photo
                // moves down so the face top lands at 0.
                fAdjustY = Math.abs(faceRect.top);
                fittedRect.top = (fittedRect.top + fAdjustY);
                fittedRect.bottom = (fittedRect.top + fitHeight);
              } else {
                fAdjustY = centeredAreaRectCenter.y - faceRectCenter.y;
                fittedRect.top = (fittedRect.top + fAdjustY);
                fittedRect.bottom = (fittedRect.top + fitHeight);
              }
            }
            // Adjust bottom and top
            if (fittedRect.bottom < areaRect.bottom) {
              fittedRect.top = (areaRect.bottom - fittedRect.height());
              fittedRect.bottom = (fittedRect.top + fitHeight);
            }
            if (fittedRect.top > areaRect.top) {
              fittedRect.top = (areaRect.top);
              fittedRect.bottom = (fittedRect.top + fitHeight);
            }
            // In either branch the photo shifts by the difference between the canvas center and
            // the face center.
            if (faceRect.width() > centeredAreaRect.width()) {
              fAdjustX = centeredAreaRectCenter.x - faceRectCenter.x;
              fittedRect.left = (fittedRect.left + fAdjustX);
              fittedRect.right = (fittedRect.left + fitWidth);
            } else {
              // by adjust the image from center to the face detection center.
              fAdjustX = centeredAreaRectCenter.x - faceRectCenter.x;
              fittedRect.left = (fittedRect.left + fAdjustX);
              fittedRect.right = (fittedRect.left + fitWidth);
            }
            // Adjust left and right
            if (fittedRect.right < areaRect.right) {
              fittedRect.left = (areaRect.right - fittedRect.width());
              fittedRect.right = (fittedRect.left + fitWidth);
            }
            if (fittedRect.left > areaRect.left) {
              fittedRect.left = (areaRect.left);
              fittedRect.right = (fittedRect.left + fitWidth);
            }
          } else {
            Logger.e("PhotoEditHelper", "We only add code to deal with FIT and FILL option. If there are new options, we need to add codes for them.");
          }
          // Final final set meta offset x&y
          editMeta.offsetX = (fittedRect.left);
          editMeta.offsetY = (fittedRect.top);
        } else if (fitMode == FitMode.Fill) {
          float fitSheetRatio = fittedRect.width() / fittedRect.height();
          float cardRatio = centeredAreaRect.width() / centeredAreaRect.height();
          if (fitSheetRatio < cardRatio) {
            fAdjustY = centeredAreaRectCenter.y - fittedRectCenterPoint.y;
            fittedRect.top = (fittedRect.top + fAdjustY);
            fittedRect.bottom = (fittedRect.top + fitHeight);
            editMeta.offsetY = fittedRect.top;
          }
        }
      }

      meta = editMeta;
    }
  }

  /**
   * Defaults to Fill. It gives Fit when no bitmap size is known, or when the bitmap is almost
   * square, the cart's square borderless flag is off and the photo rect is not almost square.
   */
  public FitMode chooseFitMode() {
    FitMode fitMode = FitMode.Fill;
    RectF centeredContainerRect = getPhotoRect();
    if (bitmapSize != null) {
      if (PhotoEditHelper.isAlmostSquareBitmap(bitmapSize.width, bitmapSize.height) && !Cart.getInstance().isSquareBorderlessCard && !isSelectSuqareSize(centeredContainerRect)) {
        fitMode = FitMode.Fit; // square bitmaps fit inside the frame
      }
    } else {
      fitMode = FitMode.Fit;
    }
    return fitMode;
  }

  /**
   * Gives VCenter only when the bitmap is almost square and relatively wider than the photo rect,
   * otherwise VTop. Example: bitmap 1000x950 (1.053) in a 300x400 photo rect (0.75) gives VCenter;
   * every non-square bitmap gives VTop.
   */
  public final VerticalAnchor chooseAnchor() {
    RectF containerRect = getPhotoRect();
    RectF sheetRect = new RectF(0, 0, bitmapSize.width, bitmapSize.height);
    VerticalAnchor anchor = VerticalAnchor.VTop;
    float ratioSheet = sheetRect.width() / sheetRect.height();
    float ratioContainer = containerRect.width() / containerRect.height();
    if (isSelectSuqareSize(sheetRect)) {
      if (ratioSheet > ratioContainer) {
        anchor = VerticalAnchor.VCenter;
      }
    }
    return anchor;
  }

  /**
   * Order matters: flips mirror the bitmap within its own bounds, then zoom, then rotation about
   * the origin, then the offset. Example: zoom 0.5, no rotation and offset (10,20) map bitmap
   * point (100,100) to (60,70).
   */
  public final Matrix buildMatrix(ImageMeta meta) {
    Matrix matrix = new Matrix();
    if (meta.flipped) {
      // Mirroring alone would put the bitmap at negative x; the translate brings it back into
      // 0..width.
      matrix.postScale(-1, 1);
      matrix.postTranslate(bitmapSize.width, 0);
    }
    if (meta.flippedVertically) {
      matrix.postScale(1, -1);
      matrix.postTranslate(0, bitmapSize.height);
    }
    matrix.postScale(meta.zoom, meta.zoom);
    matrix.postRotate((float) Math.toDegrees(meta.rotation), 0, 0);
    matrix.postTranslate(meta.offsetX, meta.offsetY);
    return matrix;
  }

  /**
   * Example: photo rect 300x300 and bitmap 600x400 choose Fill and VTop. The bounds become
   * -75..375 by 0..300, the offset (-75,0) and the zoom 450 / 600 = 0.75.
   */
  public ImageMeta createDefaultMeta() {
    RectF containerRect = getPhotoRect();
    RectF imageRect = new RectF(0, 0, bitmapSize.width, bitmapSize.height);
    ImageMeta editMeta = new ImageMeta();
    // default fit canvas
    editMeta.bounds = PhotoEditHelper.calcProperRect(containerRect, imageRect, chooseFitMode(), chooseAnchor());
    editMeta.offsetX = editMeta.bounds.left;
    editMeta.offsetY = editMeta.bounds.top;
    editMeta.zoom = editMeta.bounds.width() / bitmapSize.width;
    editMeta.rotation = 0;
    editMeta.flipped = false;
    editMeta.flippedVertically = false;
    editMeta.filterEffect = 0;
    editMeta.frameWidth = 0;

    return editMeta;
  }

  /**
   * Inverse of applyMeta: offsets become fractions of the default bounds size and zoom a multiple
   * of the default zoom. Example: default offsetX -75 with bounds width 450 and current offsetX
   * -30 gives 45 / 450 = 0.1. The result shares meta's bounds object.
   */
  public final ImageMeta toRelativeMeta() {
    ImageMeta result = new ImageMeta();
    ImageMeta defaultMeta = createDefaultMeta();

    result.bounds = meta.bounds;
    result.offsetX = (meta.offsetX - defaultMeta.offsetX) / defaultMeta.bounds.width();
    result.offsetY = (meta.offsetY - defaultMeta.offsetY) / defaultMeta.bounds.height();
    result.zoom = meta.zoom / defaultMeta.zoom;
    result.rotation = meta.rotation;
    result.flipped = meta.flipped;
    result.flippedVertically = meta.flippedVertically;
    result.filterEffect = meta.filterEffect;
    result.frameWidth = meta.frameWidth;

    return result;
  }

  /**
   * Floats, although built from ints, so setImageSize can set a fractional width.
   */
  public static final class BitmapSize {
    public float width, height;

    public BitmapSize(int width, int height) {
      this.width = width;
      this.height = height;
    }
  }

  /**
   * Copies crop offset and faces only; meta is not recomputed here.
   */
  public final void loadFromCartItem(CartItem uItem) {
    cropOffset = new PointF((float) uItem.cropOffsetX, (float) uItem.cropOffsetY);
    this.face = uItem.face;
    this.faces = uItem.faces;
  }

  public final boolean hasFrame() {
    return meta.frameWidth > 0.01f;
  }

  public final RectF getFrameRect() {
    // Canvas inset by the four margins; requires margins and canvasSize to be non-null.
    return new RectF(margins.left, margins.top, canvasSize.width - margins.right, canvasSize.height - margins.bottom);
  }

  /**
   * Fits the container's aspect ratio into the frame rect, centered. With a frame, that rect is
   * inset by the frame thickness scaled to it and fitted again. Example: frame rect 500x400,
   * container 5x4 and frameWidth 0.3 give a thickness of 500 * 0.3 / 5 = 30 and demi = 4 * 30 / 5
   * = 24. A landscape bitmap then gets inner (30,30,470,382); a portrait one gets (24,30,476,370).
   */
  public final RectF getPhotoRect() {
    final RectF frameRect = getFrameRect();
    final RectF contentRect = new RectF(0, 0, containerSize.width, containerSize.height);
    RectF photoRect = calcProperRect(frameRect, contentRect, FitMode.Fit, VerticalAnchor.VCenter);
    if (hasFrame()) {
      float maxLength = Math.max(photoRect.width(), photoRect.height());

      float maxBorderSize = Math.min(containerSize.width, containerSize.height);
      float maxFrameSpacing = Math.max(containerSize.width, containerSize.height);
      scaledFrameThickness = maxLength * meta.frameWidth / maxFrameSpacing;
      RectF innerPhotoRect;
      if (bitmapSize.width > bitmapSize.height || isAlmostSquareBitmap(bitmapSize.width, bitmapSize.height)) {
        float demi = maxBorderSize * scaledFrameThickness / maxFrameSpacing;
        innerPhotoRect = new RectF(
            frameRect.left + scaledFrameThickness,
            frameRect.top + scaledFrameThickness,
            frameRect.right - scaledFrameThickness,
            (float) (frameRect.bottom - (demi * 2.0 - scaledFrameThickness))
        );
      } else {
        float demi = maxBorderSize * scaledFrameThickness / maxFrameSpacing;
        innerPhotoRect = new RectF(
            frameRect.left + demi,
            frameRect.top + scaledFrameThickness,
            frameRect.right - demi,
            frameRect.bottom - scaledFrameThickness
        );
      }
      return PhotoEditHelper.calcProperRect(innerPhotoRect, contentRect, PhotoEditHelper.FitMode.Fit, PhotoEditHelper.VerticalAnchor.VCenter);
    }
    return photoRect;
  }

  /**
   * Returns the scale that makes the content cover the frame: heights are matched when the content
   * is relatively wider, otherwise widths.
   */
  public float getScaleRatio(RectF contentRect, RectF frameRect) {
    float ratio = 0;
    if (contentRect.width() / contentRect.height() > frameRect.width() / frameRect.height()) {
      ratio = frameRect.height() / contentRect.height();
    } else {
      ratio = frameRect.width() / contentRect.width();
    }
    return ratio;
  }

  /**
   * Rotates the offset point a quarter turn counterclockwise about the photo rect's center and
   * lowers the rotation by π/2. Because buildMatrix rotates about the origin before adding the
   * offset, the whole image turns about that center. Example: rotation 0 becomes 3π/2.
   */
  public final void rotateCounterClockwise() {
    RectF photoRect = getPhotoRect();
    PointF photoCenter = new PointF(photoRect.centerX(), photoRect.centerY());
    Matrix matrix = new Matrix();
    matrix.postTranslate(-photoCenter.x, -photoCenter.y);
    matrix.postRotate(-90);
    matrix.postTranslate(photoCenter.x, photoCenter.y);
    float[] pts = new float[]{meta.offsetX, meta.offsetY};
    matrix.mapPoints(pts);
    meta.offsetX = pts[0];
    meta.offsetY = pts[1];
    meta.rotation = normalizeAngle((float) (meta.rotation - Math.PI / 2));

  }

  public final void setBitmapSize(BitmapSize bitmapSize) {
    // imageSize is cleared, so setImageSize must be called again to reapply an aspect correction
    // to the new bitmap.
    this.bitmapSize = bitmapSize;
    imageSize = null;
  }

  public final void setImageSize(SizeF size) {
    // Non-positive sizes are ignored. A differing aspect ratio keeps the bitmap height and
    // recomputes the width. Example: bitmap 400x300 with image 3000x2000 gives width 300 * 1.5 =
    // 450. The ratio comparison is exact.
    if (Float.compare(size.width, 0f) > 0 && Float.compare(size.height, 0f) > 0) {
      imageSize = size;
      if (bitmapSize != null && Float.compare(bitmapSize.width, 0f) > 0 && Float.compare(bitmapSize.height, 0f) > 0) {
        float bitmapAspectRatio = bitmapSize.width / bitmapSize.height;
        float imageAspectRatio = imageSize.width / imageSize.height;
        if (Float.compare(bitmapAspectRatio, imageAspectRatio) != 0) {
          bitmapSize.width = bitmapSize.height * imageAspectRatio;
        }
      }
    }
  }

  public final void setFrameEnabled(boolean isFrameEnabled) {
    if (isFrameEnabled) {
      // sizeName must be non-null when enabling, because getPhotoFrameThickness switches on it.
      meta.frameWidth = getPhotoFrameThickness(sizeName);
    } else {
      meta.frameWidth = 0;
    }
    // Called for its side effect of updating scaledFrameThickness from the new frame width.
    getPhotoRect();
    float frameWidth = meta.frameWidth;
  }

  public final void applyMeta(ImageMeta editMeta) {
    // Set first because createDefaultMeta reaches getPhotoRect, which depends on hasFrame; the
    // default is therefore computed for the target frame.
    meta.frameWidth = editMeta.frameWidth;
    ImageMeta defaultMeta = createDefaultMeta();
    ImageMeta appliedMeta = new ImageMeta();
    appliedMeta.bounds = defaultMeta.bounds;
    // Relative offsets from toRelativeMeta are scaled by the default bounds. Example: 0.1 * 450
    // added to -75 gives -30.
    appliedMeta.offsetX = defaultMeta.offsetX + (defaultMeta.bounds.width() * editMeta.offsetX);
    appliedMeta.offsetY = defaultMeta.offsetY + (defaultMeta.bounds.height() * editMeta.offsetY);
    appliedMeta.zoom = defaultMeta.zoom * editMeta.zoom;
    appliedMeta.rotation = normalizeAngle(editMeta.rotation);
    appliedMeta.flipped = editMeta.flipped;
    appliedMeta.flippedVertically = editMeta.flippedVertically;
    appliedMeta.filterEffect = editMeta.filterEffect;
    appliedMeta.frameWidth = editMeta.frameWidth;
    meta = appliedMeta;
  }

  /**
   * Scales the offset about the pivot and multiplies the zoom, so the bitmap point shown under the
   * pivot stays there. Example: pivot (100,100), offset (0,0) and ratio 2 give offset (-100,-100)
   * and a doubled zoom.
   */
  public final void zoomAround(PointF pivot, float ratio) {
    Matrix matrix = new Matrix();
    matrix.postTranslate(-pivot.x, -pivot.y);
    matrix.postScale(ratio, ratio);
    matrix.postTranslate(pivot.x, pivot.y);

    float[] pts = new float[]{meta.offsetX, meta.offsetY};
    matrix.mapPoints(pts);
    meta.offsetX = pts[0];
    meta.offsetY = pts[1];
    meta.zoom *= ratio;
  }

}
