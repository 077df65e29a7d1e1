/*
 * Holds one note's id, selected text, book name, title and remark, and can pass between Android
 * components through a Parcel.
 */
package com.rendavik.app.test;

import android.os.Parcel;
import android.os.Parcelable;

public class MyNote implements Parcelable {

	String note_id;

	String note_selected;

	String note_bookName;

	String note_Title;

	String note_remark;

	public String getNote_id() {
		return note_id;
	}

	public void setNote_id(String note_id) {
		this.note_id = note_id;
	}

	public String getNote_selected() {
		return note_selected;
	}

	public void setNote_selected(String note_selected) {
		this.note_selected = note_selected;
	}

	public String getNote_bookName() {
		return note_bookName;
	}

	public void setNote_bookName(String note_bookName) {
		this.note_bookName = note_bookName;
	}

	public String getNote_Title() {
		return note_Title;
	}

	public void setNote_Title(String note_Title) {
		this.note_Title = note_Title;
	}

	public String getNote_remark() {
		return note_remark;
	}

	public void setNote_remark(String note_remark) {
		this.note_remark = note_remark;
	}

	/**
	 * Returns 0 because the object holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the five strings in a fixed order; createFromParcel must read them back in exactly
	 * this order, or the values land in the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(note_id);
		dest.writeString(note_selected);
		dest.writeString(note_bookName);
		dest.writeString(note_Title);
		dest.writeString(note_remark);
	}
	
	/**
	 * Android finds this creator by the field name CREATOR when unparceling; it fills the
	 * package-private fields directly rather than through the setters.
	 */
	public static final Parcelable.Creator<MyNote> CREATOR = new Creator<MyNote>() {

		@Override
		public MyNote createFromParcel(Parcel source) {
			MyNote mn = new MyNote();
			mn.note_id = source.readString();
			mn.note_selected = source.readString();
			mn.note_bookName = source.readString();
			mn.note_Title = source.readString();
			mn.note_remark = source.readString();
			return mn;
		}

		@Override
		public MyNote[] newArray(int size) {
			return new MyNote[size];
		}
	};
}
