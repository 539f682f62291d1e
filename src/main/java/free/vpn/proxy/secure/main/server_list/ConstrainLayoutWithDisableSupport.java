package free.vpn.proxy.secure.main.server_list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A ConstraintLayout that, while disabled, draws itself and all its children in grayscale.
 */
public class ConstrainLayoutWithDisableSupport extends ConstraintLayout{

    Paint paint = new Paint();
    boolean isDisabled = false;

    public ConstrainLayoutWithDisableSupport(Context context, AttributeSet attrs) {
        super(context, attrs);

        // grayscale filter used while the layout is disabled
        ColorMatrix colorMatrix = new ColorMatrix();
        // Each colour channel becomes the plain average of R, G and B, and alpha is kept. For
        // example, pure red (255,0,0) becomes about (84,84,84).
        colorMatrix.set(new float[]{
                0.33f, 0.33f, 0.33f, 0, 0,
                0.33f, 0.33f, 0.33f, 0, 0,
                0.33f, 0.33f, 0.33f, 0, 0,
                0, 0, 0, 1, 0
        });
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean disabled) {
        // Only the flag is stored here. invalidate() redraws the layout even when its size stays
        // the same, and that draw applies or clears the grayscale.
        isDisabled = disabled;
        requestLayout();
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // saveLayer() sends all child drawing to an offscreen layer, and restore() composites it
        // through the grayscale paint. Both calls test the same flag, so they always come as a
        // pair.
        if (isDisabled) canvas.saveLayer(null, paint);
        super.dispatchDraw(canvas);
        if (isDisabled) canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isDisabled) canvas.saveLayer(null, paint);
        super.onDraw(canvas);
        if (isDisabled) canvas.restore();
    }
}
