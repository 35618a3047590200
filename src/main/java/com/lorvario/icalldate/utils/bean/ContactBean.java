/*
 * Carries one contact's data: identifiers, name fields, number fields, email, avatar, call flags
 * for speaker and mute, online state, and selection and visibility flags. It can be passed either
 * as Serializable or as Parcelable. writeToParcel and CREATOR move 20 values, and both must keep
 * the same order and types. Each boolean travels as a byte, 1 or 0, and is read back as true for
 * any non-zero byte. toString joins name and id with no separator.
 */
package com.lorvario.icalldate.utils.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ContactBean implements Serializable, Parcelable {

	/**
	 * An int, so a contact built without setId has id 0.
	 */
	private int id;
	private String type = null;
	private String typeName = null;
	private String addresstype = null;
	private String memo = null;
	private String name = null;
	private String devicetype;
	private String e164;
	private String shorte164;
	private String nodeid;
	private boolean isSelected = false;
	private String email = null;
	/** 昵称 */
	private String nickName = null;
	private String headPic = null;
	/** 是否是扬声器 */
	private boolean isSpeaker = false;
	/** 是否是静音 */
	private boolean isMute = false;
	// 在线状态
	private int state = 1;
	private boolean isVisible = false;
	private String pinyinName;
	private String contactId;

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getPinyinName() {
		return pinyinName;
	}

	public void setPinyinName(String pinyinName) {
		this.pinyinName = pinyinName;
	}

	public boolean isSpeaker() {
		return isSpeaker;
	}

	public void setSpeaker(boolean isSpeaker) {
		this.isSpeaker = isSpeaker;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isMute() {
		return isMute;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public void setMute(boolean isMute) {
		this.isMute = isMute;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getAddresstype() {
		return addresstype;
	}

	public void setAddresstype(String addresstype) {
		this.addresstype = addresstype;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}

	public String getE164() {
		return e164;
	}

	public void setE164(String e164) {
		this.e164 = e164;
	}

	public String getShorte164() {
		return shorte164;
	}

	public void setShorte164(String shorte164) {
		this.shorte164 = shorte164;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public String toString() {
		// Example: name "Ann" and id 7 give "name=Annid=7".
		return "name=" + name + "id=" + id;
	}

	/**
	 * Used by CREATOR; every string starts null, the flags start false and state starts at 1.
	 */
	public ContactBean() {
		super();
	}

	/**
	 * Sets only type; typeName and the other strings stay null.
	 */
	public ContactBean(String type) {
		super();
		this.type = type;
	}

	public ContactBean(String type, String typeName) {
		super();
		this.type = type;
		this.typeName = typeName;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the parcel format; createFromParcel reads the same 20 values in the
		// same sequence, so adding or moving a field means changing both.
		dest.writeInt(id);
		dest.writeString(type);
		dest.writeString(typeName);
		dest.writeString(addresstype);
		dest.writeString(memo);
		dest.writeString(name);
		dest.writeString(devicetype);
		dest.writeString(e164);
		dest.writeString(shorte164);
		dest.writeString(nodeid);
		// Parcel has no boolean write here, so each flag is stored as one byte.
		dest.writeByte((byte) (isSelected ? 1 : 0));
		dest.writeString(email);
		dest.writeString(nickName);
		dest.writeString(headPic);
		dest.writeByte((byte) (isSpeaker ? 1 : 0));
		dest.writeByte((byte) (isMute ? 1 : 0));
		dest.writeInt(state);
		dest.writeString(pinyinName);
		dest.writeString(contactId);
		// isVisible is written last and is also read last.
		dest.writeByte((byte) (isVisible ? 1 : 0));
	}

	/**
	 * Parcelable needs this static CREATOR to rebuild a ContactBean from a parcel and to make
	 * typed arrays.
	 */
	public static final Parcelable.Creator<ContactBean> CREATOR = new Parcelable.Creator<ContactBean>() {
		@Override
		public ContactBean createFromParcel(Parcel source) {
			// Starts from the no-arg constructor and fills every field through its setter. The
			// reads follow writeToParcel's order, so a mismatch would put values into the wrong
			// fields.
			ContactBean bean = new ContactBean();
			bean.setId(source.readInt());
			bean.setType(source.readString());
			bean.setTypeName(source.readString());
			bean.setAddresstype(source.readString());
			bean.setMemo(source.readString());
			bean.setName(source.readString());
			bean.setDevicetype(source.readString());
			bean.setE164(source.readString());
			bean.setShorte164(source.readString());
			bean.setNodeid(source.readString());
			bean.setSelected(source.readByte() != 0);
			bean.setEmail(source.readString());
			bean.setNickName(source.readString());
			bean.setHeadPic(source.readString());
			bean.setSpeaker(source.readByte() != 0);
			bean.setMute(source.readByte() != 0);
			bean.setState(source.readInt());
			bean.setPinyinName(source.readString());
			bean.setContactId(source.readString());
			bean.setVisible(source.readByte() != 0);
			return bean;
		}

		@Override
		public ContactBean[] newArray(int size) {
			// Returns an array of the given size with every slot null.
			return new ContactBean[size];
		}
	};
}
