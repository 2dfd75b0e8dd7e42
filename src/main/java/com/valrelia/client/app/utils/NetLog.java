/*
 * Works out a log directory, reads a log file back as text, lists the files in that directory,
 * deletes files or whole directory trees, and appends text to a file. getBaseDir caches the
 * directory path in a static field, so the storage state is checked only on the first call. The
 * read and append methods catch I/O errors, print the stack trace and do not rethrow.
 */
package com.valrelia.client.app.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.valrelia.client.app.EDJApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 用于网络监控debug
 * 
 */
public class NetLog {
	// 换行符
	public static final String Newline = "\r\n";
	/**
	 * Cached log directory path; null until the first getBaseDir call, then fixed for the life of
	 * the process.
	 */
	private static String baseDir;

	private static String getBaseDir() {
		if (baseDir == null) {
			// 根目录
			String rootPath = "";
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				rootPath = Environment.getExternalStorageDirectory().getPath();
			}
			// Falls back to the app's internal files directory when external storage is not
			// mounted, because rootPath is still empty then.
			if (TextUtils.isEmpty(rootPath)) {
				rootPath = EDJApp.getInstance().getFilesDir().getPath();
			}
			// The trailing slash lets callers append a file name directly.
			baseDir = rootPath + File.separator + "Android/data/com.valrelia.client.app/NetLog/";
		}
		return baseDir;
	}

	/**
	 * 网络请求日志保存入口，目前为空实现
	 * 
	 * @param log
	 */
	public static void saveNetLog(String log) {
	}

	/**
	 * 读取日志
	 * 
	 * @param file
	 * @return
	 */
	public static String getNetLog(String file) {
		// The empty string is returned for an empty path, a missing file, or any read error; a
		// failure mid-read never yields partial text, because text is assigned only after the loop
		// ends.
		String text = "";
		if (!TextUtils.isEmpty(file)) {
			File f = new File(file);
			if (!f.exists()) {
				return text;
			}
			FileReader fReader = null;
			BufferedReader reader = null;
			try {
				fReader = new FileReader(f);
				StringBuilder builder = new StringBuilder();
				reader = new BufferedReader(fReader);
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine strips "\r\n" or "\n", so every line comes back ending in "\n",
					// including a last line that had no terminator.
					builder.append(line).append("\n");
				}
				text = builder.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// fReader is closed on its own in case the BufferedReader was never created.
				if (fReader != null) {
					try {
						fReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return text;
	}

	/**
	 * 查询文件
	 * 
	 * @return
	 */
	public static File[] querryNetLogFile() {
		File file = new File(getBaseDir());
		if (!file.exists()) {
			// Returns null when the directory does not exist; listFiles can also return null if
			// the path is not a directory.
			return null;
		} else {
			return file.listFiles();
		}
	}

	/**
	 * 删除某个文件
	 * 
	 * @param filePath
	 */
	public static void deleteLogFile(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			deleteFile(new File(filePath));
		}
	}

	/**
	 * Deletes depth first, children before their directory, because File.delete fails on a
	 * non-empty directory; the result of each delete is ignored.
	 */
	private static void deleteFile(File file) {
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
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

	/**
	 * 写入日志
	 * 
	 * @param path
	 * @param text
	 */
	private static void write(String path, String text) {
		// Nothing is written when either the path or the text is empty.
		if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(text)) {
			File file = new File(path);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileWriter fWriter = null;
			try {
				// Append mode, so each call adds text to the end of the file instead of replacing
				// it.
				fWriter = new FileWriter(path, true);
				fWriter.write(text);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fWriter != null) {
					try {
						fWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
}
