/*
 * Static helpers for local files. They check whether a path names an existing regular file, and
 * pick a base data directory: the external storage root when it is mounted, otherwise the
 * app-private files directory. They also append text to a crash log, make sure a photo folder and
 * file exist, read a text file in ten-line batches through a listener, and delete files or whole
 * directory trees. The photo directory is the base directory plus the folder-name constant, with
 * the context taken from the application singleton. No state is kept between calls.
 */
package com.valrelia.client.app.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.valrelia.client.app.EDJApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtils {

	public final static String BASE_FOLDER_NAME = "pinche";

	/**
	 * Returns true only for a non-empty path naming an existing regular file; null, empty strings,
	 * missing paths and directories all give false.
	 */
	public static boolean isFileExist(String filePath) {
		boolean ret = false;
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists() && file.isFile()) {
				ret = true;
			}
		}
		return ret;
	}

	public final static String FILE_EXTENSION_SEPARATOR = ".";

	/**
	 * Uses the external storage root only when its state equals MEDIA_MOUNTED; otherwise it reads
	 * the files directory from ctx, so ctx must be non-null in that case.
	 */
	public static String getBaseDataDir(Context ctx) {

		String path = null;

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdCardRoot = Environment
					.getExternalStorageDirectory();
			path = sdCardRoot.getPath();
		} else {
			path = ctx.getFilesDir().getPath();
		}

		return path;
	}

	/**
	 * Appends infos to crash/crash.txt line by line, creating the parent folders and the file on
	 * first use. Every line is written with a trailing newline. Exceptions are printed and
	 * swallowed, so the caller gets no failure signal.
	 */
	public static void saveCrashLog(String infos) {
		String crashlogName = "crash.txt";
		String crashlogFolderName = "crash";
		String filePath = "mnt/sdcard/Android/data/com.valrelia.client.app/" + crashlogFolderName + "/"
				+ crashlogName;
		BufferedReader reader = null;
		BufferedWriter bw = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(infos.getBytes())));
			// The true flag opens the file in append mode, so earlier crash entries are kept.
			bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file, true)));
			String bStr = null;
			while ((bStr = reader.readLine()) != null) {
				bw.write(bStr);
				bw.write("\n");
			}
			bw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the folder and the file only if they are absent and returns the file; an existing
	 * file is returned as is, not truncated. An IOException from createNewFile reaches the caller.
	 */
	public static File createPhotoFile(String path, String filename) throws IOException {
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, filename);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}
	
	/**
	 * For example, with external storage mounted at /storage/emulated/0 this yields
	 * /storage/emulated/0/pinche.
	 */
	public static String getSavedPhotoDir() {
	    return getBaseDataDir(EDJApp.getInstance().getApplicationContext()) + "/" + BASE_FOLDER_NAME;
	}

	/**
     * 从自定义的地址读取文件，每读满10行回调一次
     * 
     * @param fileInput
     * @param listener
     * @throws IOException
     */
    public static void getTextFromFile(File fileInput,
            onReadLineListener listener) throws IOException {
        // Lines are joined with no separator. On every tenth line the buffer goes to the listener
        // with the running count, then it is cleared. A 23-line file gives callbacks with counts
        // 10 and 20, then the last three lines with count 23, then onReadFinish. An empty file
        // gives only onReadFinish.
        BufferedReader inputReader = new BufferedReader(new FileReader(
                fileInput));
        StringBuffer textBuf = new StringBuffer();
        String line = null;
        int line_count = 0;
        try {
            while ((line = inputReader.readLine()) != null) {
                textBuf.append(line);
                if (listener != null) {
                    // line_count is still zero-based at this point, so line_count + 1 counts the
                    // current line.
                    if ((line_count + 1) % 10 == 0) {
                        listener.onReadLine(textBuf.toString(), line_count + 1);
                        textBuf = new StringBuffer();
                    }
                }
                line_count++;
            }
            if (listener != null) {
                if (textBuf.length() > 0) {
                    listener.onReadLine(textBuf.toString(), line_count);
                }
                listener.onReadFinish();
            }
        } finally {
            // Closing in finally releases the file even when the listener throws.
            inputReader.close();
        }
    }

    /**
     * onReadLine receives a batch of joined lines and the total number of lines read so far;
     * onReadFinish runs once, after the last batch.
     */
    public interface onReadLineListener {
        public void onReadLine(String line, int line_count);

        public void onReadFinish();
    }
    
    public static void writeToLocationFile(String text, String filePath) {
    }
    
 // 删除一个文件
    public static void deleteFile(File file) {
        // Deletion is depth first, removing children before their directory, because File.delete
        // fails on a non-empty directory. A null listFiles result goes straight to deleting the
        // directory itself. Results of delete are not checked.
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files == null) {
                    file.delete();
                } else {
                    for (File f : files) {
                        deleteFile(f);
                    }
                    file.delete();
                }
            } else {
                file.delete();
            }
        }
    }
}
