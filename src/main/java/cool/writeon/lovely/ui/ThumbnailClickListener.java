/*
 * Handles a tap on a template thumbnail. A locked template makes the host call switchFragment with
 * 2, the selected category index and the thumbnail position. An unlocked one returns the host to
 * page 0, creates and saves a card from the template, and opens LCardEditingActivity with the card
 * name, preview asset path, orientation and thumbnail screen rectangle.
 */
package cool.writeon.lovely.ui;

import android.content.Intent;
import android.view.View;

import cool.writeon.lovely.template.Card;

class ThumbnailClickListener implements
		View.OnClickListener {
	final TemplateCardsFragment.ThumbnailFragment fragment;

	ThumbnailClickListener(TemplateCardsFragment.ThumbnailFragment thumbnailFragment) {

		fragment = thumbnailFragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.card.isLocked()) {
			((LLovelyActivity) fragment.getActivity())
					.switchFragment(
							2,
							fragment.owner.categories
									.getSelectedIndex(),
							fragment.position);
			return;
		}
		((LLovelyActivity) fragment.getActivity()).showPage(0);

		Card cardEntry = Card
				.create(fragment.card);
		cardEntry.save();
		Intent intent = new Intent(
				fragment.getActivity(),
				LCardEditingActivity.class);
		intent.putExtra("cardName",
				cardEntry.getName()).putExtra(
				"ForceSaving", "ForceSaving");
		// EditorPreDrawListener reads these as left, top, width and height to animate the editor
		// out of the thumbnail.
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		intent.putExtra(
				"orientation",
				fragment.getResources()
						.getConfiguration().orientation)
				.putExtra("assetPath",
						fragment.card.getPreviewPath())
				.putExtra("left", location[0])
				.putExtra("top", location[1])
				.putExtra("width", v.getWidth())
				.putExtra("height",
						v.getHeight());
		fragment.getActivity().startActivity(intent);
		// Disables the default window transition so only the editor's own entrance animation
		// plays.
		fragment.getActivity().overridePendingTransition(0, 0);
	}
}
