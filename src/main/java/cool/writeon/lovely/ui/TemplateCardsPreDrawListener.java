/*
 * One-shot pre-draw listener on the template fragment's root view: on the first pre-draw it
 * removes itself and starts LoadTemplateCategoriesTask, and returns true so that frame still
 * draws.
 */
package cool.writeon.lovely.ui;

import android.view.ViewTreeObserver;

import cool.writeon.lovely.image.Logger;

class TemplateCardsPreDrawListener implements
		ViewTreeObserver.OnPreDrawListener {
	final TemplateCardsFragment fragment;

	TemplateCardsPreDrawListener(TemplateCardsFragment templateCardsFragment) {
		fragment = templateCardsFragment;
	}

	@Override
	public boolean onPreDraw() {
		Logger.info("LTemplateCardsFragment", "LTemplateCardsFragment show templates");
		
		// Without removal the catalog task would restart on every frame.
		fragment.getView().getViewTreeObserver().removeOnPreDrawListener(this);
		
		new LoadTemplateCategoriesTask(this).execute(new Void[0]);
		return true;
	}
}
