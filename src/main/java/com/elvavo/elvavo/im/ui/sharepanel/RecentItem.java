/*
 * Holds one recently used share-panel entry as a mutable bean. Equality and hashing use panel
 * type, asset id, package id, resource id and icon path but leave out the date. So list lookups
 * such as indexOf find an earlier use of the same asset whenever it happened. Sticker entries fill
 * the package id and icon path, and emoticon entries fill the resource id.
 */
package com.elvavo.elvavo.im.ui.sharepanel;

import java.util.Date;

public class RecentItem
{
	/**
	 * Used for persistence only; it is excluded from equals and hashCode, so two uses of the same
	 * asset at different times compare equal.
	 */
	private Date mDate;
	private SharePanelType mPanelType;
	private String mAssetId;
	private String mPackageId;
	private String mIconPath;
	/**
	 * 0 means no drawable resource; only emoticon entries set it, so stickers keep 0.
	 */
	private int mResourceId;

	public void setDate(Date date)
	{
		mDate = date;
	}

	public void setAssetId(String assetId)
	{
		mAssetId = assetId;
	}

	public void setPanelType(SharePanelType panelType)
	{
		mPanelType = panelType;
	}

	public void setPackageId(String packageId)
	{
		mPackageId = packageId;
	}

	public void setIconPath(String iconPath)
	{
		mIconPath = iconPath;
	}

	public void setResourceId(int resourceId)
	{
		mResourceId = resourceId;
	}

	public Date getDate()
	{
		return mDate;
	}

	public SharePanelType getPanelType()
	{
		return mPanelType;
	}

	public String getAssetId()
	{
		return mAssetId;
	}

	public String getPackageId()
	{
		return mPackageId;
	}

	public String getIconPath()
	{
		return mIconPath;
	}

	public int getResourceId()
	{
		return mResourceId;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		RecentItem that = (RecentItem) o;

		// Enum constants are singletons, so reference comparison is exact here, and a null panel
		// type equals only another null.
		if (mPanelType != that.mPanelType)
			return false;
		if (mAssetId != null ? !mAssetId.equals(that.mAssetId) : that.mAssetId != null)
			return false;
		if (mPackageId != null ? !mPackageId.equals(that.mPackageId) : that.mPackageId != null)
			return false;
		// Both branches reduce to comparing the two ints: 0 against 5 fails through the second
		// branch, 5 against 7 fails through the first.
		if (mResourceId != 0 ? mResourceId != that.mResourceId : that.mResourceId != 0)
			return false;
		return mIconPath != null ? mIconPath.equals(that.mIconPath) : that.mIconPath == null;
	}

	@Override
	public int hashCode()
	{
		// A null panel type seeds 31 rather than 0. The later fields match those in equals, so
		// equal items always hash alike whatever their dates.
		int result = mPanelType != null ? mPanelType.hashCode() : 31;
		result = 31 * result + (mAssetId != null ? mAssetId.hashCode() : 0);
		result = 31 * result + (mPackageId != null ? mPackageId.hashCode() : 0);
		result = 31 * result + (mIconPath != null ? mIconPath.hashCode() : 0);
		result = 31 * result + mResourceId;
		return result;
	}

	@Override
	public String toString()
	{
		return "RecentItem{" +
		       "mDate=" + mDate +
		       ", mPanelType=" + mPanelType +
		       ", mAssetId='" + mAssetId + '\'' +
		       ", mPackageId='" + mPackageId + '\'' +
		       ", mIconPath='" + mIconPath + '\'' +
		       ", mResourceId=" + mResourceId +
		       ", date=" + getDate() +
		       ", panelType=" + getPanelType() +
		       ", assetId='" + getAssetId() + '\'' +
		       ", packageId='" + getPackageId() + '\'' +
		       ", iconPath='" + getIconPath() + '\'' +
		       ", resourceId=" + getResourceId() +
		       '}';
	}
}
