package sk.zalriro.kassandra.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Round image button shown as a WindowManager overlay. It draws a filled circle in its colour
 * under the image and can be dragged: a drag moves the overlay window and, when the finger is
 * lifted, onActionUpAfterMoving gets the new window position. A touch without a drag is a click.
 */
public class CircleButton extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;

	private boolean moving;
	private float downRawX;
	private float downRawY;
	private int downX;
	private int downY;

	public CircleButton(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/**
	 * Called when a drag ends, with the overlay's new x and y.
	 */
	public void onActionUpAfterMoving(int x, int y) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				moving = false;
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				downX = params.x;
				downY = params.y;
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) (event.getRawX() - downRawX);
				int dy = (int) (event.getRawY() - downRawY);
				if (!moving && Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
					break;
				}
				if (!moving) {
					// the touch becomes a drag: no click
					moving = true;
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				params.x = downX + dx;
				params.y = downY + dy;
				((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, params);
				return true;
			case MotionEvent.ACTION_UP:
				if (moving) {
					moving = false;
					onActionUpAfterMoving(params.x, params.y);
					return true;
				}
				break;
		}
		return super.onTouchEvent(event);
	}
}
