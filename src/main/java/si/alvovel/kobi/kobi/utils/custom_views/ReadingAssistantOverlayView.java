/*
 * Dims the whole view and cuts a rounded rectangle out of it around the word, line or fixed-width
 * box under the user's finger on a TextView. A caller passes each touch to handleTouch, which
 * shifts the event upward, recomputes the cut-out through computeOverlayBounds and
 * updateOverlayRect, and then shows the view or starts or stops a two-second auto-hide countdown.
 * The fields overlayMode, touchLineLocked, animating and overlayRect are shared by the bounds code
 * and onDraw. startOverlay and the fade helpers change the mode for a while and clear animating
 * when their animations end. A delegate hears when the overlay is shown, hidden or moved.
 */
package si.alvovel.kobi.kobi.utils.custom_views;

import app.ui.widgets.TextStyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.text.TextLayoutUtils;

import androidx.core.math.MathUtils;

import app.ui.CancellableCountDown;
import app.ui.UiUtils;

import kotlin.NoWhenBranchMatchedException;

public final class ReadingAssistantOverlayView extends AppCompatImageView {

    /**
     * Callbacks to the owner; shown and hidden fire when the fade starts, not when it ends.
     */
    public interface OverlayDelegate {
        void onOverlayShown();

        void onOverlayHidden();

        /**
         * Receives the shifted touch point, not the new rectangle.
         */
        void onRectChanged(Point point);
    }

    private TextStyle overlayMode = TextStyle.LIGHT_WORD;
    /**
     * Width in pixels of the DARK_SQUARE cut-out; scaleOverlayWidth changes it within
     * minSize..maxSize.
     */
    private int overlayWidth = 300;
    private int overlayColor;
    /**
     * Fraction of the line height by which touches are moved up; with a line height of 50 px,
     * events move 20 px higher.
     */
    private float touchOffsetMultiplier = 0.4F;
    private boolean overlayEnabled;
    private OverlayDelegate delegate;
    /**
     * Cut-out area in view pixels, read by onDraw; an empty rect leaves the whole view dimmed.
     */
    private RectF overlayRect;
    private Paint paint;
    private PorterDuffXfermode dstOverMode;
    private PorterDuffXfermode srcOutMode;
    private float minSize = 100f;
    private float maxSize = 500f;
    /**
     * Set by startOverlay until a fade end action clears it; while it is set, LIGHT_LINE and
     * DARK_SQUARE take their horizontal extent from word bounds.
     */
    private boolean animating;
    /**
     * True from ACTION_DOWN to ACTION_UP, so a drag keeps the vertical position chosen at the
     * first touch.
     */
    private boolean touchLineLocked;
    /**
     * Y of the ACTION_DOWN event after the upward offset; LIGHT_WORD reads it while the line is
     * locked.
     */
    private float touchStartY;
    private CancellableCountDown touchTimer;

    public ReadingAssistantOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Each call builds a new 2000 ms countdown and replaces the reference; it does not stop an
     * earlier timer.
     */
    private void startAutoHideTimer() {
        touchTimer = new CancellableCountDown(2000, 1000) {
            @Override
            public void onCountdownTick(long millisUntilFinished) {
            }

            @Override
            public void onCountdownFinished() {
                hideOverlay();
            }
        };
        touchTimer.start();
    }

    /**
     * Runs after the bounds are computed, so the DOWN event itself is measured unlocked and the UP
     * event is still measured locked.
     */
    private void updateTouchState(MotionEvent event) {
        if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
            touchLineLocked = false;
        } else if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            touchLineLocked = true;
        }
    }

    /**
     * The previous rect is narrowed by 15 px per side before the comparison, so onRectChanged
     * fires whenever the new bounds differ from that narrowed copy. The rect is then widened by 10
     * dp per side, so the drawn cut-out is wider than the text bounds.
     */
    private void updateOverlayRect(Point coordinates, TextView surface) {
        // Without a surface nothing changes and no redraw is posted.
        if (surface == null) return;
        RectF prevRect = new RectF(overlayRect);
        prevRect.left += 15;
        prevRect.right -= 15;
        overlayRect = new RectF(computeOverlayBounds(coordinates, surface));
        if (overlayRect.left != prevRect.left || overlayRect.top != prevRect.top || overlayRect.right != prevRect.right || overlayRect.bottom != prevRect.bottom) {
            if (delegate != null) {
                delegate.onRectChanged(coordinates);
            }
        }
        float padding = UiUtils.dpToPx(10F, getContext());
        if (overlayRect != null) overlayRect.left = overlayRect.left - padding;
        if (overlayRect != null) overlayRect.right = overlayRect.right + padding;
        postInvalidate();
    }

    /**
     * Only a visible view fades out, over 500 ms, and becomes GONE when the fade ends; a GONE view
     * gives no callback.
     */
    private void hideOverlay() {
        if (getVisibility() == View.VISIBLE) {
            animate().setDuration(500).alpha(0f).withEndAction(() -> setVisibility(View.GONE)).start();
            if (delegate != null) {
                delegate.onOverlayHidden();
            }
        }
    }

    /**
     * Every listed mode gives 0.85, so the dimming layer always ends up 85% opaque; any other
     * value throws.
     */
    private float alphaForMode(TextStyle mode) {
        float alpha;
        switch (mode) {
            case LIGHT_WORD:
                alpha = 0.85f;
                break;
            case LIGHT_LINE:
                alpha = 0.85f;
                break;
            case LIGHT_WORD_VOICE:
                alpha = 0.85f;
                break;
            case LIGHT_SENTENCE:
                alpha = 0.85f;
                break;
            case DARK_SQUARE:
                alpha = 0.85f;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return alpha;
    }

    private Rect computeOverlayBounds(Point coordinates, TextView surface) {
        Rect bounds = null;
        // LIGHT_WORD_VOICE and LIGHT_SENTENCE use a 200×200 px box centred on the point;
        // LIGHT_WORD and LIGHT_LINE ask TextLayoutUtils; DARK_SQUARE is built here from the
        // layout's line.
        switch (overlayMode) {
            case LIGHT_WORD:
                if (touchLineLocked)
                    bounds = TextLayoutUtils.getWordBounds(surface.getLayout(), coordinates.x, (int) touchStartY, surface.getPaddingLeft(), surface.getPaddingTop());
                else
                    bounds = TextLayoutUtils.getWordBounds(surface.getLayout(), coordinates.x, coordinates.y, surface.getPaddingLeft(), surface.getPaddingTop());
                break;
            case LIGHT_LINE:
                if (animating) {
                    bounds = TextLayoutUtils.getWordBounds(surface.getLayout(), coordinates.x, coordinates.y, surface.getPaddingLeft(), surface.getPaddingTop());
                } else {
                    bounds = TextLayoutUtils.getLineBounds(surface.getLayout(), coordinates.x, coordinates.y, surface.getPaddingTop(), surface.getPaddingStart());
                    if (touchLineLocked) {
                        // A locked drag keeps the previous vertical extent; with no previous rect
                        // both edges become 0.
                        bounds.top = overlayRect != null ? (int) overlayRect.top : 0;
                        bounds.bottom = overlayRect != null ? (int) overlayRect.bottom : 0;
                    }
                }
                break;
            case LIGHT_WORD_VOICE:
                bounds = new Rect(coordinates.x - 100, coordinates.y - 100, coordinates.x + 100, coordinates.y + 100);
                break;
            case LIGHT_SENTENCE:
                bounds = new Rect(coordinates.x - 100, coordinates.y - 100, coordinates.x + 100, coordinates.y + 100);
                break;
            case DARK_SQUARE:
                int line = surface.getLayout().getLineForVertical(coordinates.y);
                int top = surface.getLayout().getLineTop(line) + surface.getPaddingTop();
                int bottom = surface.getLayout().getLineBottom(line) + surface.getPaddingTop();
                // Half of the extra line spacing is taken off the bottom, except on the last line.
                // For example, top 100, bottom 160 and multiplier 1.5 give (60 × 0.5) / 2 = 15, so
                // the bottom becomes 145.
                float spacingAdjustment = (bottom - top) * (surface.getLineSpacingMultiplier() - 1) / 2;
                if (line != surface.getLineCount() - 1) {
                    bottom = bottom - (int) spacingAdjustment;
                }
                // Centred on the touch; with overlayWidth 300 and x 500 the box spans 350..650.
                int left = coordinates.x - overlayWidth / 2;
                int right = coordinates.x + overlayWidth / 2;

                if (touchLineLocked) {
                    top = overlayRect != null ? (int) overlayRect.top : top;
                    bottom = overlayRect != null ? (int) overlayRect.bottom : bottom;
                }

                // During the start animation the box hugs the word horizontally but keeps the
                // line's bottom.
                if (animating) {
                    bounds = TextLayoutUtils.getWordBounds(surface.getLayout(), coordinates.x, coordinates.y, surface.getPaddingLeft(), surface.getPaddingTop());
                    bounds.bottom = bottom;
                } else {
                    bounds = new Rect(left, top, right, bottom);
                }
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return bounds;
    }

    /**
     * Fades from the current alpha to the mode's alpha over 500 ms; the delegate is told at once.
     */
    private void showOverlay() {
        setVisibility(VISIBLE);
        animate().setDuration(500).alpha(alphaForMode(overlayMode)).withEndAction(() -> {
        }).start();
        if (delegate != null) {
            delegate.onOverlayShown();
        }
    }

    /**
     * After a 250 ms delay it fades to 0, then hides the view, restores the mode saved by
     * startOverlay and clears animating.
     */
    private void fadeOutToMode(TextStyle startMode) {
        animate().setDuration(500).setStartDelay(250).alpha(0).withEndAction(() -> {
            setVisibility(GONE);
            overlayMode = startMode;
            animating = false;
        });
    }

    /**
     * After a 250 ms delay it fades to the mode's alpha, then clears animating.
     */
    private void fadeInOverlay() {
        animate().setDuration(500).setStartDelay(250).alpha(alphaForMode(overlayMode)).withEndAction(() -> animating = false);
    }

    private void initPaint() {
        // Lets onDraw run for this view.
        setWillNotDraw(false);
        // Software layer so the xfermode cut-out is drawn correctly
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        paint.setAntiAlias(true);
        dstOverMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
        srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        // overlayEnabled is still false during construction, so the view always starts GONE.
        if (!overlayEnabled) setVisibility(GONE);
    }

    /**
     * Only while enabled and visible; the result is clamped and truncated, so 300 × 1.5 gives 450,
     * and 300 × 2 gives 600, which is clamped to 500.
     */
    public void scaleOverlayWidth(float scale) {
        if (overlayEnabled && getVisibility() == VISIBLE)
            overlayWidth = (int) MathUtils.clamp(overlayWidth * scale, minSize, maxSize);
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
    }

    /**
     * surface is dereferenced first, so it must not be null. The offset changes the caller's
     * MotionEvent, which then reports the shifted position. A null event is treated as the point
     * (0, 0).
     */
    public void handleTouch(MotionEvent event, TextView surface) {
        float touchOffset = surface.getLineHeight() * touchOffsetMultiplier;
        if (event != null)
            event.offsetLocation(0, touchOffset * -1);
        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = event.getY();
        }
        updateOverlayRect(new Point(event != null ? (int) event.getX() : 0, event != null ? (int) event.getY() : 0), surface);
        updateTouchState(event);
        // A hidden view is shown; on a visible one, lifting the finger arms auto-hide and any
        // other action cancels a pending hide.
        if (getVisibility() == GONE) {
            showOverlay();
        } else {
            if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                startAutoHideTimer();
            } else {
                if (touchTimer != null)
                    touchTimer.stop();
            }
        }
    }

    public OverlayDelegate getDelegate() {
        return delegate;
    }

    public TextStyle getOverlayMode() {
        return overlayMode;
    }

    public float getTouchOffsetMultiplier() {
        return touchOffsetMultiplier;
    }

    /**
     * When enabled, it fades to full alpha and then to the mode's alpha. Otherwise the rect is
     * computed in the current mode with animating set, and a LIGHT_WORD preview fades in;
     * fadeOutToMode then hides it and restores the mode.
     */
    public void startOverlay(int x, int y, TextView surface) {
        animating = true;
        if (overlayEnabled) {
            animate().setDuration(500).alpha(1.0f).withEndAction(() -> fadeInOverlay()).start();
        } else {
            updateOverlayRect(new Point(x, y), surface);
            setAlpha(0);
            setVisibility(VISIBLE);
            final TextStyle startMode = overlayMode;
            overlayMode = TextStyle.LIGHT_WORD;
            animate().setDuration(500)
                    .alpha(alphaForMode(overlayMode))
                    .withEndAction(() -> fadeOutToMode(startMode))
                    .start();
        }
    }

    /**
     * An empty rect makes a zero-size cut-out, so the whole view is dimmed.
     */
    public void resetOverlayRect() {
        overlayRect = new RectF();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears whatever super.onDraw painted, so only the fill and the cut-out remain.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (paint != null)
            paint.setXfermode(dstOverMode);
        switch (overlayMode) {
            case LIGHT_WORD:
                if (paint != null)
                    paint.setColor(overlayColor);
                break;
            case LIGHT_LINE:
                if (paint != null)
                    paint.setColor(overlayColor);
                break;
            case LIGHT_WORD_VOICE:
                if (paint != null)
                    paint.setColor(overlayColor);
                break;
            case LIGHT_SENTENCE:
                if (paint != null)
                    paint.setColor(overlayColor);
                break;
            case DARK_SQUARE:
                if (paint != null)
                    paint.setColor(Color.BLACK);
                break;
        }
        // The fill is DARK_SQUARE black or overlayColor in the other modes; the view's own alpha
        // of 0.85 makes it translucent.
        canvas.drawPaint(paint);
        // Cut the highlighted rectangle out of the dimmed layer
        if (paint != null && overlayRect != null) {
            paint.setXfermode(srcOutMode);
            paint.setColor(0x01000000);
            // The corner radius is 15% of the height; a 40 px tall rect gets 6 px corners.
            canvas.drawRoundRect(overlayRect, overlayRect.height() * 0.15f, overlayRect.height() * 0.15f, paint);
        }
    }

    public void setDelegate(OverlayDelegate delegate) {
        this.delegate = delegate;
    }

    public void setOverlayEnabled(boolean enabled) {
        overlayEnabled = enabled;
    }

    /**
     * A null mode is ignored and the current one is kept.
     */
    public void setOverlayMode(TextStyle overlayMode) {
        if (overlayMode != null)
            this.overlayMode = overlayMode;
        switch (this.overlayMode) {
            case LIGHT_WORD:
                break;
            case LIGHT_LINE:
                break;
            case LIGHT_WORD_VOICE:
                break;
            case LIGHT_SENTENCE:
                break;
            case DARK_SQUARE:
                break;
        }
    }

    public void setTouchLineLocked(boolean locked) {
        touchLineLocked = locked;
    }

    public void setTouchOffsetMultiplier(float multiplier) {
        touchOffsetMultiplier = multiplier;
    }

    public boolean isOverlayEnabled() {
        return overlayEnabled;
    }

    /**
     * Used only by later scaleOverlayWidth calls; the current width is not clamped again.
     */
    public void setSizeRange(float min, float max) {
        minSize = min;
        maxSize = max;
    }

    /**
     * With forceOff only the mode changes and visibility is untouched. Otherwise the view is set
     * fully opaque, the cut-out is emptied, and it fades down to the mode's alpha. Disabling hides
     * it.
     */
    public void setOverlayState(boolean enabled, TextStyle renderMode, boolean forceOff) {
        overlayEnabled = enabled;
        if (enabled) {
            if (forceOff) {
                setOverlayMode(renderMode);
            } else {
                setAlpha(1f);
                setOverlayMode(renderMode);
                resetOverlayRect();
                showOverlay();
            }
        } else {
            hideOverlay();
        }
    }
}
