/*
 * Checks that unzipping creates folders, including parents that have no entry of their own, and
 * returns one WallpaperInfo for each file entry only.
 */
package com.baidu.locker.util;

import com.baidu.locker.wallpaper.WallpaperInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void foldersAreMadeAndOnlyTheFilesListed() throws Exception {
        // The archive holds a folder entry "set/", a 3-byte file inside it, and "more/b.png" whose
        // folder has no entry, so the extractor must create that parent itself.
        File zip = tmp.newFile("w.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("set/"));
            out.putNextEntry(new ZipEntry("set/a.png"));
            out.write(new byte[] {1, 2, 3});
            out.putNextEntry(new ZipEntry("more/b.png"));
            out.write(new byte[] {4});
        }
        File dest = new File(tmp.getRoot(), "out");

        List<WallpaperInfo> list = ZipUtils.unzip(zip, dest, true);
        // Three entries go in, but the folder entry is not listed, which leaves 2; a.png must also
        // be written in full, 3 bytes.
        assertEquals(2, list.size());
        assertEquals(3, new File(dest, "set/a.png").length());
        assertTrue(new File(dest, "more/b.png").isFile());
    }
}
