/*
 * Serializable description of one action bar button: its kind, placement, id, label and icon, plus
 * display state such as highlight, enabled flag, title style, progress bar and badge. Constructors
 * fill the fields either from Android resource ids, which need a Context to look up the string or
 * decode the bitmap, or from ready values. Bitmap is not serializable, so the icon field is
 * transient, and the custom writeObject and readObject pair carries it as PNG bytes after the
 * default fields. The getters for type and position fall back to ACTION and DOWN when the stored
 * value is null.
 */
package com.cyvelio.android.actionbar.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ActionBarItem implements Serializable {
    /**
     * Fixed so that a change to the class that Java serialization treats as compatible does not
     * make streams written before the change fail the class check.
     */
    private static final long serialVersionUID = 3477131023855498726L;

    // Item type
    public enum ActionBarItemType {
        ACTION, NAVIGATION, SEARCH;
    }

    // Item position
    public enum ActionBarItemPosition {
        DOWN, UP, UP_LEFT;
    }

    /**
     * Only the ordinal of these values is kept, as an int in mImageColor.
     */
    public enum TButtonImageColor {
        ESystemColor,
        EOriginalColor
    }

    // Item type
    private ActionBarItemType mType;

    private boolean mHasProgressBar = false;
    private boolean mProgressBarIsVisible = false;
    /**
     * Starts at 100.00 until setProgressBarValue changes it; nothing in this class limits the
     * value to a range.
     */
    private float mProgressBarValue = 100.00f;

    private boolean mHasBadgeNumber = false;
    private int mBadgeNumber = 0;

    // Item position
    private ActionBarItemPosition mPosition;

    // Item id
    private int mId;

    // Item label
    private String mLabel;
    private boolean mLabelAsHint;

    // Item icon
    private transient Bitmap mIcon;

    /**
     * A TButtonImageColor ordinal held as a plain int, so setImageColor accepts any int; the
     * default ESystemColor has ordinal 0.
     */
    private int mImageColor = TButtonImageColor.ESystemColor.ordinal();

    // Always show item as action
    private boolean mAlwaysAsAction;

    // Show item as action when empty
    private boolean mCollapsed;

    // Current button state
    private boolean mIsHighlighted;

    /**
     * Stays 0 unless the custom constructor or setViewId sets it.
     */
    private long mViewId;

    /**
     * The three Context constructors always set these to enabled and no title style; only the
     * custom constructor takes them as arguments.
     */
    private boolean mIsEnabled;
    private boolean mHasTitleStyle;

    // Bar type
    private GEMActionBarData.GEMBarType mBarType;

    /** Constructor */
    public ActionBarItem(Context context, ActionBarItemType type, GEMActionBarData.GEMBarType barType,
            ActionBarItemPosition position, int id, int labelId, boolean labelAsHint, int iconId,
            boolean alwaysAsAction, boolean collapsed) {
        // The label is resolved through the Context's resources and the icon id is decoded into a
        // bitmap; decodeResource returns null when the resource cannot be decoded, which leaves
        // the item without an icon.
        mType = type;
        mBarType = barType;
        mPosition = position;
        mId = id;
        mLabel = context.getResources().getString(labelId);
        mLabelAsHint = labelAsHint;
        mIcon = BitmapFactory.decodeResource(context.getResources(), iconId);
        mAlwaysAsAction = alwaysAsAction;
        mCollapsed = collapsed;
        mIsEnabled = true;
        mHasTitleStyle = false;
    }

    public ActionBarItem(Context context, ActionBarItemType type, GEMActionBarData.GEMBarType barType,
            ActionBarItemPosition position, int id, int labelId, boolean labelAsHint, Bitmap iconBitMap,
            boolean alwaysAsAction, boolean collapsed) {
        // Same as the constructor above, except that the given bitmap is used as the icon instead
        // of being decoded from a resource.
        mType = type;
        mBarType = barType;
        mPosition = position;
        mId = id;
        mLabel = context.getResources().getString(labelId);
        mLabelAsHint = labelAsHint;
        mIcon = iconBitMap;
        mAlwaysAsAction = alwaysAsAction;
        mCollapsed = collapsed;
        mIsEnabled = true;
        mHasTitleStyle = false;
    }

    /** Constructor */
    public ActionBarItem(Context context, ActionBarItemType type, GEMActionBarData.GEMBarType barType,
            ActionBarItemPosition position, int id, String label, boolean labelAsHint, int iconId,
            boolean alwaysAsAction, boolean collapsed) {
        // The label is taken as given; only the icon is read from resources.
        mType = type;
        mBarType = barType;
        mPosition = position;
        mId = id;
        mLabel = label;
        mLabelAsHint = labelAsHint;
        mIcon = BitmapFactory.decodeResource(context.getResources(), iconId);
        mAlwaysAsAction = alwaysAsAction;
        mCollapsed = collapsed;
        mIsEnabled = true;
        mHasTitleStyle = false;
    }

    // Custom actionbar
    public ActionBarItem(ActionBarItemType type, GEMActionBarData.GEMBarType barType,
            ActionBarItemPosition position, int id, String label, boolean labelAsHint, Bitmap icon,
            boolean alwaysAsAction, boolean collapsed, boolean isEnabled, boolean hasTitleStyle, long viewId) {
        // The only constructor that needs no Context, and the only one that sets viewId, the
        // enabled flag and title style from arguments.
        mType = type;
        mBarType = barType;
        mPosition = position;
        mId = id;
        mLabel = label;
        mLabelAsHint = labelAsHint;
        mIcon = icon;
        mAlwaysAsAction = alwaysAsAction;
        mCollapsed = collapsed;
        mViewId = viewId;
        mIsEnabled = isEnabled;
        mHasTitleStyle = hasTitleStyle;
    }

    /** Returns the item type */
    public ActionBarItemType getActionBarItemType() {
        // A null type can come in through a constructor argument, so the getter reads it back as
        // ACTION instead of returning null.
        return mType == null ? ActionBarItemType.ACTION : mType;
    }

    public GEMActionBarData.GEMBarType getActionBarItemBarType() {
        return mBarType;
    }

    /** Changes the item type */
    public void setActionBarItemType(ActionBarItemType type) {
        // Null is stored as ACTION, matching the getter's fallback.
        if (type == null)
            mType = ActionBarItemType.ACTION;
        else
            mType = type;
    }

    /** Returns the item position */
    public ActionBarItemPosition getActionBatItemPosition() {
        // A null position, possible through a constructor argument, reads back as DOWN.
        return mPosition == null ? ActionBarItemPosition.DOWN : mPosition;
    }

    /** Changes the item position */
    public void setActionBarItemPosition(ActionBarItemPosition position) {
        if (position == null)
            mPosition = ActionBarItemPosition.DOWN;
        else
            mPosition = position;
    }

    /** Returns the item id */
    public int getActionBarItemId() {
        return mId;
    }

    /** Changes the item id */
    public void setActionBarItemId(int id) {
        mId = id;
    }

    /** Returns the item label */
    public String getActionBarItemLabel() {
        return mLabel;
    }

    /** Changes the item label */
    public void setActionBarItemLabel(String label) {
        mLabel = label;
    }

    /** Returns the item icon */
    public Bitmap getActionBarItemIcon() {
        return mIcon;
    }

    /** Returns image tint color */
    public int getImageColor() {
        return mImageColor;
    }

    /** Set image tint color */
    public void setImageColor(int color) {
        mImageColor = color;
    }

    /** Sets view id */
    public void setViewId(long id) {
        mViewId = id;
    }

    /** Returns view id */
    public long getViewId() {
        return mViewId;
    }

    /** Changes the item icon */
    public void setActionBarItemIcon(Bitmap icon) {
        mIcon = icon;
    }

    /** Returns whether the item should always be visible */
    public boolean isActionBarItemAlwaysAsAction() {
        return mAlwaysAsAction;
    }

    /** Changes the visibility of the item */
    public void setActionBarItemAlwaysAsAction(boolean alwaysAsAction) {
        mAlwaysAsAction = alwaysAsAction;
    }

    /** Returns whether the item is collapsed when there is no data */
    public boolean isActionBarItemCollapsed() {
        return mCollapsed;
    }

    /** Changes the collapsed state of the item */
    public void setActionBarItemCollapsed(boolean collapsed) {
        mCollapsed = collapsed;
    }

    /** Check if the action is highlighted */
    public boolean isActionBarItemHighlighted() {
        return mIsHighlighted;
    }

    /** Set the new highlight state for the action */
    public void setActionBarItemHighlighted(boolean state) {
        mIsHighlighted = state;
    }

    public boolean isActionBarItemLabelAsHint() {
        return mLabelAsHint;
    }

    public void setActionBarItemLabelAsHint(boolean labelAsHint) {
        mLabelAsHint = labelAsHint;
    }

    public void setIsEnabled(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    public boolean isActionBarItemEnabled() {
        return mIsEnabled;
    }

    public boolean hasTitleStyle() {
        return mHasTitleStyle;
    }

    public void setHasProgressBar(boolean hasProgressBar) {
        mHasProgressBar = hasProgressBar;
    }

    public boolean hasProgressBar() {
        return mHasProgressBar;
    }

    public void setProgressBarIsVisible(boolean visible) {
        mProgressBarIsVisible = visible;
    }

    public boolean progressBarIsVisible() {
        return mProgressBarIsVisible;
    }

    public void setProgressBarValue(float value) {
        // Stored as given, with no clamping.
        mProgressBarValue = value;
    }

    public float getProgressBarValue() {
        return mProgressBarValue;
    }

    public void setBadgeNumber(int number) {
        // The badge count is kept apart from mHasBadgeNumber, so a count can be stored while the
        // badge is turned off.
        mBadgeNumber = number;
    }

    public int getBadgeNumber() {
        return mBadgeNumber;
    }

    public void setHasBadgeNumber(boolean hasBadgeNumber) {
        mHasBadgeNumber = hasBadgeNumber;
    }

    public boolean hasBadgeNumber() {
        return mHasBadgeNumber;
    }

    /* Serialize mIcon (Bitmap object) */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Default fields are written first; readObject reads them back in the same order before it
        // reads the icon entry.
        out.defaultWriteObject();
        if (mIcon != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 is ignored; compress returns false
            // when the bitmap cannot be encoded, and the code then falls through to the null
            // entry.
            boolean success = mIcon.compress(Bitmap.CompressFormat.PNG, 100, stream);
            if (success) {
                byte[] byteArray = stream.toByteArray();
                out.writeObject(byteArray);
                // Returning here means the null entry below is written only when there is no icon
                // or it could not be encoded.
                return;
            }
        }
        // readObject always expects an icon entry
        out.writeObject(null);
    }

    /* Deserialize mIcon (Bitmap object) */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Reads exactly one object after the defaults, matching the single byte array or null that
        // writeObject writes.
        byte[] bA = (byte[]) in.readObject();
        // A null or empty entry leaves mIcon null, because defaultReadObject does not restore
        // transient fields; decodeByteArray also returns null for bytes it cannot decode.
        if (bA != null && bA.length > 0) {
            mIcon = BitmapFactory.decodeByteArray(bA, 0, bA.length);
        }
    }
}
