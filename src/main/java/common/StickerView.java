package common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brasalio.thuglifecamera.R;

/**
 * One picture over the photo, as large as the photo layer, drawn under a matrix that places, turns,
 * sizes and mirrors it. Focus (setFocusable) marks the selected sticker: only it shows its frame and
 * corner buttons, delete at the picture's first corner, flip, adjust and, on a colorable sticker,
 * style at the others, and only it answers touches. Coordinates are the photo layer's.
 */
public class StickerView extends View {

    /**
     * TOUCH_MOVE drags the picture, TOUCH_ADJUST turns and sizes it, and TOUCH_NONE ignores moves.
     */
    private static final int TOUCH_NONE = 0, TOUCH_MOVE = 1, TOUCH_ADJUST = 2;

    private final boolean colorable;
    private final Bitmap deleteButton, flipButton, adjustButton, styleButton;
    private final Matrix matrix = new Matrix();
    private final Matrix downMatrix = new Matrix();
    /**
     * Bitmap filtering smooths the picture when it is scaled or turned.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private boolean placed;
    private int touchMode = TOUCH_NONE;
    /**
     * This is set when setFocusable focuses the sticker, and cleared by the next ACTION_DOWN.
     */
    private boolean focusedByThisTouch;
    private float downX, downY;

    // What a text sticker was made from, so the text panel can open on it again.
    private String text = "", color, font;
    private int align, circle;
    private boolean editing;

    /**
     * @param colorable whether the sticker takes a colour and text styling: text stickers and
     *                  text pictures do.
     */
    public StickerView(Context context, boolean colorable) {
        super(context);
        this.colorable = colorable;
        deleteButton = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
        flipButton = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_flip);
        adjustButton = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_adjust);
        styleButton = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_style);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(DisplayUtils.dpToPx(context, 1.0f));
    }

    /**
     * With center, the picture is placed anew in the middle of the view. Without it, the new
     * picture takes the old one's place: its centre stays where the old centre stood, turned,
     * sized and mirrored alike.
     */
    public void setBitmap(Bitmap bitmap, boolean center) {
        if (center) {
            // Centring waits for placeIfSized, which runs once the view has a size.
            placed = false;
        } else if (this.bitmap != null) {
            // This shift is in the picture's own coordinates, so the matrix carries it through the
            // turn, size and mirror. For example, going from 200x100 to 100x100 shifts by (50, 0):
            // the new centre (50, 50) lands on the old centre (100, 50).
            matrix.preTranslate((this.bitmap.getWidth() - bitmap.getWidth()) / 2f,
                    (this.bitmap.getHeight() - bitmap.getHeight()) / 2f);
        }
        this.bitmap = bitmap;
        placeIfSized();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeIfSized();
    }

    /** A new picture is centred once the view has a size. */
    private void placeIfSized() {
        if (!placed && bitmap != null && getWidth() > 0) {
            // setTranslate drops any turn, size or mirror. For example, a 200x100 picture in a
            // 1080x1080 view starts at (440, 490).
            matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
            placed = true;
        }
    }

    public boolean isColorable() {
        return colorable;
    }

    /** Tints every opaque pixel of the picture. */
    public void setStickerColor(int color) {
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    /**
     * The activity focuses a sticker on the touch that selects it, before the sticker sees that
     * touch: such a touch selects and may move it, but presses none of its buttons.
     */
    @Override
    public void setFocusable(boolean focusable) {
        // This is true only when an unfocused sticker becomes focused, so focusing it again does
        // not set it.
        focusedByThisTouch = focusable && !isFocusable();
        super.setFocusable(focusable);
        invalidate();
    }

    /** The picture's bounds as it stands. */
    public Rect getContentRect() {
        Rect rect = new Rect();
        if (bitmap != null) {
            RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(bounds);
            // The bounds are rounded to whole pixels and are axis-aligned, so for a turned picture
            // they are larger than the picture. Without a picture the rect is empty.
            bounds.round(rect);
        }
        return rect;
    }

    public boolean isOnDeleteButton(float x, float y) {
        return isOnCorner(0, deleteButton, x, y);
    }

    public boolean isOnFlipButton(float x, float y) {
        return isOnCorner(1, flipButton, x, y);
    }

    public boolean isOnAdjustButton(float x, float y) {
        return isOnCorner(2, adjustButton, x, y);
    }

    public boolean isOnStyleButton(float x, float y) {
        return colorable && isOnCorner(3, styleButton, x, y);
    }

    private boolean isOnCorner(int corner, Bitmap button, float x, float y) {
        if (bitmap == null) {
            return false;
        }
        float[] corners = corners();
        // A button is hit within a circle of half its width around its corner.
        float radius = button.getWidth() / 2f;
        // Corner indexes 0 to 3 follow the picture's own corners, so after a flip or turn each
        // button moves with its corner.
        float dx = x - corners[2 * corner], dy = y - corners[2 * corner + 1];
        return dx * dx + dy * dy <= radius * radius;
    }

    /** The picture's corners as they stand: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] corners = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(corners);
        return corners;
    }

    private float[] center(Matrix of) {
        float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        of.mapPoints(center);
        return center;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        if (isFocusable()) {
            float[] c = corners();
            for (int i = 0; i < 4; i++) {
                // The modulo wraps the last side back to the first corner.
                canvas.drawLine(c[2 * i], c[2 * i + 1], c[(2 * i + 2) % 8], c[(2 * i + 3) % 8], framePaint);
            }
            // The order must match the corner indexes used by the isOn…Button methods.
            Bitmap[] buttons = colorable ? new Bitmap[]{deleteButton, flipButton, adjustButton, styleButton}
                    : new Bitmap[]{deleteButton, flipButton, adjustButton};
            for (int i = 0; i < buttons.length; i++) {
                // Each button is centred on its corner and drawn without the sticker's paint, so a
                // tint leaves it untouched.
                canvas.drawBitmap(buttons[i], c[2 * i] - buttons[i].getWidth() / 2f, c[2 * i + 1] - buttons[i].getHeight() / 2f, null);
            }
        }
    }

    /**
     * Only a focused sticker answers: delete removes it, flip mirrors it, a drag from adjust turns
     * and sizes it about its centre, a drag inside it moves it. The style button is the activity's.
     * Any other touch is left to the stickers under it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go on to the views beneath.
        if (bitmap == null || !isFocusable()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = TOUCH_NONE;
                // Buttons are pressed only if the sticker was already focused before this touch.
                boolean buttons = !focusedByThisTouch;
                focusedByThisTouch = false;
                if (buttons && isOnDeleteButton(x, y)) {
                    ((ViewGroup) getParent()).removeView(this);
                } else if (buttons && isOnFlipButton(x, y)) {
                    float[] c = center(matrix);
                    // This mirrors across the vertical line through the centre, in view axes, so a
                    // turned sticker's angle is mirrored too.
                    matrix.postScale(-1, 1, c[0], c[1]);
                    invalidate();
                } else if (buttons && isOnAdjustButton(x, y)) {
                    touchMode = TOUCH_ADJUST;
                } else if (getContentRect().contains((int) x, (int) y)) {
                    touchMode = TOUCH_MOVE;
                } else if (!isOnStyleButton(x, y)) {
                    return false;
                }
                // Moves are measured from this down state, so each move rebuilds the matrix from
                // it instead of adding small steps.
                downMatrix.set(matrix);
                downX = x;
                downY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MOVE) {
                    matrix.set(downMatrix);
                    matrix.postTranslate(x - downX, y - downY);
                } else if (touchMode == TOUCH_ADJUST) {
                    float[] c = center(downMatrix);
                    // The scale is the ratio of the two distances from the centre. For example, a
                    // press 100 px from the centre dragged out to 150 px gives 1.5.
                    float scale = (float) (Math.hypot(x - c[0], y - c[1]) / Math.hypot(downX - c[0], downY - c[1]));
                    // The turn is in radians, and y grows downward, so a positive turn is
                    // clockwise on screen. For example, from right of the centre to below it gives
                    // π/2, which is 90°.
                    double turn = Math.atan2(y - c[1], x - c[0]) - Math.atan2(downY - c[1], downX - c[0]);
                    matrix.set(downMatrix);
                    // Both steps use the same centre, and a uniform scale commutes with a turn
                    // about that point, so their order does not matter.
                    matrix.postScale(scale, scale, c[0], c[1]);
                    matrix.postRotate((float) Math.toDegrees(turn), c[0], c[1]);
                }
                invalidate();
                return true;
            // Up, cancel and pointer actions end the drag.
            default:
                touchMode = TOUCH_NONE;
                return true;
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public String getFont() {
        return font;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getAlign() {
        return align;
    }

    public void setCircle(int circle) {
        this.circle = circle;
    }

    public int getCircle() {
        return circle;
    }

    public void setEdit(boolean editing) {
        this.editing = editing;
    }

    public boolean isEditing() {
        return editing;
    }
}
