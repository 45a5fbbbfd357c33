/*
 * Pairs a folder path with the audio entries found under it, forming one group row of an
 * expandable list. The list is stored by reference, so changes made through getListAudios change
 * the group itself; toString reports only the list size and the path.
 */
package com.dp.videoplayer.entity;

import com.dp.videoplayer.data.VideoLocal;

import java.util.ArrayList;

public class MusicGroup {
    private ArrayList<VideoLocal> listAudios;
    private String path;

    public MusicGroup(String path,ArrayList<VideoLocal> listAudios) {
        this.listAudios = listAudios;
        this.path=path;
    }

    public ArrayList<VideoLocal> getListAudios() {
        return listAudios;
    }

    public void setListAudios(ArrayList<VideoLocal> listAudios) {
        this.listAudios = listAudios;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "MusicGroup{" +
                "listAudiosSize=" + listAudios.size() +
                ", path='" + path + '\'' +
                '}';
    }
}
