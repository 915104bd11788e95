/*
 * Checks ZipUtils.unzip on archives built in a temporary folder. The zip() helper takes
 * alternating entry names and texts, and each test checks both the boolean result and what reached
 * the disk.
 */
package com.xl.thunder.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments come in pairs. zip("a.webp", "A", "sub/b.webp", "B") writes two entries, and an
     * odd count throws ArrayIndexOutOfBoundsException at i + 1.
     */
    private File zip(String... namesAndTexts) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            }
        }
        return file;
    }

    @Test
    public void unzipWritesEntriesIntoTheTarget() throws Exception {
        File dst = new File(tmp.getRoot(), "pack");
        // The target folder does not exist beforehand, so unzip has to create it as well as the
        // nested sub folder.
        assertTrue(ZipUtils.unzip(zip("a.webp", "A", "sub/b.webp", "B"), dst));
        assertArrayEquals("B".getBytes("UTF-8"), Files.readAllBytes(new File(dst, "sub/b.webp").toPath()));
    }

    @Test
    public void unzipRefusesAnEntryOutsideTheTarget() throws Exception {
        File dst = new File(tmp.getRoot(), "pack");
        // "../x" resolves to a file next to the target folder. The unzip must fail and leave
        // nothing at that spot.
        assertFalse(ZipUtils.unzip(zip("../x", "evil"), dst));
        assertFalse(new File(tmp.getRoot(), "x").exists());
        // a sibling folder whose name starts with the target's is outside it too
        assertFalse(ZipUtils.unzip(zip("../pack2/y", "evil"), dst));
        // "../pack2/y" resolves to tmp/pack2/y, whose path text begins with tmp/pack. A bare
        // string-prefix test would count it as inside the target, so containment has to respect
        // folder boundaries.
        assertFalse(new File(tmp.getRoot(), "pack2/y").exists());
    }

    @Test
    public void unzipOfAnArchiveWithNoFileOrNoArchiveFails() throws Exception {
        // An archive holding only a folder entry counts as a failure, and so does an archive file
        // that does not exist; neither throws.
        assertFalse(ZipUtils.unzip(zip("dir/", ""), tmp.newFolder()));
        assertFalse(ZipUtils.unzip(new File(tmp.getRoot(), "missing.zip"), tmp.newFolder()));
    }
}
