/*
 * Tags a View with a RenderLayer id and hands its drawing to a LayerRenderingListener. The
 * invalidate overrides record the last requested region in dirtyRect, and onDraw passes that
 * region to the listener together with the canvas. The view has no background and uses a software
 * layer. When shouldDisplayOnLayer is false, drawing is skipped and the background is made
 * transparent. For the main rendering layer, the draw time is logged when WriteOnConfig is
 * enabled.
 */
package com.solnoro.ui.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.solnoro.Constants.RenderLayer;
import com.solnoro.WriteOnConfig;
import com.solnoro.util.BitmapUtils;
import com.solnoro.util.Logger;

import java.util.Locale;

public class LayerView extends View {
    /**
     * Receives each draw of a layer. dirtyRect is the last region passed to invalidate(Rect) or
     * invalidate(int, int, int, int), and it is empty after a plain invalidate().
     */
    public interface LayerRenderingListener {
        public void drawLayer(RenderLayer layer, Canvas c, Rect dirtyRect);
    }

    protected RenderLayer layerId;
    protected LayerRenderingListener layerRenderingListener;
    protected boolean shouldDisplayOnLayer = true;
    protected Rect dirtyRect;

    public LayerView(Context context) {
        this(context, null);
    }

    public LayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        BitmapUtils.setBackgroundCompat(this, null);
        // Forces software rendering for this view instead of hardware acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setDrawingCacheEnabled(false);

        initDirtyRect();
    }

    private void initDirtyRect() {
        dirtyRect = new Rect();
    }

    public RenderLayer getLayerId() {
        return layerId;
    }

    public LayerRenderingListener getLayerRenderingListener() {
        return layerRenderingListener;
    }

    public boolean getShouldDisplayOnLayer() {
        return shouldDisplayOnLayer;
    }

    @Override
    public void invalidate() {
        // The View superclass constructor can call invalidate() before initDirtyRect has assigned
        // the field, so the rect may still be null here.
        if (null != dirtyRect) {
            dirtyRect.setEmpty();
        }
        super.invalidate();
    }

    @Override
    public void invalidate(int left, int top, int right, int bottom) {
        // Each call overwrites the rect, so if several regions are invalidated before one draw,
        // only the latest one reaches the listener.
        dirtyRect.set(left, top, right, bottom);
        super.invalidate(left, top, right, bottom);
    }

    @Override
    public void invalidate(Rect dirty) {
        dirtyRect.set(dirty.left, dirty.top, dirty.right, dirty.bottom);
        super.invalidate(dirty);
    }

    @Override
    protected void onDraw(Canvas c) {
        if (layerRenderingListener == null) {
            super.onDraw(c);
        } else {
            // Only used for the debug timing below.
            long startTime = System.currentTimeMillis();

            if (shouldDisplayOnLayer) {
                layerRenderingListener.drawLayer(getLayerId(), c, dirtyRect);
            } else {
                // The listener is not called, so the layer shows nothing.
                setBackgroundColor(Color.TRANSPARENT);
            }
            if (WriteOnConfig.isEnabled() && getLayerId() == RenderLayer.WRKRenderingMainLayer) {
                long now = System.currentTimeMillis();
                long spentTime = now - startTime;
                // For example, spentTime 20 ms gives 1000/20 = 50 FPS. The zero check avoids a
                // division by zero when the draw takes under 1 ms.
                Logger.debug("DrawingView", String.format(Locale.US, "Drawing time %d - FPS %d", spentTime, spentTime == 0 ? 0 : 1000/spentTime));
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Stores the caller's Rect object itself, so later invalidate calls write into it. It must not
     * be null if the region overloads of invalidate are used.
     */
    public void setDirtyRect (Rect dirtyRect) {
        this.dirtyRect = dirtyRect;
    }

    public void setLayerId(RenderLayer layerId) {
        this.layerId = layerId;
    }

    public void setLayerRenderingListener(LayerRenderingListener layerRenderingListener) {
        this.layerRenderingListener = layerRenderingListener;
    }

    public void setShouldDisplayOnLayer(boolean shouldDisplayOnLayer) {
        this.shouldDisplayOnLayer = shouldDisplayOnLayer;
    }
}
