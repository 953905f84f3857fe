/*
 * Background task that builds the template catalog off the UI thread and then wires up the
 * category pager. The background step creates a fresh CardCatalog on the fragment and reloads it;
 * the UI step restores the last selected category from preferences, installs one
 * CategoryPagerAdapter as both adapter and page listener, and fills the thumbnail pager for that
 * category.
 */
package cool.writeon.lovely.ui;

import cool.writeon.lovely.Preferences;
import cool.writeon.lovely.cards.CardCatalog;
import cool.writeon.lovely.image.AppProgressTask;

class LoadTemplateCategoriesTask extends
		AppProgressTask {
	final TemplateCardsPreDrawListener preDrawListener;

	LoadTemplateCategoriesTask(TemplateCardsPreDrawListener templateCardsPreDrawListener) {
		preDrawListener = templateCardsPreDrawListener;
	}

	protected Void loadCategories(Void... params) {

		this.preDrawListener.fragment.categories = new CardCatalog();
		// Index 0 is set before reload so the catalog has a valid selection while loading.
		this.preDrawListener.fragment.categories.setSelectedIndex(0);
		this.preDrawListener.fragment.categories.reload(null);
		
		return null;
	}

	protected void showCategories(Void v) {
		super.onPostExecute(v);
		
		// The saved index defaults to 0 when nothing was stored yet.
		int selectedIndex = Preferences.getInstance()
				.getIntPreference("KEY_LAST_SELECTED_CATEGORY_INDEX", 0);
		this.preDrawListener.fragment.categories.setSelectedIndex(selectedIndex);

		// setup category list
		TemplateCardsFragment.CategoryPagerAdapter categoryPagerAdapter = this.preDrawListener.fragment.new CategoryPagerAdapter(
				this.preDrawListener.fragment
						.getChildFragmentManager());

		this.preDrawListener.fragment.categoryPager.setAdapter(categoryPagerAdapter);
		this.preDrawListener.fragment.categoryPager.setOnPageChangeListener(categoryPagerAdapter);
		this.preDrawListener.fragment.categoryPager.setCurrentItem(selectedIndex, true);
		
		// Called directly so the thumbnail pager is built for the restored category in every case.
		categoryPagerAdapter.onPageSelected(selectedIndex);

	}

	// the task is used raw; forward to the typed methods
	@Override
	protected Object doInBackground(Object[] params) {
		return loadCategories((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showCategories((Void) result);
	}
}
