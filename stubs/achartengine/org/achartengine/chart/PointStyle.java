// Stand-in for the achartengine renderer: only what KChartActivity calls.
package org.achartengine.chart;

/**
 * Shape of the points on a line (stored only; the stand-in view draws no points).
 */
public enum PointStyle {
	/**
	 * achartengine also defines X, TRIANGLE, SQUARE and POINT; this stub has only these two.
	 */
	CIRCLE, DIAMOND
}
