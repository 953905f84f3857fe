/*
 * Holds one menu row's numeric id, title string resource and optional left and right icon
 * resources, with Integer.MIN_VALUE meaning no icon. Items start enabled, not checkable, unchecked
 * and with no click listener.
 */
package cool.writeon.lovely.ui.menu;

import android.view.View;

public class ActionMenuItem {
	/**
	 * Title-only item: both icons are set to the MIN_VALUE no-icon marker.
	 */
	public ActionMenuItem( int id, int title){
		this(id, title, Integer.MIN_VALUE, Integer.MIN_VALUE);
	}
	
	public ActionMenuItem( int id, int title, int leftIcon, int rightIcon){
		this.id = id;
		this.titleRes = title;
		this.leftIconRes = leftIcon;
		this.rightIconRes = rightIcon;
		enabled = true;
	}

	
	public int getLeftIconRes(){ return leftIconRes;}
	public int getRightIconRes(){ return rightIconRes;}
	public int getTitleRes(){ return titleRes; }
	public int getId() { return id;}
	
	/**
	 * Both checks compare against the MIN_VALUE marker set by the short constructor and the field
	 * defaults.
	 */
	public boolean hasLeftIcon(){ return leftIconRes != Integer.MIN_VALUE; }
	public boolean hasRightIcon(){ return rightIconRes != Integer.MIN_VALUE;} 
	public boolean isEnabled() {return enabled;}
	public boolean isCheckable() { return checkable;}
	public boolean isChecked() {return checked;}
	
	public View.OnClickListener getOnClickListener() { return clickListener;}

    public int id;
	public int titleRes;
	
	public int leftIconRes=Integer.MIN_VALUE;
	public int rightIconRes=Integer.MIN_VALUE;
	private boolean checkable = false;
	private boolean enabled = true;
	private boolean checked = false;
	private View.OnClickListener clickListener = null;
}
