package com.priberix.fearfighterlite.framework.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathTest {
	// Counter-clockwise like the player's bounds at (240,150), clockwise like an enemy's.
	static Triangle player(float x, float y) {
		return new Triangle(new Vector2(x - 45, y - 40), new Vector2(x + 45, y - 40), new Vector2(x, y + 55));
	}

	static Triangle enemy(float x, float y) {
		return new Triangle(new Vector2(x - 40, y + 30), new Vector2(x + 40, y + 30), new Vector2(x, y - 45));
	}

	@Test
	public void triangleRectangleOverlapForBothWindings() {
		assertTrue(OverlapTester.overlapTriangleRectangle(player(240, 150), new Rectangle(230, 140, 10, 10)));
		// Inside the triangle's bounding box but beside its slanted edge.
		assertFalse(OverlapTester.overlapTriangleRectangle(player(240, 150), new Rectangle(270, 190, 10, 10)));
		assertTrue(OverlapTester.overlapTriangleRectangle(enemy(240, 300), new Rectangle(235, 290, 10, 10)));
		assertFalse(OverlapTester.overlapTriangleRectangle(enemy(240, 300), new Rectangle(265, 255, 10, 10)));
	}

	@Test
	public void trianglesOverlapForBothWindings() {
		assertTrue(OverlapTester.overlapTriangles(player(240, 150), enemy(240, 220)));
		assertTrue(OverlapTester.overlapTriangles(enemy(240, 220), player(240, 150)));
		// Bounding boxes overlap, the triangles do not.
		assertFalse(OverlapTester.overlapTriangles(player(240, 150), enemy(310, 200)));
		assertFalse(OverlapTester.overlapTriangles(enemy(310, 200), player(240, 150)));
	}

	@Test
	public void pointInTriangleForBothWindings() {
		assertTrue(OverlapTester.PointInTriangle(new Vector2(240, 150), player(240, 150)));
		assertFalse(OverlapTester.PointInTriangle(new Vector2(270, 190), player(240, 150)));
		assertTrue(OverlapTester.PointInTriangle(new Vector2(240, 300), enemy(240, 300)));
		assertFalse(OverlapTester.PointInTriangle(new Vector2(270, 260), enemy(240, 300)));
	}

	@Test
	public void rotateTurnsCounterClockwiseAndKeepsLength() {
		Vector2 v = new Vector2(10, 0).rotate(90);
		assertEquals(0, v.x, 1e-4);
		assertEquals(10, v.y, 1e-4);
		assertEquals(5, new Vector2(3, 4).rotate(30).len(), 1e-4);
	}

	@Test
	public void deltaAngleAimsAtTheTarget() {
		// Player straight below the enemy: the aiming check compares this with 0.
		assertEquals(0, Vector2.deltaAngle(new Vector2(240, 100), new Vector2(240, 500)) + 90, 1e-4);
		// (-300,0) turned by the angle from the position to the target heads for the target.
		Vector2 velocity = new Vector2(-300, 0).rotate(Vector2.deltaAngle(new Vector2(100, 100), new Vector2(400, 500)));
		assertEquals(180, velocity.x, 1e-3);
		assertEquals(240, velocity.y, 1e-3);
	}
}
