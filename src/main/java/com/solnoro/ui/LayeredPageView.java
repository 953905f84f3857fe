/*
 * Displays one SvgPage as two stacked LayerView children. The background layer holds an optional
 * bitmap overlay and fill color, and the main layer's content comes from the shared RenderManager.
 * Both layers call back into drawLayer, which maps page coordinates to the screen with a matrix
 * built from the viewport, the content rect and the scroll and overscroll offsets. Callers must
 * supply the content rect and viewport before drawing. Pending-object notifications from the
 * render manager are forwarded to the attached WRKView.
 */
package com.solnoro.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solnoro.Constants;
import com.solnoro.brush.ImageElement;
import com.solnoro.render.RenderManager;
import com.solnoro.page.SvgPage;
import com.solnoro.ui.layer.LayerView;
import com.solnoro.util.BitmapUtils;
import com.solnoro.util.ObjectPools;

import java.util.List;

public class LayeredPageView extends FrameLayout implements RenderManager.PageRenderListener, LayerView.LayerRenderingListener {

    private RenderViewListener renderViewListener;
    private RectF viewport;

    private RectF contentRect;
    SvgPage document;

    private Matrix pageMatrix;

    /**
     * Integer.MIN_VALUE means no color has been set; both it and 0 skip the fill.
     */
    int backgroundColor = Integer.MIN_VALUE;

    private LayerView backgroundLayer;
    private LayerView mainLayer;

    private ImageElement backgroundOverlay;

    private float scrollX = 0;
    private float scrollY = 0;
    private float overScrollOffset = 0;

    private WRKView wrkView;

    /**
     * The background layer goes in at index 0, so the main layer at index 1 draws above it. It
     * starts GONE and becomes visible only once a background bitmap is supplied.
     */
    public LayeredPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout.LayoutParams lpAll = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundLayer = new LayerView(getContext());
        addView(backgroundLayer, 0, lpAll);
        backgroundLayer.setLayerId(Constants.RenderLayer.WRKRenderingBackgroundLayer);
        backgroundLayer.setLayerRenderingListener(this);
        backgroundLayer.setVisibility(GONE);

        mainLayer = new LayerView(getContext());
        addView(mainLayer, 1, lpAll);
        mainLayer.setLayerId(Constants.RenderLayer.WRKRenderingMainLayer);
        mainLayer.setLayerRenderingListener(this);

        // Registering with the RenderManager singleton lets it call back into this view as a
        // PageRenderListener.
        RenderManager.getInstance().addPageRenderListener(this);
    }

    /**
     * Draws one layer clipped to the page bounds mapped through the matrix. The pooled RectF is
     * released and the canvas restored before returning, so the caller's canvas state is left
     * unchanged.
     */
    private void drawLayer(SvgPage doc, Constants.RenderLayer layer, Canvas canvas, Rect contentRect, Matrix cm) {
        canvas.save();

        //clip canvas
        final RectF clipRect = ObjectPools.obtainRectF();
        clipRect.set(0, 0, document.getWidth(), document.getHeight());
        if (cm != null) {
            cm.mapRect(clipRect);
        }
        canvas.clipRect(clipRect);

        // The main layer paints the background color itself only when the background layer is
        // absent or hidden, so the color is drawn by one layer only.
        if (layer == Constants.RenderLayer.WRKRenderingMainLayer) {
            if (backgroundLayer == null || backgroundLayer.getVisibility() != View.VISIBLE) {
                if (backgroundColor != Integer.MIN_VALUE && backgroundColor != 0) {
                    canvas.drawColor(backgroundColor);
                }

            }
            RenderManager.getInstance().renderPage(doc, canvas, contentRect, false, cm);

        } else if (layer == Constants.RenderLayer.WRKRenderingBackgroundLayer) {
            if (backgroundColor != Integer.MIN_VALUE && backgroundColor != 0) {
                canvas.drawColor(backgroundColor);
            }
            if (backgroundOverlay != null) {
                backgroundOverlay.draw(canvas, cm);
            }
        }

        ObjectPools.release(clipRect);
        canvas.restore();
    }

    /**
     * Builds the page-to-screen matrix in a reused instance. preTranslate applies to points before
     * preScale, so a page point is shifted by the viewport origin and offset terms and then
     * scaled. With a content width of 1000, a viewport 500 wide starting at (50, 0) and zero
     * offsets, page point (100, 50) maps to (100, 100). Without a viewport the identity matrix is
     * returned.
     */
    public Matrix getPageMatrix(float scrollDevOff) {
        if (pageMatrix == null) {
            pageMatrix = new Matrix();
        }
        pageMatrix.reset();

        if (viewport != null) {
            pageMatrix.preScale(getPageToScreenScale(), getPageToScreenScale());
            pageMatrix.preTranslate(-viewport.left, -viewport.top + overScrollOffset - scrollX + scrollY);
        }

        return pageMatrix;
    }

    /**
     * Invalidates the viewport area, converted to an int Rect, on each visible layer; it does
     * nothing before a viewport is set.
     */
    public void invalidateLayers() {
        if (viewport != null) {
            final Rect clipRect = BitmapUtils.toRect(viewport);
            if (mainLayer != null && mainLayer.getVisibility() == View.VISIBLE) {
                mainLayer.invalidate(clipRect);
            }
            if (backgroundLayer != null && backgroundLayer.getVisibility() == View.VISIBLE) {
                backgroundLayer.invalidate(clipRect);
            }
        }
    }

    public void setScrollOffset(float scrollX, float scrollY) {
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    /**
     * A non-null bitmap replaces any earlier overlay and shows the background layer, while null
     * removes the overlay and hides the layer.
     */
    public void setBackgroundBitmap(Bitmap backgroundBitmap, PointF imgOrgin) {
        if (backgroundBitmap != null) {
            backgroundOverlay = null;
            backgroundOverlay = ImageElement.create(backgroundBitmap, imgOrgin);
            backgroundLayer.setVisibility(View.VISIBLE);
        } else {
            backgroundOverlay = null;
            backgroundLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Only the main layer is handled here; requests for other layers are ignored.
     */
    public void invalidateRect(RectF rect, Constants.RenderLayer layer, boolean async) {
        switch (layer) {
            case WRKRenderingMainLayer:
                if (mainLayer != null) {
                    setNeedsDisplayMainLayerInRect(rect);
                }
                break;
        }
    }

    @Override
    public void drawLayer(Constants.RenderLayer layer, Canvas canvas, Rect contentRect) {
        renderLayer(layer, canvas, contentRect);
    }

    @Override
    public void onRenderPendingObjects(List<Object> renderedObjects) {
        // wrkView must be attached through setWRKView before the render manager reports pending
        // objects.
        wrkView.didRenderPendingObjects(renderedObjects);
    }

    public void renderLayer(Constants.RenderLayer layer, Canvas canvas, Rect contentRect) {
        // Nothing is drawn until a document has been set.
        if (document != null) {
            pageMatrix = getPageMatrix(0.0F);
            drawLayer(document, layer, canvas, contentRect, pageMatrix);
        }
    }

    public float getPageToScreenScale() {
        // The content-rect width divided by the viewport width, e.g. 1000 / 500 = 2 screen pixels
        // per page unit; both rects must already be set.
        return (contentRect.width() * 1f) / (viewport.width());
    }

    public RenderViewListener getRenderViewListener() {
        return renderViewListener;
    }

    public void setContentRect(RectF rect) {
        contentRect = rect;
    }

    public void setCurrentViewport(RectF currentViewport) {
        viewport = currentViewport;
    }

    /**
     * The visible layers repaint at once, so the new page appears.
     */
    public void setDocument(SvgPage document) {
        this.document = document;
        invalidateLayers();
    }

    public void setNeedsDisplayMainLayerInRect(RectF rect) {
        if (mainLayer != null && viewport != null) {
            Rect clipRect = BitmapUtils.toRect(viewport);
            mainLayer.invalidate(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
        }
    }

    public void setOverScrollOffset(float offset) {
        overScrollOffset = offset;
    }

    public void setRenderViewListener(RenderViewListener renderViewListener) {
        this.renderViewListener = renderViewListener;
    }

    public void setWRKView(WRKView wrkView) {
        this.wrkView = wrkView;
    }

    public void setWRKViewBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public interface RenderViewListener { }
}
