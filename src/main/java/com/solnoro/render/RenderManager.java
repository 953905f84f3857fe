package com.solnoro.render;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.solnoro.page.SvgPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a page's main layer onto the canvas of a page view, synchronously.
 */
public class RenderManager {
    private static RenderManager instance;

    private final List<PageRenderListener> pageRenderListeners = new ArrayList<PageRenderListener>();

    public static synchronized RenderManager getInstance() {
        if (instance == null) {
            instance = new RenderManager();
        }
        return instance;
    }

    public void addPageRenderListener(PageRenderListener listener) {
        if (!pageRenderListeners.contains(listener)) {
            pageRenderListeners.add(listener);
        }
    }

    /**
     * @param dirtyRect  the area to redraw; the caller has clipped the canvas already
     * @param async      rendering is always synchronous here, so no object is left pending
     * @param pageMatrix maps page coordinates to the view
     */
    public void renderPage(SvgPage page, Canvas canvas, Rect dirtyRect, boolean async, Matrix pageMatrix) {
        if (page != null && page.getMainLayer() != null) {
            page.getMainLayer().draw(canvas, pageMatrix);
        }
    }

    public interface PageRenderListener {
        void onRenderPendingObjects(List<Object> renderedObjects);
    }
}
