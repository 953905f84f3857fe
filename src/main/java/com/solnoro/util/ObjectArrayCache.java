/*
 * Lazily builds and caches pre-filled arrays keyed by "<type>/<size>", so every caller asking for
 * the same key shares one array and its objects.
 */
package com.solnoro.util;

import android.annotation.SuppressLint;
import android.graphics.PointF;

import java.util.concurrent.ConcurrentHashMap;

public class ObjectArrayCache {
	
	public static ConcurrentHashMap<String, Object[]> cache;
	
	@SuppressLint("UseValueOf")
	public static Object[] getArray(String args) {
		
		if (cache == null) {
			cache = new ConcurrentHashMap<String, Object[]>();
		}
		
		Object[] tmp = cache.get(args);
		if (tmp == null) {
			int i = 0;
			
			// setup the array from "<type>/<size>"
			String parts[] = args.split("/");
			String type = parts[0];
			// A key without a slash throws ArrayIndexOutOfBoundsException here; a non-numeric size
			// parses to 0 and yields an empty array.
			int size = NumberParser.parseInt(parts[1]);
			
			if (type.equals("Float")) {
				tmp = new Float[size];
				for (i = 0; i < size; i++) {
					tmp[i] = new Float(0);
				}
			} else if (type.equals("PointF")) {
				tmp = new PointF[size];
				for (i = 0; i < size; i++) {
					tmp[i] = new PointF();
				}
			}
			// Types other than Float and PointF leave tmp null, so nothing is cached and null is
			// returned.
			if (tmp != null)
				cache.put(args, tmp);
		} 
		return tmp;
	}
}
