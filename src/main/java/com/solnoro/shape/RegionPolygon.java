/*
 * Builds a closed polygon from points added one at a time through PolygonHull, then tests whether
 * a point lies inside it by counting how often a horizontal ray from the point crosses the edges.
 */
package com.solnoro.shape;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A closed polygon through the points of a lasso, tested with the even-odd rule.
 */
public class RegionPolygon {
    private final PointF[] vertices;

    private RegionPolygon(PointF[] vertices) {
        this.vertices = vertices;
    }

    public boolean contains(PointF p) {
        boolean inside = false;
        for (int i = 0, j = vertices.length - 1; i < vertices.length; j = i++) {
            PointF a = vertices[i];
            PointF b = vertices[j];
            // An edge counts only if it straddles the point's y, which also skips horizontal edges
            // and so never divides by zero. For the square (0,0),(2,0),(2,2),(0,2) and point
            // (1,1), only the right edge is crossed, so the point is inside.
            if ((a.y > p.y) != (b.y > p.y)
                    && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    public static class PolygonHull {
        private final List<PointF> points = new ArrayList<PointF>();

        public PolygonHull addPoint(PointF p) {
            points.add(p);
            return this;
        }

        public RegionPolygon build() {
            return new RegionPolygon(points.toArray(new PointF[points.size()]));
        }
    }
}
