/*
 * A point at integer coordinates that can be hit-tested against a click and drawn as a filled
 * circle, green when its selection flag is set and magenta otherwise.
 */
package geometry;

import java.awt.Color;
import java.awt.Graphics;

public class Vertex {
	private int pX;
	private int pY;

	private boolean selected;

	public final static int VERTEX_RADIUS = 5;

	public Vertex(int x, int y) {
		pX = x;
		pY = y;
		selected = false;
	}

	/**
	 * Compares squared distances, so no square root is needed; a click at offset (3,4) gives 25,
	 * not below 25, so it misses.
	 */
	public boolean withinRadius(int x, int y) {
		int radSq = VERTEX_RADIUS*VERTEX_RADIUS;
		int distX = x - pX;
		int distY = y - pY;
		int dist = distX * distX + distY*distY;
		if (dist < radSq)
			return true;
		return false;
	}

	public void renderVertex(Graphics g) {
		if (isSelected()) {
			g.setColor(Color.GREEN);
		} else {
			g.setColor(Color.MAGENTA);
		}

		int radius = VERTEX_RADIUS;
		// fillOval takes the bounding box's top-left corner, so subtracting the radius centers the
		// circle on the vertex.
		g.fillOval(pX - radius, pY - radius, 2 * radius, 2 * radius);
	}

	public int getpX() {
		return pX;
	}

	public int getpY() {
		return pY;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
