/*
 * Holds one entry of the flattened form list: whether it is a header, footer or row, the row's
 * place in its group that decides how it is drawn, and the group and row indexes that map it back
 * to the form data. Headers and footers are created with row -1, and every field can be changed
 * after construction.
 */
package com.R66.android.mvc.genericformlist;

public class GenericFormListItem {
	public enum FormListItemType
	{
		EITFooter,
		EITHeader,
		EITRow
	}
	
	public enum FormListItemPosition {
		EIPTop,
		EIPMiddle,
		EIPBottom,
		EIPTMB, // used when one row only
		EIPUnknown
	}
	
	private FormListItemType     itemType;
	private FormListItemPosition itemPosition;
	private int group;
	private int row;
	
	public GenericFormListItem(FormListItemType itemType, FormListItemPosition itemPosition, int group, int row){
		this.itemType = itemType;
		this.itemPosition = itemPosition;
		this.group = group;
		this.row = row;
	}
	
	public void setItemType(FormListItemType type){
		this.itemType = type;
	}
	
	public FormListItemType getItemType(){
		return itemType;
	}
	
	public void setItemPosition(FormListItemPosition position){
		this.itemPosition = position;
	}
	
	public FormListItemPosition getItemPosition(){
		return itemPosition;
	}
	
	public void setGroup(int group){
		this.group = group;
	}
	
	public int getGroup(){
		return group;
	}
	
	public void setRow(int row){
		this.row = row;
	}
	
	public int getRow(){
		return row;
	}
}
