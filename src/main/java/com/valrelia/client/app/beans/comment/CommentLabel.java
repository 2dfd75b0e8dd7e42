/*
 * Comment label holding an id and a name, made Parcelable so it can travel in an Intent or Bundle.
 * writeToParcel and createFromParcel must keep the same order, id then name; changing one without
 * the other shifts the fields.
 */
package com.valrelia.client.app.beans.comment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评价标签
 */
public class CommentLabel implements Parcelable {
    private Integer id = null;      // 标签id
    private String name = null;     // 标签名

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag, so a null id survives the round trip, which writeInt
        // could not do.
        dest.writeValue(id);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<CommentLabel> CREATOR = new Parcelable.Creator<CommentLabel>() {

        @Override
        public CommentLabel createFromParcel(Parcel source) {
            CommentLabel label = new CommentLabel();
            // Read back with Integer's class loader, in the same order as written.
            label.id = (Integer) source.readValue(Integer.class.getClassLoader());
            label.name = source.readString();
            return label;
        }

        @Override
        public CommentLabel[] newArray(int size) {
            return new CommentLabel[size];
        }
    };
}
