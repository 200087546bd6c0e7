/*
 * Lets a group made of a Message and a list of Parcelable items pass through an Android Parcel.
 * writeToParcel writes the message, then a presence byte, then the item count, and then, only when
 * the list exists, a class followed by the list. The Parcel constructor reads the same fields back
 * in the same order, so the two must always be changed together.
 */
package com.dalsato.allevents.ExpandableRecyclerView.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalsato.allevents.model.Message;

import java.util.ArrayList;
import java.util.List;

public class ExpandableGroup<T extends Parcelable> implements Parcelable {

    public static final Creator<ExpandableGroup> CREATOR = new Creator<ExpandableGroup>() {
        @Override
        public ExpandableGroup createFromParcel(Parcel in) {
            return new ExpandableGroup(in);
        }

        @Override
        public ExpandableGroup[] newArray(int size) {
            return new ExpandableGroup[size];
        }
    };
    private Message message;
    private List<T> items;

    @Override
    public String toString() {
        return "ExpandableGroup{" +
                "message='" + message + '\'' +
                ", items=" + items +
                '}';
    }

    protected ExpandableGroup(Parcel in) {
        message = in.readParcelable(Message.class.getClassLoader());
        byte tmpItemsByteValue = in.readByte();
        int tmpItemsSize = in.readInt();
        if (tmpItemsByteValue == 1){
            items = new ArrayList(tmpItemsSize);
            // The class written just before the list gives readList its class loader. An empty
            // list writes ExpandableGroup's own class in that slot.
            in.readList(items, ((Class)in.readSerializable()).getClassLoader());
        } else {
            items = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(message, flags);

        if (items == null){
            dest.writeByte((byte)0);
            // A null list still writes a count of 0, so the reader's fixed byte-then-int order
            // holds.
            dest.writeInt(0);
        } else {
            dest.writeByte((byte)1);
            dest.writeInt(items.size());
            dest.writeSerializable(items.isEmpty() ? ExpandableGroup.class : items.get(0).getClass());
            dest.writeList(items);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
