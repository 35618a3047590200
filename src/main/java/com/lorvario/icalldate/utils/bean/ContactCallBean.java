/*
 * Holds one call-history record: id, name, number, start and end times, a record type, a call
 * status, the NgnHistoryEvent it came from, and whether the call was video or audio. The class is
 * both Serializable and Parcelable. writeToParcel writes the strings, longs and int first, then
 * the status, event and media type through writeSerializable. createFromParcel reads them back in
 * the same order and casts each object to its type.
 */
package com.lorvario.icalldate.utils.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.model.NgnHistoryEvent;

public class ContactCallBean implements Serializable, Parcelable {
	/**
	 * Record-type values that recordType can hold; setRecordType itself accepts any int.
	 */
	public static final int LOCAL_RECORD = 10;
	public static final int SOFT_RECORD = 20;
	private String _id;
	private String name;
	private String telNum;
	private long callTime;
	private long endTime;
	private int recordType;
	/**
	 * Returned by getCallType, so the "call type" here is a history status value.
	 */
	private NgnHistoryEvent.StatusType callType;
	/**
	 * Exposed through getEvent and setEvent instead of accessor names that match the field.
	 */
	private NgnHistoryEvent historyEvent;
	// 视频通话还是音频通话
	private NgnMediaType mediaType;

	public NgnMediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(NgnMediaType mediaType) {
		this.mediaType = mediaType;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public NgnHistoryEvent.StatusType getCallType() {
		return callType;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public long getCallTime() {
		return callTime;
	}

	public void setCallTime(long callTime) {
		this.callTime = callTime;
	}

	public NgnHistoryEvent getEvent() {
		return historyEvent;
	}

	public void setEvent(NgnHistoryEvent event) {
		historyEvent = event;
	}

	public void setCallType(NgnHistoryEvent.StatusType callType) {
		this.callType = callType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelNum() {
		return telNum;
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order below is the parcel format that createFromParcel reads back; the three objects
		// at the end go through Java serialization.
		dest.writeString(_id);
		dest.writeString(name);
		dest.writeString(telNum);
		dest.writeLong(callTime);
		dest.writeLong(endTime);
		dest.writeInt(recordType);
		// 枚举
		dest.writeSerializable(callType);
		// writeSerializable takes a Serializable, so NgnHistoryEvent and NgnMediaType have to be
		// Serializable for this to compile.
		dest.writeSerializable(historyEvent);
		dest.writeSerializable(mediaType);
	}

	public static final Parcelable.Creator<ContactCallBean> CREATOR = new Parcelable.Creator<ContactCallBean>() {
		@Override
		public ContactCallBean createFromParcel(Parcel source) {
			// The default constructor leaves every field empty until the reads below fill it.
			ContactCallBean ccbean = new ContactCallBean();
			ccbean.set_id(source.readString());
			ccbean.setName(source.readString());
			ccbean.setTelNum(source.readString());
			ccbean.setCallTime(source.readLong());
			ccbean.setEndTime(source.readLong());
			ccbean.setRecordType(source.readInt());
			// Each cast has to match the type written at the same position, or readSerializable
			// returns an object of a different class and the cast fails.
			ccbean.setCallType((NgnHistoryEvent.StatusType) source.readSerializable());
			ccbean.setEvent((NgnHistoryEvent) source.readSerializable());
			ccbean.setMediaType((NgnMediaType) source.readSerializable());
			return ccbean;
		}

		@Override
		public ContactCallBean[] newArray(int size) {
			// Returns an array of the given size with every slot null.
			return new ContactCallBean[size];
		}
	};
}
