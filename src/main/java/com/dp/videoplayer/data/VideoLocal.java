/*
 * Holds one media entry's fields behind getters and setters and carries them between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor must write and read
 * the same values in the same order, and CREATOR is the hook Android calls to rebuild instances.
 * isChecked and groupPosition hold selection state that list screens such as AudioFragment set
 * while editing.
 */
package com.dp.videoplayer.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A local media file; isSong marks audio. Only id, name, path, history, duration, isSong and artist
 * cross a Parcel. A copy read back has null resolution, lastView 0, empty parentFolderPath, group
 * position 0 and is unchecked.
 */
public class VideoLocal implements Parcelable{
    private Long id;
    private String name;
    private String artist;
    private String path;
    /**
     * history, duration and lastView start at 0 only for the no-arg and id-only constructors; the
     * seven-argument constructor copies whatever it is given, null included.
     */
    private Long history=0l;
    private Integer duration=0;
    private String resolution;
    private Long lastView=0l;
    private boolean isSong=false;
    private boolean isChecked=false;
    /**
     * Starts empty rather than null; AudioFragment groups entries by this value, so entries whose
     * folder was never set share one group.
     */
    private String parentFolderPath="";
    /**
     * Index of the owning group in the list adapter, written just before a delete so the entry's
     * list can be found without searching.
     */
    private int groupPosition=0;

    public VideoLocal(Long id, String name, String path, Long history, Integer duration, String resolution, Long lastView) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.history = history;
        this.duration = duration;
        this.resolution = resolution;
        this.lastView = lastView;
    }

    public VideoLocal(Long id) {
        this.id = id;
    }

    public VideoLocal() {
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getHistory() {
        return history;
    }

    public void setHistory(Long history) {
        this.history = history;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public Long getLastView() {
        return lastView;
    }

    public void setLastView(Long lastView) {
        this.lastView = lastView;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Nulls go out as 0 or the empty string, but for the artist. A copy read back never holds
        // null in the others and cannot tell null from 0 or empty.
        parcel.writeLong(id==null?0:id);
        parcel.writeString(name==null?"":name);
        parcel.writeString(path==null?"":path);
        parcel.writeLong(history!=null?history:0);
        parcel.writeInt(duration==null?0:duration);
        parcel.writeInt(isSong?1:0);
        parcel.writeString(artist);
    }

    /**
     * Android calls createFromParcel to rebuild one entry and newArray when it needs a typed array
     * for a parcelled list.
     */
    public static final Parcelable.Creator<VideoLocal> CREATOR = new Parcelable.Creator<VideoLocal>() {
        public VideoLocal createFromParcel(Parcel in) {
            return new VideoLocal(in);
        }

        public VideoLocal[] newArray(int size) {
            return new VideoLocal[size];
        }
    };
    /**
     * Reads in exactly the order writeToParcel writes: long id, name, path, long history, int
     * duration, int song flag, artist. A change on one side must be matched on the other, or every
     * later field reads misaligned data.
     */
    private VideoLocal(Parcel in){
        this.id=in.readLong();
        this.name=in.readString();
        this.path=in.readString();
        this.history=in.readLong();
        this.duration=in.readInt();
        // Any nonzero int reads as true; writeToParcel only ever writes 1 or 0.
        this.isSong=in.readInt()!=0;
        this.artist=in.readString();
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public boolean isSong() {
        return isSong;
    }

    public void setSong(boolean song) {
        isSong = song;
    }

    public String getParentFolderPath() {
        return parentFolderPath;
    }

    public void setParentFolderPath(String parentFolderPath) {
        this.parentFolderPath = parentFolderPath;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }
}
