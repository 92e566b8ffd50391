package sk.zalriro.kassandra.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	/**
	 * Returns a zip archive holding the file as its only entry, named as the file.
	 */
	public static byte[] zipFile(File file) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		InputStream is = new FileInputStream(file);
		try {
			zos.putNextEntry(new ZipEntry(file.getName()));
			FileUtils.copyStream(is, zos);
			zos.closeEntry();
		} finally {
			is.close();
			zos.close();
		}
		return bos.toByteArray();
	}
}
