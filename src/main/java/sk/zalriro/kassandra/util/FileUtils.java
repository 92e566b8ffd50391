/*
 * Helpers for the local file system and byte streams. They create directories, read whole files or
 * streams into byte arrays, write arrays to files, and copy, move or delete files and directory
 * trees. Most methods return after streaming through a fixed-size buffer until read returns -1.
 * The whole-file writer creates missing parent directories through the directory helper, and
 * moving is a copy followed by a recursive delete.
 */
package sk.zalriro.kassandra.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class FileUtils {

    public static void makeDir(String dirName) throws IOException {
        makeDir(new File(dirName));
    }

    /**
     * Does nothing if the path already exists, even when it is a regular file; otherwise creates
     * every missing parent and throws IOException if that fails.
     */
    public static void makeDir(File dir) throws IOException {
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new IOException("Unable to create directory '" + dir.getAbsolutePath() + "'");
            }
        }
    }

    /**
     * Copies in 64 KiB chunks until end of stream and leaves both streams open for the caller to
     * close.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        final int BUFFERSIZE = 64 * 1024;
        byte buffer[] = new byte[BUFFERSIZE];
        int readed;
        while ((readed = is.read(buffer)) >= 0) {
            os.write(buffer, 0, readed);
        }
    }

    public static byte[] loadFromFileAtOnce(File file) throws IOException {
        InputStream inputStream = new FileInputStream(file);
        try {
            // The array is sized from the file length when this line runs, and the loop below
            // fills it. If the stream ends first, the unread tail stays zero.
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int readed;
            while (offset < data.length && (readed = inputStream.read(data, offset, data.length - offset)) >= 0) {
                offset += readed;
            }
            return data;
        } finally {
            inputStream.close();
        }
    }

    public static byte[] loadFromFileAtOnce(String fileName) throws IOException {
        return loadFromFileAtOnce(new File(fileName));
    }

    /**
     * The stream is closed only when closeStream is true, even if the copy throws.
     */
    public static byte[] loadFromStreamAtOnce(InputStream inputStream, boolean closeStream) throws IOException {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            copyStream(inputStream, os);
            return os.toByteArray();
        } finally {
            if (closeStream) {
                inputStream.close();
            }
        }
    }

    public static void saveToFileAtOnce(File file, byte[] data) throws IOException {
        String fileName = file.getPath();
        // Backslash is checked first and slash only if none is found. For example,
        // "data/out/a.bin" has no backslash, so the slash at index 8 gives makeDir("data/out"). A
        // bare name such as "a.bin" creates no directory.
        int posFileBegin = fileName.lastIndexOf('\\');
        if (posFileBegin == -1) {
            posFileBegin = fileName.lastIndexOf('/');
        }
        if (posFileBegin != -1) {
            makeDir(fileName.substring(0, posFileBegin));
        }
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(data);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    public static void saveToFileAtOnce(String fileName, byte[] data) throws IOException {
        saveToFileAtOnce(new File(fileName), data);
    }

    public static void saveToFileAtOnceAndSetLastModifiedTo(String fileName, byte[] data, Date date) throws IOException {
        File f = new File(fileName);
        saveToFileAtOnce(f, data);
        // A null date keeps the modification time set by the write, and the boolean result of
        // setLastModified is not checked.
        if (date != null) {
            f.setLastModified(date.getTime());
        }
    }

    public static void moveFile(String inputFileName, String outputFileName) throws IOException {
        // If the delete fails, the copy at outputFileName remains, the source is kept or partly
        // deleted, and IOException is raised.
        copyFile(inputFileName, outputFileName);

        File fileToDelete = new File(inputFileName);
        if (!deleteFileOrDir(fileToDelete)) {
            throw new IOException("Unable to delete '" + fileToDelete.getAbsolutePath() + "'");
        }
    }

    public static void copyFile(String inputFileName, String outputFileName) throws IOException {
        InputStream inputFileStream = new FileInputStream(inputFileName);
        try {
            OutputStream outputFileStream = new FileOutputStream(outputFileName);
            try {
                copyStream(inputFileStream, outputFileStream);
            } finally {
                outputFileStream.close();
            }
        } finally {
            inputFileStream.close();
        }
    }

    public static void copyFiles(String srcFileName, String destFileName) throws IOException {
        File srcFile = new File(srcFileName);
        File destFile = new File(destFileName);
        copyFiles(srcFile, destFile);
    }

    /**
     * Recurses depth-first: a directory is recreated at destFile and each child name is copied
     * into the matching path, while a regular file is streamed in 4 KiB blocks.
     */
    public static void copyFiles(File srcFile, File destFile) throws IOException {
        if (!srcFile.exists()) {
            throw new IOException("copyFiles: Can not find source: " + srcFile.getAbsolutePath() + ".");
        } else if (!srcFile.canRead()) {
            throw new IOException("copyFiles: No right to source: " + srcFile.getAbsolutePath() + ".");
        }
        if (srcFile.isDirectory()) {
            if (!destFile.exists()) {
                if (!destFile.mkdirs()) {
                    throw new IOException("copyFiles: Could not create direcotry: " + destFile.getAbsolutePath() + ".");
                }
            }
            String[] list = srcFile.list();
            for (int i = 0; i < list.length; i++) {
                File dest1 = new File(destFile, list[i]);
                File src1 = new File(srcFile, list[i]);
                copyFiles(src1, dest1);
            }
        } else {
            FileInputStream in = null;
            FileOutputStream out = null;
            try {
                try {
                    in = new FileInputStream(srcFile);
                    out = new FileOutputStream(destFile);
                    byte[] buffer = new byte[4096];
                    for (;;) {
                        int bytesRead = in.read(buffer);
                        if (bytesRead >= 0) {
                            out.write(buffer, 0, bytesRead);
                        } else {
                            break;
                        }
                    }
                } catch (IOException ex) {
                    // Wraps any read or write failure with both paths, keeping the original
                    // exception as the cause and its stack trace.
                    IOException wrapper = new IOException("copyFiles: Unable to copy file: " + srcFile.getAbsolutePath() + "to"
                                    + destFile.getAbsolutePath() + ".");
                    wrapper.initCause(ex);
                    wrapper.setStackTrace(ex.getStackTrace());
                    throw wrapper;
                }
            } finally {
                // The input is closed before the output, and each is closed only if its
                // constructor succeeded.
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        }
    }

    /**
     * Unlike copyStream, both streams are closed once the copy loop ends normally.
     */
    public static final void copyInputStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int len;

        while ((len = in.read(buffer)) >= 0) {
            out.write(buffer, 0, len);
        }

        in.close();
        out.close();
    }

    public static boolean deleteFileOrDir(String fileName) {
        return deleteFileOrDir(new File(fileName));
    }

    /**
     * Deletes children depth-first and returns false at the first failure, leaving what was
     * already removed deleted. A path that does not exist is not a directory, so delete() returns
     * false.
     */
    public static boolean deleteFileOrDir(File fileOrDir) {
        if (fileOrDir.isDirectory()) {
            String[] children = fileOrDir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFileOrDir(new File(fileOrDir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return fileOrDir.delete();
    }
}
