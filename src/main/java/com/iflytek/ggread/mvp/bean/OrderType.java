/*
 * Android Parcelable value holding an order type, a coin amount and a description. writeToParcel
 * writes the fields as type, coin, description, and the Parcel constructor reads them back in that
 * same order. CREATOR is what rebuilds an instance from a Parcel.
 */
package com.iflytek.ggread.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class OrderType implements Parcelable {

    /**
     * Android finds this field by name to unparcel OrderType, so it must stay public static and
     * final.
     */
    public static final Creator<OrderType> CREATOR = new Creator<OrderType>() {
        @Override
        public OrderType createFromParcel(Parcel in) {
            return new OrderType(in);
        }

        @Override
        public OrderType[] newArray(int size) {
            return new OrderType[size];
        }
    };
    private String type;
    private int coin;
    private String description;

    public OrderType() {
    }

    /**
     * Reads must follow the write order in writeToParcel exactly; swapping two reads would put the
     * wrong value in each field.
     */
    protected OrderType(Parcel in) {
        type = in.readString();
        coin = in.readInt();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCoin() {
        return coin;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Appends the Gson JSON of all three fields to the class name.
        return OrderType.class.getSimpleName() + new Gson().toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeInt(coin);
        dest.writeString(description);
    }
}
