/*
 * Shows a popup with delete, rename and share rows inside an ArrowPopupWindow. The constructor
 * builds a content flipper with in and out animations, inflates the menu layout into it, and binds
 * its ListView to an adapter over the three items. Row taps go to ActionMenuItemClickListener,
 * which reads each row's item id, dismisses the menu and calls the matching ActionMenuCallback
 * method.
 */
package cool.writeon.lovely.ui.menu;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import cool.writeon.lovely.R;
import cool.writeon.lovely.ui.widget.ArrowPopupWindow;

import java.util.ArrayList;

public class ActionMenu extends ArrowPopupWindow{
	private ListView listView;
	private ArrowPopupWindow.ContentFlipper flipper;
	private ArrayList<ActionMenuItem> items;
	private ActionMenuAdapter adapter;
	private View popupView;
	
	public interface ActionMenuCallback {
		void onDelete();
		void onShare();
		void onRename();
	}
	/**
	 * Package-private so the click listener can reach it. When it is null, a tap only dismisses
	 * the menu.
	 */
	ActionMenuCallback callback;
	
	public ActionMenu(Context context, ActionMenuCallback callback) {
		super( context);
		this.callback = callback;
		flipper = new ContentFlipper(context, null);
		getFlipper().setInAnimation(AnimationUtils.loadAnimation(context, R.anim.flipper_in));
        getFlipper().setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.flipper_out));
        getFlipper().setMeasureAllChildren(false);
        popupView = getInflater().inflate(R.layout.menu_popup, contentLayout, false);
        listView = (ListView) popupView.findViewById(R.id.main_action_listview);
		
        items = createItems();
		adapter = new ActionMenuAdapter(getContext(), items);
		listView.setAdapter( adapter);
		// itemClickListener is a field initializer, which runs after super() and before the rest
		// of this constructor body, so it is already set here.
		listView.setOnItemClickListener(itemClickListener);

		getFlipper().addView(popupView);
        setContentView(getFlipper());
	}

	private AdapterView.OnItemClickListener itemClickListener = new ActionMenuItemClickListener( this);

	/**
	 * Ids 0, 1 and 2 must match the cases in ActionMenuItemClickListener, and the add order sets
	 * the row order. Any earlier list is cleared before a new one is built.
	 */
	private ArrayList<ActionMenuItem> createItems() {
		if( items != null) {
			items.clear();
			items=null;
		}
		items = new ArrayList<ActionMenuItem>();
		items.add(new ActionMenuItem(0, R.string.delete));
		items.add(new ActionMenuItem(1, R.string.rename));
		items.add(new ActionMenuItem(2, R.string.share));
		return items;
	}

	public	ViewFlipper getFlipper() { return flipper; }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
