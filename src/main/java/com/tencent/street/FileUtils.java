/*
 * Helpers for free storage size, a string format with a one-byte length, whole-stream reads and
 * the app's data files. writeString and readString form a pair: the byte layout one writes is what
 * the other reads.
 */
package com.tencent.street;

import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static long getAvailableStorage(String path) {
        long size = 0;
        try {
            // Available space is block size times available blocks; any exception, such as a bad
            // path, leaves the result at 0.
            StatFs stfs = new StatFs(path);
            long blockSize = stfs.getBlockSize();
            long availBlocks = stfs.getAvailableBlocks();
            size = blockSize * availBlocks;
        } catch (Exception e) {
        }
        return size;
    }

    public static String readString(InputStream in) throws Exception {
        int len = in.read();
        // A length of 0 marks an empty or null string, and -1 at the end of the stream also reads
        // as empty.
        if (len <= 0) {
            return "";
        }
        byte[] buf = new byte[len];
        in.read(buf, 0, len);
        return new String(buf);
    }

    public static void writeString(OutputStream out, String str)
            throws Exception {
        if (str == null || str.length() == 0) {
            out.write(0);
        } else {
            byte[] buf = str.getBytes();
            int len = buf.length;
            out.write(len);
            out.write(buf);
        }
    }

    public static byte[] readAllBytes(InputStream is) throws IOException {
        byte[] buffer = new byte[10240];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            int readLen;
            // Reads in 10 KB chunks until read returns -1; an EOFException ends the loop and keeps
            // the bytes read so far.
            while ((readLen = is.read(buffer)) != -1) {
                bos.write(buffer, 0, readLen);
            }
        } catch (EOFException eofexc) {
        }

        return bos.toByteArray();
    }

    public static File getDataFile(String fileName) {
        // Resolves to a files folder under the system data directory and creates it when missing;
        // it needs StreetView's application context.
        String path = "/data/" + StreetView.getAppContext().getPackageName()
                + "/files";
        File fileDir = new File(Environment.getDataDirectory(), path);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File file = new File(fileDir, fileName);
        return file;
    }

}
