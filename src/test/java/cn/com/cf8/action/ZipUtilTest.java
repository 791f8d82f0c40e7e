/*
 * Checks ZipUtil.unzip against one-entry archives built in a JUnit temporary folder. An entry must
 * land under the target folder whether or not the target path ends in a slash, even when its
 * parent folder has no entry of its own. An entry whose name climbs out of the target with .. must
 * make unzip throw IOException.
 */
package cn.com.cf8.action;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a zip holding a single entry with the given name and the two UTF-8 bytes "db" as
     * content, so each test can read the file back and compare it to that text.
     */
    private File zipOf(String entry) throws Exception {
        File zip = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write("db".getBytes("UTF-8"));
            out.closeEntry();
        }
        return zip;
    }

    @Test public void unzipWritesEntriesUnderTheTargetFolder() throws Exception {
        File dest = tmp.newFolder("out");
        ZipUtil.unzip(zipOf("search.db").getPath(), dest.getPath() + "/");
        assertEquals("db", new String(Files.readAllBytes(new File(dest, "search.db").toPath()), "UTF-8"));
        // a file in a subfolder that has no entry of its own
        ZipUtil.unzip(zipOf("db/search.db").getPath(), dest.getPath());
        assertEquals("db", new String(Files.readAllBytes(new File(dest, "db/search.db").toPath()), "UTF-8"));
    }

    @Test(expected = java.io.IOException.class)
    public void unzipRefusesAnEntryOutsideTheTargetFolder() throws Exception {
        ZipUtil.unzip(zipOf("../evil.db").getPath(), tmp.newFolder("in").getPath());
    }
}
