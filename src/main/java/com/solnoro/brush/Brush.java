package com.solnoro.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;

import com.solnoro.path.SmoothPath;
import com.solnoro.svg.element.ShapeElement;
import com.solnoro.util.GeometryUtils;
import com.solnoro.util.NumberParser;
import com.solnoro.util.ObjectArrayCache;
import com.solnoro.util.ObjectPools;

/**
 * The brush class.
 *
 */
public class Brush extends ShapeElement {
	/**
	 * One buffer shared by all brushes; draw fills it with getValues and reads it right away.
	 */
	private static float[] matrixValues = new float[9];

	/**
	 * Cached buffers indexed by point position up to pointCount - 1; parsePathData caps pointCount
	 * at 512. Every slot is written through x and y, so each must already hold a PointF.
	 */
	private static final String leftPointsKey = "PointF/"
			+ String.valueOf(512) + "/leftPoints";
	private static final String rightPointsKey = "PointF/"
			+ String.valueOf(512) + "/rightPoints";

	/**
	 * Type 4 stores at most pointCount entries per side.
	 */
	private static final String leftAdjustedKey = "PointF/"
			+ String.valueOf(1024)
			+ "/leftAdjustedPoints";

	private static final String rightAdjustedKey = "PointF/"
			+ String.valueOf(1024)
			+ "/rightAdjustedPoints";

	private static final String rhsKey = "Float/"
			+ String.valueOf(512) + "/_rhs";
	private static final String xSolveKey = "Float/"
			+ String.valueOf(512) + "/_x";
	private static final String ySolveKey = "Float/"
			+ String.valueOf(512) + "/_y";
	private static final String tmpSolveKey = "Float/"
			+ String.valueOf(512) + "/_tmp";

	/**
	 * Whether a locked filled brush is drawn with an outline.
	 */
	private boolean outlined = true;

	/**
	 * Buffers for intermediate results, avoid allocations.
	 */
	private PointF scratchD, scratchE, scratchF, scratchG, scratchH, scratchI,
			scratchJ, scratchK;
	private PointF[] leftPoints = null;
	private PointF[] rightPoints = null;
	private PointF[] leftAdjusted = null;
	private PointF[] rightAdjusted = null;
	private boolean[] adjustedFlags = null;

	/**
	 * The brush type.
	 */
	protected int brushType = 2;

	/**
	 * The wetness factor.
	 */
	protected float wetness = 0.5f;

	/**
	 * Cached bounds.
	 */
	protected RectF bounds = null;

	protected Path path = null;

	/**
	 * Points that makes up this brush.
	 */
	protected int pointCount = 0;
	protected PointF[] points = null;
	protected float[] widths = null;
	protected PointF[] ctrl1 = null;
	protected PointF[] ctrl2 = null;

	/**
	 * Get extra attributes that should be appended to the SVG element.
	 *
	 * @return a kv map where k is the name and v is the value
	 */
	@Override
	public Map<String, String> getExtraAttributes() {
		StringBuilder builder = ObjectPools.obtainStringBuilder();
		if (pointCount > 0) {
			// Locale.US keeps '.' as the decimal separator. The letter is glued to x and y follows
			// after a space, the token layout parsePathData expects.
			builder.append(String.format(Locale.US,
					"M%.2f %.2f ", points[0].x, points[0].y));
		}

		// A single point is written as a full arc ending 0.01 to the right. SVG omits an arc whose
		// end equals its start, so the offset keeps a dot of diameter strokeWidth. parsePathData
		// skips the arc tokens and reads back just the one point.
		if (pointCount == 1) {
			builder.append(String.format(Locale.US,
					"a%.2f %.2f 0 1 0 0.01 0 ",
					getStrokeWidth() / 2, getStrokeWidth() / 2));
		} else {
			for (int i = 0; i < pointCount - 1; i++) {
				builder.append(String.format(Locale.US,
						"L%.2f %.2f ", points[i + 1].x, points[i + 1].y));
			}
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("d", builder.toString());
		map.put("stroke-linecap", "round");
		map.put("stroke-linejoin", "round");
		map.put("brush-type", String.valueOf(brushType));
		// Only one decimal is kept; for type 4 this is the pen angle in radians, so 0.785 is saved
		// as 0.8.
		map.put("stroke-wetness",
				String.format(Locale.US, "%.1f", wetness));

		ObjectPools.release(builder);
		return map;
	}

	/**
	 * Count the number of commands.
	 *
	 * @return the number of M/L commands
	 */
	private int countCommands(String d) {
		// Counts every M or L character, an upper bound on points; "M1 2 L3 4" gives 2.
		int count = 0;
		int len = d.length();

		for (int i = 0; i < len; i++) {
			switch (d.charAt(i)) {
			case 'M':
			case 'L':
				count++;
				break;
			default:
				break;
			}
		}

		return count;
	}

	/**
	 * Apply scaling transform.
	 *
	 * @param xFactor
	 *            ratio of X axis
	 * @param yFactor
	 *            ratio of Y axis
	 * @param origin
	 *            the origin of scaling
	 */
	@Override
	public void scaleAround(float xFactor, float yFactor, PointF origin) {
		float newDeltaX;
		float newDeltaY;
		// strokeWidth is not scaled. x, y, width and height are recomputed from the points when
		// the path is rebuilt.
		float deltaX = this.x - origin.x;
		float deltaY = this.y - origin.y;

		newDeltaX = deltaX * xFactor;
		newDeltaY = deltaY * yFactor;
		this.x = newDeltaX + origin.x;
		this.y = newDeltaY + origin.y;

		this.width *= xFactor;
		this.height *= yFactor;

		for (int i = 0; i < pointCount; i++) {
			deltaX = points[i].x - origin.x;
			deltaY = points[i].y - origin.y;
			newDeltaX = deltaX * xFactor;
			newDeltaY = deltaY * yFactor;
			points[i].x = newDeltaX + origin.x;
			points[i].y = newDeltaY + origin.y;
		}

		// Forces rebuildPath at the next draw or getBounds.
		this.transformed = true;
	}

	/**
	 * Apply translate transform.
	 *
	 * @param distance
	 *            distance of translation on both axis
	 */
	@Override
	public void translate(PointF distance) {
		this.x += distance.x;
		this.y += distance.y;

		for (int i = 0; i < this.getPointCount(); i++) {
			this.points[i].x += distance.x;
			this.points[i].y += distance.y;
		}

		this.transformed = true;
	}

	/**
	 * Get bounds of this brush.
	 *
	 * @return the bounds
	 */
	@Override
	public RectF computeTransformedBounds() {
		return getBounds();
	}

	/**
	 * Get bounds of this brush.
	 *
	 * @return the bounds
	 */
	@Override
	public RectF computeBounds() {
		return getBounds();
	}

	/**
	 * Get bounds of this brush, rebuilding the path when needed.
	 *
	 * @return the bounds
	 */
	@Override
	public RectF getBounds() {
		// draw holds the same lock, so their rebuilds do not overlap.
		synchronized (this) {
			if (isTransformed() || (bounds == null)) {
				rebuildPath();
			}

			// Returns the cached RectF itself; a caller changing it changes the brush's bounds
			// until the next rebuild.
			return bounds;
		}
	}

	@Override
	public void invalidateCache() {
		if (bounds == null) {
			bounds = new RectF();
		}
		// With no points, x, y, width, height and bounds keep their previous values.
		if (pointCount > 0) {
			float minX = points[0].x;
			float minY = points[0].y;
			float maxX = points[0].x;
			float maxY = points[0].y;
			for (int i = 0; i < pointCount; i++) {
				if (minX > points[i].x) {
					minX = points[i].x;
				}
				if (minY > points[i].y) {
					minY = points[i].y;
				}
				if (maxX < points[i].x) {
					maxX = points[i].x;
				}
				if (maxY < points[i].y) {
					maxY = points[i].y;
				}
			}
			x = minX;
			y = minY;
			width = maxX - minX;
			height = maxY - minY;

			bounds.set(x, y, x + width, y + height);
			// Grows by the full strokeWidth on every side. Tapered half-widths are at most
			// strokeWidth * π/4 ≈ 0.785 * strokeWidth and type 4 offsets by 0.5 * strokeWidth, so
			// the outline stays inside.
			bounds.inset(-strokeWidth, -strokeWidth);
		}
	}

	/**
	 * Compute center point from bounds.
	 *
	 * @return the center
	 */
	@Override
	public PointF updateCenter() {
		// Uses fields last set by invalidateCache or the transforms.
		return new PointF(x + (width / 2), y + (height / 2));
	}

	/**
	 * Read points from path data.
	 *
	 * @param d
	 *            the path data
	 */
	public void parsePathData(String d) {
		if (d == null) {
			d = "";
		}
		// Array size bound only; the final count is the number of complete x/y pairs read.
		pointCount = Math.min(512, countCommands(d));
		points = new PointF[pointCount];

		StringTokenizer tokenizer = new StringTokenizer(d);
		int index = 0;

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if (StringUtils.isBlank(token)) {
				continue;
			}

			// Tokens are expected as "M12.00" then "34.00"; tokens starting otherwise are skipped.
			switch (token.charAt(0)) {
			case 'M':
			case 'L':
				// A command without a following y token adds no point.
				if (!tokenizer.hasMoreTokens() || (index >= points.length)) {
					break;
				}
				float px = NumberParser.parseFloat(token.substring(1));
				float py = NumberParser.parseFloat(tokenizer.nextToken());
				PointF p = new PointF(px, py);
				points[index++] = p;
				break;
			default:
				break;
			}

			if (index >= 512) {
				break;
			}
		}

		// points may be longer than pointCount; only the first pointCount slots are filled.
		pointCount = index;
	}

	/**
	 * Set brush type.
	 *
	 * @param brushType
	 *            the new brush type
	 */
	public void setBrushType(int brushType) {
		this.brushType = brushType;
	}

	/**
	 * Clone this brush.
	 *
	 * @return an brush with same data
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The clone gets its own copies of the points; its path and controls are rebuilt later.
		Brush cloned = new Brush();
		cloned.setPoints(points, pointCount);
		cloned.copyFrom(this);
		return cloned;
	}

	/**
	 * Compute the exponent used for the stroke width at a point.
	 *
	 * @param pos
	 *            the current position
	 *
	 * @return the exponent
	 */
	public float widthExponentAt(int pos) {
		// With wetness 0.5, type 2 gives 0.15 at pos 0, 0.25 at pos 1 and 0.65 from pos 5 on.
		// Other types add 0.7, giving 0.85 to 1.35. buildTaperedPath calls this only for types 2
		// and 6.
		return (brushType == 2 ? wetness * 0.3F : 0.7F + wetness * 0.3F)
				+ Math.min(0.1f * pos, 0.5f);
	}

	/**
	 * Set the wetness factor.
	 *
	 * @param wetness the wetness factor
	 */
	public void setWetness(float wetness) {
		this.wetness = wetness;
	}

	/**
	 * Draw the brush to given canvas.
	 *
	 * @param canvas
	 *            the canvas
	 */
	@Override
	public synchronized void draw(Canvas canvas, Matrix matrix) {
		if (isTransformed()) {
			rebuildPath();
		}

		if (path == null) {
			return;
		}

		Paint paint = ObjectPools.obtainPaint();

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setDither(false);
		paint.setAntiAlias(true);

		canvas.save();

		float width = strokeWidth;

		Path drawPath = ObjectPools.obtainPath();

		// With a matrix the path is copied into a pooled path; without one the brush path is drawn
		// directly and the pooled path returned at once.
		if (matrix != null) {
			drawPath.addPath(path, matrix);
			matrix.getValues(matrixValues);
			// Only the X scale changes the width; a zero entry leaves it unchanged.
			if (matrixValues[Matrix.MSCALE_X] != 0) {
				width *= matrixValues[Matrix.MSCALE_X];
			}
		} else {
			ObjectPools.release(drawPath);
			drawPath = path;
		}

		if (isFilled()) {
			if (isSelectable()) {
				int color = getStrokeColor();
				// Alpha 77 of 255, about 30 percent.
				paint.setColor(Color.argb(77, Color.red(color), Color
						.green(color), Color.blue(color)));
				paint.setStyle(Paint.Style.FILL);
				paint.setStrokeWidth(width);
				canvas.drawPath(drawPath, paint);
			} else if (isLocked() && isOutlined()) {
				paint.setColor(getStrokeColor());
				paint.setStyle(Paint.Style.STROKE);
				// A 0.4 width stroke centred on the edge, then a white fill over it, leaves a
				// coloured rim 0.2 width wide outside.
				paint.setStrokeWidth(width * 0.4F);
				canvas.drawPath(drawPath, paint);

				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawPath(drawPath, paint);
			} else if (getFillColor() != Integer.MIN_VALUE) {
				paint.setColor(getStrokeColor());
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(width * 0.4F);
				canvas.drawPath(drawPath, paint);

				paint.setColor(getFillColor());
				paint.setStyle(Paint.Style.FILL);
				canvas.drawPath(drawPath, paint);
			} else {
				paint.setColor(getStrokeColor());
				paint.setStyle(Paint.Style.FILL);
				canvas.drawPath(drawPath, paint);
			}
		} else {
			if (isSelectable()) {
				int color = getStrokeColor();
				paint.setColor(Color.argb(77, Color.red(color), Color
						.green(color), Color.blue(color)));
				paint.setStrokeWidth(width);
				canvas.drawPath(drawPath, paint);
			} else if (isLocked()) {
				paint.setColor(getStrokeColor());
				paint.setStrokeWidth(width);
				canvas.drawPath(drawPath, paint);

				paint.setColor(Color.WHITE);
				// White at 0.6 width over the full width leaves coloured edges 0.2 width wide on
				// each side.
				paint.setStrokeWidth(width * 0.6F);
				canvas.drawPath(drawPath, paint);
			} else if (getFillColor() != Integer.MIN_VALUE) {
				paint.setColor(getStrokeColor());
				paint.setStrokeWidth(width);
				canvas.drawPath(drawPath, paint);

				paint.setColor(getFillColor());
				paint.setStrokeWidth(width * 0.6F);
				canvas.drawPath(drawPath, paint);
			} else {
				paint.setColor(getStrokeColor());
				paint.setStrokeWidth(width);
				canvas.drawPath(drawPath, paint);
			}
		}

		canvas.restore();
		ObjectPools.release(paint);

		// Without a matrix drawPath is the brush's own path, which is not released.
		if (drawPath != path) {
			ObjectPools.release(drawPath);
		}
	}

	/**
	 * Parse attributes, which includes data from SVG stylesheet.
	 *
	 * @param atts
	 *            the Attributes
	 */
	@Override
	public void parseAttributes(Attributes atts) {
		String temp = atts.getValue("", "brush-type");

		if (StringUtils.isBlank(temp)) {
			String style = StringUtils.deleteWhitespace(atts.getValue("", "style"));
			// Whitespace is removed first so "fill: none" also counts as none. A missing style is
			// null, which StringUtils treats as containing nothing, giving type 1.
			if (StringUtils.contains(style, "fill:") && !StringUtils.contains(style, "fill:none")) {
				brushType = 2;
			} else {
				brushType = 1;
			}
		} else {
			brushType = NumberParser.parseInt(temp);
		}

		temp = atts.getValue("", "stroke-wetness");
		if (StringUtils.isBlank(temp)) {
			// A missing wetness becomes 0, not the field default 0.5.
			wetness = 0;
		} else {
			wetness = NumberParser.parseFloat(temp);
		}

		temp = atts.getValue("", "d");

		parsePathData(temp);
		super.parseAttributes(atts);
		// Forces a rebuild from the parsed points at the next draw or getBounds.
		this.setTransformed(true);
	}

	public void setPoints(PointF[] points, int pointCount) {
		// Points are copied into new objects; a null array leaves the current points. points must
		// hold at least pointCount entries.
		if (points != null) {
			this.pointCount = pointCount;
			this.points = new PointF[pointCount];
			for (int i = 0; i < pointCount; i++) {
				this.points[i] = new PointF(points[i].x, points[i]
						.y);
			}
		}
	}

	/**
	 * Refresh control points for curve drawing.
	 */
	public void refreshControls() {
		ctrl1 = null;
		ctrl2 = null;

		// Fresh arrays each rebuild; computeBezierControls fills all but the last slot.
		ctrl1 = new PointF[pointCount];
		ctrl2 = new PointF[pointCount];

		// Compute Bezier control points
		computeBezierControls(points, pointCount, ctrl1, ctrl2);
	}

	/**
	 * Rebuild the path from points.
	 */
	public void rebuildPath() {
		resetPath();
		// Control points must exist before building, since types 2, 3 and 6 orient each outline
		// point along ctrl2[i - 1].
		refreshControls();

		if (isFilled()) {
			buildTaperedPath();
		} else {
			buildPolyline();
		}

		if (bounds == null) {
			bounds = new RectF();
		}

		invalidateCache();
		setTransformed(false);
	}

	/**
	 * Reset the path, creating it when missing.
	 */
	protected void resetPath() {
		if (path == null) {
			path = new Path();
		}
		path.rewind();
	}

	/**
	 * Build a polyline using control points.
	 */
	public void buildPolyline() {
		switch (pointCount) {
		case 0:
			break;
		// Moving and drawing to the same spot gives a zero-length segment for the round cap to
		// paint as a dot.
		case 1:
			path.moveTo(points[0].x, points[0].y);
			path.lineTo(points[0].x, points[0].y);
			break;
		default:
			// Two points form a straight line; from three on, cubic curves run through the control
			// points.
			if (pointCount < 3) {
				path.moveTo(points[0].x, points[0].y);
				for (int i = 1; i < pointCount; i++) {
					path.lineTo(points[i].x, points[i].y);
				}
			} else {
				path.moveTo(points[0].x, points[0].y);
				for (int i = 0; i < pointCount - 1; i++) {
					path.cubicTo(ctrl1[i].x, ctrl1[i].y,
							ctrl2[i].x, ctrl2[i].y,
							points[i + 1].x,
							points[i + 1].y);
				}
			}
			break;
		}
	}

	/**
	 * Allocate scratch points and outline buffers.
	 */
	protected void ensureBuffers() {
		if (leftPoints == null) {
			scratchD = new PointF();
			scratchE = new PointF();
			scratchF = new PointF();
			scratchG = new PointF();
			scratchH = new PointF();
			scratchI = new PointF();
			scratchJ = new PointF();
			scratchK = new PointF();

			// Shared arrays from the object cache.
			leftPoints = (PointF[]) ObjectArrayCache.getArray(leftPointsKey);
			rightPoints = (PointF[]) ObjectArrayCache.getArray(rightPointsKey);
		}

		// Adjusted buffers are used only by type 4 and allocated on first need.
		if (brushType == 4) {
			if (leftAdjusted == null) {
				// Shared arrays from the object cache.
				leftAdjusted = (PointF[]) ObjectArrayCache.getArray(leftAdjustedKey);
				rightAdjusted = (PointF[]) ObjectArrayCache.getArray(rightAdjustedKey);

				adjustedFlags = new boolean[512];
			}
		}
	}

	/**
	 * Build a tapered path for filled brushes.
	 */
	public void buildTaperedPath() {
		if (pointCount == 0) {
			return;
		}
		int last = pointCount - 1;
		// Floor for the lengths divided by below, so repeated points cause no division by zero;
		// strokeWidth 10 gives 1.
		float minDelta = strokeWidth / 10f;

		ensureBuffers();

		// First compute stroke widths at every point
		if (widths == null) {
			widths = new float[pointCount];
		}

		widths[0] = strokeWidth;
		switch (brushType) {
		case 2:
		case 6:
			for (int i = 1; i < pointCount; i++) {
				float exponent = widthExponentAt(i);
				// Width shrinks as points spread apart. With strokeWidth 10 and distance 10 it is
				// 10 * atan(1) ≈ 7.85 for any exponent. Repeated points give distance 0, an
				// infinite ratio and the maximum 10 * π/2 ≈ 15.7.
				widths[i] = (float) (strokeWidth * Math.atan(Math.pow(strokeWidth / GeometryUtils.distance(points[i], points[i -1]), exponent)));
			}
			break;
		default:
			for (int i = 1; i < pointCount; i++) {
				widths[i] = (float) (strokeWidth * Math
						.atan(strokeWidth / GeometryUtils.distance(points[i], points[i - 1])));
			}
			break;
		}

		// One point draws a circle of diameter strokeWidth for any filled type.
		if (pointCount == 1) {
			path.moveTo(points[0].x, points[0].y);

			RectF rect = ObjectPools.obtainRectF();
			float halfStroke = strokeWidth / 2;

			rect.set(points[0].x - halfStroke, points[0].y
					- halfStroke, points[0].x + halfStroke, points[0].y
					+ halfStroke);
			path.addOval(rect, Path.Direction.CW);
			ObjectPools.release(rect);
		} else {
			switch (brushType) {
			/*
			 * The outline is filled with quadratic curves. At every point the
			 * width is applied perpendicular to the stroke direction, giving a
			 * left and a right outline point. The midpoints of neighbouring
			 * outline points are used as curve ends, so only one control point
			 * is needed per step and the path can always be closed.
			 */
			case 2:
			case 6: {
				// if we only have two points
				if (pointCount == 2) {
					scratchH = GeometryUtils.subtract(scratchH,
							points[1], points[0]);
					float halfWidth = widths[0] / 2;
					float length = GeometryUtils.length(scratchH);
					length = Math.max(minDelta, length);
					scratchI = GeometryUtils.perpendicular(
							scratchI, scratchH, length);

					leftPoints[0].x = points[0].x
							+ (scratchI.x
									* halfWidth);
					leftPoints[0].y = points[0].y
							+ (scratchI.y
									* halfWidth);
					rightPoints[0].x = points[0].x
							- (scratchI.x
									* halfWidth);
					rightPoints[0].y = points[0].y
							- (scratchI.y
									* halfWidth);

					// For the second point
					halfWidth = widths[1] / 2;
					leftPoints[1].x = points[1].x
							+ (scratchI.x
									* halfWidth);
					leftPoints[1].y = points[1].y
							+ (scratchI.y
									* halfWidth);
					rightPoints[1].x = points[1].x
							- (scratchI.x
									* halfWidth);
					rightPoints[1].y = points[1].y
							- (scratchI.y
									* halfWidth);

					// Prepare the first pair of points
					scratchF = GeometryUtils.midpoint(scratchF,
							leftPoints[0], leftPoints[1]);
					scratchD = GeometryUtils.midpoint(scratchD,
							rightPoints[0], rightPoints[1]);

					// Cap around the first point
					halfWidth = widths[0] / 2;
					scratchI.x = points[0].x
							- ((scratchH.x
									* halfWidth) / length);
					scratchI.y = points[0].y
							- ((scratchH.y
									* halfWidth) / length);

					// Fill section between first two points
					path.moveTo(scratchF.x, scratchF.y);
					path.quadTo(scratchI.x, scratchI.y,
							scratchD.x, scratchD.y);

					// Fill section covering the second point
					scratchH = GeometryUtils.subtract(scratchH,
							points[0], points[1]);
					halfWidth = widths[1] / 2;
					scratchI.x = points[1].x
							- ((scratchH.x
									* halfWidth) / length);
					scratchI.y = points[1].y
							- ((scratchH.y
									* halfWidth) / length);
					path.quadTo(scratchI.x, scratchI.y,
							scratchF.x, scratchF.y);

					// Fill the two ends
					path.close();
					break;
				}

				for (int i = 0; i < pointCount; i++) {
					if (i == 0) {
						// Guide line is vertical to the first segment
						scratchH = GeometryUtils.subtract(scratchH, points[i + 1], points[i]);
					} else {
						// For i > 0 the direction runs from the incoming control point to the
						// point, the tangent at which the cubic arrives. The width is applied
						// across the curve rather than across the chord.
						scratchH = GeometryUtils.subtract(scratchH, points[i], ctrl2[i - 1]);
					}

					float length = GeometryUtils.length(scratchH);
					length = Math.max(minDelta, length);

					scratchI = GeometryUtils.perpendicular(
							scratchI, scratchH, length);

					float halfStrokeWidth = widths[i] / 2;
					leftPoints[i].x = points[i].x
							+ (scratchI.x
									* halfStrokeWidth);
					leftPoints[i].y = points[i].y
							+ (scratchI.y
									* halfStrokeWidth);
					rightPoints[i].x = points[i].x
							- (scratchI.x
									* halfStrokeWidth);
					rightPoints[i].y = points[i].y
							- (scratchI.y
									* halfStrokeWidth);
				}

				// Start from here, proceed in a half step way
				// Prepare the first guide line
				float halfWidth = widths[0] / 2;
				// The start cap control lies widths[0] / 2 behind points[0] along the first
				// segment; strokeWidth 10 puts it 5 units back.
				scratchH = GeometryUtils.subtract(scratchH, points[1], points[0]);
				float length = GeometryUtils.length(scratchH);
				length = Math.max(minDelta, length);

				scratchI.x = points[0].x
						- ((scratchH.x
								* halfWidth) / length);
				scratchI.y = points[0].y
						- ((scratchH.y
								* halfWidth) / length);

				// Move scratch points to accommodate the first guide line
				scratchD = GeometryUtils.midpoint(scratchD,
						rightPoints[0], rightPoints[1]);
				scratchF = GeometryUtils.midpoint(scratchF,
						leftPoints[0], leftPoints[1]);

				path.moveTo(scratchF.x, scratchF.y);
				path.quadTo(scratchI.x, scratchI.y, scratchD.x, scratchD.y);

				for (int i = 1; i < last; i++) {
					scratchE = GeometryUtils.midpoint(scratchE,
							rightPoints[i], rightPoints[i + 1]);
					path.quadTo(rightPoints[i].x,
							rightPoints[i].y, scratchE.x, scratchE.y);
				}

				// For the tail
				halfWidth = widths[last] / 2;
				scratchH = GeometryUtils.subtract(scratchH,
						points[last], points[last - 1]);

				// Twice the offset
				length = GeometryUtils.length(scratchH);
				// Doubling the length halves the cap: the tail control lies widths[last] / 4
				// beyond the last point, while type 3 uses widths[last] / 2.
				length = Math.max(minDelta, length) * 2;

				scratchI.x = points[last].x + ((scratchH.x * halfWidth) / length);
				scratchI.y = points[last].y + ((scratchH.y * halfWidth) / length);

				scratchF = GeometryUtils.midpoint(scratchF,
						leftPoints[last], leftPoints[last - 1]);
				path.quadTo(scratchI.x, scratchI.y, scratchF.x, scratchF.y);

				for (int i = last - 1; i > 0; i--) {
					scratchG = GeometryUtils.midpoint(scratchG, leftPoints[i], leftPoints[i - 1]);
					path.quadTo(leftPoints[i].x, leftPoints[i].y, scratchG.x, scratchG.y);
				}

				path.close();
				break;
			}
			/*
			 * Same outline as above, but each outline point is blended with a
			 * point offset along the X axis. The blend factor grows with the
			 * wetness and is larger for the first points.
			 */
			case 3: {
				// if we only have two points
				if (pointCount == 2) {
					float offsetWeight = 0.3f + (wetness / 3.6f);

					float outlineWeight = 1 - offsetWeight;

					GeometryUtils.subtract(scratchH, points[1], points[0]);
					float halfWidth = widths[0] / 2;
					float length = GeometryUtils.length(scratchH);
					length = Math.max(minDelta, length);

					GeometryUtils.perpendicular(scratchI, scratchH, length);

					scratchJ.x = (points[0].x - (halfWidth * 0.7F))
							* offsetWeight;
					scratchJ.y = points[0].y * offsetWeight;

					scratchK.x = (points[0].x + (halfWidth * 0.7F))
							* offsetWeight;
					scratchK.y = points[0].y * offsetWeight;

					leftPoints[0].x = ((points[0].x + (scratchI.x * halfWidth)) * outlineWeight) + scratchJ.x;
					leftPoints[0].y = ((points[0].y + (scratchI.y * halfWidth)) * outlineWeight) + scratchJ.y;

					rightPoints[0].x = ((points[0].x - (scratchI.x * halfWidth)) * outlineWeight) + scratchK.x;
					rightPoints[0].y = ((points[0].y - (scratchI.y * halfWidth)) * outlineWeight) + scratchK.y;

					// For the second point
					halfWidth = widths[1] / 2;
					scratchJ.x = (points[1].x - (halfWidth * 0.7F))
							* offsetWeight;
					scratchJ.y = points[1].y * offsetWeight;

					scratchK.x = (points[1].x + (halfWidth * 0.7F))
							* offsetWeight;
					scratchK.y = points[1].y * offsetWeight;

					leftPoints[1].x = ((points[1].x + (scratchI.x * halfWidth)) * outlineWeight) + scratchJ.x;
					leftPoints[1].y = ((points[1].y + (scratchI.y * halfWidth)) * outlineWeight) + scratchJ.y;

					rightPoints[1].x = ((points[1].x - (scratchI.x * halfWidth)) * outlineWeight) + scratchK.x;
					rightPoints[1].y = ((points[1].y - (scratchI.y * halfWidth)) * outlineWeight) + scratchK.y;

					// Prepare the first pair of points
					scratchF = GeometryUtils.midpoint(scratchF, leftPoints[0], leftPoints[1]);
					scratchD = GeometryUtils.midpoint(scratchD, rightPoints[0], rightPoints[1]);

					// Fill section between first two points
					halfWidth = widths[0] / 2;
					scratchI.x = points[0].x - ((scratchH.x * halfWidth) / length);
					scratchI.y = points[0].y - ((scratchH.y * halfWidth) / length);

					path.moveTo(scratchF.x, scratchF.y);
					path.quadTo(scratchI.x, scratchI.y, scratchD.x, scratchD.y);

					// Fill section covering the second point
					scratchH = GeometryUtils.subtract(scratchH, points[0], points[1]);
					halfWidth = widths[1] / 2;
					length = GeometryUtils.length(scratchH);
					length = Math.max(minDelta, length);

					scratchI.x = points[1].x - ((scratchH.x * halfWidth) / length);
					scratchI.y = points[1].y - ((scratchH.y * halfWidth) / length);
					path.quadTo(scratchI.x, scratchI.y, scratchF.x, scratchF.y);

					// Fill the two ends
					path.close();
					break;
				}

				for (int i = 0; i < pointCount; i++) {
					// With wetness 0.5 this is 0.3 + 0.139 ≈ 0.44 from the sixth point on, plus
					// 0.1 at the first point. From wetness 2.52 (i ≥ 5) it reaches 1 and the
					// perpendicular offset vanishes.
					float offsetWeight = 0.3f + (wetness / 3.6f)
							+ (0.02f * Math.max(5 - i, 0));

					float outlineWeight = 1 - offsetWeight;

					if (i == 0) {
						// Guide line is vertical to the first segment
						scratchH = GeometryUtils.subtract(scratchH, points[i + 1], points[i]);
					} else {
						scratchH = GeometryUtils.subtract(scratchH, points[i], ctrl2[i - 1]);
					}

					float halfStrokeWidth = widths[i] / 2;
					float length = GeometryUtils.length(scratchH);
					length = Math.max(minDelta, length);

					scratchI = GeometryUtils.perpendicular(scratchI, scratchH, length);

					// The blend targets push left points 0.7 half-widths toward smaller X and
					// right points toward larger X, whatever the stroke direction.
					scratchJ.set((points[i].x - (halfStrokeWidth * 0.7F)) * offsetWeight,
							points[i].y * offsetWeight);

					scratchK.set((points[i].x + (halfStrokeWidth * 0.7F)) * offsetWeight,
							points[i].y * offsetWeight);

					leftPoints[i].x = ((points[i].x + (scratchI.x * halfStrokeWidth)) * outlineWeight) + scratchJ.x;
					leftPoints[i].y = ((points[i].y + (scratchI.y * halfStrokeWidth)) * outlineWeight) + scratchJ.y;

					rightPoints[i].x = ((points[i].x - (scratchI.x * halfStrokeWidth)) * outlineWeight) + scratchK.x;
					rightPoints[i].y = ((points[i].y - (scratchI.y * halfStrokeWidth)) * outlineWeight) + scratchK.y;
				}

				// Start from here, proceed in a half step way
				// Prepare the first guide line
				float halfWidth = widths[0] / 2;
				scratchH = GeometryUtils.subtract(scratchH, points[1], points[0]);

				float length = GeometryUtils.length(scratchH);
				length = Math.max(minDelta, length);

				scratchI.x = points[0].x - ((scratchH.x * halfWidth) / length);
				scratchI.y = points[0].y - ((scratchH.y * halfWidth) / length);

				// Move scratch points to accommodate the first guide line
				scratchD = GeometryUtils.midpoint(scratchD, rightPoints[0], rightPoints[1]);
				scratchF = GeometryUtils.midpoint(scratchF, leftPoints[0], leftPoints[1]);

				path.moveTo(scratchF.x, scratchF.y);
				path.quadTo(scratchI.x, scratchI.y, scratchD.x, scratchD.y);

				for (int i = 1; i < last; i++) {
					scratchE = GeometryUtils.midpoint(scratchE, rightPoints[i], rightPoints[i + 1]);
					path.quadTo(rightPoints[i].x, rightPoints[i].y, scratchE.x, scratchE.y);
				}

				// For the tail
				halfWidth = widths[last] / 2;
				scratchH = GeometryUtils.subtract(scratchH, points[last], points[last - 1]);

				length = GeometryUtils.length(scratchH);
				length = Math.max(minDelta, length);

				scratchI.x = points[last].x
						+ ((scratchH.x * halfWidth) / length);
				scratchI.y = points[last].y
						+ ((scratchH.y * halfWidth) / length);

				scratchF = GeometryUtils.midpoint(scratchF, leftPoints[last], leftPoints[last - 1]);
				path.quadTo(scratchI.x, scratchI.y, scratchF.x, scratchF.y);

				for (int i = last - 1; i > 0; i--) {
					scratchG = GeometryUtils.midpoint(scratchG, leftPoints[i], leftPoints[i - 1]);
					path.quadTo(leftPoints[i].x, leftPoints[i].y, scratchG.x, scratchG.y);
				}

				path.close();
				break;
			}
			/*
			 * Fixed pen angle. Outline points are offset by the pen angle at
			 * every point. Where neighbouring segments cross each other, the
			 * crossing point replaces the outline point on that side and the
			 * other side uses the middle of the previous outline points.
			 */
			case 4: {
				// if we only have two points
				if (pointCount == 2) {
					// wetness is used as the pen angle here
					float angle = this.wetness;

					// cos and sin take radians, so wetness 0 gives a horizontal pen strokeWidth
					// long.
					float dX = (float) ((strokeWidth * 0.5f) * Math
							.cos(angle));
					float dY = (float) ((strokeWidth * 0.5f) * Math
							.sin(angle));

					leftPoints[0].x = points[0].x - dX;
					leftPoints[0].y = points[0].y + dY;

					rightPoints[0].x = points[0].x + dX;
					rightPoints[0].y = points[0].y - dY;

					if (GeometryUtils.side(points[0], points[1], leftPoints[0]) < 0) {
						GeometryUtils.swap(leftPoints[0], rightPoints[0]);
					}

					// For the second point
					leftPoints[1].x = points[1].x - dX;
					leftPoints[1].y = points[1].y + dY;

					rightPoints[1].x = points[1].x + dX;
					rightPoints[1].y = points[1].y - dY;

					if (GeometryUtils
							.side(points[0], points[1], leftPoints[1]) < 0) {
						GeometryUtils.swap(leftPoints[1], rightPoints[1]);
					}

					// Prepare the first pair of points
					GeometryUtils.midpoint(scratchF, leftPoints[0],
							leftPoints[1]);
					GeometryUtils.midpoint(scratchD, rightPoints[0],
							rightPoints[1]);

					// Fill section between first two points
					path.moveTo(leftPoints[1].x, leftPoints[1].y);
					// Each quadTo has the midpoint of its ends as control, so every edge is
					// straight and the outline is a quadrilateral.
					path.quadTo(scratchF.x, scratchF.y, leftPoints[0].x,
							leftPoints[0].y);

					// Fill section covering the second point
					path.lineTo(rightPoints[0].x, rightPoints[0].y);
					path.quadTo(scratchD.x, scratchD.y, rightPoints[1].x,
							rightPoints[1].y);
					path.lineTo(leftPoints[1].x, leftPoints[1].y);
					path.close();
					break;
				}

				// wetness is used as the pen angle here
				float angle = this.wetness;

				float dX = (float) ((strokeWidth * 0.5f) * Math.cos(angle));
				float dY = (float) ((strokeWidth * 0.5f) * Math.sin(angle));

				// Offset outline points by the pen angle and switch sides
				// where needed
				for (int i = 0; i < pointCount; i++) {
					adjustedFlags[i] = false;

					leftPoints[i].x = points[i].x - dX;
					leftPoints[i].y = points[i].y + dY;

					rightPoints[i].x = points[i].x + dX;
					rightPoints[i].y = points[i].y - dY;

					// The first point is judged against the first segment, later points against
					// their incoming segment.
					if (i == 0) {
						if (GeometryUtils.side(points[0], points[1], leftPoints[i]) < 0) {
							// Swapping references changes which PointF each cached slot holds.
							PointF tempPoint = leftPoints[i];
							leftPoints[i] = rightPoints[i];
							rightPoints[i] = tempPoint;
						}
					} else {
						if (GeometryUtils.side(points[i - 1], points[i],
								leftPoints[i]) < 0) {
							PointF tempPoint = leftPoints[i];
							leftPoints[i] = rightPoints[i];
							rightPoints[i] = tempPoint;
						}
					}
				}

				// Filter out inaccurate outline points
				int leftCurrent = 1, rightCurrent = 1;
				PointF crossPoint, crossLeft, crossRight;

				// The first and last points won't be affected
				leftAdjusted[0] = leftPoints[0];
				rightAdjusted[0] = rightPoints[0];

				// Examine side lines, turn them into smooth curves
				for (int i = 2; i < pointCount; i++) {
					crossPoint = GeometryUtils.intersect(leftPoints[i - 1],
							leftPoints[i], rightPoints[i - 1], rightPoints[i]);

					// GeometryUtils.intersect reports no crossing with Float.MAX_VALUE in a
					// coordinate. A crossing means the two side segments between points i-1 and i
					// cross.
					adjustedFlags[i] = ((crossPoint.x != Float.MAX_VALUE) && (crossPoint.y != Float.MAX_VALUE));

					// By default use original points
					if (!adjustedFlags[i]) {
						leftAdjusted[leftCurrent++] = leftPoints[i - 1];
						rightAdjusted[rightCurrent++] = rightPoints[i - 1];
					} else {
						// The crossings to test depend on whether the
						// previous step crossed
						if (!adjustedFlags[i - 1]) {
							crossLeft = GeometryUtils.intersect(leftPoints[i - 2],
									leftPoints[i - 1], rightPoints[i - 1],
									leftPoints[i]);

							crossRight = GeometryUtils.intersect(rightPoints[i - 2],
									rightPoints[i - 1], leftPoints[i - 1],
									rightPoints[i]);
						} else {
							crossLeft = GeometryUtils.intersect(leftPoints[i - 2],
									rightPoints[i - 1], leftPoints[i - 1],
									rightPoints[i]);

							crossRight = GeometryUtils.intersect(rightPoints[i - 2],
									leftPoints[i - 1], rightPoints[i - 1],
									leftPoints[i]);
						}

						// When no crossing is found here, no entry is added for this point. Each
						// side gains at most one entry per point.
						if ((crossLeft.x != Float.MAX_VALUE)
								&& (crossLeft.y != Float.MAX_VALUE)) {
							if (GeometryUtils.side(points[i - 1],
									points[i], crossLeft) < 0) {
								rightAdjusted[rightCurrent++] = crossLeft;
								leftAdjusted[leftCurrent] = GeometryUtils.midpoint(null,
										leftPoints[i - 1],
										rightPoints[i - 1]);
								leftCurrent++;
							} else {
								leftAdjusted[leftCurrent++] = crossLeft;
								rightAdjusted[rightCurrent] = GeometryUtils.midpoint(null,
										leftPoints[i - 1],
										rightPoints[i - 1]);
								rightCurrent++;
							}
						} else if ((crossRight.x != Float.MAX_VALUE)
								&& (crossRight.y != Float.MAX_VALUE)) {
							if (GeometryUtils.side(points[i - 1],
									points[i], crossRight) < 0) {
								rightAdjusted[rightCurrent++] = crossRight;
								leftAdjusted[leftCurrent] = GeometryUtils.midpoint(null,
										leftPoints[i - 1],
										rightPoints[i - 1]);
								leftCurrent++;
							} else {
								leftAdjusted[leftCurrent++] = crossRight;
								rightAdjusted[rightCurrent] = GeometryUtils.midpoint(null,
										leftPoints[i - 1],
										rightPoints[i - 1]);
								rightCurrent++;
							}
						}
					}
				}

				// Each side now holds at least two entries, which the midpoint steps below need.
				leftAdjusted[leftCurrent++] = leftPoints[pointCount - 1];
				rightAdjusted[rightCurrent++] = rightPoints[pointCount - 1];

				scratchD = GeometryUtils.midpoint(scratchD, rightAdjusted[0], rightAdjusted[1]);

				path.moveTo(scratchD.x, scratchD.y);

				for (int i = 1; i < rightCurrent - 1; i++) {
					scratchE = GeometryUtils.midpoint(scratchE,
							rightAdjusted[i], rightAdjusted[i + 1]);
					path.quadTo(rightAdjusted[i].x,
							rightAdjusted[i].y, scratchE.x, scratchE.y);
				}

				scratchF = GeometryUtils.midpoint(scratchF,
						leftAdjusted[leftCurrent - 1], leftAdjusted[leftCurrent - 2]);

				// Straight joins across the tail and, through close, across the head, as a flat
				// pen leaves.
				path.lineTo(scratchF.x, scratchF.y);
				for (int i = leftCurrent - 2; i > 0; i--) {
					scratchG = GeometryUtils.midpoint(scratchG,
							leftAdjusted[i], leftAdjusted[i - 1]);
					path.quadTo(leftAdjusted[i].x,
							leftAdjusted[i].y, scratchG.x, scratchG.y);
				}
				path.close();
				break;
			}
			// Other filled types produce no outline from two points on.
			default:
				break;
			}
		}
	}

	/**
	 * Compute the two cubic Bezier control points of every segment so that
	 * the curve passes smoothly through all points.
	 *
	 * @param points the points to pass through
	 * @param n number of points
	 * @param result1 receives the first control point of each segment
	 * @param result2 receives the second control point of each segment
	 */
	protected void computeBezierControls(PointF[] points, int n,
			PointF[] result1, PointF[] result2) {
		// With fewer than two points the result arrays stay full of null. Both path builders read
		// them only from three points on.
		if ((points == null) || (n < 2)) {
			return;
		}

		// last is the number of segments and of unknowns. The system picks each segment's first
		// control point so that neighbouring cubics share tangent and curvature at every inner
		// point. For (0,0), (1,0), (2,0) it gives first controls at x 1/3 and 4/3 and second
		// controls at 2/3 and 5/3, even thirds along the line.
		int last = n - 1;

		// Cached boxed arrays; every slot read below is written earlier in this call.
		Float[] rhs = (Float[]) ObjectArrayCache.getArray(rhsKey);
		Float[] x = (Float[]) ObjectArrayCache.getArray(xSolveKey);
		Float[] y = (Float[]) ObjectArrayCache.getArray(ySolveKey);
		Float[] tmp = (Float[]) ObjectArrayCache.getArray(tmpSolveKey);

		// Right hand side for X
		for (int i = 1; i < last - 1; i++) {
			rhs[i] = (4 * points[i].x) + (2 * points[i + 1].x);
		}
		rhs[0] = points[0].x + (2 * points[1].x);
		// This row is halved so its diagonal is the 3.5 used in solveTridiagonal; the two must
		// change together.
		rhs[last - 1] = ((8 * points[last - 1].x) + points[last].x) / 2.0f;

		// X of the first control points
		solveTridiagonal(rhs, last, x, tmp);

		// For Y
		for (int i = 1; i < last - 1; i++) {
			rhs[i] = (4 * points[i].y) + (2 * points[i + 1].y);
		}
		rhs[0] = points[0].y + (2 * points[1].y);
		rhs[last - 1] = ((8 * points[last - 1].y) + points[last].y) / 2.0f;

		solveTridiagonal(rhs, last, y, tmp);

		// And the second control point
		for (int i = 0; i < last; i++) {
			if (result1[i] == null) {
				result1[i] = new PointF();
			}
			if (result2[i] == null) {
				result2[i] = new PointF();
			}

			result1[i].set(x[i], y[i]);

			// Inner segments mirror the next first control through the shared point, which gives
			// equal tangents there.
			if (i < (last - 1)) {
				result2[i].set(
						(2 * points[i + 1].x) - x[i + 1],
						(2 * points[i + 1].y) - y[i + 1]);
			} else {
				// The last second control is the midpoint of the end point and its first control,
				// so the curve has no bending at the end.
				result2[i].set((points[last].x + x[last - 1]) / 2,
						(points[last].y + y[last - 1]) / 2);
			}
		}
	}

	/**
	 * Solve the tridiagonal system for one coordinate of the first control
	 * points.
	 */
	protected void solveTridiagonal(Float[] rhs, int n, Float[] x, Float[] tmp) {
		// Thomas algorithm for the rows 2x0 + x1, then x(i-1) + 4xi + x(i+1), then a last row with
		// diagonal 3.5. The forward sweep keeps the reciprocals in tmp for the back substitution.
		int i;
		float b = 2.0f;
		x[0] = rhs[0] / 2.0F;

		for (i = 1; i < n; i++) {
			tmp[i] = 1 / b;
			// 4 on inner rows and 3.5 on the last, matching the right hand sides built in
			// computeBezierControls.
			b = (i < (n - 1) ? 4.0f : 3.5f) - tmp[i];
			x[i] = (rhs[i] - x[i - 1]) / b;
		}

		for (i = 1; i < n; i++) {
			x[n - i - 1] -= tmp[n - i] * x[n - i];
		}
	}

	/**
	 * Returns the internal array; changes need setTransformed(true) to show.
	 */
	public PointF[] getPoints() {
		return points;
	}

	public PointF[] getPointArray() {
		return points;
	}

	/**
	 * Takes the style of the live path this stroke was drawn with.
	 */
	public void setPath(SmoothPath path) {
		// Takes the style only; points are set separately.
		setBrushType(path.getBrushType());
		setStrokeWidth(path.getStrokeWidth());
		setWetness(path.getWetness());
		setStrokeColor(path.getStrokeColor());
		setFillColor(path.getFillColor());
		setTransformed(true);
	}

	public int getPointCount() {
		return pointCount;
	}

	/**
	 * Types 0, 1 and 5 are stroked polylines; all others go through buildTaperedPath.
	 */
	public boolean isFilled() {
		switch (getBrushType()) {
		case 0:
		case 1:
		case 5:
			return false;
		default:
			return true;
		}
	}

	public int getBrushType() {
		return brushType;
	}

	public boolean isOutlined() {
		return outlined;
	}

	public float getWetness() {
		return wetness;
	}

	@Override
	public void copyFrom(ShapeElement element) {
		super.copyFrom(element);

		if (element instanceof Brush) {
			Brush brush = (Brush) element;
			setBrushType(brush.getBrushType());
			setStrokeWidth(brush.getStrokeWidth());
			setWetness(brush.getWetness());
			setStrokeColor(brush.getStrokeColor());
			setFillColor(brush.getFillColor());
		}
	}
}
