package com.valderel.duplicatefileremover.SectionedRecyclerView.model;

/**
 * One file read from the media store: its display name and its absolute path.
 */
public class FileDataModel {
    private final String fileName;
    private final String filePath;

    /**
     * Both values are kept as given and fixed once built; only the path is read back.
     */
    public FileDataModel(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
