/*
 * A photo file is created in a subfolder of a temporary directory, and then the top directory is
 * deleted. deleteFile must therefore remove non-empty subfolders as well as the directory itself.
 */
package com.valrelia.client.app.utils;

import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/**
 * 文件工具：删除目录时连同目录本身一起删除
 */
public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deleteFileRemovesTheDirectoryAndItsContents() throws Exception {
        File dir = tmp.newFolder("pinche");
        FileUtils.createPhotoFile(new File(dir, "photos").getPath(), "head.jpg");
        FileUtils.deleteFile(dir);
        assertFalse(dir.exists());
    }
}
