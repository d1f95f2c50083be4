/*
 * Describes one entry of the flat form list: its kind, where it sits within its group, and the
 * group and row indices that map it back to the form data. The entries are plain mutable holders
 * that the list activity creates while it flattens the form.
 */
package com.cyvelio.android.mvc.genericformlist;

//------------------------------------------------------------------------------
public class GenericFormListItem {

	//------------------------------------------------------------------------------
	public FormListItemType getItemType() {
		return itemType;
	}

	//------------------------------------------------------------------------------
	public enum FormListItemType {
		/**
		 * Headers and footers are entries of their own, so list indices differ from row numbers.
		 */
		EITFooter, EITHeader, EITRow
	};

	private FormListItemType itemType;

	//------------------------------------------------------------------------------
	public void setItemType(FormListItemType itemType) {
		this.itemType = itemType;
	}

	//------------------------------------------------------------------------------
	public enum FormListItemPosition {
		/**
		 * EIPTMB marks a row that is alone in its group, so it is top, middle and bottom at once;
		 * headers and footers get EIPUnknown.
		 */
		EIPTop, EIPMiddle, EIPBottom, EIPTMB, EIPUnknown
	};

	private FormListItemPosition itemPosition;

	//------------------------------------------------------------------------------
	public void setItemPosition(FormListItemPosition itemPosition) {
		this.itemPosition = itemPosition;
	}

	//------------------------------------------------------------------------------
	public FormListItemPosition getItemPosition() {
		return itemPosition;
	}

	private int group;
	/**
	 * The list activity sets this to -1 for header and footer entries.
	 */
	private int row;
	
	//------------------------------------------------------------------------------
	public GenericFormListItem(FormListItemType itemType,
			FormListItemPosition itemPosition, int group, int row) {
		super();
		this.itemType = itemType;
		this.itemPosition = itemPosition;
		this.group = group;
		this.row = row;
	}

	//------------------------------------------------------------------------------
	public void setGroup(int group) {
		this.group = group;
	}

	//------------------------------------------------------------------------------
	public int getGroup() {
		return group;
	}

	//------------------------------------------------------------------------------
	public void setRow(int row) {
		this.row = row;
	}

	//------------------------------------------------------------------------------
	public int getRow() {
		return row;
	}

}
