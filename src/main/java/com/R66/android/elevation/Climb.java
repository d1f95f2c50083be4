/*
 * Holds one climb as five display strings, which the comparators later parse as text when a table
 * column is sorted.
 */
package com.R66.android.elevation;

public class Climb {
	private String rating;
	private String startEndPoint;
	/**
	 * ClimbLengthComparator parses the text before the first space as a number, so this must start
	 * with one.
	 */
	private String length;
	private String startEndElevation;
	/**
	 * ClimbGradeComparator parses the text before the first percent sign as a number.
	 */
	private String avgGrade;
	
	public Climb(String rating, String startEndPoint, String length,
			String startEndElevation, String avgGrade) {
		super();
		this.rating = rating;
		this.startEndPoint = startEndPoint;
		this.length = length;
		this.startEndElevation = startEndElevation;
		this.avgGrade = avgGrade;
	}
	
	public String getRating() {
		return rating;
	}
	
	public void setRating(String rating) {
		this.rating = rating;
	}
	
	public String getStartEndPoint() {
		return startEndPoint;
	}
	
	public void setStartEndPoint(String startEndPoint) {
		this.startEndPoint = startEndPoint;
	}
	
	public String getLength() {
		return length;
	}
	
	public void setLength(String length) {
		this.length = length;
	}
	
	public String getStartEndElevation() {
		return startEndElevation;
	}
	
	public void setStartEndElevation(String startEndElevation) {
		this.startEndElevation = startEndElevation;
	}
	
	public String getAvgGrade() {
		return avgGrade;
	}
	
	public void setAvgGrade(String avgGrade) {
		this.avgGrade = avgGrade;
	}
	
	
	
}
