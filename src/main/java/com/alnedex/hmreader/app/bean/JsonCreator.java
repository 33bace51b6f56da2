package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Array;

/**
 * The Parcelable side of the beans that travel in intents as their JSON: written as one string,
 * read back into the bean's class.
 */
class JsonCreator<T> implements Parcelable.Creator<T> {

    private static final Gson gson = new Gson();

    private final Class<T> type;

    JsonCreator(Class<T> type) {
        this.type = type;
    }

    static void write(Object bean, Parcel dest) {
        dest.writeString(gson.toJson(bean));
    }

    @Override
    public T createFromParcel(Parcel source) {
        return gson.fromJson(source.readString(), type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T[] newArray(int size) {
        return (T[]) Array.newInstance(type, size);
    }
}
