/*
 * Tests whether an integer point lies inside a four-vertex polygon by toggling on each edge
 * crossed by a ray cast to the right, using truncating integer math.
 */
package com.evvorix.plannotes.model;

public final class PolygonHitTester {
	private int xs[];
	private int ys[];
	private int vertexCount;

	public PolygonHitTester(int[] xs, int[] ys) {
		this.xs = xs;
		this.ys = ys;
		// The vertex count is fixed at 4, so both arrays need at least four entries.
		this.vertexCount = 4;
	}

	public boolean contains(int x, int y) {
		boolean result = false;
		int i;
		int j;
		for (i = 0, j = vertexCount - 1; i < vertexCount; j = i++) {
			if ((ys[i] > y) != (ys[j] > y)) {
				if (x < (xs[j] - xs[i]) * (y - ys[i]) / (ys[j] - ys[i]) + xs[i]) {
					result = !result;
				}
			}
		}
		return result;
	}
}
