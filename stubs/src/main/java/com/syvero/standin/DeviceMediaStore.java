package com.syvero.standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * STAND-IN for the device's media index (the system MediaStore of pictures and videos) that the
 * gallery lists. Here the device's media are the files in the shared DCIM and Pictures folders of
 * this machine's external storage; the type comes from the file name, the size of a picture from
 * its header. {@link #savePicture} puts a picture there, as taking a photo or downloading one does.
 */
public final class DeviceMediaStore {

    /**
     * One picture or video: path, MIME type, byte size, width, height, rotation, title, time.
     */
    public static final class Media {
        public String path;
        public String mimeType;
        public long size;
        public int width;
        public int height;
        public int rotation;
        public String title;
        public long modified;
    }

    private DeviceMediaStore() {
    }

    /**
     * Every picture and video, newest first.
     */
    public static List<Media> query() {
        List<Media> list = new ArrayList<>();
        for (String folder : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES}) {
            collect(Environment.getExternalStoragePublicDirectory(folder), list);
        }
        Collections.sort(list, new Comparator<Media>() {
            @Override
            public int compare(Media a, Media b) {
                return Long.compare(b.modified, a.modified);
            }
        });
        return list;
    }

    /**
     * Saves a picture into the DCIM folder as name (.jpg or .png) and returns its file.
     */
    public static File savePicture(Bitmap bitmap, String name) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap.CompressFormat format = name.toLowerCase(Locale.ROOT).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    private static void collect(File dir, List<Media> list) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, list);
                continue;
            }
            String mime = mimeType(file.getName());
            if (mime == null) {
                continue;
            }
            Media media = new Media();
            media.path = file.getAbsolutePath();
            media.mimeType = mime;
            media.size = file.length();
            media.title = file.getName();
            media.modified = file.lastModified();
            if (mime.startsWith("image")) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                try (InputStream in = new FileInputStream(file)) {
                    BitmapFactory.decodeStream(in, null, o);
                } catch (IOException e) {
                    continue;
                }
                media.width = Math.max(0, o.outWidth);
                media.height = Math.max(0, o.outHeight);
            }
            list.add(media);
        }
    }

    private static String mimeType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".gif")) {
            return "image/gif";
        } else if (n.endsWith(".mp4")) {
            return "video/mp4";
        } else if (n.endsWith(".3gp")) {
            return "video/3gpp";
        } else if (n.endsWith(".mov")) {
            return "video/quicktime";
        }
        return null;
    }
}
