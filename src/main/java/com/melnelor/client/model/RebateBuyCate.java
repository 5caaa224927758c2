package com.melnelor.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * A goods category. fgid is the gid of its parent, set by hand after parsing; mid is the gid of
 * the category picked last. Intents carry it as a Parcelable and read it back as a Serializable,
 * so it is both.
 */
public class RebateBuyCate implements Parcelable, Serializable {

	@Id
	@Expose
	private String gid;

	@Expose
	private String gname;

	@Expose
	private String mid;

	private String fgid;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setFgid(String fgid) {
		this.fgid = fgid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(gid);
		dest.writeString(gname);
		dest.writeString(mid);
		dest.writeString(fgid);
	}

	public static final Parcelable.Creator<RebateBuyCate> CREATOR = new Parcelable.Creator<RebateBuyCate>() {

		@Override
		public RebateBuyCate createFromParcel(Parcel source) {
			RebateBuyCate cate = new RebateBuyCate();
			cate.gid = source.readString();
			cate.gname = source.readString();
			cate.mid = source.readString();
			cate.fgid = source.readString();
			return cate;
		}

		@Override
		public RebateBuyCate[] newArray(int size) {
			return new RebateBuyCate[size];
		}
	};

}
