/*
 * Describes one action bar entry as a serializable value object: its kind, bar, position, id,
 * label, icon and display state such as highlight, enablement, progress bar and badge.
 * Constructors fill the fields either directly or by loading the label string and icon bitmap from
 * resources through a Context. The getters for type and position substitute defaults when the
 * stored value is null. Because Bitmap is not serializable, the icon field is transient, and the
 * custom writeObject/readObject pair carries it as PNG bytes after the default fields, so both
 * methods must keep that order.
 */
package com.R66.android.actionbar.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.R66.android.actionbar.data.R66ActionBarData.R66BarType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ActionBarItem implements Serializable
{
   /**
    * Fixed so that streams written by writeObject stay readable while the fields remain
    * compatible; changing it makes previously serialized items fail to load.
    */
   private static final long serialVersionUID = 3477131023855498726L;
   public enum TButtonImageColor {
   	ESystemColor,
   	EOriginalColor
   }  
   
   public enum ActionBarItemType {
      ACTION, 
      NAVIGATION, 
      SEARCH
   }
   
   public enum ActionBarItemPosition {
      DOWN,
      UP,
      UP_LEFT
   }
   
   private ActionBarItemType mType;
   private R66BarType mBarType;
   private ActionBarItemPosition mPosition;
   private int mId;
   private String mLabel;
   private boolean mLabelAsHint;
   /**
    * Transient because Bitmap cannot be serialized by default; writeObject and readObject carry it
    * as PNG bytes instead.
    */
   private transient Bitmap mIcon;
   
   /**
    * Holds an ordinal of TButtonImageColor rather than the enum, so reordering that enum changes
    * the meaning of stored values; setImageColor accepts any int without checking the range.
    */
   private int mImageColor = TButtonImageColor.ESystemColor.ordinal();

   private boolean mAlwaysAsAction;
   private boolean mCollapsed;
   private boolean mIsHighlighted;
   private boolean mIsEnabled;
   /**
    * Left at 0 by the resource-based constructors; only the general constructor and setViewId
    * assign it.
    */
   private long mViewId;
   private boolean mHasTitleStyle;
   private boolean mHasProgressBar;
   private boolean mProgressBarIsVisible = false;
   /**
    * Every constructor starts it at 100, while the presence and the visibility of the bar are
    * separate flags that both start off.
    */
   private float mProgressBarValue;
   /**
    * The count and its flag are independent: setBadgeNumber does not set mHasBadgeNumber, so
    * callers must set both.
    */
   private int mBadgeNumber;
   private boolean mHasBadgeNumber;

   // General constructor with all parameters
   public ActionBarItem(ActionBarItemType type, R66BarType atype, ActionBarItemPosition position, int id, String label,
         boolean labelAsHint, Bitmap icon, boolean alwaysAsAction, boolean collapsed, boolean isEnabled, boolean hasTitleStyle, long viewId)
   {
      // Here mImageColor keeps its field initializer and mIsHighlighted and mProgressBarIsVisible
      // stay false; type and position are stored as passed, even null, and only the getters
      // replace null with defaults.
      this.mProgressBarValue = 100;
      this.mHasProgressBar = false;
      this.mBadgeNumber = 0;
      this.mHasBadgeNumber = false;
      this.mType = type;
      this.mBarType = atype;
      this.mPosition = position;
      this.mId = id;
      this.mLabel = label;
      this.mLabelAsHint = labelAsHint;
      this.mIcon = icon;
      this.mAlwaysAsAction = alwaysAsAction;
      this.mCollapsed = collapsed;
      this.mViewId = viewId;
      this.mIsEnabled = isEnabled;
      this.mHasTitleStyle = hasTitleStyle;
   }
   
   /**
    * Loads the label from a string resource and decodes the icon from a drawable resource;
    * decodeResource returns null when the resource cannot be decoded, so mIcon may be null. The
    * resource-based constructors always enable the item and clear the title style.
    */
   public ActionBarItem(Context context, ActionBarItemType type, R66BarType atype, ActionBarItemPosition position, int id, int stringId,
         boolean labelAsHint, int iconId, boolean alwaysAsAction, boolean collapsed)
   {
      this.mProgressBarValue = 100;
      this.mHasProgressBar = false;
      this.mBadgeNumber = 0;
      this.mHasBadgeNumber = false;
      this.mImageColor = TButtonImageColor.ESystemColor.ordinal();
      this.mType = type;
      this.mBarType = atype;
      this.mPosition = position;
      this.mId = id;
      // getString throws Resources.NotFoundException when stringId is not a valid string resource.
      this.mLabel = context.getResources().getString(stringId);
      this.mLabelAsHint = labelAsHint;
      this.mIcon = BitmapFactory.decodeResource(context.getResources(), iconId);
      this.mAlwaysAsAction = alwaysAsAction;
      this.mCollapsed = collapsed;
      this.mIsEnabled = true;
      this.mHasTitleStyle = false;
   }
   
   // ActionBarItem constructor with label
   public ActionBarItem(Context context, ActionBarItemType type, R66BarType atype, ActionBarItemPosition position, int id, String label,
         boolean labelAsHint, int iconId, boolean alwaysAsAction, boolean collapsed)
   {
      this.mProgressBarValue = 100;
      this.mHasProgressBar = false;
      this.mBadgeNumber = 0;
      this.mHasBadgeNumber = false;
      this.mImageColor = TButtonImageColor.ESystemColor.ordinal();
      this.mType = type;
      this.mBarType = atype;
      this.mPosition = position;
      this.mId = id;
      this.mLabel = label;
      this.mLabelAsHint = labelAsHint;
      this.mIcon = BitmapFactory.decodeResource(context.getResources(), iconId);
      this.mAlwaysAsAction = alwaysAsAction;
      this.mCollapsed = collapsed;
      this.mIsEnabled = true;
      this.mHasTitleStyle = false;
   }
   
   // ActionBarItem constructor with bitmap with label
   public ActionBarItem(Context context, ActionBarItemType type, R66BarType atype, ActionBarItemPosition position, int id, int stringId,
         boolean labelAsHint, Bitmap iconId, boolean alwaysAsAction, boolean collapsed)
   {
      this.mProgressBarValue = 100;
      this.mHasProgressBar = false;
      this.mBadgeNumber = 0;
      this.mHasBadgeNumber = false;
      this.mImageColor = TButtonImageColor.ESystemColor.ordinal();
      this.mType = type;
      this.mBarType = atype;
      this.mPosition = position;
      this.mId = id;
      this.mLabel = context.getResources().getString(stringId);
      this.mLabelAsHint = labelAsHint;
      // The bitmap reference is stored as given, so later changes to that bitmap show in this
      // item.
      this.mIcon = iconId;
      this.mAlwaysAsAction = alwaysAsAction;
      this.mCollapsed = collapsed;
      this.mIsEnabled = true;
      this.mHasTitleStyle = false;
   }

   /**
    * Returns ACTION when the stored type is null, e.g. after null was passed to a constructor,
    * since the constructors do not apply this default.
    */
   public ActionBarItemType getActionBarItemType()
   {
      if (this.mType == null) {return ActionBarItemType.ACTION;}
      return this.mType;
   }

   /**
    * Unlike type and position, the bar type has no default and may return null.
    */
   public R66BarType getActionBarItemBarType()
   {
      return this.mBarType;
   }
   
   public void setActionBarItemType(ActionBarItemType type)
   {
      if (type == null) {
         this.mType = ActionBarItemType.ACTION;
      }
      else
      {
         this.mType = type;
      }
   }

   /**
    * Returns DOWN for a null stored position, matching the default that setActionBarItemPosition
    * applies.
    */
   public ActionBarItemPosition getActionBatItemPosition()
   {
      if (this.mPosition == null) {return ActionBarItemPosition.DOWN;}
      return this.mPosition;
   }
   
   public void setActionBarItemPosition(ActionBarItemPosition position)
   {
      if (position == null) {
         this.mPosition = ActionBarItemPosition.DOWN;
      }
      else
      {
         this.mPosition = position;
      }
   }

   public int getActionBarItemId()
   {
      return this.mId;
   }

   public void setActionBarItemId(int id)
   {
      this.mId = id;
   }

   public String getActionBarItemLabel()
   {
      return this.mLabel;
   }
   
   public void setActionBarItemLabel(String label)
   {
      this.mLabel = label;
   }

   public Bitmap getActionBarItemIcon()
   {
      return this.mIcon;
   }

   /**
    * Compare against TButtonImageColor ordinals: 0 for ESystemColor and 1 for EOriginalColor.
    */
   public int getImageColor() {return mImageColor;}
   
   public void setImageColor(int colorId) {this.mImageColor = colorId;}
   
   public void setViewId(long id) {
      this.mViewId = id;
   }

   public long getViewId() {
      return this.mViewId;
   }
   
   public void setActionBarItemIcon(Bitmap icon)
   {
      this.mIcon = icon;
   }

   public boolean isActionBarItemAlwaysAsAction()
   {
      return this.mAlwaysAsAction;
   }

   public void setActionBarItemAlwaysAsAction(boolean alwaysAsAction)
   {
      this.mAlwaysAsAction = alwaysAsAction;
   }

   public boolean isActionBarItemCollapsed()
   {
      return mCollapsed;
   }

   public void setActionBarItemCollapsed(boolean collapsed)
   {
      this.mCollapsed = collapsed;
   }

   public boolean isActionBarItemHighlighted()
   {
      return mIsHighlighted;
   }

   public void setActionBarItemHighlighted(boolean highlighted)
   {
      this.mIsHighlighted = highlighted;
   }
   
   public boolean isActionBarItemLabelAsHint()
   {
      return mLabelAsHint;
   }

   public void setActionBarItemLabelAsHint(boolean labelAsHint)
   {
      this.mLabelAsHint = labelAsHint;
   }

   public void setIsEnabled(boolean isEnabled) {
      this.mIsEnabled = isEnabled;
   }
   
   public boolean isActionBarItemEnabled() {
      return mIsEnabled;
   }
   
   public boolean hasTitleStyle() {
      return mHasTitleStyle;
   }

   /**
    * Marks that the item owns a progress bar; whether it is shown is tracked separately through
    * setProgressBarIsVisible.
    */
   public void setHasProgressBar(boolean hasProgressBar) {
      mHasProgressBar = hasProgressBar;
   }

   public boolean hasProgressBar() {
      return mHasProgressBar;
   }
   
   public void setProgressBarIsVisible(boolean progressBarIsV) {
	   mProgressBarIsVisible = progressBarIsV;
   }
   
   public boolean progressBarIsVisible() {
	   return mProgressBarIsVisible;
   }
   
   /**
    * No clamping is applied; the value is stored exactly as given.
    */
   public void setProgressBarValue(float value) {
      mProgressBarValue = value;
   }

   public float getProgressBarValue() {
      return mProgressBarValue;
   }

   public void setBadgeNumber(int number) {
      mBadgeNumber = number;
   }

   public int getBadgeNumber() {
      return mBadgeNumber;
   }

   public void setHasBadgeNumber(boolean hasBadge) {
      mHasBadgeNumber = hasBadge;
   }

   public boolean hasBadgeNumber() {
      return mHasBadgeNumber;
   }
   
   // The icon is not serializable, so it is stored as PNG bytes (or null when there is none)
   private void writeObject(ObjectOutputStream o) throws IOException {
      // Default fields must be written first, because readObject reads them back in the same order
      // before reading the image array.
      o.defaultWriteObject();
      byte[] imageData = null;
      if (mIcon != null) {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         // The quality value 100 is ignored for lossless PNG; if compression fails, imageData
         // stays null and the icon is dropped from the stream.
         boolean compressionResult = mIcon.compress(Bitmap.CompressFormat.PNG, 100, bos);
         if (compressionResult) {
            imageData = bos.toByteArray();
         }
      }
      // An array or null is written even when there is no icon, so readObject can always read
      // exactly one object after the default fields.
      o.writeObject(imageData);
   }

   private void readObject(ObjectInputStream o) throws IOException, ClassNotFoundException {
      o.defaultReadObject();
      // The cast expects exactly what writeObject put there: a byte array or null.
      byte[] imageData = (byte[]) o.readObject();
      // For a null or empty array mIcon stays null; decodeByteArray also returns null for bytes it
      // cannot decode.
      if (imageData != null && imageData.length > 0) {
         mIcon = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
      }
   }
}
