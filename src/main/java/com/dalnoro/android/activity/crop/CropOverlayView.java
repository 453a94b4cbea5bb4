/*
 * Draws a translucent fog over everything outside a crop rectangle, plus a 2px white outline
 * around that rectangle. setCropRect stores the rectangle in this view's coordinates, builds the
 * outline path and requests a redraw. Nothing is drawn until a rectangle has been set.
 */
package com.dalnoro.android.activity.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.dalnoro.android.R;

public class CropOverlayView extends View {

    private Paint fogPaint;
    private Rect cropRect;
    private Paint framePaint;
    private Path cropPath;

    public CropOverlayView(Context context) {
        super(context);

        fogPaint = new Paint();
        fogPaint.setColor(context.getResources().getColor(R.color.crop_fog));
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
    }

    public void setCropRect(Rect cropRect) {
        // The rectangle is kept as given; CropView reads it back through getCropRect to map it
        // into image coordinates.
        this.cropRect = cropRect;
        this.cropPath = new Path();
        this.cropPath.addRect(new RectF(cropRect), Path.Direction.CW);
        invalidate();
    }

    public Rect getCropRect() {
        return cropRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(cropRect != null && cropPath != null) {
            // Draws four bands: full-width above and below, and left and right only between top
            // and bottom, so no corner is fogged twice. E.g. rect (100,50,900,650) on a 1000x700
            // view gives bands 0-50 and 650-700 across, then 0-100 and 900-1000 between them.
            canvas.drawRect(0, 0, getWidth(), cropRect.top, fogPaint);
            canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), fogPaint);
            canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, fogPaint);
            canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, fogPaint);
            canvas.drawPath(cropPath, framePaint);
        }
    }

}
