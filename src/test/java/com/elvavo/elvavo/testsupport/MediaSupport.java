package com.elvavo.elvavo.testsupport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.FileProvider;

import com.elvavo.elvavo.utils.FileUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The device's media (host part): a MediaStore stand-in over real files in the device's external
 * storage, as a device's media provider answers the gallery's queries (images and videos, one row a
 * file, with its bucket), the pictures and videos put there, and what the media decoder reads in
 * the videos.
 */
public final class MediaSupport {

    private MediaSupport() {
    }

    /** The media store: columns in the order a device's media provider gives them (_id, _data first). */
    public static final class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"images", "video"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                        + " bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER, date_modified INTEGER,"
                        + " mime_type TEXT, _size INTEGER, duration INTEGER)");
            }
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPathSegments().contains("video") ? "video" : "images";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // As the device's provider: the selection is put in parentheses (the gallery's
            // "1) GROUP BY 1,(2" groups by bucket this way).
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(table(uri));
            if (uri.getPathSegments().size() > 3) {
                builder.appendWhere("_id = " + Long.parseLong(uri.getLastPathSegment()));
            }
            return builder.query(db, projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return uri.buildUpon().appendPath(String.valueOf(db.insert(table(uri), null, values))).build();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /** A row's file (its _data), as the device's provider opens it for a reader. */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor row = query(uri, new String[]{"_data"}, null, null, null)) {
                if (!row.moveToFirst()) {
                    throw new FileNotFoundException(uri.toString());
                }
                return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
    }

    private static MediaStoreProvider provider;

    /** Registers the media store for this test (authority "media"). */
    public static void install() {
        provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * A device's public folders (Download, Pictures) lie in its external storage, which the app's
     * file provider shares; the provider and the app's files keep their folders in static caches:
     * this test's, as in a new process.
     */
    public static void publicFolders() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        for (Field folders : new Field[]{FileProvider.class.getDeclaredField("sCache"),
                FileUtil.class.getDeclaredField("directoryCache")}) {
            folders.setAccessible(true);
            ((Map<?, ?>) folders.get(null)).clear();
        }
    }

    /** A JPEG photo of one colour in the gallery's bucket, as the camera app leaves it. */
    public static File addPhoto(String bucket, String name, Color color, long takenMs) throws IOException {
        addPicture(bucket, name, jpeg(color), takenMs);
        return new File(new File(Environment.getExternalStorageDirectory(), "DCIM/" + bucket), name);
    }

    /** A JPEG picture in the gallery's bucket; its media store URI, as the gallery app hands out a picked one. */
    public static Uri addPicture(String bucket, String name, byte[] jpeg, long takenMs) throws IOException {
        File file = new File(new File(Environment.getExternalStorageDirectory(), "DCIM/" + bucket), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), jpeg);
        return add("images", file, bucket, "image/jpeg", takenMs, 0);
    }

    /**
     * A video in the gallery's bucket: a file with an mp4 header, which the device's media decoder
     * (Robolectric's media retriever, told here what it holds) reads as 320 x 240 frames of this
     * length.
     */
    public static File addVideo(String bucket, String name, long durationMs, long takenMs) throws IOException {
        File file = new File(new File(Environment.getExternalStorageDirectory(), "DCIM/" + bucket), name);
        file.getParentFile().mkdirs();
        byte[] data = new byte[4096];
        byte[] header = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'};
        System.arraycopy(header, 0, data, 0, header.length);
        Files.write(file.toPath(), data);
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        // A thumbnail is the frame in the middle of the video.
        ShadowMediaMetadataRetriever.addFrame(path, durationMs * 1000 / 2, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        add("video", file, bucket, "video/mp4", takenMs, durationMs);
        return file;
    }

    /** A 320 x 240 JPEG picture of one colour. */
    public static byte[] jpeg(Color color) throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static Uri add(String table, File file, String bucket, String mime, long takenMs, long durationMs) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        values.put("bucket_id", bucket.hashCode());
        values.put("bucket_display_name", bucket);
        values.put("datetaken", takenMs);
        values.put("date_modified", takenMs / 1000);
        values.put("mime_type", mime);
        values.put("_size", file.length());
        values.put("duration", durationMs);
        return provider.insert(Uri.parse("content://media/external/" + table + "/media"), values);
    }
}
