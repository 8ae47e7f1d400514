/*
 * Queries the media store for images, videos, audio or document types and gathers the paths of
 * files that still exist and contain no "system". It then groups those paths by equal byte size
 * into duplicate groups and turns the groups into titled sections. It also resolves a file on a
 * secondary external volume to a DocumentFile under a saved tree URI. Data flows
 * getFilesfromStorage to getCursor to CursorDetails, which fills the shared static allFiles. The
 * path array then goes to duplicateFinder, whose map populateData turns into sections. Because
 * allFiles is shared, two scans must not run at once.
 */
package com.valderel.duplicatefileremover.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.valderel.duplicatefileremover.R;
import com.valderel.duplicatefileremover.SectionedRecyclerView.model.FileDataModel;
import com.valderel.duplicatefileremover.SectionedRecyclerView.model.SectionDataModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Utility {
    //uris and projections for the external and internal media stores
    public static Uri externalURI_I = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static Uri internalURI_I = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
    public static String[] projection_I = {MediaStore.MediaColumns.DATA,MediaStore.Images.Media.DISPLAY_NAME};
    public static Uri externalURI_V = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public static Uri internalURI_V = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
    public static String[] projection_V = {MediaStore.MediaColumns.DATA,MediaStore.Video.VideoColumns.DISPLAY_NAME};
    public static Uri externalURI_A = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    public static Uri internalURI_A = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
    public static String[] projection_A = {MediaStore.MediaColumns.DATA,MediaStore.Audio.AudioColumns.DISPLAY_NAME};
    public static Uri externalURI_F = MediaStore.Files.getContentUri("external");
    public static Uri internalURI_F = MediaStore.Files.getContentUri("internal");
    /**
     * A null projection makes the query return every column, so the Files table still has DATA and
     * DISPLAY_NAME for CursorDetails.
     */
    public static String[] projection_F = null;

    /**
     * getCursor starts it empty. CursorDetails appends to it and returns it, so each query also
     * holds the rows of the same getCursor call's earlier queries.
     */
    public static ArrayList<FileDataModel> allFiles = new ArrayList<>();

    /**
     * An unknown type leaves getallFiles as the empty list and returns an empty array. Otherwise
     * the array holds paths in row order, external rows first. For example, 3 external and 1
     * internal image give 4 entries.
     */
    public static String[] getFilesfromStorage(Context activity , String type ){

        ArrayList<FileDataModel> getallFiles = new ArrayList<>();

        switch (type) {
            case "getImages":
                getallFiles = getCursor(activity,type,externalURI_I,projection_I,internalURI_I);
                break;
            case "getVideos":
                getallFiles = getCursor(activity,type,externalURI_V,projection_V,internalURI_V);
                break;
            case "getAudios":
                getallFiles = getCursor(activity,type,externalURI_A,projection_A,internalURI_A);
                break;
            case "getFiles":
                getallFiles = getCursor( activity, type, externalURI_F, projection_F,internalURI_F );
                break;
            default:
                break;
        }

        String[] fileArrayContainer = new String[getallFiles.size()];
        for (int i = 0; i< getallFiles.size(); i++){
            fileArrayContainer[i] = getallFiles.get( i ).getFilePath();
        }

        return fileArrayContainer;
    }

    /**
     * Runs two passes: pass 0 queries the external store and pass 1 the internal one. Each pass
     * returns the shared allFiles, so the final list covers both stores, and no earlier call's.
     */
    public static ArrayList<FileDataModel> getCursor(Context activity ,String type,Uri externalURI, String[] projection,Uri internalURI) {
        // Reassigns rather than clears, so a list returned by an earlier call keeps its rows.
        allFiles = new ArrayList<>();
        Cursor cursor;
        // Only the getFiles branch uses this filter, with one MIME type per query.
        String selectionMimeType = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
        ArrayList<FileDataModel> cursorFetchedFiles = new ArrayList<>();

        int column_index_data = 0;
        int column_index_display_name  = 0;

        for(int storage_type_counter = 0; storage_type_counter < 2 ; storage_type_counter ++) {
            if (type.equals( "getFiles" )){
                String[] getfileExtension = activity.getResources().getStringArray( R.array.documents );

                // One query per listed extension in each pass. For example, 3 extensions make 6
                // queries in all, each appending to allFiles.
                for( int counter = 0; counter < getfileExtension.length; counter++ ){
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension( getfileExtension[counter] );
                    String[] selectionArgsMimeType = new String[]{mimeType};

                    if( storage_type_counter == 0 ){
                        cursor = activity.getContentResolver().query( externalURI, projection, selectionMimeType, selectionArgsMimeType, null );
                        // Each reassignment points to the same allFiles, so the value left after
                        // the last query holds every row.
                        cursorFetchedFiles = CursorDetails( column_index_data, column_index_display_name, cursor, type);
                        cursor.close();
                    }
                    else {

                        cursor = activity.getContentResolver().query( internalURI, projection, selectionMimeType, selectionArgsMimeType, null );
                        cursorFetchedFiles = CursorDetails( column_index_data, column_index_display_name, cursor, type);
                        assert cursor != null;
                        cursor.close();

                    }
                }
            }
            else {
                // For media types, each pass runs one unfiltered query on that store.
                if( storage_type_counter == 0 ){
                    // to initialize the query
                    cursor = activity.getContentResolver().query( externalURI, projection, null, null, null );
                    cursorFetchedFiles = CursorDetails( column_index_data, column_index_display_name, cursor, type);
                    cursor.close();
                }
                else {
                    // to initialize the query
                    cursor = activity.getContentResolver().query( internalURI, projection, null, null, null );
                    cursorFetchedFiles = CursorDetails( column_index_data, column_index_display_name, cursor, type);
                    assert cursor != null;
                    cursor.close();
                }
            }
        }
        return cursorFetchedFiles;

    }

    /**
     * Looks up the DATA and DISPLAY_NAME indexes for the type. getColumnIndexOrThrow throws
     * IllegalArgumentException if the projection lacks either column. Every row is appended to the
     * shared allFiles, and that same list is returned.
     */
    private static ArrayList<FileDataModel> CursorDetails(int column_index_data , int column_index_display_name, Cursor cursor, String type) {
        switch (type) {
            case "getImages":
                column_index_data = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
                column_index_display_name = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DISPLAY_NAME );
                break;
            case "getVideos":
                column_index_data = cursor.getColumnIndexOrThrow( MediaStore.Video.Media.DATA );
                column_index_display_name = cursor.getColumnIndexOrThrow( MediaStore.Video.Media.DISPLAY_NAME );
                break;
            case "getAudios":
                column_index_data = cursor.getColumnIndexOrThrow( MediaStore.Audio.Media.DATA );
                column_index_display_name = cursor.getColumnIndexOrThrow( MediaStore.Audio.Media.DISPLAY_NAME );
                break;
            case "getFiles":
                column_index_data = cursor.getColumnIndexOrThrow( MediaStore.Files.FileColumns.DATA );
                column_index_display_name = cursor.getColumnIndexOrThrow( MediaStore.Files.FileColumns.DISPLAY_NAME );
                break;
            default:
                break;
        }

        // The cursor starts before the first row, so each row is visited once, and an empty cursor
        // adds nothing.
        while ( cursor.moveToNext() ) {
            String absolutePathOfFile = cursor.getString( column_index_data );
            String fileName = cursor.getString( column_index_display_name );

            File file = new File(absolutePathOfFile);

            // Drops media store rows whose file is no longer on disk.
            if( file.exists() ){
                // Matches "system" anywhere in the path. For example, /storage/X/systemnotes/a.pdf
                // is dropped too.
                if(!absolutePathOfFile.contains( "system" )){
                    allFiles.add( new FileDataModel(fileName,absolutePathOfFile) );
                }
            }
        }

        return allFiles;
    }

    /**
     * Two files count as duplicates when their sizes, as text from getFileSizeInBytes, are equal;
     * content is never compared. Each pair x<y is checked, and both sizes are read from disk on
     * every comparison. A group is keyed by the index of its first file. Example: sizes p0=10,
     * p1=20, p2=10. At x=0, y=2 matches and gives {0:[p0,p2]}; at x=1 nothing matches.
     */
    public static Map<Integer,List<String>> duplicateFinder(String[] arrayValues) {
        String a, b;
        Map<Integer, List<String>> filteredMap = new HashMap<>();
        int x,y,changeX=0;
        boolean check;
        List<String> listFirstMap;
        Set<Integer> mapKeys;

        for(x=0;x<arrayValues.length-1;x++){
            check = false;
            // changeX runs one ahead of x, so the inner scan starts just after x.
            changeX++;
            for(y=changeX;y<arrayValues.length;y++)
            {
                //store size of the file at x in A
                a = getFileSizeInBytes( arrayValues[x] );
                //store size of the file at y in B for comparison
                b = getFileSizeInBytes( arrayValues[y] );

                // Both strings come from String.valueOf on a double, for example "1024.0", so
                // equal byte counts give equal text.
                if(a.trim().equals(b)) {
                    // check if a is equal to b then do something
                    if( !check ) {
                        //first duplicate for this file: set check to true
                        check = true;
                        //get all the keys of the archieve
                        mapKeys =filteredMap.keySet();

                        //skip files that are already in a group
                        for(Integer key:mapKeys) {

                            listFirstMap = filteredMap.get(key);

                            // Example: p0, p2 and p4 share a size, so x=0 makes group 0 with all
                            // three. At x=2, p2 is already in group 0, so x moves to 3 and a
                            // becomes a path. The check below then steps back and breaks, and no
                            // second group forms for p2.
                            while(listFirstMap.contains( arrayValues[x] ) && x<arrayValues.length-1 && changeX < arrayValues.length){
                                x++;
                                a = arrayValues[x];
                                changeX++;
                            }
                        }
                        // Ends the inner scan when the skip ran off the end of the array or a no
                        // longer equals b; x steps back one, so the outer x++ lands on the first
                        // file that is in no group yet.
                        if(!a.trim().equals(b) || x>=arrayValues.length-1 || changeX >= arrayValues.length){
                            x--;
                            changeX--;
                            break;
                        }
                        // The group starts with the file at x and its first match at y; later
                        // matches for this x append to it.
                        filteredMap.put(x, new ArrayList<String>());
                        filteredMap.get(x).add(arrayValues[x]);
                        filteredMap.get(x).add(arrayValues[y]);
                    }
                    else {
                        //add to the last index of the array list
                        filteredMap.get(x).add(arrayValues[y]);
                    }
                }
            }

        }
        // A HashMap gives no key order, so callers must not rely on group order.
        return filteredMap;
    }

    /**
     * Returns the length as double text, such as 2048 bytes giving "2048.0", or "No file found"
     * when the path does not exist.
     */
    public static String getFileSizeInBytes(String imageFullPath) {
        double fileSizeInBytes = 0;

        File file = new File(imageFullPath);

        if( file.exists() ){ fileSizeInBytes = file.length(); }
        else { return "No file found" ;}

        return String.valueOf( fileSizeInBytes );
    }

    /**
     * Builds one section per map entry. Titles follow keySet iteration order, not the key values:
     * keys 0 and 5 become "Group 1" and "Group 2". Each list is copied, so a section does not
     * share its list with the map.
     */
    public static List<SectionDataModel> populateData(Map<Integer, List<String>> map) {
        int counter = 1;
        List<SectionDataModel> hashmapData = new ArrayList<>();
        // hashmapData would contain the duplicate files (String)

        Set<Integer> keys = map.keySet();//get the Keys of the Map to display each group

        for (Integer i: keys){ //for each group (key) we create an object SectionDataModel which will keep the group title and the single items

            SectionDataModel dm = new SectionDataModel();

            dm.setHeaderTitle("Group "+counter ); //group title

            // Create a new array List of singleItems
            ArrayList<String> singleItem = new ArrayList<>();

            //put the content and add ths single items to the singleItem Array List
            singleItem.addAll(map.get(i));
            counter++;

            dm.setContents(singleItem);

            //add this section (object) to the list that will be returned
            hashmapData.add(dm);
        }

        return hashmapData;
    }

    //get the document file for a file on the external sd card through the tree uri
    public static DocumentFile getDocumentFile(File file, boolean isDirectory, Uri getTreeUri, Context context)
    {
        // Null means the file lies under no secondary external volume root.
        String baseFolder = getExtSdCardFolder(file, context);
        if (baseFolder == null)
        {
            return null;
        }

        String relativePath = null;
        try
        {
            // The canonical path matches the canonical roots from getExtSdCardPaths. Cutting the
            // root and its slash turns /storage/X/DCIM/a.jpg into DCIM/a.jpg.
            String fullPath = file.getCanonicalPath();
            relativePath = fullPath.substring(baseFolder.length() + 1);
            if (getTreeUri == null) {
                return null;
            }
        }
        catch (IOException e)
        {
            return null;
        }

        // The walk starts at the tree root and descends one path segment at a time.
        DocumentFile document = DocumentFile.fromTreeUri(context,getTreeUri);

        String[] parts = relativePath.split("\\/");
        for (int i = 0; i < parts.length; i++)
        {
            DocumentFile nextDocument = document.findFile(parts[i]);


            if (nextDocument == null)
            {
                // Missing intermediate segments are created as folders. The last segment becomes a
                // folder when isDirectory is set, otherwise a file of MIME type "image". For
                // example, DCIM/new/a.jpg with nothing present creates DCIM, then new, then a.jpg.
                if ((i < parts.length - 1) || isDirectory)
                {
                    nextDocument = document.createDirectory(parts[i]);
                }
                else
                {
                    nextDocument = document.createFile("image", parts[i]);
                }
            }
            document = nextDocument;
        }

        return document;
    }

    /**
     * Returns the first volume root that prefixes the file's canonical path. Both no match and an
     * IOException give null.
     */
    public static String getExtSdCardFolder(final File file,Context context) {
        String[] extSdPaths = getExtSdCardPaths(context);
        try {
            for (int i = 0; i < extSdPaths.length; i++) {
                if (file.getCanonicalPath().startsWith(extSdPaths[i])) {
                    return extSdPaths[i];
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * getExternalFilesDirs needs API 19. It lists one app directory per volume and may hold nulls
     * for unavailable ones. The primary volume's entry equals getExternalFilesDir and is skipped,
     * so only secondary volumes remain.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String[] getExtSdCardPaths(Context context)
    {
        List<String> paths = new ArrayList<>();
        for (File file : context.getExternalFilesDirs("external"))
        {
            if (file != null && !file.equals(context.getExternalFilesDir("external")))
            {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0)
                {
                    Log.w("tag", "Unexpected external file dir: " + file.getAbsolutePath());
                }
                else
                {
                    // Cuts at /Android/data to get the volume root, so
                    // /storage/X/Android/data/pkg/files/external gives /storage/X.
                    String path = file.getAbsolutePath().substring(0, index);
                    try {
                        // If canonicalizing fails, the raw path is kept, though it may then fail
                        // the prefix match in getExtSdCardFolder.
                        path = new File(path).getCanonicalPath();
                    }
                    catch (IOException e) {
                        // Keep non-canonical path.
                    }
                    paths.add(path);
                }
            }
        }
        return paths.toArray(new String[paths.size()]);
    }
}
