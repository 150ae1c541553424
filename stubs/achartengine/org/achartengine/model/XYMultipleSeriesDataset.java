// Stand-in for the achartengine renderer: only what KChartActivity calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of a chart, in order; series i is drawn with series renderer i.
 */
public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries s) {
		series.add(s);
	}

	public void removeSeries(XYSeries s) {
		series.remove(s);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
