package net.renvivel.androxplorer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import net.renvivel.androxplorer.AXDrawerPanelResources;

/**
 * Panel that slides its content in and out from one edge (position 0 top, 1 bottom, 2 left,
 * 3 right). The handle view takes taps and drags; the content is GONE while the panel is closed.
 * Touch, gesture, slide and animation work is done by the Panel* helpers, which share the fields
 * below.
 */
public class AXDropDownPanel extends LinearLayout {

	PanelState state = PanelState.READY;
	float velocity;
	int orientation;
	int position;
	int duration;
	boolean linearFlying;
	boolean closing;
	int contentWidth;
	int contentHeight;
	float trackX;
	float trackY;
	View content;
	View handle;
	Interpolator interpolator;
	boolean bringToFrontOnTouch = true;
	final Runnable animationRunnable = new PanelSlideRunnable(this);
	final PanelAnimationListener animationListener = new PanelAnimationListener(this);
	final PanelGestureListener gestureListener = new PanelGestureListener(this);
	final GestureDetector gestureDetector;
	private PanelListener panelListener;
	private final int handleId;
	private final int contentId;
	/**
	 * Share of the parent's size given to the content along the sliding axis; 0 keeps the
	 * content's own size.
	 */
	private final float weight;

	public AXDropDownPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, AXDrawerPanelResources.AXDrawerPanel);
		duration = a.getInteger(AXDrawerPanelResources.AXDrawerPanel_animationDuration, 750);
		position = a.getInteger(AXDrawerPanelResources.AXDrawerPanel_position, 1);
		linearFlying = a.getBoolean(AXDrawerPanelResources.AXDrawerPanel_linearFlying, false);
		float w = a.getFloat(AXDrawerPanelResources.AXDrawerPanel_weight, 0f);
		weight = (w < 0 || w > 1) ? 0 : w;
		handleId = a.getResourceId(AXDrawerPanelResources.AXDrawerPanel_handle, 0);
		contentId = a.getResourceId(AXDrawerPanelResources.AXDrawerPanel_content, 0);
		a.recycle();
		if (handleId == 0 || contentId == 0) {
			throw new IllegalArgumentException(
					"AXDropDownPanel needs both the handle and the content attribute");
		}
		// top and bottom panels slide vertically, left and right ones horizontally
		orientation = (position == 0 || position == 1) ? VERTICAL : HORIZONTAL;
		setOrientation(orientation);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(handleId);
		content = findViewById(contentId);
		if (handle == null || content == null) {
			throw new RuntimeException("AXDropDownPanel: handle or content view not found");
		}
		handle.setOnTouchListener(new PanelTouchListener(this));
		handle.setOnClickListener(new PanelClickListener(this));
		// The content sits on the side it slides out to: before the handle for top and left
		// panels, after it for bottom and right ones.
		removeView(handle);
		removeView(content);
		if (position == 0 || position == 2) {
			addView(content);
			addView(handle);
		} else {
			addView(handle);
			addView(content);
		}
		// A panel starts closed.
		content.setVisibility(GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (weight > 0 && content.getVisibility() == VISIBLE) {
			View parent = (View) getParent();
			if (parent != null) {
				if (orientation == VERTICAL) {
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(
							(int) (parent.getHeight() * weight), MeasureSpec.EXACTLY);
				} else {
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(
							(int) (parent.getWidth() * weight), MeasureSpec.EXACTLY);
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A closed panel keeps the size it had when last shown.
		if (content.getVisibility() == VISIBLE) {
			contentWidth = content.getWidth();
			contentHeight = content.getHeight();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Just made visible for opening: drawn one content size off so it does not flash open
		// before the slide starts.
		if (state == PanelState.ABOUT_TO_ANIMATE && !closing) {
			int delta = (orientation == VERTICAL) ? contentHeight : contentWidth;
			if (position == 0 || position == 2) {
				delta = -delta;
			}
			if (orientation == VERTICAL) {
				canvas.translate(0, delta);
			} else {
				canvas.translate(delta, 0);
			}
		}
		if (state == PanelState.TRACKING || state == PanelState.FLYING) {
			canvas.translate(trackX, trackY);
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * Starts a change when the panel is at rest: it is closing when the content is shown, and an
	 * opening panel gets its content made visible. Returns false while a change is under way.
	 */
	boolean prepareChange() {
		if (state != PanelState.READY) {
			return false;
		}
		state = PanelState.ABOUT_TO_ANIMATE;
		closing = content.getVisibility() == VISIBLE;
		if (!closing) {
			content.setVisibility(VISIBLE);
		}
		return true;
	}

	/**
	 * Called when a slide has ended (the content already hidden if it closed); tells the listener.
	 */
	void finishAnimation() {
		clearAnimation();
		if (panelListener != null) {
			if (closing) {
				panelListener.onPanelClosed(this);
			} else {
				panelListener.onPanelOpened(this);
			}
		}
	}

	float clamp(float value, float min, float max) {
		if (value < min) {
			return min;
		}
		if (value > max) {
			return max;
		}
		return value;
	}

	public void setOnPanelListener(PanelListener listener) {
		panelListener = listener;
	}

	public void setInterpolator(Interpolator i) {
		interpolator = i;
	}

	public View getContent() {
		return content;
	}

	public boolean isOpen() {
		return content.getVisibility() == VISIBLE;
	}

	/**
	 * Opens or closes the panel, sliding when animate is set. Returns false when the panel is
	 * already in that state or busy with another change.
	 */
	public boolean setOpen(boolean open, boolean animate) {
		if (state != PanelState.READY || isOpen() == open) {
			return false;
		}
		if (animate) {
			prepareChange();
			post(animationRunnable);
		} else {
			closing = !open;
			content.setVisibility(open ? VISIBLE : GONE);
			finishAnimation();
		}
		return true;
	}
}
