package com.solnoro.util;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solnoro.path.SmoothPath;

public class ObjectPools {

	private static final ObjectPools2.SynchronizedPool<Path> pathPool = new ObjectPools2.SynchronizedPool<Path>(10);
	private static final ObjectPools2.SynchronizedPool<Paint> paintPool = new ObjectPools2.SynchronizedPool<Paint>(10);
	private static final ObjectPools2.SynchronizedPool<Matrix> matrixPool = new ObjectPools2.SynchronizedPool<Matrix>(10);
	private static final ObjectPools2.SynchronizedPool<Rect> rectPool = new ObjectPools2.SynchronizedPool<Rect>(10);
	private static final ObjectPools2.SynchronizedPool<RectF> rectFPool = new ObjectPools2.SynchronizedPool<RectF>(10);
	private static final ObjectPools2.SynchronizedPool<StringBuilder> stringBuilderPool = new ObjectPools2.SynchronizedPool<StringBuilder>(10);
	private static final ObjectPools2.SynchronizedPool<SmoothPath> elementPool = new ObjectPools2.SynchronizedPool<SmoothPath>(10);
	
	public static Path obtainPath() {
		Path p = pathPool.acquire();
		if (p == null) {
			p = new Path();
		}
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
		elem.reset();
		elementPool.release (elem);
	}

	public static void release(StringBuilder sb) {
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
