package cool.writeon.lovely.ui;

class DelayedRefreshRunnable implements Runnable {
	final SelectionCallback owner;

	DelayedRefreshRunnable(SelectionCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.setColorPalette(owner.activity. paletteColors);
		owner.activity.updateThicknessIndicator(owner.activity.strokeWidth, true);
	}
}
