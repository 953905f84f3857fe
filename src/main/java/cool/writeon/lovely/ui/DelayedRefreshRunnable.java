/*
 * Re-applies the activity's palette colors and stroke width to the stroke-style controls, reaching
 * the activity through the owning callback.
 */
package cool.writeon.lovely.ui;

class DelayedRefreshRunnable implements Runnable {
	final ShowStrokeStyleCallback owner;

	DelayedRefreshRunnable(ShowStrokeStyleCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.setColorPalette(owner.activity. paletteColors);
		owner.activity.updateThicknessIndicator(owner.activity.strokeWidth, true);
	}
}
