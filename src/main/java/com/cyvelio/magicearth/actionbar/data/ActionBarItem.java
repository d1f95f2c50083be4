package com.cyvelio.magicearth.actionbar.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Data structure class used to store info about an action bar item
 */
public class ActionBarItem implements Serializable {

	/**
	 * Fixed so that data serialized with this layout still deserializes; change it only when the
	 * field layout changes incompatibly.
	 */
	private static final long serialVersionUID = 3477131023855498726L;

	public enum ActionBarItemType {
		ACTION, NAVIGATION, SEARCH
	}

	public enum ActionBarItemPosition {
		DOWN, UP, UP_LEFT
	}

	private ActionBarItemType mType;
	private R66ActionBarData.R66BarType mBarType;
	private ActionBarItemPosition mPosition;

	private int mId;
	private String mLabel;
	private boolean mLabelAsHint;
	/**
	 * Transient because Bitmap is not Serializable; writeObject and readObject carry the icon as
	 * PNG bytes instead.
	 */
	private transient Bitmap mIcon;
	private boolean mAlwaysAsAction;
	private boolean mCollapsed;
	private boolean mIsHighlighted;
	private boolean mIsEnabled;
	private boolean mHasTitleStyle;
	private long mViewId;

	// Create a new action description with an actionId, a label and
	// an icon (icons can be updated later on ...)
	public ActionBarItem(ActionBarItemType actionBarItemType, R66ActionBarData.R66BarType barType, ActionBarItemPosition actionBarItemPosition, int actionBarItemId,
			String actionBarItemLabel, boolean actionBarItemLabelAsHint, Bitmap actionBarItemIcon, boolean actionBarAlwaysAsAction,
			boolean actionBarItemCollapsed, boolean bIsEnabled, boolean hasTitleStyle, long actionBarItemViewId) {
		// Only this constructor sets the view id and lets callers choose enabled and title style;
		// the others leave mViewId at 0, enable the item and turn title style off.
		mType = actionBarItemType;
		mBarType = barType;
		mPosition = actionBarItemPosition;
		mId = actionBarItemId;
		mLabel = actionBarItemLabel;
		mLabelAsHint = actionBarItemLabelAsHint;
		mIcon = actionBarItemIcon;
		mAlwaysAsAction = actionBarAlwaysAsAction;
		mCollapsed = actionBarItemCollapsed;
		mViewId = actionBarItemViewId;
		mIsEnabled = bIsEnabled;
		mHasTitleStyle = hasTitleStyle;
	}

	// Create a new action description with an actionId, a label and
	// an icon res id
	public ActionBarItem(Context context, ActionBarItemType actionBarItemType, R66ActionBarData.R66BarType barType, ActionBarItemPosition actionBarItemPosition,
			int actionBarItemId, int actionBarItemLabelResId, boolean actionBarItemLabelAsHint, int actionBarItemIconResId,
			boolean actionBarItemAlwaysAsAction, boolean actionBarItemCollapsed) {
		mType = actionBarItemType;
		mBarType = barType;
		mPosition = actionBarItemPosition;
		mId = actionBarItemId;
		// getString throws Resources.NotFoundException if the label id does not resolve.
		mLabel = context.getResources().getString(actionBarItemLabelResId);
		mLabelAsHint = actionBarItemLabelAsHint;
		// decodeResource returns null when the resource cannot be decoded, which leaves the item
		// without an icon.
		mIcon = BitmapFactory.decodeResource(context.getResources(), actionBarItemIconResId);
		mAlwaysAsAction = actionBarItemAlwaysAsAction;
		mCollapsed = actionBarItemCollapsed;
		mIsEnabled = true;
		mHasTitleStyle = false;
	}
	
	/**
	 * Note that the only difference of this constructor from the previous one is the type of the actionBarItemIcon
	 * which is already a Bitmap
	 */
	public ActionBarItem(Context context, ActionBarItemType actionBarItemType, R66ActionBarData.R66BarType barType, ActionBarItemPosition actionBarItemPosition,
			int actionBarItemId, int actionBarItemLabelResId, boolean actionBarItemLabelAsHint, Bitmap actionBarItemIcon,
			boolean actionBarItemAlwaysAsAction, boolean actionBarItemCollapsed) {
		mType = actionBarItemType;
		mBarType = barType;
		mPosition = actionBarItemPosition;
		mId = actionBarItemId;
		mLabel = context.getResources().getString(actionBarItemLabelResId);
		mLabelAsHint = actionBarItemLabelAsHint;
		mIcon = actionBarItemIcon;
		mAlwaysAsAction = actionBarItemAlwaysAsAction;
		mCollapsed = actionBarItemCollapsed;
		mIsEnabled = true;
		mHasTitleStyle = false;
	}
	
	/**
	 * Note that this constructor is very similar to the previous one. The only difference is the
	 * actionBarItemLabel which is a string and not a resource id.
	 */
	public ActionBarItem(Context context, ActionBarItemType actionBarItemType, R66ActionBarData.R66BarType barType, ActionBarItemPosition actionBarItemPosition,
			int actionBarItemId, String actionBarItemLabel, boolean actionBarItemLabelAsHint, int actionBarItemIconResId,
			boolean actionBarItemAlwaysAsAction, boolean actionBarItemCollapsed) {
		mType = actionBarItemType;
		mBarType = barType;
		mPosition = actionBarItemPosition;
		mId = actionBarItemId;
		mLabel = actionBarItemLabel;
		mLabelAsHint = actionBarItemLabelAsHint;
		mIcon = BitmapFactory.decodeResource(context.getResources(), actionBarItemIconResId);
		mAlwaysAsAction = actionBarItemAlwaysAsAction;
		mCollapsed = actionBarItemCollapsed;
		mIsEnabled = true;
		mHasTitleStyle = false;

	}
	
	

	/**
	 * @return the action bar item type
	 */
	public ActionBarItemType getActionBarItemType() {
		// A null type reads as ACTION, matching the setter's default, so callers never get null
		// here.
		return mType == null ? ActionBarItemType.ACTION : mType;
	}

	/**
	 * Unlike the type and position getters, no default is applied, so this can return null.
	 */
	public R66ActionBarData.R66BarType getActionBarItemBarType() {
		return mBarType;
	}

	/**
	 * @param actionBarItemType
	 *            A non-null item type (ACTION by default)
	 */
	public void setActionBarItemType(ActionBarItemType actionBarItemType) {
		if (actionBarItemType == null)
			mType = ActionBarItemType.ACTION;
		else
			mType = actionBarItemType;
	}

	/**
	 * @return the action bar item position
	 */
	public ActionBarItemPosition getActionBatItemPosition() {
		// A null position reads as DOWN, matching the setter's default.
		return mPosition == null ? ActionBarItemPosition.DOWN : mPosition;
	}

	/**
	 * @param actionBarItemPosition
	 *            A non-null item position (ActionBarItemPosition.DOWN by
	 *            default)
	 */
	public void setActionBarItemPosition(ActionBarItemPosition actionBarItemPosition) {
		if (actionBarItemPosition == null)
			mPosition = ActionBarItemPosition.DOWN;
		else
			mPosition = actionBarItemPosition;
	}

	/**
	 * @return the id of a action bar item
	 */
	public int getActionBarItemId() {
		return mId;
	}

	/**
	 * @param the
	 *            id of the action
	 */
	public void setActionBarItemId(int actionBarItemId) {
		mId = actionBarItemId;
	}

	/**
	 * @return the label of a action bar item
	 */
	public String getActionBarItemLabel() {
		return mLabel;
	}

	/**
	 * @param the
	 *            label of the action
	 */
	public void setActionBarItemLabel(String actionBarItemLabel) {
		mLabel = actionBarItemLabel;
	}

	/**
	 * @return the icon bitmap of a action bar item
	 */
	public Bitmap getActionBarItemIcon() {
		return mIcon;
	}

	/**
	 * @return the viewId of a button
	 */
	public long getViewId() {
		return mViewId;
	}

	/**
	 * Set a icon bitmap to a action bar item
	 */
	public void setActionBarItemIcon(Bitmap actionBarItemIcon) {
		mIcon = actionBarItemIcon;
	}

	/**
	 * @return true or false if the action bar item should always be shown as action or not
	 */
	public boolean isActionBarItemAlwaysAsAction() {
		return mAlwaysAsAction;
	}

	/**
	 * @param if
	 *            the action bar item should always be shown as action or not
	 */
	public void setActionBarItemAlwaysAsAction(boolean actionBarItemAlwaysAsAction) {
		mAlwaysAsAction = actionBarItemAlwaysAsAction;
	}

	/**
	 * @return true or false if the action bar item should be collapsed or not
	 */
	public boolean isActionBarItemCollapsed() {
		return mCollapsed;
	}

	/**
	 * @param if
	 *            the action bar item should be collapsed or not
	 */
	public void setActionBarItemCollapsed(boolean actionBarItemCollapsed) {
		mCollapsed = actionBarItemCollapsed;
	}

	/**
	 * @return true if the action bar item is highlighted
	 */
	public boolean isActionBarItemHighlighted() {
		return mIsHighlighted;
	}

	/**
	 * @param if
	 *            the action bar item should be highlighted or not
	 */
	public void setActionBarItemHighlighted(boolean actionBarItemHighlighted) {
		mIsHighlighted = actionBarItemHighlighted;
	}

	/**
	 * @return boolean for use label as hint or not
	 */
	public boolean isActionBarItemLabelAsHint() {
		return mLabelAsHint;
	}

	/**
	 * @param if
	 *            the label of the action bar item should be used as hint.
	 */
	public void setActionBarItemLabelAsHint(boolean actionBarItemLabelAsHint) {
		mLabelAsHint = actionBarItemLabelAsHint;
	}

	public void setIsEnabled(boolean bIsEnabled) {
		mIsEnabled = bIsEnabled;
	}

	public boolean isActionBarItemEnabled() {
		return mIsEnabled;
	}

	/**
	 * @return boolean for use title style or not
	 */
	public boolean hasTitleStyle() {
		return mHasTitleStyle;
	}

	/**
	 * Default fields are written first, then the icon; readObject must read them back in the same
	 * order.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
		// the icon is always written (as PNG bytes or null) so readObject finds an object
		byte[] image = null;
		if (mIcon != null) {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality of 100 is ignored. If compress fails, null is
			// written and the icon is gone after reading.
			boolean success = mIcon.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
			if (success) {
				image = byteStream.toByteArray();
			}
		}
		oos.writeObject(image);
	}

	/**
	 * Reads in the order writeObject wrote: default fields, then the icon byte array.
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		byte[] image = (byte[]) ois.readObject();
		// A null or empty array leaves mIcon null; decodeByteArray can also return null for bytes
		// it cannot decode.
		if (image != null && image.length > 0) {
			mIcon = BitmapFactory.decodeByteArray(image, 0, image.length);
		}
	}


}
