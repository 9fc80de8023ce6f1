/*
 * Parcelable value object that says where a deep link should lead: a target activity class, an
 * optional fragment tag, optional extras bundles for the activity and the fragment, and two
 * sign-in flags. Every public constructor funnels into the four-argument one, filling the omitted
 * values with null. Instances travel between components through a Parcel, and writeToParcel and
 * the Parcel constructor handle the fields in the same order, so that order must stay matched.
 */
package com.alsatia.encore.ui.deep_links;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class DeepLinkTarget implements Parcelable {

	Class mTargetActivityClass;
	String mFragmentTag;

	Bundle mActivityExtras;
	Bundle mFragmentExtras;

	boolean mWaitForSignIn;
	boolean mRequiresSignOut;

	public DeepLinkTarget(@NonNull Class targetActivityClass) {
		this(targetActivityClass, null, null);
	}

	public DeepLinkTarget(@NonNull Class targetActivityClass, Bundle activityExtras) {
		this(targetActivityClass, null, activityExtras);
	}

	public DeepLinkTarget(@NonNull Class targetActivityClass, String fragmentTag) {
		this(targetActivityClass, fragmentTag, null);
	}

	public DeepLinkTarget(@NonNull Class targetActivityClass, String fragmentTag,
			Bundle activityExtras) {
		this(targetActivityClass, fragmentTag, activityExtras, null);
	}

	public DeepLinkTarget(@NonNull Class targetActivityClass, String fragmentTag,
			Bundle activityExtras, Bundle fragmentExtras) {

		mTargetActivityClass = targetActivityClass;
		mFragmentTag = fragmentTag;
		mActivityExtras = activityExtras;
		mFragmentExtras = fragmentExtras;

		// Every public constructor reaches this line, so a new target waits for sign-in by
		// default, while mRequiresSignOut keeps its default of false until setRequiresSignOut is
		// called.
		mWaitForSignIn = true;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so adding or reordering a
	 * field means changing both methods together; the Class is read back through readSerializable
	 * because Class is Serializable.
	 */
	protected DeepLinkTarget(Parcel in) {
		mTargetActivityClass = (Class) in.readSerializable();
		mFragmentTag = in.readString();
		mActivityExtras = in.readBundle(getClass().getClassLoader());
		mFragmentExtras = in.readBundle(getClass().getClassLoader());

		// Each boolean travels as a single byte, where any nonzero value means true, matching the
		// 1 or 0 written in writeToParcel.
		mWaitForSignIn = in.readByte() != 0;
		mRequiresSignOut = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(mTargetActivityClass);
		dest.writeString(mFragmentTag);
		dest.writeBundle(mActivityExtras);
		dest.writeBundle(mFragmentExtras);

		dest.writeByte((byte) (mWaitForSignIn ? 1 : 0));
		dest.writeByte((byte) (mRequiresSignOut ? 1 : 0));
	}

	public static final Parcelable.Creator<DeepLinkTarget> CREATOR
			= new Parcelable.Creator<DeepLinkTarget>() {
		@Override
		public DeepLinkTarget createFromParcel(Parcel in) {
			return new DeepLinkTarget(in);
		}

		@Override
		public DeepLinkTarget[] newArray(int size) {
			return new DeepLinkTarget[size];
		}
	};

	public Class getTargetActivityClass() {
		return mTargetActivityClass;
	}

	public String getFragmentTag() {
		return mFragmentTag;
	}

	public Bundle getActivityExtras() {
		return mActivityExtras;
	}

	public Bundle getFragmentExtras() {
		return mFragmentExtras;
	}

	public boolean isWaitForSignIn() {
		return mWaitForSignIn;
	}

	public void setWaitForSignIn(boolean waitForSignIn) {
		mWaitForSignIn = waitForSignIn;
	}

	public boolean isRequiresSignOut() {
		return mRequiresSignOut;
	}

	public void setRequiresSignOut(boolean requiresSignOut) {
		mRequiresSignOut = requiresSignOut;
	}

	/**
	 * Class.equals is identity, so only the exact target class matches and a subclass of it
	 * returns false.
	 */
	public boolean isTargetActivity(@NonNull Class activityClass) {
		return activityClass.equals(mTargetActivityClass);
	}

	@Override
	public String toString() {
		return "[DLTarget] activity: "
				+ mTargetActivityClass + ";\n"
				+ "fragment: "
				+ mFragmentTag + ";\n"
				+ "activity extras: "
				+ mActivityExtras + ";\n"
				+ "fragment extras: "
				+ mFragmentExtras + ";\n"
				+ "wait for sign in? "
				+ mWaitForSignIn
				+ ";\n"
				+ "requires sign out? "
				+ mRequiresSignOut;
	}
}
