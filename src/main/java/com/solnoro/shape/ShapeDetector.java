/*
 * Recognises a hand-drawn stroke as a line, triangle, rectangle, square, parallelogram, ellipse,
 * polygon or polyline and builds a matching drawing element; it also tests whether a stroke is a
 * flat back-and-forth scribble. Points enter through addPoint, directly or via processStroke,
 * which also grows a bounding box. resample then spaces them evenly at one fortieth of that box's
 * diagonal, detectCorners marks corner indices among the samples, and classifyShape sets the type
 * that buildShape turns into an element. These steps share the raw, sample and corner lists, which
 * are appended to rather than replaced, so reset must run before each new stroke. A separate
 * region outline can be stored or captured from a path and queried with containsPoint.
 */
package com.solnoro.shape;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solnoro.brush.BaseElement;
import com.solnoro.brush.Ellipse;
import com.solnoro.brush.Polygon;
import com.solnoro.brush.Polyline;
import com.solnoro.brush.Rectangle;
import com.solnoro.svg.element.ShapeElement;
import com.solnoro.path.SmoothPath;
import com.solnoro.util.BitmapUtils;
import com.solnoro.util.GeometryUtils;
import com.solnoro.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ShapeDetector {
	/**
	 * Points as received, minus consecutive duplicates; resample also inserts its interpolated
	 * points here, so after resampling the list no longer matches the input.
	 */
	private List<PointF> rawPoints;
	/**
	 * Chord length between the samples three positions before and after each index; the first and
	 * last three entries stay 0, and small values mark sharp turns.
	 */
	private float[] curvature;
	private int shapeType;
	/**
	 * Indices into samplePoints in ascending order; detectCorners makes the first 0 and the last
	 * the final sample, and refinement only inserts between neighbours.
	 */
	private List<Integer> cornerIndices;
	private List<PointF> samplePoints;
	private Paint strokePaint;
	private PointF[] region;
	/**
	 * Bounding box grown by addPoint; reset sets it to opposite extremes so the first point
	 * defines both corners, while the constructor starts both at (0,0), which would keep the
	 * origin inside the box.
	 */
	private PointF minPoint;
	private PointF maxPoint;
	/**
	 * Set when refineCorners ends with more corners than detectCorners found; classifyShape then
	 * refuses the polygon and polyline results.
	 */
	private boolean cornerAdded;

	/**
	 * Spacing is the box diagonal over 40, so comparing it with dpToPx(20.0f) / 40 skips strokes
	 * whose bounding-box diagonal is below BitmapUtils.dpToPx(20.0f).
	 */
	private static final float minSpacing = BitmapUtils.dpToPx(20.0f) / 40.0f;
	/**
	 * Set once corners exist for the current stroke, so isDeletionGesture does not resample a
	 * second time.
	 */
	private boolean cornersComputed;

	public ShapeDetector() {
		rawPoints = new ArrayList<PointF>();
		cornerIndices = new ArrayList<Integer>();
		samplePoints = new ArrayList<PointF>();
		strokePaint = new Paint();
		strokePaint.setColor(Color.GREEN);
		strokePaint.setStrokeWidth(8.0f);
		strokePaint.setStyle(Paint.Style.STROKE);
		minPoint = new PointF();
		maxPoint = new PointF();
	}

	/**
	 * Smallest angle between two directions in degrees, folding across the ±180 seam; for atan2
	 * results it lies in 0 to 180. Example: 170 and -170 give min(340, 20) = 20.
	 */
	private float angleDifference(float angle1, float angle2) {
		return Math.min(Math.abs(angle1 - angle2), 360 - Math.abs(angle1 - angle2));
	}

	private float directionAngle(PointF p1, PointF p2) {
		float dy = p2.y - p1.y;
		float dx = p2.x - p1.x;
		return (float) Math.atan2(dy, dx);
	}

	private float segmentLength(List<PointF> path, int start, int end) {
		PointF startPoint = path.get(start);
		PointF endPoint = path.get(end);
		float dx = startPoint.x - endPoint.x;
		float dy = startPoint.y - endPoint.y;
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		return length;
	}

	/**
	 * Returns the index of the smallest curvature in the middle half of [start, end), or -1 when
	 * that half is empty. Example: start 10, end 30 gives window 5 and searches 15 to 24. Ties go
	 * to the earliest index, and the zero entries at the array ends beat any computed value.
	 */
	private int minCurvatureIndex(int start, int end) {
		int minIndex = -1;
		float minCur = Float.MAX_VALUE;
		int window = (end - start) / 4;
		// search only the middle half of the range
		for (int i = start + window; i < end - window; i++)
		{
			if (curvature[i] < minCur)
			{
				minCur = curvature[i];
				minIndex = i;
			}
		}
		return minIndex;
	}

	/**
	 * Builds the element from the first three corner indices: width is corner1 to corner2, height
	 * is corner2 to corner3, and the center is the midpoint of the corner1 to corner3 diagonal; a
	 * square copies the width into the height. Example: corners (0,0), (100,0) and (100,50) give
	 * center (50,25), width 100, height 50, top-left (0,0), and a rotation snapped to 0. Needs at
	 * least three corners.
	 */
	private Rectangle buildRectangle(boolean isSquare) {
		Rectangle rect = new Rectangle();

		// first - get center , width , height
		PointF corner1 = samplePoints.get(cornerIndices.get(0));
		PointF corner2 = samplePoints.get(cornerIndices.get(1));
		PointF corner3 = samplePoints.get(cornerIndices.get(2));

		// center point = middle of the diagonal from corner1 to corner3
		PointF center = new PointF((corner1.x + corner3.x) / 2, (corner1.y + corner3.y) / 2);
		
		float width = GeometryUtils.distance(corner1, corner2);
		float height = GeometryUtils.distance(corner2, corner3);

		// top left corner
		PointF leftTop = new PointF(center.x - width / 2, center.y - height / 2);

		rect.setX(leftTop.x);
		rect.setY(leftTop.y);
		rect.setWidth(width);

		if (isSquare == false) {
			rect.setHeight(height);
		} else {
			rect.setHeight(width);
		}

		// second - detect rotation
		float rotation = angleInDegrees(center, leftTop);

		boolean check = isLeftOfLine(corner1, corner2, corner3);
		float degreeOfLine = 0;
		if (!check) {
			degreeOfLine = angleInDegrees(center, corner1);
		} else { 
			degreeOfLine = angleInDegrees(center, corner2);
		}
		float newDegree = angleDifference(rotation, degreeOfLine);
		
		// The quadrant of degreeOfLine picks the sign; a value of exactly 0, ±90 or 180 matches no
		// branch and leaves the Rectangle's rotation as it was.
		if (degreeOfLine < 0 & degreeOfLine >-90 ) {
			rect.setRotation(newDegree);
		}
		if (degreeOfLine < -90 & degreeOfLine > -180) {
			if (width > height) {
				rect.setRotation(newDegree);
			} else {
				rect.setRotation(-newDegree);

			}
		}
		if ( degreeOfLine < 90 & degreeOfLine > 0) {
			if (newDegree <180) {
				rect.setRotation(newDegree);
			} else {
				rect.setRotation(360 - newDegree);
			}
		}
		if (degreeOfLine > 90 & degreeOfLine < 180) {
			rect.setRotation(-newDegree);
		}
		
		Logger.debug("ShapeDetection","degree :" + angleInDegrees(corner1, corner2));
		// Example for the snaps below: an edge at -170 has an absolute value above 165 and snaps
		// to 0, while one at -80 lies within 15 of 90 and snaps to 90.
		float degree = Math.abs(angleInDegrees(corner1, corner2));
		// snap nearly horizontal or vertical rectangles
		if ((degree<15 ) || (degree> 165)){
			rect.setRotation(0);
		}
		
		if (Math.abs(degree-90)<15) 
					{
			rect.setRotation(90);
		}

		rect.setStrokeColor(Color.GRAY);
		rect.setStrokeWidth(5f);
		rect.setCenter(center);
		return rect;
	}

	/**
	 * Sums each consecutive sample step; the result is 0 when end is not after start.
	 */
	private float pathLength(int start, int end) {
		float length = 0;
		for (int i = start; i < end; i++) {
			length += segmentLength(samplePoints, i, i + 1);
		}
		return length;
	}

	private float angleInDegrees(PointF p1, PointF p2) {
		return (float) (directionAngle(p1, p2) * 180 / Math.PI);
	}

	/**
	 * Example: two 30-unit legs at a right angle give 42.4 / 60 ≈ 0.71, which is not straight.
	 * Equal indices give 0/0 = NaN, which also counts as not straight.
	 */
	private boolean isNearlyStraight(int start, int end) {
		PointF startPoint = samplePoints.get(start);
		PointF endPoint = samplePoints.get(end);
		float direct = GeometryUtils.distance(startPoint, endPoint);
		float length = pathLength(start, end);
		return direct / length > 0.95f;
	}

	public void reset() {
		rawPoints.clear();
		samplePoints.clear();
		cornerIndices.clear();
		curvature = null;
		cornerAdded = false;
		cornersComputed = false;
		shapeType = T_UNKNOWN;
		minPoint.x = Float.MAX_VALUE;
		minPoint.y = Float.MAX_VALUE;
		maxPoint.x = -Float.MAX_VALUE;
		maxPoint.y = -Float.MAX_VALUE;

	}

	/**
	 * Dropping exact repeats of the previous point keeps every raw segment at non-zero length; the
	 * PointF object itself is stored.
	 */
	public void addPoint(PointF newPoint) {

		if (rawPoints.size() > 0) {
			PointF tempPoint = rawPoints.get(rawPoints.size() - 1);
			if (tempPoint.x == newPoint.x && tempPoint.y == newPoint.y) {
				return;
			}
		}

		rawPoints.add(newPoint);

		if (newPoint.x < minPoint.x) {
			minPoint.x = newPoint.x;
		}
		if (newPoint.y < minPoint.y) {
			minPoint.y = newPoint.y;
		}

		if (newPoint.x > maxPoint.x) {
			maxPoint.x = newPoint.x;
		}
		if (newPoint.y > maxPoint.y) {
			maxPoint.y = newPoint.y;
		}
	}

	public void setRegion(PointF[] region) {
		this.region = region;
	}

	/**
	 * Example: a 300 by 400 box has a diagonal of 500, which gives a spacing of 12.5.
	 */
	private float getSamplingDistance() {
		return GeometryUtils.distance(minPoint, maxPoint) / 40;
	}

	/**
	 * True when the first-to-last chord is at least 95% of the sampled path length, so it is true
	 * for a stroke running almost straight end to end and false for one returning to its start. A
	 * zero length gives NaN, and the negated test then yields true.
	 */
	private boolean isClosed() {
		float displacement = segmentLength(samplePoints, 0, samplePoints.size() - 1);
		float length = pathLength(0, samplePoints.size() - 1);
		return !(displacement / length < 0.95f);
	}

	/**
	 * Emits a sample each time the distance travelled since the last sample reaches the spacing,
	 * starting with the first raw point. Needs at least one raw point and must run only once per
	 * stroke, because it appends to samplePoints and mutates rawPoints.
	 */
	public void resample() {

		float samplingDistance = getSamplingDistance();
		samplePoints.add(rawPoints.get(0));
		float lengthSoFar = 0;

		// The size is re-read on each pass because the loop inserts into the list it walks.
		for (int i = 1; i < rawPoints.size(); i++) {
			PointF p1 = rawPoints.get(i - 1);
			PointF p2 = rawPoints.get(i);
			float length = GeometryUtils.distance(p1, p2);
			if ((lengthSoFar + length) >= samplingDistance) {

				PointF interpolate = new PointF();
				// Example: with spacing 10 and raw points (0,0) and (25,0), the ratio is 0.4 and
				// the sample is (10,0); the walk continues from it to emit (20,0), and the final 5
				// units get no sample.
				float ratio = (samplingDistance - lengthSoFar) / length;
				interpolate.x = p1.x + ratio * (p2.x - p1.x);
				interpolate.y = p1.y + ratio * (p2.y - p1.y);
				samplePoints.add(interpolate);

				// the interpolated point becomes the start of the next segment
				rawPoints.add(i, interpolate);

				lengthSoFar = 0;

			} else {
				lengthSoFar += length;
			}
		}
	}

	/**
	 * Each maximal run of samples whose curvature is below 95% of the mean contributes the index
	 * of its minimum, and the first and last samples bracket the result. Example: at spacing 10 a
	 * straight run scores 60 while a right-angle corner scores about 42.4, below the threshold of
	 * 57 on a mostly straight stroke.
	 */
	private void detectCorners() {

		Logger.debug("ShapeDetection","get conner");

		curvature = new float[samplePoints.size()];

		int k = 3;
		float totalCurvature = 0;
		cornerIndices.add(0);
		// from k to n - k in the points array --> calculate curvature
		for (int i = k; i < samplePoints.size() - k; i++) {
			PointF tempPrior = samplePoints.get(i - k);
			PointF tempNext = samplePoints.get(i + k);
			curvature[i] = GeometryUtils.distance(tempPrior, tempNext);
			totalCurvature += curvature[i];
		}

		// With six or fewer samples neither loop runs, so only the two endpoints become corners.
		float restrainedCurvature = 0.95f * totalCurvature / (samplePoints.size() - 2 * k);

		for (int i = k; i < samplePoints.size() - k; i++) {
			if (curvature[i] < restrainedCurvature) {
				float minCurvature = Float.MAX_VALUE;
				int start = i;
				// Bounded by the array length rather than n - k, so a run that reaches the end
				// continues into the zero tail and takes index n - k. The outer increment then
				// skips the sample that ended the run.
				while (i < curvature.length && curvature[i] < restrainedCurvature) {
					if (curvature[i] < minCurvature) {
						minCurvature = curvature[i];
						start = i;
					}
					i++;
				}
				cornerIndices.add(start);
			}
		}

		Logger.debug("ShapeDetection","finish getlocalMin:" + cornerIndices.size());
		cornerIndices.add(samplePoints.size() - 1);
		refineCorners();
	}

	/**
	 * Repeats until stable: wherever two consecutive corners enclose a path that is not nearly
	 * straight, the lowest-curvature sample in the middle half is inserted between them.
	 * Afterwards each inner corner whose neighbours are joined by a nearly straight path is
	 * dropped. Insertions always fall between their neighbours, so the list stays ascending.
	 */
	private void refineCorners() {
		int oldCount = cornerIndices.size();
		boolean passedTests = false;
		Logger.debug("ShapeDetection","finish while loop conner :" + cornerIndices.size());
		while (!passedTests) {
			passedTests = true;
			for (int i = 1; i < cornerIndices.size(); i++) {
				int cornerA = cornerIndices.get(i - 1);
				int cornerB = cornerIndices.get(i);
				if (!isNearlyStraight(cornerA, cornerB)) {
					int candidate = minCurvatureIndex(cornerA, cornerB);

					// A rejected candidate adds nothing and does not force another round, which is
					// what lets the loop end.
					if (candidate != cornerA && candidate != cornerB && candidate != -1) {
						cornerIndices.add(i, candidate);
						passedTests = false;
					}
				}
			}
		}

		// redundant corners
		for (int i = 1; i < cornerIndices.size() - 1; i++) {
			int prev = cornerIndices.get(i - 1);
			int next = cornerIndices.get(i + 1);
			if (isNearlyStraight(prev, next)) {
				cornerIndices.remove(i);
				// Steps back so that the corner which moved into slot i is checked against its new
				// neighbours.
				i--;
			}
		}
		// The count is taken after removals, so insertions that were later removed do not set the
		// flag.
		if (cornerIndices.size() > oldCount) {
			cornerAdded = true;
		}
	}

	/**
	 * Rebuilds the hull from every region point on each call.
	 */
	public boolean containsPoint(PointF p) {
		if (region == null || region.length < 2) {
			return false;
		}
		RegionPolygon.PolygonHull hull = new RegionPolygon.PolygonHull();
		for (int i = 0; i < region.length; i++) {
			hull.addPoint(region[i]);
		}
		return hull.build().contains(p);
	}

	/**
	 * Copies the first getPointCount points into new PointF objects, so later edits to the path
	 * leave the region unchanged.
	 */
	public void captureRegion(SmoothPath path) {
		region = null;
		if (path.getPointCount() < 2) {
			return;
		}
		region = new PointF[path.getPointCount()];

		for (int i = 0; i < path.getPointCount(); i++) {
			region[i] = new PointF(path.getPoints()[i].x, path.getPoints()[i].y);
		}
	}

	/**
	 * On the early return shapeType keeps its previous value and cornersComputed stays false, so
	 * isDeletionGesture will resample on its own.
	 */
	public void processStroke(SmoothPath path) {

		PointF[] pts = path.getPoints();
		for (int i = 0; i < path.getPointCount(); i++) {
			if (pts[i] != null)
				addPoint(pts[i]);
		}

		cornersComputed = false;

		if (rawPoints.size() < 2 || getSamplingDistance() < minSpacing) {
			return;
		}
		resample();

		detectCorners();

		shapeType = classifyShape();

		cornersComputed = true;
		
		
		switch (shapeType)
		{
		case T_PARALLELOGRAM:
			Logger.debug("ShapeDetection", "sharpType:parallelorgram" );
			break;
			
		case T_ELLIPSE:
			Logger.debug("ShapeDetection", "sharpType:esclipse" );
			break;
			
			
		case T_POLYGON:
			Logger.debug("ShapeDetection", "sharpType:polygon" );
			break;
			
		case T_RECTANGLE:
			Logger.debug("ShapeDetection", "sharpType:rectangle" );
			break;
			
		case T_SQUARE:
			Logger.debug("ShapeDetection", "sharpType:square" );
			break;
			
		case T_TRIANGLE:
			Logger.debug("ShapeDetection", "sharpType:triangel" );
			break;
			
		case T_LINE:
			Logger.debug("ShapeDetection", "sharpType:Line" );
			break;
			
		case T_POLYLINE:
			Logger.debug("ShapeDetection", "sharpType:polyline" );
			break;
			
		case T_CURVE:
			Logger.debug("ShapeDetection", "sharpType:curve" );
			break;
			
			default:
				Logger.debug("ShapeDetection", "sharpType:unknown" );
				break;
		}
	}

	/**
	 * The corner count includes the stroke's start and end. Alpha is the 0 to 180 angle at each
	 * inner corner; the sum of these angles, their average and the number falling between 72 and
	 * 108 drive the tests below, tried in order. Example: a rectangle drawn from one corner gives
	 * five corners, inner angles near 90, a sum of 270, an average of 90 and right = 3.
	 */
	public int classifyShape() {

		int numberOfCorners = cornerIndices.size();

		if (numberOfCorners < 2) {
			return T_UNKNOWN;
		} else {
			boolean closed = isClosed();

			float sum = 0;
			float avg = 0;
			int right = 0;

			PointF p1, p2, p3;

			for (int i = 1; i < numberOfCorners - 1; i++) // for all inner corners
			{
				p1 = samplePoints.get(cornerIndices.get(i - 1));
				p2 = samplePoints.get(cornerIndices.get(i));
				p3 = samplePoints.get(cornerIndices.get(i + 1));

				float alpha = angleDifference(angleInDegrees(p2, p1), angleInDegrees(p2, p3));

				sum += alpha;

				if (alpha > 72.0 && alpha< 108.0)
				{
					right++;
				}

			}

			// average over the inner corners (start and end point excluded)
			if (numberOfCorners < 3) {
				avg = 0;
			} else {
				avg = sum / (numberOfCorners - 2);
			}

			Logger.debug("ShapeDetection", "nConner :" + numberOfCorners + " sum angle :" + sum + "average :" + avg);
			Logger.debug("ShapeDetection", "------------------------");

			// classify by corner count, angle sum and average angle
			if (numberOfCorners == 2 && closed) {
				// accept as line
				return T_LINE;

			} else {
				// Four corners are the start, two inner corners and an end back near the start.
				if (numberOfCorners == 4 && !closed && sum > 0 && sum < 180) {
					return T_TRIANGLE;
					
				} else {
					// Compares the first two sides, shorter over longer. Example: sides 100 and 50
					// give 0.5, a rectangle, while 100 and 90 give 0.9, a square.
					if ((numberOfCorners == 5 || numberOfCorners == 6) && !closed && sum > 234.0 && sum <= 413.99999999999994
							&& avg >= 72.0 && avg <= 115.2 && right >=3) {
						p1 = samplePoints.get(cornerIndices.get(0));
						p2 = samplePoints.get(cornerIndices.get(1));
						p3 = samplePoints.get(cornerIndices.get(2));
						
						float side1, side2, sideRatio;
						side1 = GeometryUtils.distance(p1, p2);
						 side2 = GeometryUtils.distance(p2, p3);
						 sideRatio = side1/side2;
						 
						 if (side1 >side2) {
							 sideRatio = side2/side1;
						 }
						 
						 if (sideRatio > .8f) {
							 return T_SQUARE;
						 }
						
						return T_RECTANGLE;
	
					} else {
						// Adjacent angles at point2 and point3 must sum to between 144 and 216,
						// and the opposite angles at point1 and point3 must match with a
						// smaller-over-larger ratio above 0.9; a failure falls through to the
						// ellipse test, and two zero angles give NaN, which fails.
						if (numberOfCorners == 5 && !closed && sum > 180 && sum <= 413.99999999999994
								&& avg >= 72.0 && avg <= 115.2) {
							Logger.debug("ShapeDetection", "parallell" );
							
							PointF point0 = samplePoints.get(cornerIndices.get(0));
							PointF point1 = samplePoints.get(cornerIndices.get(1));
							PointF point2 = samplePoints.get(cornerIndices.get(2));
							PointF point3 = samplePoints.get(cornerIndices.get(3));
							PointF point4 = samplePoints.get(cornerIndices.get(4));
							
							//parallel condition
							float sa0, sa1;
							float a1,a2,a4, a3a, a3b;
						    sa0 =  angleInDegrees(point1, point0);
						    sa1 = angleInDegrees(point1, point2);
							
						    a1 = angleInDegrees(point2, point1);
							a2 = angleInDegrees(point2, point3);
							
							a3a = angleInDegrees(point3, point2);
							a3b = angleInDegrees(point3, point4);
							
							float a4a = angleDifference(sa0,sa1);
							
							a4 = angleDifference(a3a , a3b);
							
							sa1 = angleDifference(a1,a2) + a4;
							
							float result = 0;
							
							if (sa1 > 144.0 && sa1 < 216.0) {
								
							    result = (a4a<a4)? a4a/a4 : a4/a4a;
							   
								if (result >0.9) {
									return T_PARALLELOGRAM;	
								}
							}
							
						}
						if (numberOfCorners >= 5 && !closed && sum > 594.0 && sum <= 2700.0f
								&& avg >= 108.0 && avg <= 149.4){
							return T_ELLIPSE;
						} else {

							// Polygon and polyline are refused whenever refinement had to add
							// corners.
							if (numberOfCorners > 5 && !closed && !cornerAdded) {
								return T_POLYGON;
							} else {
								if (numberOfCorners > 3 && closed && !cornerAdded) {
									return T_POLYLINE;
								}

								else {
									return T_UNKNOWN;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Every corner except the last becomes a vertex, since the last is the stroke end back near
	 * the start; a triangle's four corners give three vertices.
	 */
	public Polygon buildPolygon() {
		Polygon line = new Polygon();
		PointF[] points = new PointF[cornerIndices.size() - 1];
		for (int i = 0; i < cornerIndices.size() - 1; i++) {
			points[i] = new PointF(samplePoints.get(cornerIndices.get(i)).x, samplePoints.get(cornerIndices.get(i)).y);
		}
		line.setPoints(points);
		line.setStrokeColor(Color.GRAY);
		line.setStrokeWidth(5f);
		return line;
	}

	/**
	 * Uses the axis-aligned raw-point box from addPoint rather than the corners.
	 */
	public Ellipse buildEllipse() {
		Ellipse element = new Ellipse();

		element.setX(minPoint.x);
		element.setY(minPoint.y);
		element.setWidth(maxPoint.x - minPoint.x);
		element.setHeight(maxPoint.y - minPoint.y);

		element.setStrokeColor(Color.GRAY);
		element.setStrokeWidth(5f);

		return element;
	}

	

	private Polyline buildLine() {
		Polyline element = new Polyline();

		PointF[] points = new PointF[2];

		PointF p1 = samplePoints.get(cornerIndices.get(0));
		PointF p2 = samplePoints.get(cornerIndices.get(1));

		PointF point1 = new PointF(p1.x, p1.y);
		PointF point2 = new PointF(p2.x, p2.y);		
		
		points[0] = point1;
		points[1] = point2;
		
		element.setPoints(points);
		
		element.setStrokeColor(Color.GRAY);
		element.setStrokeWidth(5f);

		return element;
	}	

	public Polyline buildPolyline() {
		Polyline line = new Polyline();
		PointF[] points = new PointF[cornerIndices.size()];
		for (int i = 0; i < cornerIndices.size(); i++) {
			points[i] = new PointF(samplePoints.get(cornerIndices.get(i)).x, samplePoints.get(cornerIndices.get(i)).y);
		}
		line.setPoints(points);
		line.setStrokeColor(Color.GRAY);
		line.setStrokeWidth(5f);
		Logger.debug("ShapeDetection","poliline :" + cornerIndices.size());
		return line;
	}

	/**
	 * Returns null for T_UNKNOWN, T_CURVE and any other code, so callers must check the result.
	 */
	public BaseElement buildShape() {
		BaseElement element = null;
		switch (shapeType) {
		case T_LINE:
			element = buildLine();
			break;

		case T_POLYLINE:
			element = buildPolyline();
			break;

		// ellipse is drawn from its bounding rectangle
		case T_ELLIPSE:
			element = buildEllipse();
			break;

		// rectangle - need to determine center, width and height
		case T_RECTANGLE:
			element = buildRectangle(false);
			break;
		case T_SQUARE:
			element = buildRectangle(true);
			break;
		case T_POLYGON:
			element = buildPolygon();
			break;
		case T_PARALLELOGRAM:
			element = buildPolygon();
			break;
			
		case T_TRIANGLE:
			element = buildPolygon();
			break;
		}
		return element;
	}

	/**
	 * The type codes are not contiguous, so compare against the constants rather than testing
	 * ranges.
	 */
	public static final int T_UNKNOWN = 1;
	public static final int T_RECTANGLE = 2;
	public static final int T_SQUARE = 3;
	public static final int T_ELLIPSE = 4;
	public static final int T_LINE = 6;
	public static final int T_CURVE = 7;
	public static final int T_POLYGON = 8;
	public static final int T_PARALLELOGRAM = 9;
	public static final int T_TRIANGLE = 11;
	public static final int T_POLYLINE = 13;
	
	
	/**
	 * True when the cross product (p2 - p1) × (p - p1) is negative. Example: p1 (0,0), p2 (1,0)
	 * and p (0,1) give value1 = -1, so the result is false.
	 */
	private boolean isLeftOfLine(PointF p1, PointF p2, PointF p) {

		float value1 = (p2.y - p1.y) * p.x + (p1.x - p2.x) * p.y + (p2.x * p1.y - p1.x * p2.y);

		return value1 > 0;
	}


	/**
	 * Prunes cornerIndices in place on every call, so later classifyShape or buildShape calls see
	 * the reduced list. The stroke must keep at least three corners after close ones merge, with
	 * every inner corner turning back to within 15 degrees.
	 */
	public boolean isDeletionGesture(SmoothPath path) {
		if (cornersComputed == false) {
			resample();
			detectCorners();
			cornersComputed = true;
			removeCloseCorners();
		} else {
			removeCloseCorners();
		}
		if (cornerIndices.size() < 3) {
			return false;
		}

		boolean isADeletion = true;

		RectF rect = path.getBounds();
		Logger.debug("ShapeDetection","poliline -rect: " + rect.width() + " " + rect.height());

		// the shape must be at least 20 wide and 5 high, and flat
		if (rect.width() < 20 || rect.height() < 5) {
			isADeletion = false;
			Logger.debug("ShapeDetection","isADeletion false case 1");
		} else if (rect.height() > 0.2f * rect.width()) {
			isADeletion = false;
			Logger.debug("ShapeDetection","isADeletion false case 0");
		} else {
			
			Logger.debug("ShapeDetection","mConner Size: " + cornerIndices.size());

			// Only logged; it does not affect the result.
			boolean condition = rect.height() <= rect.width() * 0.10f;
			
			Logger.debug("ShapeDetection", "poliline -condition:" + condition + " type: " + shapeType);

			// all corners must be sharp corner
			for (int i = 1; i < cornerIndices.size() - 1; i++) {
				// calculate degree between point
				PointF p1 = samplePoints.get(cornerIndices.get(i - 1));
				PointF p2 = samplePoints.get(cornerIndices.get(i));
				PointF p3 = samplePoints.get(cornerIndices.get(i + 1));

				// p2 ; p3
				float u = angleInDegrees(p2, p1);
				float v = angleInDegrees(p2, p3);

				float degrees = angleDifference(u, v);

				// consecutive segments must nearly reverse direction
				Logger.debug("ShapeDetection","poliline degree lines = " + degrees);
				if (degrees > 15) {
					Logger.debug("ShapeDetection","isADeletion false case 2" );
					isADeletion = false;
					break;
				}

			}

			// special case 
			if (isADeletion && cornerIndices.size() == 3) {
				//calculate the ratio between the two segment lengths
				
				PointF p1 = samplePoints.get(cornerIndices.get(0));
				PointF p2 = samplePoints.get(cornerIndices.get(1));
				PointF p3 = samplePoints.get(cornerIndices.get(2));					
				
				
				float ratio1 = GeometryUtils.distance(p1, p2);
				float ratio2 = GeometryUtils.distance(p2, p3);
				
				// Example: legs of 100 and 60 give 0.6, which is below 0.70 and is rejected.
				if (ratio1 < ratio2) {
					ratio2 = ratio1/ratio2;
				} else {
					ratio2 = ratio2/ratio1;
				}
				
				// try to detect cross back and forth one time
				if (!(ratio2 >= 0.70f)) {
					isADeletion = false;
					Logger.debug("ShapeDetection","isADeletion false case 3");
				}
				
				Logger.debug("ShapeDetection","poliline cross back and forth one time isDeletionGesture = " + isADeletion );
				
			}
		}

		return isADeletion;
	}

	public PointF[] getRegion() {
		return region;
	}

	/**
	 * Drops the earlier of two consecutive corners closer than 10 units and rechecks the same
	 * slot; the first corner can go, but the last never does. Example: (0,0), (5,0), (50,0) lose
	 * (0,0).
	 */
	private void removeCloseCorners() {
		int i = 0;
		while (i < cornerIndices.size() - 1) {
			PointF p1 = samplePoints.get(cornerIndices.get(i));
			PointF p2 = samplePoints.get(cornerIndices.get(i + 1));
			if (GeometryUtils.distance(p1, p2) < 10) {
				cornerIndices.remove(i);
				continue;
			}
			i++;
		}
	}
}
