// Stand-in for the Carbon UI library's ImageView: an AppCompatImageView that can draw a coloured stroke round its edge.
package carbon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageView extends AppCompatImageView {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke width is fixed at 2 dp here, whereas Carbon takes it from setStrokeWidth or
        // its XML attribute.
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** A colour of 0 (transparent) means no stroke. */
    public void setStroke(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (strokePaint.getColor() != 0) {
            float inset = strokePaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, strokePaint);
        }
    }
}
