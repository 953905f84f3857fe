/*
 * Runnable that resumes the shared ImageLoader; the category pager posts it 400 ms after pausing
 * loading on a category change.
 */
package cool.writeon.lovely.ui;

import cool.writeon.lovely.image.ImageLoader;

class ClearBusyRunnable implements Runnable {
	final TemplateCardsFragment.CategoryPagerAdapter adapter;

	ClearBusyRunnable(TemplateCardsFragment.CategoryPagerAdapter categoryPagerAdapter) {
		adapter = categoryPagerAdapter;
	}

	@Override
	public void run() {
		ImageLoader.getInstance().setPaused(false);
	}
}
