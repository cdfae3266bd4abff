/*
 * A text view that shows a caption's text and lets the user drag, pinch-scale and twist-rotate it.
 * TouchListener feeds each event to a PinchDetector, whose ScaleListener adds up finger rotation
 * in rotationAccum. It then sorts the gesture into a mode using touchSlop and finger spacing, and
 * moves, scales or rotates the caption by changing its layoutRect and captionRect in place,
 * storing scale and angle in its jsonData and copying position and size into the view's margins,
 * size, rotation and text size. With limitOutOfBounds set, each candidate rect is checked against
 * caption.limitRect; a blocked change notifies TouchBoundsListener, and scale or rotation also
 * nudges the caption back through keepInsideBounds. buildLayout and measureCaptionText configure
 * one shared TextLayout to fit text into the caption's area, and most members read caption without
 * a null check, so setEditCaption must come first.
 */
package com.zalrolix.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import gesture.PinchDetector;
import com.zalrolix.common.MDCart;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.BaseSlot;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.MDMultiBaseCaption;
import user.UserInfo;
import typeface.FontInfo;
import session.UserSession;
import textlayout.TextLayout;
import logging.Logger;
import slots.TextSlot;

import org.json.JSONException;

// 负责文字的拖动, 缩放, 旋转.
// 包含以下功能:
// move 功能.
// resize 功能.
// rotation of the text view , 确保边界正确,才可以.
// 文字点击回调
public class TextTouchView extends MDTextView {

	public static final int DEBUG_LEVEL = 0;

	/**
	 * Shared model of the text's geometry and saved data; moves, scales and rotations write into
	 * its rects and jsonData directly.
	 */
	public MDMultiBaseCaption caption;

	/**
	 * Receives every touch event before the mode logic so ScaleListener.onRotate can update
	 * rotationAccum.
	 */
	public PinchDetector gestureDetector;


	/**
	 * Pixel threshold reused three ways: finger travel that starts a drag, spacing change that
	 * starts a zoom, and 1.5 times it for spacing change that sets the rotating flag.
	 */
	public int touchSlop = 0;
	/**
	 * Degrees summed from PinchDetector rotation deltas; more than 5 in either direction with two
	 * or more fingers switches to rotate mode, and a two-finger ACTION_POINTER_UP resets it to 0.
	 */
	public float rotationAccum = 0;

	public TextChangeListener textChangeListener = null;
	public ClickListener clickListener = null;
	public TouchBoundsListener boundsListener = null;
	public TouchActionListener touchActionListener = null;

	/**
	 * Handles every touch sequence through the mode switch in onTouch.
	 */
	public TouchListener touchListener = new TouchListener();

	public boolean showCompoundDrawable = false;
	/**
	 * Drawn as the right-hand resize handle; its bounds width, set in addResizeHandle, is also the
	 * hit width used by isHandleClicked.
	 */
	public Drawable handleDrawable = getResources().getDrawable(android.R.drawable.presence_offline);
	/**
	 * When true, moves, scales and rotations are first tried on a copy of captionRect and refused
	 * if the result leaves caption.limitRect.
	 */
	public boolean limitOutOfBounds = false;
	/**
	 * The zoom and rotate flags only gate applying the change; mode detection still enters zoom or
	 * rotate mode when they are false.
	 */
	public boolean zoomEnable = true;
	public boolean rotateEnable = true;
	/**
	 * Both flags only affect which text measureCaptionText picks.
	 */
	public boolean showSampleText = false;
	public boolean showPlaceHolder = false;

	public TextTouchView(Context context) {
		super(context);

		initGesture(context);
	}

	public final void initGesture(Context context) {
		// 用于移动事件的触发阀值
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The ScaleListener passed here is what feeds rotationAccum during multi-finger gestures.
		gestureDetector = new PinchDetector(context, new ScaleListener());
	}

	public TextTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initGesture(context);
	}

	public TextTouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initGesture(context);
	}

	/**
	 * Reused by buildLayout, measureCaptionText and the zoom path; each caller overwrites only the
	 * fields it sets, so other fields keep the previous caller's values.
	 */
	public TextLayout layoutHelper = null;
	/**
	 * Returns null when there is no slot, caption or text; otherwise it sets the helper's font,
	 * text, bounds, spacing and autoSize and returns the result of TextLayout.build.
	 */
	public final TextLayout.LayoutResult buildLayout(MDMultiBaseCaption caption, String text, FontInfo font, boolean autoSize) {
		TextSlot slot = getSlot();
		if (slot == null || caption == null || text == null) {
			return null;
		}

		if (layoutHelper == null) {
			layoutHelper = new TextLayout();
		}
		layoutHelper.font = font;
		layoutHelper.text = text;
		// Width always comes from limitRect; height comes from limitRect in the multi-line branch
		// and from layoutRect in the single-line one.
		float slotW = caption.limitRect.width();
		float slotH = 0;
		// Example: line height 20, spacing ratio 0.5, paddingRatio 0.1, limit height 100 gives
		// lineSpace 10, paddingY 4, slotH 96; widthRatio 0.2 plus font scale 0.3 gives ws 0.5 and
		// lineSpacing 5; maxLines 3 gives lh 30 + 2*10*0.5 = 40, so slotH becomes 40.
		if (slot.isMultiLine()) {
			float lineH = caption.getSlotHeight();
			float lineSpace = lineH * caption.getSpacingRatio();
			float paddingY = lineH * slot.paddingRatio * 2;
			slotH = caption.limitRect.height() - paddingY;

			// With no font, 0 is added, so the line-spacing factor is the slot's widthRatio alone.
			float ws = slot.widthRatio;
			FontInfo fi=layoutHelper.font;
			float f=fi!=null?fi.scale:0;
			ws += f;
			layoutHelper.lineSpacing = lineSpace * ws;

			// A maxLines of 0 or less means no cap: the height stays at the padded limit height.
			if (slot.maxLines > 0) {
				float lh = slot.maxLines * lineSpace;
				if (slot.maxLines > 1) {
					lh += (slot.maxLines - 1) * lineSpace*ws;
				}
				slotH = Math.min(lh, slotH);
			}

			layoutHelper.fontSize = lineSpace;
			layoutHelper.bounds = new RectF(0, 0, slotW, slotH);
		} else {
			slotH = caption.layoutRect.height();
			layoutHelper.bounds = new RectF(0, 0, slotW, slotH);
		}
		layoutHelper.slot = slot;
		layoutHelper.letterSpacing = getMyLetterSpacing();
		// The font's own spacing for the caption's text scale replaces the view's letter spacing
		// unless the slot asks for default spacing or no font is given.
		if (!slot.useDefaultSpacing && font != null) {
			layoutHelper.letterSpacing = font.computeSpacing(caption.getTextScale());
		}
		layoutHelper.autoSize = autoSize;
		return layoutHelper.build();
	}

	/**
	 * Picks the text to show, lays it out in the caption's current size, sets text size, maybe
	 * line height, and the text itself, and returns the layout result, or null when both caption
	 * dimensions are negative.
	 */
	public final TextLayout.LayoutResult measureCaptionText() {
		if (layoutHelper == null) {
			layoutHelper = new TextLayout();
		}
		// Only both dimensions negative count as unmeasured; a single negative dimension still
		// goes into the bounds.
		PointF sp = caption.getSize();
		if (sp.x < 0 && sp.y < 0) {
			return null;
		}
		layoutHelper.fontSize = caption.getLineHeight() * caption.getTextScale();
		layoutHelper.slot = getSlot();
		layoutHelper.font = getWdFont();
		String text = "";
		boolean sampleShown = false;
		// Text priority: the caption's own text if custom or non-empty, else the slot's default
		// text, replaced by sample text when enabled and present, then the placeholder if the text
		// is still empty and placeholders are on.
		if (caption.isCustomText() || !TextUtils.isEmpty(caption.getText())) {
			text = caption.getText();
		} else {
			text = layoutHelper.slot.text;
			if (showSampleText && !TextUtils.isEmpty(layoutHelper.slot.sampleText)) {
				sampleShown = true;
				text = getSampleText();
			}
		}
		if (showPlaceHolder && TextUtils.isEmpty(text)
				&& !TextUtils.isEmpty(caption.getPlaceholderText())) {
			text = caption.getPlaceholderText();
		}
		layoutHelper.text = text;
		layoutHelper.letterSpacing = getMyLetterSpacing();
		layoutHelper.bounds = new RectF(0, 0, sp.x, sp.y);
		// Auto-sizing is only requested for sample text.
		layoutHelper.autoSize = sampleShown;
		TextLayout.LayoutResult result = layoutHelper.build();

		// Fixed-size slots ignore the layout result and keep the size from the line height.
		if (layoutHelper.slot.fixedSize) {
			setTextSize(getTextLineHeight());
		} else if (result != null) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, result.textSize);
			// Line height is only reset for sample text and only when it differs from the current
			// one by more than 1 pixel.
			if (sampleShown && Math.abs(result.lineHeight - getTextLineHeight()) > 1) {
				setLineHeight(result.lineHeight);
			}
		}

		setText(text);
		return result;
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {


		return super.dispatchTouchEvent(event);

	}

	/**
	 * Requires a slot with non-null sampleText; measureCaptionText only calls this after checking
	 * the sample text is non-empty.
	 */
	public String getSampleText() {
		BaseSlot slot = getSlot();
		String sampleText = slot.sampleText;

		// The sender token becomes the session user's name, or is removed when there is no user or
		// the name is empty.
		if (sampleText.contains("%sender%")) {
			String sName = "";
			UserInfo user = UserSession.getInstance().user;
			if (user != null && !TextUtils.isEmpty(user.name)) {
				sName = user.name;
			}
			sampleText = sampleText.replace("%sender%", sName);
		}
		if (sampleText.contains("%recipient%")) {
			MDCart.getInstance();
			String rName  = "";
			sampleText = sampleText.replace("%recipient%", rName);
		}
		return sampleText;
	}

	// 限制文字不能超过边界
	public final void keepInsideBounds(RectF rect) {
		// At most 4 pixels per call, capped by the room left on the opposite side. Example: limit
		// 0..100 and rect from -2 to 50 gives offsetX = min(4, 100 - 50) = 4, a nudge right.
		float paddingX = 4;
		RectF limit = caption.limitRect;
		// No limit area, or a rect as wide or tall as the limit, means no nudge is tried, since a
		// rect that size can never fit.
		if (limit.isEmpty()) {
			return;
		}
		if (rect.width() >= limit.width() || rect.height() >= limit.height()) {
			return;
		}

		// Edges are checked in the order left, top, right, bottom, and only the first one touched
		// is corrected on this call.
		if (rect.left <= limit.left) {
			float offsetX = Math.min(paddingX, limit.right - rect.right);
			translateCaption(new PointF(offsetX, 0));
			return;
		} else if (rect.top <= limit.top) {
			float offsetY = Math.min(paddingX, limit.bottom - rect.bottom);
			translateCaption(new PointF(0, offsetY));
			return;
		} else if (rect.right >= limit.right) {
			float offsetX = -Math.min(paddingX, rect.left - limit.left);
			translateCaption(new PointF(offsetX, 0));
			return;
		} else if (rect.bottom >= limit.bottom) {
			float offsetY = -Math.min(paddingX, rect.top - limit.top);
			translateCaption(new PointF(0, offsetY));
			return;
		}
	}

	// 移动layout
	public final void translateCaption(PointF offset) {
		// Called for drag steps and keepInsideBounds nudges alike, so onTouchEnd fires on every
		// one of them.
		if (touchActionListener != null) {
			touchActionListener.onTouchEnd();
		}
		float offsetX = offset.x;
		float offsetY = offset.y;
		RectF rect = caption.limitRect;
		// mapRect of the translated and rotated copy gives the axis-aligned bounds of the rotated
		// caption, which is what must fit inside the limit.
		if (limitOutOfBounds && rect != null) {
			RectF newCaptionRect = new RectF(caption.captionRect);
			Matrix matrix = new Matrix();
			matrix.postTranslate(offsetX, offsetY);
			matrix.postRotate(getRotation(), newCaptionRect.centerX(),
					newCaptionRect.centerY());
			matrix.mapRect(newCaptionRect);
			if (!rect.contains(newCaptionRect)) {
				// Once out of bounds, only the larger offset component is kept; this writes into
				// the caller's PointF. Example: offset (5, 1) becomes (5, 0).
				if (Math.abs(offsetX) > Math.abs(offsetY)) {
					offset.y = 0;
					if (offset.x > 0) {
						// For a rightward move the step is refused if the moved bounds' left is at
						// or past the limit's left or their right is at or past its right; the
						// other three directions mirror this.
						if (newCaptionRect.left >= rect.left
								|| newCaptionRect.right >= rect.right) {
							if (boundsListener != null) {
								boundsListener.onBoundsExceeded();
							}
							return;
						}
					} else {
						if (newCaptionRect.right <= rect.right
								|| newCaptionRect.left <= rect.left) {
							if (boundsListener != null) {
								boundsListener.onBoundsExceeded();
							}
							return;
						}
					}
				} else {
					offset.x = 0;
					if (offset.y > 0) {
						if (newCaptionRect.top >= rect.top
								|| newCaptionRect.bottom >= rect.bottom) {
							if (boundsListener != null) {
								boundsListener.onBoundsExceeded();
							}
							return;
						}
					} else {
						if (newCaptionRect.bottom <= rect.bottom
								|| newCaptionRect.top <= rect.top) {
							if (boundsListener != null) {
								boundsListener.onBoundsExceeded();
							}
							return;
						}
					}
				}
			}
		}
		// Reached when bounds checking is off, the moved rect fits, or the single-axis move passed
		// the checks.
		applyTranslation(offset);
	}

	// 应用移动后,布局文字层
	// 放置布局位置
	public final void applyTranslation(PointF offset) {
		// Shifts both caption rects in place, then has the caption recompute its layout before its
		// position is read.
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset.x, offset.y);
		matrix.mapRect(caption.layoutRect);
		matrix.mapRect(caption.captionRect);
		caption.updateLayout();
		// Requires a parent whose layout params are MarginLayoutParams; the cast fails otherwise.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
		// Margins are caption position minus view translation, so margin plus translation lands
		// the view on the caption's position.
		params.leftMargin = Math.round(caption.getPosition().x - getTranslationX());
		params.topMargin = Math.round(caption.getPosition().y - getTranslationY());
		setLayoutParams(params);
	}

	// 在右侧增加水平方向控制点
	public final void addResizeHandle() {
		// Handle size is a quarter of the caption height. Example: height 80 gives a 20 by 20
		// handle and 20 extra pixels of width.
		int delta = (int) (caption.getSize().y * 0.25F);
		// Each call adds to the current width, whatever earlier calls already added.
		getLayoutParams().width += delta;
		handleDrawable.setBounds(0, 0, delta, delta);
		setCompoundDrawables(null, null, handleDrawable, null);
	}

	/**
	 * Example: width 200, right padding 10, handle width 20 means an ACTION_UP with x above 170
	 * counts as a handle tap.
	 */
	public static boolean isHandleClicked(TextTouchView v, MotionEvent event) {
		// Index 2 of the compound drawables is the right-hand one. The hit area uses the
		// bounds width set in addResizeHandle.
		return v.showCompoundDrawable && v.getCompoundDrawables()[2] != null
				&& event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > v.getWidth() - v.getPaddingRight() - v.handleDrawable.getBounds().width();
	}

	public void setShowCompoundDrawable(boolean show) {
		this.showCompoundDrawable = show;
		if (show) {
			addResizeHandle();
		}
	}

	public void setLimitOutOfBounds(boolean limit) {
		this.limitOutOfBounds = limit;
	}

	public void setRotateEnable(boolean enable) {
		this.rotateEnable = enable;
	}

	public void setZoomEnable(boolean enable) {
		this.zoomEnable = enable;
	}

	public void setShowSampleText(boolean showSample) {
		this.showSampleText = showSample;
	}

	public void setShowPlaceHolder(boolean showHint) {
		this.showPlaceHolder = showHint;
	}

	public void setTextChangeListener(TextChangeListener listener) {
		this.textChangeListener = listener;
	}

	/**
	 * Overloads rather than replaces View's setOnClickListener; this listener is only called from
	 * the ACTION_UP handling in TouchListener.
	 */
	public void setOnClickListener(ClickListener l) {
		this.clickListener = l;
	}

	public void setGestureListener(GestureListener l) {
	}

	public void setTouchBoundsListener(TouchBoundsListener l) {
		this.boundsListener = l;
	}

	public void setTouchActionListener(TouchActionListener l) {
		this.touchActionListener = l;
	}

	/**
	 * Notified after each drag step, zoom step, rotate step and handle tap.
	 */
	public interface TextChangeListener {
		void textChanged(View v);
	}

	/**
	 * Both callbacks come from ACTION_UP: onDrawableTap when the release is on the handle, onTap
	 * otherwise.
	 */
	public interface ClickListener {
		void onTap();

		void onDrawableTap();
	}

	public interface GestureListener {

		void onGesture();
	}

	/**
	 * Fired whenever a move, scale or rotation is refused for leaving caption.limitRect.
	 */
	public interface TouchBoundsListener {

		void onBoundsExceeded();

	}

	/**
	 * onScaleStart fires on every applied zoom step attempt, onRotateStart on every rotate step
	 * within 30 degrees, and onTouchEnd at the start of every translateCaption call.
	 */
	public interface TouchActionListener {

		void onScaleStart();

		void onRotateStart();

		void onTouchEnd();

	}

	/**
	 * Must be called before touch handling, measureCaptionText, keepInsideBounds or the translate
	 * methods, which all use this field without a null check.
	 */
	public void setEditCaption(MDMultiBaseCaption caption) {
		this.caption = caption;
	}

	/**
	 * Raw screen coordinates of the latest event and of the last ACTION_DOWN; their difference
	 * decides whether a single finger has moved past touchSlop.
	 */
	public int touchRawX, touchRawY;
	public int downRawX, downRawY;
	/**
	 * Time of the last ACTION_DOWN, used for the 200 ms tap window on release.
	 */
	public long lastTouchTime = 0;

	/**
	 * Mode values are 0 none, 1 drag, 2 zoom and 3 rotate; the mode is chosen on each ACTION_MOVE
	 * and reset on down, pointer down and release.
	 */
	public final class TouchListener implements OnTouchListener {
		/**
		 * 触摸模式：无、拖拽、缩放、旋转
		 */
		public int mode = 0;
		public PointF lastPoint = new PointF();
		public PointF midPoint = new PointF();

		public float startX;
		public float startY;

		public float lastRawX;
		public float lastRawY;

		/**
		 * Spacing at the last pointer down or last applied zoom step; each zoom step is scaled
		 * relative to it, so scaling is incremental.
		 */
		public float startSpacing = 1.0f;
		/**
		 * Spacing when the second finger first landed; 0 means not yet recorded, and it is cleared
		 * on release, cancel and two-finger pointer up.
		 */
		public float initialSpacing = 0;
		/**
		 * Finger angle at the last pointer down; rotation uses the change from this angle.
		 */
		public float startAngle;
		/**
		 * Masked action code of the previous event, read on the next event to detect a pointer-up
		 * and to tell a tap from a drag.
		 */
		public int pointerState;

		public boolean rotating = false;

		/**
		 * Position at ACTION_DOWN, compared with lastPoint on release for the tap-distance check.
		 */
		public PointF downPoint = null;

		/**
		 * 计算旋转角度
		 *
		 * @param event
		 * @return 旋转角度
		 */
		public static float angleOf(MotionEvent event) {
			// Result is in degrees between -180 and 180, from the vector of pointer 1 to pointer
			// 0.
			if (event.getPointerCount() < 2) {
				return 0;
			}
			double rady = Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1));
			return (float) Math.toDegrees(rady);
		}

		/**
		 * 两点触摸的距离
		 */
		public static float spacingOf(MotionEvent event) {
			// Example: pointers at (0, 0) and (30, 40) give 50; with one pointer the result is 1.
			if (event.getPointerCount() < 2) {
				return 1;
			}
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		public static void storeEventPoint(PointF point, MotionEvent event) {
			point.set(event.getX(), event.getY());
		}

		/**
		 * 两点桌点的中点
		 */
		public final void computeMidpoint(PointF point, MotionEvent event) {
			// With one pointer this yields half of its coordinates; with two, the coordinate sum
			// less the view's position, halved.
			if (event.getPointerCount() < 2) {
				point.set(event.getX(0) / 2f, event.getY(0) / 2f);
				return;
			}
			float x = event.getX(0) + event.getX(1) - getX();
			float y = event.getY(0) + event.getY(1) - getY();
			point.set(x / 2f, y / 2f);
		}

		public final void setMode(int mode) {
			this.mode = mode;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public final boolean onTouch(View view, MotionEvent event) {
			// 把事件给gesturedetector, 用于计算旋转角度
			PinchDetector detector = gestureDetector;
			// Every event goes to the detector first, starting a new gesture or updating the one
			// in progress, so rotationAccum is current before the mode logic reads it.
			int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
			try {
				// An IllegalArgumentException from the detector is printed and the event still
				// goes through the mode logic below.
				if (!detector.gestureInProgress) {
					detector.handleStartEvent(event, actionCode);
				} else {
					detector.handleProgressEvent(event, actionCode);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			// 记录当前触摸点
			touchRawX = (int) event.getRawX();
			touchRawY = (int) event.getRawY();

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					Logger.debug("TextTouchView", "TextTouchView - onTouch--->>>ACTION_DOWN count = " + event.getPointerCount());

					downRawX = (int) event.getRawX();// 初始化触摸点
					downRawY = (int) event.getRawY();

					lastRawX = event.getRawX();
					lastRawY = event.getRawY();
					lastPoint.set(event.getX(), event.getY());
					// A new sequence starts in mode 0; the pointer-count check moves straight to
					// drag only if the down already carries several pointers.
					setMode(0);
					if (event.getPointerCount() > 1) {
						setMode(1);
					}
					// Tap detection on ACTION_UP measures time from this moment.
					lastTouchTime = System.currentTimeMillis();
					// Both names point to one PointF until a move branch gives lastPoint a new
					// object; later in-place updates through storeEventPoint then no longer touch
					// downPoint.
					downPoint = lastPoint;
				}
				break;
				case MotionEvent.ACTION_POINTER_DOWN: {
					Logger.debug("TextTouchView", "TextTouchView - onTouch--->>>ACTION_POINTER_DOWN count = " + event.getPointerCount());

					// Finger angle and spacing are re-based at every extra finger so zoom and
					// rotation measure change from here.
					startAngle = angleOf(event);
					// Recorded only for the second finger and only once until a reset clears it
					// back to 0.
					if (event.getPointerCount() == 2 && initialSpacing == 0) {
						initialSpacing = spacingOf(event);
					}
					startSpacing = spacingOf(event);
					if (startSpacing > 10f) {
						computeMidpoint(midPoint, event);
					}
					// Back to mode 0 so the next move decides between zoom and rotate.
					setMode(0);
				}
				break;

				case MotionEvent.ACTION_MOVE: {
					// Measured fresh on each move and compared with startSpacing and
					// initialSpacing below.
					float endSpacing = spacingOf(event);

					boolean moved = Math.abs(downRawX - touchRawX) > touchSlop
							|| Math.abs(downRawY - touchRawY) > touchSlop;// 当前触摸点是否移动

					// Drag needs one finger whose total travel from the down point exceeds
					// touchSlop; zoom needs several fingers and a spacing change past touchSlop,
					// and is not entered while rotating.
					if (moved && event.getPointerCount() == 1) {
						setMode(1);// drag
					} else if (mode != 3 && event.getPointerCount() > 1
							&& Math.abs(startSpacing - endSpacing) > touchSlop) {
						setMode(2); // zoom
					}

					// Set only while zooming when spacing has changed by more than 1.5 times
					// touchSlop since the second finger; with slop 8, a change of 13 sets it.
					if (mode == 2 && Math.abs(initialSpacing - endSpacing) > touchSlop * 1.5f) {
						rotating = true;
					}

					// Rotate mode is entered once the accumulated twist passes 5 degrees, unless
					// the gesture is already a zoom with the rotating flag set.
					if (event.getPointerCount() > 1 && Math.abs(rotationAccum) > 5) {
						if (!rotating || mode != 2) {
							rotating = false;
							setMode(3); // rotate
						}
					}

					switch (mode) {
						case 0: {
							lastPoint = new PointF(event.getX(), event.getY());
						}
						break;
						case 1: {
							// Pairs with the ACTION_POINTER_UP state stored at the end of the
							// pointer-up branch: the first move after a finger lifts only re-bases
							// the raw position, so the drag does not jump to the remaining finger.
							if (pointerState == MotionEvent.ACTION_POINTER_UP) {
								// 当前两个手指触摸点抬起到还剩最后一个时候，重置界面触摸点状态
								pointerState = MotionEvent.ACTION_UP;
								storeEventPoint(lastPoint, event);
								lastRawX = event.getRawX();
								lastRawY = event.getRawY();
								Logger.debug("TextTouchView", "TextTouchView - onTouch--->>>ACTION_POINTER_UP count = " + event.getPointerCount());
								return true;
							} else {
								Logger.debug("TextTouchView", "TextTouchView - onTouch--->>>ACTION_MOVE --- DRAG , count = " + event.getPointerCount());
							}

							// Drags only while the touch point stays inside the view's own area;
							// leaving it drops to mode 0 for this event.
							if (event.getX() > 0 && event.getY() > 0
									&& !(event.getX() > getWidth())
									&& !(event.getY() > getHeight())) {
								startX = startX + event.getRawX() - lastRawX;
								startY = startY + (event).getRawY()
										- lastRawY;
								PointF newPoint = new PointF(startX, startY);
								// Raw screen deltas are used because the view itself moves, which
								// would shift coordinates local to it.
								translateCaption(new PointF((event).getRawX()
										- lastRawX, (event).getRawY() - lastRawY));
								lastRawX = event.getRawX();
								lastRawY = event.getRawY();
								if (textChangeListener != null) {
									textChangeListener.textChanged(view);
								}
							} else {
								setMode(0);
								return true;
							}
							lastPoint = new PointF(event.getX(), event.getY());
						}
						break;
						case 2: // zoom
						{
							Logger.debug("TextTouchView", "TextTouchView - onTouch--->>>ACTION_MOVE --- ZOOM , count = " + event.getPointerCount());
							if (zoomEnable) {
								float endSpacing2 = spacingOf(event);
								// Example: startSpacing 100 and current spacing 120 give scale
								// 1.2.
								float scale = (endSpacing2 / startSpacing);// 得到缩放倍数
								// Steps are applied only with fingers more than 10 pixels apart
								// and a spacing change of more than 1 pixel.
								if (endSpacing2 > 10f) {
									if (endSpacing2 > startSpacing + 1
											|| endSpacing2 < startSpacing - 1) {
										if (touchActionListener != null) {
											touchActionListener.onScaleStart();
										}
										float oldScale = caption.getScale();
										float newScale = oldScale * scale;
										applyScale:
										{
											// Minimum scale: a caption at scale 0.3 stepped by 1.2
											// reaches 0.36 and is applied, while a result of 0.35
											// or less is skipped.
											if (newScale <= 0.35f) {
												break applyScale;
											}
											// Only growing steps are refused at the limit;
											// shrinking is allowed even when the rect is outside
											// it.
											if(limitOutOfBounds && caption.limitRect != null)
											{
												RectF newCaptionRect = new RectF(caption.captionRect);
												Matrix matrix = new Matrix();
												matrix.postScale(scale, scale, newCaptionRect.centerX(), newCaptionRect.centerY());
												matrix.postRotate(getRotation(), newCaptionRect.centerX(),
														newCaptionRect.centerY());
												matrix.mapRect(newCaptionRect);
												// A refused step also nudges the caption up to 4
												// pixels back toward the limit.
												if (!caption.limitRect.contains(newCaptionRect) && newScale >= oldScale) {
													if (boundsListener != null) {
														boundsListener.onBoundsExceeded();
													}
													keepInsideBounds(newCaptionRect);
													break applyScale;
												}
											}

											// The real scale is applied around the layout rect's
											// center to both caption rects, then the caption
											// recomputes its layout.
											Matrix matrix = new Matrix();
											matrix.postScale(scale, scale, caption.layoutRect.centerX(),
													caption.layoutRect.centerY());
											matrix.mapRect(caption.layoutRect);
											matrix.mapRect(caption.captionRect);
											caption.updateLayout();
											// The scale is kept in the caption's JSON under
											// "slot_scale"; a JSONException is only printed.
											float savedScale = caption.getScale() * scale;
											try {
												caption.jsonData.put("slot_scale", savedScale);
											} catch (JSONException e) {
												e.printStackTrace();
											}

											// View line height, slot height, size and margins are
											// copied from the rescaled caption so the view matches
											// it.
											setLineHeight(caption.getLineHeight());
											setSlotHeight(caption.getSlotHeight());

											ViewGroup.MarginLayoutParams layoutParams =
													(ViewGroup.MarginLayoutParams) TextTouchView.this.getLayoutParams();
											layoutParams.width = caption.getLayoutSize().x;
											layoutParams.height = caption.getLayoutSize().y;
											layoutParams.leftMargin = Math.round(caption.getPosition().x - getTranslationX());
											layoutParams.topMargin = Math.round(caption.getPosition().y - getTranslationY());
											TextTouchView.this.setLayoutParams(layoutParams);

											// Fixed slots keep the size from the line height,
											// multi-line slots fit preview text to the caption
											// line height, and other slots go through
											// measureCaptionText.
											if (getSlot().fixedSize) {
												setTextSize(getTextLineHeight());
											} else if(getSlot().isMultiLine()){
												if(layoutHelper == null) {
													layoutHelper = new TextLayout();
												}
												layoutHelper.letterSpacing = getMyLetterSpacing();
												float slotSizeY;
												if (getSlot().isMultiLine()) {
													slotSizeY = caption.getLineHeight();
												} else {
													float heightRatio = getSlot().heightRatio;
													if (Math.abs(heightRatio - 0) < 0.01f) {
														// 未设置高度比例时使用默认值
														heightRatio = 0.73394495f;
													}
													slotSizeY = heightRatio * caption.getSize().y;
												}
												FontInfo fontInfo = getWdFont();
												if(previewText == null){
													//done just once
													previewText = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789\u4f60";
													if(fontInfo!=null){
														previewText = fontInfo.getPreviewText();
													}
												}
												float newTextSize = layoutHelper.measureTextSize(fontInfo!=null?fontInfo.getTypeface():null, previewText, slotSizeY);
												setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
											}else{
												measureCaptionText();
											}

											if (showCompoundDrawable) {
												addResizeHandle();
											}
										}
										if (textChangeListener != null) {
											textChangeListener.textChanged(view);
										}
										// Re-based even when the step was skipped for minimum
										// scale or bounds, so the next step measures from the
										// current spacing.
										startSpacing = endSpacing2;
									}
									computeMidpoint(midPoint, event);
								}
							}
						}
						break;
						case 3:// rotate
						{
							if (!rotateEnable) {
								break;
							}
							// Example: rotation 10, startAngle 40, current finger angle 55 gives
							// 10 + 55 - 40 = 25.
							float oldAngle = getRotation();
							float newAngle = oldAngle + angleOf(event)
									- startAngle;
							// Angles beyond one full turn either way are brought back by 360.
							if (newAngle > 360) {
								newAngle -= 360;
							}
							if (newAngle < -360) {
								newAngle += 360;
							}
							applyRotation:
							{
								// Any step more than 30 degrees from the current rotation is
								// dropped.
								if (Math.abs(newAngle - getRotation()) > 30) {
									break applyRotation;
								}

								if (touchActionListener != null) {
									touchActionListener.onRotateStart();
								}
								// The check uses the axis-aligned bounds of the caption rect
								// turned by the new angle.
								if(limitOutOfBounds && caption.limitRect != null)
								{
									RectF newCaptionRect = new RectF(caption.captionRect);
									Matrix matrix = new Matrix();
									matrix.postRotate(newAngle, newCaptionRect.centerX(), newCaptionRect.centerY());
									matrix.mapRect(newCaptionRect);
									if (!caption.limitRect.contains(newCaptionRect)) {

										if (boundsListener != null) {
											boundsListener.onBoundsExceeded();
										}
										keepInsideBounds(newCaptionRect);
										break applyRotation;
									}
								}

								// The angle goes on the view's rotation and into the caption's
								// JSON under "slot_rotate".
								setRotation(newAngle);
								try {
									caption.jsonData.put("slot_rotate", newAngle);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							// Listeners are told even when the step was dropped or refused.
							if (textChangeListener != null) {
								textChangeListener.textChanged(view);
							}
							computeMidpoint(midPoint, event);

							lastPoint = new PointF(event.getX(), event.getY());
						}
						break;
					}
				}
				break;
				case MotionEvent.ACTION_UP:
					// Release clears zoom and rotation tracking so the next gesture records fresh
					// spacing.
					initialSpacing = 0;
					rotating = false;
					// Releasing the last finger straight after a pointer-up only updates lastPoint
					// and does not count as a tap.
					if (pointerState == MotionEvent.ACTION_POINTER_UP) {
						Logger.debug("TextTouchView", "TextTouchView - onTouch--->>>ACTION_POINTER_UP count = " + event.getPointerCount());
						pointerState = MotionEvent.ACTION_UP;
						storeEventPoint(lastPoint, event);
						return true;
					}
					Logger.debug("TextTouchView", "TextTouchView - onTouch--->>>ACTION_UP count = " + event.getPointerCount());
					setMode(0);
					if (clickListener != null) {
						// pointerState still holds the previous event's action: ACTION_DOWN (0)
						// means a release with no move in between, ACTION_MOVE (2) means at least
						// one move before release.
						switch (pointerState) {
							case 0:// down
								if (isHandleClicked(TextTouchView.this, event)) {
									clickListener.onDrawableTap();
									if (textChangeListener != null) {
										textChangeListener.textChanged(view);
									}
								} else {
									clickListener.onTap();
								}
								break;
							case 2:// move
								// Example: released within 200 ms with lastPoint 30 and 40 pixels
								// from downPoint gives a distance of 50, within 80, so it is a
								// tap.
								if (System.currentTimeMillis() - lastTouchTime <= 200) {
									float dx = downPoint.x - lastPoint.x;
									float dy = downPoint.y - lastPoint.y;
									if ((float) Math.sqrt(dy * dy + dx * dx) <= 80) {
										if (isHandleClicked(TextTouchView.this, event)) {
											clickListener.onDrawableTap();
											if (textChangeListener != null) {
												textChangeListener.textChanged(view);
											}
										} else {
											clickListener.onTap();
										}
									}
								}
								break;
						}
					}
					// 继续执行 ACTION_POINTER_UP 的处理
				case MotionEvent.ACTION_POINTER_UP: {
					Logger.debug("TextTouchView", "TextTouchView - onTouch--->>>ACTION_POINTER_UP count = " + event.getPointerCount());
					// A release reaching here from ACTION_UP has one pointer, so it sets mode 1,
					// stores the point and returns before pointerState is updated.
					if (event.getPointerCount() != 2) {
						setMode(1);
						storeEventPoint(lastPoint, event);
						return true;
					} else if (event.getPointerCount() == 2) {
						rotationAccum = 0;
						setMode(2);
						rotating = false;
						initialSpacing = 0;
					}
					// Storing ACTION_POINTER_UP makes the next drag move or release take the
					// re-base branch.
					pointerState = event.getAction() & MotionEvent.ACTION_MASK;
					storeEventPoint(lastPoint, event);
					return true;
				}
				case MotionEvent.ACTION_CANCEL:
					Logger.debug("TextTouchView", "TextTouchView - onTouch--->>>ACTION_CANCEL count = " + event.getPointerCount());
					// A cancel keeps the current mode but clears spacing and the rotating flag.
					initialSpacing = 0;
					rotating = false;
					break;
			}
			// Every event that falls through to here becomes the previous action for the next one,
			// and all events are consumed.
			pointerState = event.getAction() & MotionEvent.ACTION_MASK;
			storeEventPoint(lastPoint, event);
			return true;
		}
	}

	public final class ScaleListener extends PinchDetector.PinchListener {

		@Override
		public final void onRotate(PinchDetector detector) {
			// Detector deltas are subtracted, so rotationAccum has the opposite sign to the
			// detector; only its size is compared with 5.
			rotationAccum -= detector.getRotationDelta();
		}
	}
}
