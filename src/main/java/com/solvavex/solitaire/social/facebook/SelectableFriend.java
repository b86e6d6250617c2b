/*
 * Holds one friend entry for a selection list: id, name, avatar address, selected flag and list
 * position. make builds an entry from a Graph JSON object, and the Parcelable methods pass entries
 * between components. writeToParcel and the Parcel constructor must keep the same order: a
 * three-string array of name, uid and avatar, then a one-element boolean array, then the position
 * int. Every setter except setPosition returns this, so make can chain them.
 */
package com.solvavex.solitaire.social.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SelectableFriend: This model represents Facebook friends that we've retrieved via Facebook's API
 */


public class SelectableFriend implements Parcelable {

    private String uid;
    private String name;
    private String avatar_uri;
    private boolean selected;

    /**
     * make does not set this, so it stays 0 until setPosition is called; it is still written to
     * the parcel.
     */
    private int position;

    public SelectableFriend() {

    }

    /**
     * Reads in the order writeToParcel writes. The arrays are pre-sized to 3 and 1 because
     * readStringArray and readBooleanArray expect a destination whose length matches the stored
     * array.
     */
    public SelectableFriend(Parcel in) {
        // read java strings
        String[] strings = new String[3];
        in.readStringArray(strings);
        setName(strings[0]);
        setUid(strings[1]);
        setAvatar_uri(strings[2]);

        // read java booleans
        boolean[] booleans = new boolean[1];
        in.readBooleanArray(booleans);
        setSelected(booleans[0]);

        setPosition(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{getName(), getUid(), getAvatar_uri()});
        dest.writeBooleanArray(new boolean[]{isSelected()});
        dest.writeInt(getPosition());
    }

    /**
     * Part of the Parcelable contract; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<SelectableFriend> CREATOR = new Parcelable.Creator<SelectableFriend>() {
        public SelectableFriend createFromParcel(Parcel in) {
            return new SelectableFriend(in);
        }

        public SelectableFriend[] newArray(int size) {
            return new SelectableFriend[size];
        }
    };

    public String getName() {
        return name;
    }

    public SelectableFriend setName(String name) {
        this.name = name;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public SelectableFriend setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public SelectableFriend setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public String getAvatar_uri() {
        return avatar_uri;
    }

    public SelectableFriend setAvatar_uri(String avatar_uri) {
        this.avatar_uri = avatar_uri;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * Accepts two JSON shapes: with uid it reads pic_square and uid, and otherwise it reads the
     * nested picture.data.url and id. name is required in both, and any missing key throws
     * JSONException. New entries start unselected.
     */
    public static SelectableFriend make(JSONObject jsonObject) throws JSONException {
        String name = jsonObject.getString("name");
        String avatar_uri;
        String uid;
        if (jsonObject.has("uid")) {
            avatar_uri = jsonObject.getString("pic_square");
            uid = jsonObject.getString("uid");

        } else {
            avatar_uri = jsonObject
                    .getJSONObject("picture")
                    .getJSONObject("data")
                    .getString("url");
            uid = jsonObject.getString("id");

        }
        SelectableFriend sf = new SelectableFriend()
                .setName(name)
                .setSelected(false)
                .setAvatar_uri(avatar_uri)
                .setUid(uid);
        return sf;

    }

}
