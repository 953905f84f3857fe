package com.solnoro.util;

import android.graphics.Point;
import android.graphics.PointF;

public class GeometryUtils {
	
	public static float distance(Point a, Point b) {

		// Null input returns Float.MIN_VALUE, the smallest positive float, not zero or a negative
		// value.
		float ret = Float.MIN_VALUE;

		if (a == null || b == null) {
			return ret;
		}
		// The cast applies to the first factor, so the product is computed in float and cannot
		// overflow int.
		float deltaXSq = (float)(a.x-b.x)*(a.x-b.x);
		float deltaYSq = (float)(a.y-b.y)*(a.y-b.y);

		ret = (float)Math.sqrt(deltaXSq + deltaYSq);

		return ret; 
	}

	public static float length(PointF vec) {
		float ret = 0;
		
		// A null vector has length 0.
		if (vec == null) return ret;
		ret  = (float) Math.sqrt(vec.x*vec.x + vec.y*vec.y);
		
		return ret;
	}
	
	public static float distance(PointF a, PointF b) {
		
		float ret = Float.MIN_VALUE;
		
		if (a == null || b == null) {
			return ret;
		}
		float deltaXSq = (a.x-b.x)*(a.x-b.x);
		float deltaYSq = (a.y-b.y)*(a.y-b.y);
		
		ret = (float)Math.sqrt(deltaXSq + deltaYSq);
		
		return ret; 
	}
	
	/**
	 * Returns the perpendicular vector of "vec"
	 * @param output a PointF that will be set to the values of the perpendicular vector.
	 * If this arg is null, a new PointF is constructed
	 * @param vec the vector to calculate the perpendicular vector for.
	 */
	public static PointF perpendicular(PointF output, PointF vec, float length) {
		PointF ret = (output != null ? output : new PointF()); 

		if (vec == null) {
			return ret;
		}
		ret.set(-vec.y/length, vec.x/length);

		return ret;
	}
	
	/**
	 * Sets the content of "dest" to "P1 - P2".
	 */
	public static PointF subtract(PointF dest, PointF P1, PointF P2) {
		PointF ret = dest == null ? new PointF() : dest;
		
		if (P1 == null || P2 == null) {
			return ret;
		}
		ret.set(P1.x-P2.x, P1.y-P2.y);
		
		return ret;
	}

	/**
	 * Determines where the line segment defined by "s1P1" and "s1P2" and the
	 * line segment defined by "s2P1" and "s2P2" intersect.
	 * 
	 * @return the intersection point, or (Float.MAX_VALUE, Float.MAX_VALUE)
	 * if there is none
	 */
	public static PointF intersect(PointF s1P1,PointF s1P2, PointF s2P1,PointF s2P2){
		PointF pointIntersection = null;

		if (s1P1 == null || s1P2 == null || s2P1 == null || s2P2 == null) {
			return new PointF(Float.MAX_VALUE, Float.MAX_VALUE);
		}
		// segments sharing an end point do not count as intersecting

		if((s1P1.x == s2P1.x && s1P1.y == s2P1.y) 
				|| (s1P1.x == s2P2.x && s1P1.y == s2P2.y) 
				|| (s1P2.x == s2P1.x && s1P2.y == s2P1.y) 
				|| (s1P2.x == s2P2.x && s1P2.y == s2P2.y))
		{
			return new PointF(Float.MAX_VALUE, Float.MAX_VALUE);
		} 
		float cax = s1P1.x;
		float cay = s1P1.y;
		float cbx = s1P2.x;
		float cby = s1P2.y;

		float cdx = s2P1.x;
		float cdy = s2P1.y;
		float cex = s2P2.x;
		float cey = s2P2.y;

		// A quick bounding-box reject before any arithmetic.
		if(Math.max(cax,cbx)<Math.min(cdx,cex) 
								|| Math.max(cdx,cex)<Math.min(cax, cbx)) 
		{
			return new PointF(Float.MAX_VALUE, Float.MAX_VALUE);
		} 
		else if(Math.max(cay,cby)<Math.min(cdy,cey) 
								|| Math.max(cdy,cey)<Math.min(cay, cby)) 
		{
			return new PointF(Float.MAX_VALUE, Float.MAX_VALUE);
		} 
		else 
		{
			float ca = (cex-cdx)*(cay-cdy)-(cey-cdy)*(cax-cdx);
			float cb = (cbx-cax)*(cay-cdy)-(cby-cay)*(cax-cdx);
			float cc = (cey-cdy)*(cbx-cax)-(cex-cdx)*(cby-cay);

			// cc is the cross product of the two directions. Below 0.0001 the segments are treated
			// as parallel.
			if(Math.abs(cc)>=0.0001f) 
			{ // common point intersect
				float cT1 = ca/cc;
				float cT2 = cb/cc;

				// Strict bounds exclude hits at segment ends. Example: (0,0)-(2,2) against
				// (0,2)-(2,0) gives cT1 = cT2 = 0.5 and the point (1,1).
				if(0<cT1 && cT1<1 && 0<cT2 && cT2<1) 
				{
					pointIntersection = new PointF(cax + cT1*(cbx-cax),
							cay + cT1*(cby-cay));
					return pointIntersection;
				} else {
					return new PointF(Float.MAX_VALUE, Float.MAX_VALUE);
				}
			} 
			// segments are parallel
			else  
			{ 
				return new PointF(Float.MAX_VALUE, Float.MAX_VALUE);
			}
		}
	}
	
	/**
	 * Sets "dest" to the midpoint of "P1" and "P2".
	 */
	public static PointF midpoint(PointF dest, PointF P1, PointF P2) {
		PointF ret = dest == null ? new PointF() : dest;
		
		if (P1 == null || P2 == null) return ret;
		ret.set((P1.x + P2.x)/2, (P1.y + P2.y)/2);
		
		return ret;
	}

	/**
	 * swaps the content of "p1" and "p2".
	 */
	public static void swap(PointF p1, PointF p2) {
		if (p1 == null || p2 == null) {
			return;
		}
		// The copy is needed because p1 is overwritten before p2 is set.
		PointF tmp = new PointF(p1.x, p1.y);
		p1.set(p2);
		p2.set(tmp);
	}
	
	/**
	 * Determines what side of the line through "p1" and "p2" the point lies on.
	 * Positive number indicates side 1
	 * Negative number indicates side 2
	 * Zero indicates point is on the line
	 * 
	 * @param point to test
	 */
	public static int side(PointF p1, PointF p2, PointF point) {
		int ret = 0;
		
		if (p1 == null || p2 == null || point == null) {
			return ret;
		} if (Math.abs(p2.x - p1.x) < 0.0001f) { // epsilon
			// vertical line
			if (point.x < p2.x) {
				ret = (p2.y > p1.y ? 1 : -1);
			} else if (point.x > p2.x) {
				ret = (p2.y > p1.y ? -1 : 1);
			} else {
				ret = 0;
			}
		} else if (Math.abs(p2.y - p1.y) < 0.0001f) {
			// horizontal line
			if (point.y < p2.y) {
				ret = (p2.x > p1.x ? -1 : 1);
			} else if (point.y > p2.y) {
				ret = (p2.x > p1.x ? 1 : -1);
			} else {
				ret = 0;
			}
		} else {
			float m = (p2.y - p1.y) / (p2.x - p1.x); //slope
			
			// y of the line at point.x
			float b = p1.y - (m*p1.x) + (m*point.x);
			
			if (m != 0) {
				if (point.y > b) {
					ret = (p2.x > p1.x ? 1 : -1);
				} else if (point.y < b) {
					ret = (p2.x > p1.x ? -1 : 1);
				} else {
					ret = 0;
				}
			} else {
				ret = 0;
			}
		}
		return ret;
	}
}
