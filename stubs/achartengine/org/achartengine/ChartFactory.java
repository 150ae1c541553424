// Stand-in for the achartengine renderer: only what KChartActivity calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/**
	 * Returns a view that draws every series of the dataset as a line.
	 */
	public static GraphicalView getLineChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		// achartengine rejects unequal series and renderer counts; this stub does not.
		return new GraphicalView(context, dataset, renderer);
	}
}
