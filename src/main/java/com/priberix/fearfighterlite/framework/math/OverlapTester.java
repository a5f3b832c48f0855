package com.priberix.fearfighterlite.framework.math;

/**
 * Overlap tests that do not depend on the winding of the triangles. Touching counts as overlap.
 * A triangle without area (e.g. all points at 0,0 before its first update) overlaps nothing.
 */
public class OverlapTester {

	public static boolean overlapTriangles(Triangle t1, Triangle t2) {
		if (isFlat(t1) || isFlat(t2))
			return false;
		float[] a = points(t1);
		float[] b = points(t2);
		return !separatedByEdgeNormals(a, b) && !separatedByEdgeNormals(b, a);
	}

	public static boolean overlapTriangleRectangle(Triangle t, Rectangle r) {
		if (isFlat(t))
			return false;
		float[] a = points(t);
		float[] b = { r.x, r.y, r.x + r.width, r.y, r.x + r.width, r.y + r.height, r.x, r.y + r.height };
		// The rectangle's edge normals are the x and y axes.
		return !separatedByEdgeNormals(a, b) && !separated(a, b, 1, 0) && !separated(a, b, 0, 1);
	}

	public static boolean PointInTriangle(Vector2 p, Triangle t) {
		if (isFlat(t))
			return false;
		// p is inside when it lies on the same side of all three edges, whichever the winding.
		float d1 = cross(t.point1, t.point2, p.x, p.y);
		float d2 = cross(t.point2, t.point3, p.x, p.y);
		float d3 = cross(t.point3, t.point1, p.x, p.y);
		boolean hasNegative = d1 < 0 || d2 < 0 || d3 < 0;
		boolean hasPositive = d1 > 0 || d2 > 0 || d3 > 0;
		return !(hasNegative && hasPositive);
	}

	static boolean isFlat(Triangle t) {
		return cross(t.point1, t.point2, t.point3.x, t.point3.y) == 0;
	}

	static float cross(Vector2 a, Vector2 b, float px, float py) {
		return (b.x - a.x) * (py - a.y) - (b.y - a.y) * (px - a.x);
	}

	static float[] points(Triangle t) {
		return new float[] { t.point1.x, t.point1.y, t.point2.x, t.point2.y, t.point3.x, t.point3.y };
	}

	/** Polygons are given as x,y pairs; the axes tested are the normals of a's edges. */
	static boolean separatedByEdgeNormals(float[] a, float[] b) {
		for (int i = 0; i < a.length; i += 2) {
			int j = (i + 2) % a.length;
			if (separated(a, b, a[i + 1] - a[j + 1], a[j] - a[i]))
				return true;
		}
		return false;
	}

	static boolean separated(float[] a, float[] b, float axisX, float axisY) {
		float minA = Float.MAX_VALUE, maxA = -Float.MAX_VALUE, minB = Float.MAX_VALUE, maxB = -Float.MAX_VALUE;
		for (int i = 0; i < a.length; i += 2) {
			float p = a[i] * axisX + a[i + 1] * axisY;
			minA = Math.min(minA, p);
			maxA = Math.max(maxA, p);
		}
		for (int i = 0; i < b.length; i += 2) {
			float p = b[i] * axisX + b[i + 1] * axisY;
			minB = Math.min(minB, p);
			maxB = Math.max(maxB, p);
		}
		return maxA < minB || maxB < minA;
	}
}
