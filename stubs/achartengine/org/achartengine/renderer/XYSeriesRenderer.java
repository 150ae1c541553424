// Stand-in for the achartengine renderer: only what KChartActivity calls.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * Style of one line. The stand-in view reads only the colour and the line width.
 */
public class XYSeriesRenderer {
	/**
	 * Starts at 0 here, while achartengine's renderers default the color to Color.BLUE.
	 */
	private int color;
	private PointStyle pointStyle;
	private boolean fillPoints;
	private float lineWidth = 1;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getLineWidth() {
		return lineWidth;
	}
}
