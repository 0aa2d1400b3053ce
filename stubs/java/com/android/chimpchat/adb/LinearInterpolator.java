/*
 * Stand-in for chimpchat's LinearInterpolator, which no registry here serves: a small working
 * replacement written from MonkeyClient's calls, compiled into the client.
 */
package com.android.chimpchat.adb;

/**
 * Walks a straight line from a start point to an end point in a number of steps.
 */
public class LinearInterpolator {
	private final int steps;

	public LinearInterpolator(int steps) {
		this.steps = steps;
	}

	/**
	 * Calls start at the start point, step at each point between, and end at the end point.
	 */
	public void interpolate(Point start, Point end, Callback callback) {
		callback.start(start);
		for (int i = 1; i < steps; i++) {
			callback.step(new Point(start.getX() + (end.getX() - start.getX()) * i / steps,
					start.getY() + (end.getY() - start.getY()) * i / steps));
		}
		callback.end(end);
	}

	public static class Point {
		private final int x;
		private final int y;

		public Point(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}
	}

	public interface Callback {
		void start(Point point);

		void step(Point point);

		void end(Point point);
	}
}
