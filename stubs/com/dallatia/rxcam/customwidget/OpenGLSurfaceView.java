package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dallatia.rxcam.network.SimMedia;

/**
 * Stand-in for the native GL video renderer, for running the program on this machine: a plain
 * View that draws the current picture of its render slot (dvrId, channel), as the SDK stand-in
 * (SCDevice) and the local player stand-in (SCMediaPlayer, slot (0, 0)) keep it, scaled into its
 * bounds by the renderer's type (0 stretch, 1 original size, 2 4:3, 3 16:9). DrawFrame and
 * requestRender redraw it; with the clear flag set it shows black.
 */
public class OpenGLSurfaceView extends View {

	/** The scaling part of the renderer. */
	public class Renderer {
		private volatile int type;

		public void setType(int type) {
			this.type = type;
			requestRender();
		}

		public int getType() {
			return type;
		}

		/** Where a w x h picture goes in a viewW x viewH view. */
		Rect place(int w, int h, int viewW, int viewH) {
			float ratio;
			switch (type) {
			case 1:
				float scale = Math.min(1f, Math.min((float) viewW / w, (float) viewH / h));
				return centered(Math.round(w * scale), Math.round(h * scale), viewW, viewH);
			case 2:
				ratio = 4f / 3f;
				break;
			case 3:
				ratio = 16f / 9f;
				break;
			default:
				return new Rect(0, 0, viewW, viewH);
			}
			if (viewW > viewH * ratio) {
				return centered(Math.round(viewH * ratio), viewH, viewW, viewH);
			}
			return centered(viewW, Math.round(viewW / ratio), viewW, viewH);
		}

		private Rect centered(int w, int h, int viewW, int viewH) {
			int left = (viewW - w) / 2, top = (viewH - h) / 2;
			return new Rect(left, top, left + w, top + h);
		}
	}

	private final Renderer renderer = new Renderer();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private volatile int dvrId = -1;
	private volatile int channel = -1;
	private volatile boolean clear;
	private volatile boolean paused;
	private boolean consume;

	public OpenGLSurfaceView(Context context) {
		super(context);
	}

	public OpenGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Renderer getRenderer() {
		return renderer;
	}

	/** The slot whose pictures this view shows. */
	public void setRenderDevice(int dvrId, int channel) {
		this.dvrId = dvrId;
		this.channel = channel;
		requestRender();
	}

	/** true: show black instead of the slot's picture. */
	public void setClearFlag(boolean clear) {
		this.clear = clear;
		requestRender();
	}

	/** true: the view takes the touches on it. */
	public void setConSume(boolean consume) {
		this.consume = consume;
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
		requestRender();
	}

	/** A new picture is ready. */
	public void DrawFrame() {
		requestRender();
	}

	public void requestRender() {
		if (paused) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		if (clear) {
			return;
		}
		int[] size = SimMedia.frameSize(dvrId, channel);
		if (size != null && getWidth() > 0 && getHeight() > 0) {
			SimMedia.draw(dvrId, channel, canvas, renderer.place(size[0], size[1], getWidth(), getHeight()), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return consume || super.onTouchEvent(event);
	}
}
