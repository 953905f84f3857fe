/*
 * Static pools that recycle graphics objects and string builders, each keeping at most 10 released
 * instances. Each obtain method takes a pooled instance or creates one, then clears it. release
 * hands the object back; when the pool is already full, the object is simply dropped. Releasing an
 * instance already in its pool throws IllegalStateException, so release each object once and stop
 * using it afterwards.
 */
package com.solnoro.util;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.core.util.Pools;

import com.solnoro.path.SmoothPath;

public class ObjectPools {

	private static final Pools.SynchronizedPool<Path> pathPool = new Pools.SynchronizedPool<Path>(10);
	private static final Pools.SynchronizedPool<Paint> paintPool = new Pools.SynchronizedPool<Paint>(10);
	private static final Pools.SynchronizedPool<Matrix> matrixPool = new Pools.SynchronizedPool<Matrix>(10);
	private static final Pools.SynchronizedPool<Rect> rectPool = new Pools.SynchronizedPool<Rect>(10);
	private static final Pools.SynchronizedPool<RectF> rectFPool = new Pools.SynchronizedPool<RectF>(10);
	private static final Pools.SynchronizedPool<StringBuilder> stringBuilderPool = new Pools.SynchronizedPool<StringBuilder>(10);
	private static final Pools.SynchronizedPool<SmoothPath> elementPool = new Pools.SynchronizedPool<SmoothPath>(10);
	
	public static Path obtainPath() {
		Path p = pathPool.acquire();
		if (p == null) {
			p = new Path();
		}
		// rewind clears the path's contours but keeps its internal storage for reuse.
		p.rewind();
		return p;
	}
	
	public static void release(Matrix matrix) {
		matrixPool.release(matrix);
	}
	
	public static void release(Paint paint) {
		paintPool.release(paint);
	}
	
	public static void release(Path path) {
		pathPool.release(path);
	}
	
	public static void release(RectF rect) {
		rectFPool.release(rect);
	}

	public static void release(SmoothPath elem) {
		// SmoothPath is cleared on release, not on obtain, so obtainElement returns it as it is.
		elem.reset();
		elementPool.release (elem);
	}

	public static void release(StringBuilder sb) {
		// The builder is emptied here and again in obtainStringBuilder; setLength(0) keeps the
		// existing capacity.
		sb.setLength(0);
		stringBuilderPool.release(sb);
	}

	public static Paint obtainPaint() {
		Paint p = paintPool.acquire();
		if (p == null) {
			p = new Paint();
		}
		p.reset();
		return p;
	}

	public static Matrix obtainMatrix() {
		Matrix m = matrixPool.acquire();
		if (m == null) {
			m = new Matrix();
		}
		m.reset();
		return m;
	}

	public static RectF obtainRectF() {
		RectF r = rectFPool.acquire();
		if (r == null) {
			r = new RectF();
		}
		r.setEmpty();
		return r;
	}
	
	public static StringBuilder obtainStringBuilder() {
		StringBuilder r = stringBuilderPool.acquire();
		if (r == null) {
			r = new StringBuilder();
		}
		r.setLength(0);
		return r;
	}

	public static SmoothPath obtainElement() {
		SmoothPath r = elementPool.acquire();
		if (r == null) {
			r = new SmoothPath();
		}
		return r;
	}
}
