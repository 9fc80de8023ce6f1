/*
 * Holds a price as a double amount and a currency string, parcelled as value then currency and
 * printed as the currency followed by the amount.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class PricePojo implements Parcelable
{
    public static final Creator<PricePojo> CREATOR = new Creator<PricePojo>()
    {
        @Override
        public PricePojo createFromParcel(final Parcel source)
        {
            return new PricePojo(source);
        }

        @Override
        public PricePojo[] newArray(final int size)
        {
            return new PricePojo[size];
        }
    };
    public double value;
    public String currency;
    public boolean allowPayMore;

    public PricePojo()
    {
    }

    public PricePojo(double value, final String currency)
    {
        this.value = value;
        this.currency = currency;
    }

    public PricePojo(final Parcel in)
    {
        value = in.readDouble();
        currency = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeDouble(value);
        dest.writeString(currency);
    }

    @Override
    public String toString()
    {
        // Value 9.99 with currency EUR gives "EUR 9.99"; string concatenation prints a
        // whole-number double with a decimal, so a value of 10 shows as 10.0.
        return currency + " " + value;
    }
}
