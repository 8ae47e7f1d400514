package com.valderel.duplicatefileremover.SectionedRecyclerView.model;

import java.util.ArrayList;

/**
 * One group of duplicates: its header title and the paths of its files.
 */
public class SectionDataModel {
    private String headerTitle;
    private ArrayList<String> contents;

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this section.
     */
    public ArrayList<String> getContents() {
        return contents;
    }

    /**
     * Keeps the given list, not a copy; later changes by the caller show here.
     */
    public void setContents(ArrayList<String> contents) {
        this.contents = contents;
    }
}
