/*
 * Shows groups of file paths as sections, one header and one row per path, lets the user tick
 * rows, and deletes the ticked ones. Tick state lives in CheckBoxSession, keyed by path, and
 * countFiles and sizeOfFile mirror it and are pushed to the hosting SectionedRV through
 * count_Files. The constructor unticks the first path of each group and totals the rest.
 * checked_capacity guards each new tick so a group never becomes fully ticked, and updateAdapter
 * later deletes ticked paths and drops them from their groups. The type string picks thumbnails
 * and the MIME type used to open a file.
 */
package com.valderel.duplicatefileremover.SectionedRecyclerView.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valderel.duplicatefileremover.R;
import com.valderel.duplicatefileremover.SectionedRecyclerView.model.CheckBoxSession;
import com.valderel.duplicatefileremover.SectionedRecyclerView.model.SectionDataModel;
import com.valderel.duplicatefileremover.activities.SectionedRV;
import com.valderel.duplicatefileremover.utils.AppPreference;
import com.valderel.duplicatefileremover.utils.Utility;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import xyz.neocrux.suziloader.SuziLoader;

public class SectionedAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {

    /**
     * The context cast to SectionedRV in the constructor; a context of any other type throws
     * ClassCastException there.
     */
    SectionedRV sectionedRV;
    /**
     * One of getImages, getVideos, getAudios or getFiles; any other value leaves thumbnails unset
     * and opens files with an intent that carries no data.
     */
    String type;
    CheckBoxSession checkBoxSession;
    private List<SectionDataModel> allData;
    Context ctx;
    /**
     * Running count and byte total of ticked paths, reported through count_Files.
     */
    int countFiles = 0;
    double sizeOfFile = 0;

    public SectionedAdapter(List<SectionDataModel> data, Context context, String type) {
        this.allData = data;
        this.ctx = context;
        checkBoxSession = new CheckBoxSession(ctx);
        sectionedRV = (SectionedRV) context;
        this.type = type;

        // Paths never stored read as ticked, so storing false for the first path of each group
        // keeps one row per group unticked. Each group must hold at least one path, since get(0)
        // throws on an empty list.
        for (int i = 0; i < allData.size(); i++) {
            if (allData.get(i).getContents().get(0) != null) {
                checkBoxSession.setCheckedStatus(allData.get(i).getContents().get(0), false);
            }

        }
        // Totals every ticked path: a group of three fresh paths adds 2 to countFiles and the byte
        // sizes of its second and third paths to sizeOfFile.
        for (int i = 0; i < allData.size(); i++) {

            for (int k = 0; k < allData.get(i).getContents().size(); k++) {
                if (checkBoxSession.getCheckedStatus(allData.get(i).getContents().get(k))) {
                    sizeOfFile = sizeOfFile + Double.parseDouble(Utility.getFileSizeInBytes(allData.get(i).getContents().get(k)));
                    ++countFiles;
                }

            }


        }
        // count_Files is only called when at least one path is ticked.
        if (countFiles != 0) {
            sectionedRV.count_Files(countFiles, sizeOfFile);
        }
    }

    @Override
    public int getSectionCount() {
        return allData.size();
    }

    @Override
    public int getItemCount(int section) {

        return allData.get(section).getContents().size();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, final int section) {
        final String sectionName = allData.get(section).getHeaderTitle();
        SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
        sectionViewHolder.sectionTitle.setText(sectionName);


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int section, int relativePosition,
                                 final int absolutePosition) {

        final ItemViewHolder iHolder = (ItemViewHolder) holder;
        final ArrayList<String> itemsInSection = allData.get(section).getContents();
        final String path = itemsInSection.get(relativePosition);


        DecimalFormat formatter = new DecimalFormat("#0.00");

        // The title is the part after the last slash, or the whole path when it has none.
        String imageTitle = path.substring(path.lastIndexOf("/") + 1);
        String fileSize = Utility.getFileSizeInBytes(path);


        // Bytes become KB and, above 1024 KB, MB, with two decimals: 3145728 bytes gives 3072 KB,
        // shown as 3.00 MB, while 512000 bytes shows as 500.00 KB.
        Double shownSize = Double.parseDouble(fileSize) / 1024;
        if (shownSize > 1024) {
            shownSize = shownSize / 1024;
            String imageSize = formatter.format(shownSize);
            iHolder.image_size.setText(imageSize + " MB");
        } else {
            String imageSize = formatter.format(shownSize);
            iHolder.image_size.setText(imageSize + " KB");

        }
        iHolder.image_title.setText(imageTitle);
        iHolder.image_path.setText(path);
        // The listener is cleared before setChecked so that restoring the stored state on a
        // recycled row does not run the previous row's listener and change the totals.
        iHolder.checkBox.setOnCheckedChangeListener(null);
        iHolder.checkBox.setChecked(checkBoxSession.getCheckedStatus(path));
        iHolder.checkBox.setTag(checkBoxSession.getCheckedStatus(path));
        iHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking goes through checked_capacity, which may refuse it; unticking always
                // stores false and subtracts the file from the totals.
                if (buttonView.isChecked()) {
                    checked_capacity(section, path, iHolder);


                } else {
                    checkBoxSession.setCheckedStatus(path, false);
                    --countFiles;
                    sizeOfFile = sizeOfFile - Double.parseDouble(Utility.getFileSizeInBytes(path));
                    // The extra 1 taken off here matches the 1 that checked_capacity adds on an
                    // accepted tick.
                    sizeOfFile -= 1;
                    sectionedRV.count_Files(countFiles, sizeOfFile);
                }

            }

        });


        // Videos and images load thumbnails from the path through their loaders; audio and other
        // files get a fixed icon.
        if (this.type.equals("getVideos")) {
            SuziLoader loader = new SuziLoader();
            loader.with(ctx).load(path).into(iHolder.image_thumbnail).type("mini").show();
        } else if (this.type.equals("getImages")) {
            Glide.with(ctx).load(path).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(iHolder.image_thumbnail);
        } else if (this.type.equals("getAudios")) {
            iHolder.image_thumbnail.setImageResource(R.drawable.audio_icon);
        } else if (this.type.equals("getFiles")) {
            iHolder.image_thumbnail.setImageResource(R.drawable.file_icon);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, boolean header) {
        final View v;
        RecyclerView.ViewHolder holder;

        // header picks the layout and holder type: a title row for section headers, an item row
        // otherwise.
        if (header) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_layout, parent, false);

            holder = new SectionViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_layout, parent, false);

            holder = new ItemViewHolder(v, type);
        }

        return holder;
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        final TextView sectionTitle;

        SectionViewHolder(View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.header_id);

        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView image_size;
        final TextView image_title;
        final TextView image_path;
        final ImageView image_thumbnail;
        final CheckBox checkBox;
        final String type;

        ItemViewHolder(View itemView, String category) {
            super(itemView);
            this.type = category;
            image_title = itemView.findViewById(R.id.image_title);
            image_path = itemView.findViewById(R.id.image_path);
            image_size = itemView.findViewById(R.id.image_size);
            image_thumbnail = itemView.findViewById(R.id.img_thumbnail);
            checkBox = itemView.findViewById(R.id.checkbox);
            // The click opens the row's path, read back from image_path, in an outside app, with a
            // MIME type chosen by the category; startActivity throws ActivityNotFoundException if
            // no app handles the intent.
            image_thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    if (type.equals("getImages")) {
                        intent.setDataAndType(Uri.fromFile(new File(image_path.getText().toString())), "image/*");


                    } else if (type.equals("getVideos")) {
                        intent.setDataAndType(Uri.fromFile(new File(image_path.getText().toString())), "video/*");
                    } else if (type.equals("getAudios")) {
                        intent.setDataAndType(Uri.fromFile(new File(image_path.getText().toString())), "audio/*");
                    } else if (type.equals("getFiles")) {
                        intent.setDataAndType(Uri.fromFile(new File(image_path.getText().toString())), "application/*");
                    }
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    v.getContext().startActivity(intent);
                }
            });

        }
    }

    // At least one item of a group has to stay unchecked.
    public void checked_capacity(int section, String path, ItemViewHolder iHolder) {

        boolean not_checked_more = true;
        // Each pass of the loop ends in a break, so only the tapped section is examined, and the
        // switch on a fixed string always reaches default.
        outerloop:
        for (int q = section; q < allData.size(); q++) {

            String checked_status = "go";
            switch (checked_status) {
                case "yes":
                case "no":
                default: {

                    int k = 0;
                    int checkedItems = 0;

                    // k ends as the group size and checkedItems as the number already ticked. The
                    // tapped path still reads false at this point, so the increment after the loop
                    // counts it.
                    for (int t = 0; t < allData.get(q).getContents().size(); t++) {
                        ++k;
                        if (checkBoxSession.getCheckedStatus(allData.get(q).getContents().get(t))) {
                            ++checkedItems;

                        }


                    }
                    ++checkedItems;
                    // The tick is kept only while some row stays unticked. In a group of 3 with 1
                    // ticked, 1 + 1 = 2 < 3 passes; with 2 ticked, 3 is not below 3, so the box is
                    // reset.
                    if (checkedItems < k) {
                        checkBoxSession.setCheckedStatus(path, true);
                        break outerloop;

                    } else {
                        not_checked_more = false;
                        // Resetting the box runs this row's listener again with isChecked false.
                        iHolder.checkBox.setChecked(false);
                        break outerloop;
                    }


                }

            }
        }

        if (!not_checked_more) {
            Toast.makeText(ctx, "Not All items can be selected from this group", Toast.LENGTH_SHORT).show();
        } else {
            // Only an accepted tick updates the totals; the file's size plus 1 is added and then
            // reported.
            ++countFiles;

            sizeOfFile = sizeOfFile + Double.parseDouble(Utility.getFileSizeInBytes(path));
            sizeOfFile += 1;
            sectionedRV.count_Files(countFiles, sizeOfFile);
        }

    }

    /**
     * Deletes every checked path, first directly and then through the saved document tree, and
     * removes each deleted path from its group. Returns true only when every checked path was
     * deleted.
     */
    public boolean updateAdapter(Context ctx) {

        boolean deleted = false;
        boolean failed = false;
        boolean removed = false;
        // The stored tree URI string; when it is empty, the fallback through DocumentFile is
        // skipped.
        final Uri treeUri = Uri.parse(AppPreference.getTREE_URI(ctx));
        for (int q = 0; q < allData.size(); q++) {
            int size_of_list = allData.get(q).getContents().size();

            // Walks each group from its last index down, so remove(t) never shifts an item not yet
            // visited. The upper bound never stops the loop, so the t == -1 check ends it.
            for (int t = allData.get(q).getContents().size() - 1; t < size_of_list; t--) {
                if (t == -1) {
                    break;
                }
                if (checkBoxSession.getCheckedStatus(allData.get(q).getContents().get(t))) {
                    final File file = new File(allData.get(q).getContents().get(t));
                    // The direct delete is tried first; the document route runs only when it fails
                    // and a tree URI is stored.
                    deleted = file.delete();
                    if (deleted) {
                        allData.get(q).getContents().remove(t);

                    } else {
                        if (!treeUri.toString().isEmpty()) {
                            final DocumentFile targetDocument = Utility.getDocumentFile(file, false, treeUri, ctx);
                            // No document under the tree for this path counts as a failed delete.
                            deleted = targetDocument != null && targetDocument.delete();
                            if (deleted) {
                                allData.get(q).getContents().remove(t);
                            } else {
                                // The stored tree URI is cleared, though this call keeps using the
                                // copy read at the start.
                                AppPreference.setTREE_URI(ctx, Uri.parse(""));
                            }

                        }

                    }
                    // failed and removed gather results over all checked paths, across every
                    // group.
                    failed = failed || !deleted;
                    removed = removed || deleted;


                }
            }
        }

        // Paths removed above leave the list even when another delete failed.
        if (removed) {
            notifyDataSetChanged();
        }
        // With nothing ticked, removed stays false, so the result is false as well.
        if (removed && !failed) {
            return true;
        } else {
            return false;
        }

    }
}
