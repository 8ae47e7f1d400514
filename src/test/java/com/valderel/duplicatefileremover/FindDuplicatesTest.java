/*
 * Tests the duplicate search of each main-screen category against files written into the device's
 * external storage folder. It covers grouping by equal byte size, which file types each category
 * takes in, the thumbnail each row shows, the no-item layout, and a second search after the screen
 * is recreated. The last test calls Utility.duplicateFinder directly with chosen sizes and
 * compares the map it returns with the expected groups.
 */
package com.valderel.duplicatefileremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.valderel.duplicatefileremover.activities.MainActivity;
import com.valderel.duplicatefileremover.activities.SectionedRV;
import com.valderel.duplicatefileremover.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FindDuplicatesTest extends AppTest {

    /**
     * Copies a PNG from the app's drawable sources so the search sees a real, decodable image; the
     * source path resolves against the directory the tests run in.
     */
    private File copy(String drawable, String path) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        Files.copy(Path.of("src/main/res/drawable", drawable + ".png"), file.toPath());
        return file;
    }

    @Test
    public void imagesAreGroupedBySizeWithGlideThumbnails() throws Exception {
        File a1 = copy("ic_photo", "DCIM/a1.png");
        File a2 = copy("ic_photo", "DCIM/a2.png");
        File a3 = copy("ic_photo", "Pictures/a3.png");
        File b1 = copy("no_image", "DCIM/b1.png");
        File b2 = copy("no_image", "DCIM/b2.png");
        // The test expects this third image to appear in no group, so its size must differ from
        // the others.
        copy("ic_files", "DCIM/single.png");
        // An MP3 of exactly the a files' size must stay out of the image groups, which shows the
        // search filters by category before it compares sizes.
        file(storage, "Music/same-size-as-a.mp3", (int) a1.length(), 1);

        SectionedRV results = results(R.id.btn_image);

        assertEquals(List.of("Group 1", "Group 2"), texts(results, R.id.header_id));
        assertEquals(Set.of(Set.of(a1.getPath(), a2.getPath(), a3.getPath()), Set.of(b1.getPath(), b2.getPath())),
                paths(results));
        assertTrue(texts(results, R.id.image_title).contains("a3.png"));
        assertTrue(texts(results, R.id.image_size).contains("0.12 KB"));
        assertTrue(results.findViewById(R.id.fileSizeDetails).isShown());
        ImageView thumbnail = (ImageView) results.findViewById(R.id.img_thumbnail);
        // The thumbnail loads off the main thread. The loop polls up to 200 times, 20 ms apart
        // (about 4 s), idling the main looper each time, until the drawable is no longer the
        // no_image placeholder.
        for (int i = 0; i < 200 && shadowOf(thumbnail.getDrawable()).getCreatedFromResId() == R.drawable.no_image; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals(R.drawable.no_image, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void videosAreGroupedWithTheVideoThumbnailLoader() throws Exception {
        File v1 = file(storage, "Movies/v1.mp4", 3000, 1);
        // v2 differs from v1 in its fill byte but not its size, so the match is by size alone, and
        // its upper-case .MP4 extension is still taken as video.
        File v2 = file(storage, "DCIM/v2.MP4", 3000, 2);
        file(storage, "Music/same-size.mp3", 3000, 3);
        // The 4000-byte .mkv has no partner, and the 3000-byte .mp3 is not a video, so neither
        // joins a group.
        file(storage, "Movies/other.mkv", 4000, 4);

        SectionedRV results = results(R.id.btn_video);

        assertEquals(Set.of(Set.of(v1.getPath(), v2.getPath())), paths(results));
        // 3000 bytes / 1024 = 2.9297, shown with two decimals as 2.93 KB.
        assertEquals(List.of("2.93 KB", "2.93 KB"), texts(results, R.id.image_size));
        // The device cannot decode these bytes: the loader leaves the placeholder.
        ImageView thumbnail = (ImageView) results.findViewById(R.id.img_thumbnail);
        assertEquals(R.drawable.no_image, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void audioIsGroupedWithTheAudioIcon() throws Exception {
        // 2 × 1024 × 1024 bytes is exactly 2.00 MB. The .ogg in Download counts as audio, while
        // the .jpg of the same size is left out.
        File s1 = file(storage, "Music/s1.mp3", 2 * 1024 * 1024, 1);
        File s2 = file(storage, "Download/s2.ogg", 2 * 1024 * 1024, 2);
        file(storage, "DCIM/same-size.jpg", 2 * 1024 * 1024, 3);

        SectionedRV results = results(R.id.btn_audio);

        assertEquals(Set.of(Set.of(s1.getPath(), s2.getPath())), paths(results));
        assertEquals(List.of("2.00 MB", "2.00 MB"), texts(results, R.id.image_size));
        ImageView thumbnail = (ImageView) results.findViewById(R.id.img_thumbnail);
        assertEquals(R.drawable.audio_icon, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void documentsAreMatchedByTheMimeTypesOfTheListedExtensions() throws Exception {
        File pdf = file(storage, "Documents/report.pdf", 500, 1);
        File docx = file(storage, "Download/report.docx", 500, 2);
        File txt = file(storage, "notes.txt", 500, 3);
        file(storage, "DCIM/same-size.jpg", 500, 4);
        // The JPEG and the unknown extension are also 500 bytes, but they must not join the
        // document group because their types are not among the document MIME types.
        file(storage, "Download/same-size.unknownext", 500, 5);

        SectionedRV results = results(R.id.btn_files);

        assertEquals(Set.of(Set.of(pdf.getPath(), docx.getPath(), txt.getPath())), paths(results));
        ImageView thumbnail = (ImageView) results.findViewById(R.id.img_thumbnail);
        assertEquals(R.drawable.file_icon, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aNewSearchOfTheSameScreenListsEachFileOnce() throws Exception {
        File a1 = file(storage, "DCIM/a1.jpg", 1024, 1);
        File a2 = file(storage, "DCIM/a2.jpg", 1024, 1);
        // At 3000 bytes, single.jpg has no partner and forms no group.
        file(storage, "DCIM/single.jpg", 3000, 1);
        MainActivity main = launch();
        main.findViewById(R.id.btn_image).performClick();
        ActivityController<SectionedRV> screen =
                Robolectric.buildActivity(SectionedRV.class, shadowOf(main).getNextStartedActivity()).setup();
        Device.finishBackgroundWork();

        // Turning the device makes the results screen again, and it searches again.
        screen.recreate();
        Device.finishBackgroundWork();

        // After the second search, the result must still be the single group of the two 1024-byte
        // files.
        assertEquals(Set.of(Set.of(a1.getPath(), a2.getPath())), paths(screen.get()));
    }

    @Test
    public void noFilesOfEqualSizeShowTheNoItemLayout() throws Exception {
        // Sizes 100 and 200 differ, so no group forms and only the no-item layout stays visible.
        file(storage, "DCIM/a.jpg", 100, 1);
        file(storage, "DCIM/b.jpg", 200, 1);

        SectionedRV results = results(R.id.btn_image);

        assertTrue(results.findViewById(R.id.noItemFoundLayout).isShown());
        assertEquals(View.GONE, results.findViewById(R.id.data_layout).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.loadingLayout).getVisibility());
    }

    /**
     * Writes file f<i> with sizes[i] bytes of value i, so contents differ and only sizes can
     * match. Judging by the expected maps, each key is the index of its group's first path, and
     * the value lists the group's paths in input order.
     */
    private Map<Integer, List<String>> duplicates(int... sizes) throws Exception {
        String[] paths = new String[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            paths[i] = file(storage, "f" + i, sizes[i], i).getPath();
        }
        return new TreeMap<>(Utility.duplicateFinder(paths));
    }

    private String path(int index) {
        return new File(storage, "f" + index).getPath();
    }

    /**
     * 10,10,10,20,20 gives groups keyed 0 and 3. 1,2,2,2,3,3 leaves the lone 1 out and keys groups
     * at 1 and 4. 10,20,10,20 shows equal sizes need not be adjacent. A single file or
     * all-distinct sizes give an empty map.
     */
    @Test
    public void duplicateFinderGroupsEveryRunOfEqualSizes() throws Exception {
        assertEquals(Map.of(0, List.of(path(0), path(1), path(2)), 3, List.of(path(3), path(4))),
                duplicates(10, 10, 10, 20, 20));
        assertEquals(Map.of(1, List.of(path(1), path(2), path(3)), 4, List.of(path(4), path(5))),
                duplicates(1, 2, 2, 2, 3, 3));
        assertEquals(Map.of(0, List.of(path(0), path(2)), 1, List.of(path(1), path(3))),
                duplicates(10, 20, 10, 20));
        assertEquals(Map.of(), duplicates(5));
        assertEquals(Map.of(), duplicates(1, 2, 3));
    }
}
