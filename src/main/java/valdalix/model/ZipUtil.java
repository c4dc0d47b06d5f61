/*
 * Extracts zip archives from a stream, a file path or a ZipFile, and packs a file or directory
 * tree into a new archive. zip walks the source with the recursive zipFileOrDirectory, while
 * unZipFile checks every entry name with ensureInsideDir before getRealFileName builds the target
 * and creates its parent directories. The two unzip overloads copy every entry's bytes to one
 * destination file rather than into a directory.
 */
package valdalix.model;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip helpers. Both unzip methods catch and print I/O errors instead of throwing them; zip and
 * unZipFile throw them.
 */
public class ZipUtil {

	public static void unzip(InputStream in, String fileToPath) {// in 压缩文件流对象
																	// fileToPath
																	// 解压文件存储位置
		System.setProperty("sun.zip.encoding",
				System.getProperty("sun.jnu.encoding"));
		ZipInputStream zis;
		ZipEntry entry;
		try {
			Log.i("Card", "int1");
			zis = new ZipInputStream(in);
			Log.i("Card", "int2");
			while ((entry = zis.getNextEntry()) != null) {
				// Each entry reopens fileToPath from the start, so with several entries the file
				// ends up holding only the last one's bytes.
				File outFile = new File(fileToPath);
				FileOutputStream fos = new FileOutputStream(outFile);
				byte[] buffer = new byte[1024 * 1024];
				int rc;
				// read returns only the current entry's bytes and -1 at its end, so this inner
				// loop stops at each entry boundary.
				while ((rc = zis.read(buffer)) > 0) {
					fos.write(buffer, 0, rc);
				}
				fos.close();
			}
			zis.close();
			Log.i("Card", "int6");
		} catch (FileNotFoundException e) {
			Log.i("Card", "int4");
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("Card", "int5");
			e.printStackTrace();
		}
	}

	/**
	 * 解压缩
	 * 
	 * @param srcRarPath
	 *            要解压缩的文件路径
	 * @param dstDirectoryPath
	 *            解压缩到哪里
	 */
	public static void unzip(String srcRarPath, String dstDirectoryPath) {// srcRarPath
																			// 要解压缩的文件路径
																			// dstDirectoryPath
																			// 解压缩到哪里
		File file = new File(srcRarPath);
		// A missing or empty source returns quietly without touching the destination.
		if (!file.exists() || file.length() <= 0) {
			return;
		}
		try {
			Log.i("Card", "int1");
			FileInputStream fin = new FileInputStream(file);
			ZipInputStream zis = new ZipInputStream(fin);
			Log.i("Card", "int2");
			ZipEntry entry = zis.getNextEntry();
			Log.i("Card", "int20");
			while (entry != null) {
				// dstDirectoryPath is opened as a file, not a directory; as above, each entry
				// overwrites it.
				File outFile = new File(dstDirectoryPath);
				FileOutputStream fos = new FileOutputStream(outFile);
				byte[] buffer = new byte[1000];
				int n = 0;
				while ((n = zis.read(buffer)) > 0) {
					fos.write(buffer, 0, n);
				}
				fos.close();
				entry = zis.getNextEntry();
			}
			zis.close();
			Log.i("Card", "int6");
		} catch (FileNotFoundException e) {
			Log.i("Card", "int4");
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("Card", "int5");
			e.printStackTrace();
		}
	}

	/**
	 * 压缩多个文件或者单个目录
	 * 
	 * @param fromDirPath
	 *            需要压缩的目录，或者单个的文件
	 * @param zipPath
	 *            压缩后的文件 （完整路径）
	 * @throws IOException
	 */
	public static void zip(String fromDirPath, String zipPath) throws IOException {
		ZipOutputStream zipOutputSteam = null;
		try {
			File file = new File(zipPath);
			File fromDir = new File(fromDirPath);
			zipOutputSteam = new ZipOutputStream(new FileOutputStream(file));
			// A single file becomes one entry under its bare name; for a directory each child is
			// added with an empty prefix, so the directory's own name never appears in entry
			// paths.
			if (fromDir.isFile()) {
				zipFileOrDirectory(zipOutputSteam, fromDir, ""); // 压缩文件
			} else {
				// listFiles returns null when fromDirPath does not exist or cannot be listed,
				// which makes this loop throw NullPointerException; the finally block still closes
				// the stream.
				File[] files = fromDir.listFiles();
				for (int i = 0; i < files.length; i++) { // 压缩目录
					zipFileOrDirectory(zipOutputSteam, files[i], "");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (zipOutputSteam != null) { // 关闭流
				try {
					zipOutputSteam.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adds a file as one entry named dir plus its name, or recurses into a directory with dir
	 * extended by the directory's name and a slash; e.g. dir "" and folder a holding b.txt yields
	 * entry a/b.txt. Empty directories add no entry.
	 */
	private static void zipFileOrDirectory(ZipOutputStream out, File fileToZip, String dir) throws IOException {
		FileInputStream in = null;
		try {
			if (!fileToZip.isDirectory()) { // 压缩文件
				byte[] bufs = new byte[1024 * 4]; // 创建读取缓冲区
				int readLen = 0; // 读取的长度
				in = new FileInputStream(fileToZip);
				// 创建一个ZipEntry
				ZipEntry anEntry = new ZipEntry(dir + fileToZip.getName());
				// 将其添加到ZipoutPutStream
				out.putNextEntry(anEntry);
				while ((readLen = in.read(bufs)) != -1) { // 读取文件，并写入byte数组
					out.write(bufs, 0, readLen);
				}
				out.closeEntry();
			} else {
				File[] files = fileToZip.listFiles();
				for (int i = 0; i < files.length; i++) {
					zipFileOrDirectory(out, files[i], dir + fileToZip.getName() + "/"); // 递归处理
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @Description 解压文件操作
	 * @param fileName
	 *            文件名
	 * @throws ZipException
	 * @throws IOException
	 */
	public static int unZipFile(String fileName, String filePath) throws ZipException, IOException {
		File f = new File(fileName);
		ZipFile zf = new ZipFile(f);
		try {
		Enumeration<?> entries = zf.entries();
		byte[] buffer = new byte[1024];

		while (entries.hasMoreElements()) {
			ZipEntry ze = (ZipEntry) entries.nextElement();
			// Runs before anything is written for the entry, so a name that resolves outside
			// filePath aborts extraction with ZipException; the finally still closes the ZipFile.
			ensureInsideDir(filePath, ze.getName());
			if (ze.isDirectory()) {
				Log.d("upZipFile", "ze.getName() = " + ze.getName());
				String dirstr = filePath + ze.getName();
				// The directory name is re-decoded from ISO-8859-1 bytes as GB2312 before mkdir,
				// while file entries use the name as read.
				dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
				Log.d("upZipFile", "str = " + dirstr);
				File f2 = new File(dirstr);
				f2.mkdir();
				continue;
			}else{
				Log.d("upZipFile", "ze.getName() = " + ze.getName());
				// filePath is joined by plain concatenation here and in getRealFileName, so it
				// needs a trailing separator.
				OutputStream os = new BufferedOutputStream(new FileOutputStream(getRealFileName(filePath, ze.getName())));
				InputStream is = new BufferedInputStream(zf.getInputStream(ze));
				int readLen = 0;
				try {
				while ((readLen = is.read(buffer, 0, 1024)) != -1) {
					os.write(buffer, 0, readLen);
				}
				} finally {
				is.close();
				os.close();
				}
			}
		}
		} finally {
		zf.close();
		}
		Log.d("upZipFile", "finishssssssssssssssssssss");
		return 0;
	}

	/**
	 * Compares canonical paths; the separator added to the prefix keeps a sibling such as /data/xy
	 * from passing for base /data/x, and an entry ../y under /data/x resolves to /data/y and
	 * throws.
	 */
	private static void ensureInsideDir(String baseDir, String entryName) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(baseDir, entryName).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.equals(base) && !target.startsWith(prefix)) {
			throw new ZipException("Entry is outside of the target dir: " + entryName);
		}
	}

	/**
	 * 给定根目录，返回一个相对路径所对应的实际文件名.
	 * 
	 * @param baseDir
	 *            指定根目录
	 * @param absFileName
	 *            相对路径名，来自于ZipEntry中的name
	 * @return java.io.File 实际的文件
	 */
	public static File getRealFileName(String baseDir, String absFileName) {
		// Creates each missing parent directory along the name and returns the file in the last
		// one; e.g. base /sd/out/ and a/b/c.txt create /sd/out/a/ and /sd/out/a/b/ and return
		// c.txt inside it. A name without a slash maps straight into baseDir.
		String[] dirs = absFileName.split("/");
		File ret;
		if (dirs.length > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				baseDir = baseDir + dirs[i] + "/";
				File path = new File(baseDir);
				if (!path.exists()) {
					path.mkdirs();
					Log.d("getRealFileName", "create dir = " + baseDir + "/" + dirs[i]);
				}
			}
			ret = new File(baseDir, dirs[dirs.length - 1]);
			Log.d("upZipFile", "2ret = " + ret);
			return ret;
		}
		ret = new File(baseDir, absFileName);
		return ret;
	}
}
