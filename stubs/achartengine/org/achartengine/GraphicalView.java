// Stand-in for the achartengine renderer: only what KChartActivity calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws series i as a polyline in the colour of series renderer i, scaled between the renderer's
 * axis min and max. No axes, labels, grid or legend.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Axis bounds are used as stored; achartengine instead takes unset bounds from the series'
		// values.
		float sx = getWidth() / (float) (renderer.getXAxisMax() - renderer.getXAxisMin());
		float sy = getHeight() / (float) (renderer.getYAxisMax() - renderer.getYAxisMin());
		// achartengine refuses unequal counts when the chart is made; here the extra series or
		// renderers are just skipped.
		int n = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
		for (int i = 0; i < n; i++) {
			XYSeries s = dataset.getSeriesAt(i);
			XYSeriesRenderer r = renderer.getSeriesRendererAt(i);
			paint.setColor(r.getColor());
			paint.setStrokeWidth(r.getLineWidth());
			for (int j = 1; j < s.getItemCount(); j++) {
				canvas.drawLine((float) (s.getX(j - 1) - renderer.getXAxisMin()) * sx,
						getHeight() - (float) (s.getY(j - 1) - renderer.getYAxisMin()) * sy,
						(float) (s.getX(j) - renderer.getXAxisMin()) * sx,
						getHeight() - (float) (s.getY(j) - renderer.getYAxisMin()) * sy, paint);
			}
		}
	}
}
