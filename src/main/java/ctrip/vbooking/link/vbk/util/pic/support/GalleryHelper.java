/*
 * Queries the external image table once, newest first, and folds the rows into one AlbumInfo per
 * bucket id, each holding its ImageInfo entries. getThumbImage can then fetch a small thumbnail
 * for an image id taken from those results.
 */
package ctrip.vbooking.link.vbk.util.pic.support;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Reads the device's pictures from MediaStore, grouped by album (bucket), newest first.
 */
public class GalleryHelper {

    /**
     * The last path segment of a file path ("/a/b/c.jpg" gives "c.jpg"); "" for null.
     */
    public static String getFileName(String filePath) {
        if (filePath == null) {
            return "";
        }
        int slash = filePath.lastIndexOf('/');
        // A path without '/' comes back whole, and a path ending in '/' gives "".
        return slash >= 0 ? filePath.substring(slash + 1) : filePath;
    }

    public static LinkedList<AlbumInfo> getThumbnailsPhotosInfo(Context context) {
        LinkedList<AlbumInfo> albums = new LinkedList<AlbumInfo>();
        ContentResolver resolver = context.getContentResolver();
        // The getInt and getString indexes below follow this array's order. They are 0 id, 1 path,
        // 2 bucket id, 3 bucket name, 4 orientation and 5 date added.
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null) {
                return albums;
            }
            // Insertion order keeps the albums in the order their newest picture appears, and each
            // album's id is the id of that first picture. Rows with a null bucket id share one
            // album, because the map accepts a null key.
            LinkedHashMap<String, AlbumInfo> byBucket = new LinkedHashMap<String, AlbumInfo>();
            while (cursor.moveToNext()) {
                ImageInfo image = new ImageInfo();
                image.id = cursor.getInt(0);
                image.allPath = cursor.getString(1);
                image.path = image.allPath;
                image.rotate = cursor.getInt(4);
                image.createTime = cursor.getString(5);
                String bucket = cursor.getString(2);
                AlbumInfo album = byBucket.get(bucket);
                if (album == null) {
                    album = new AlbumInfo();
                    album.id = image.id;
                    album.displayName = cursor.getString(3);
                    album.images = new ArrayList<ImageInfo>();
                    byBucket.put(bucket, album);
                }
                album.images.add(image);
            }
            // Albums are copied out only after the whole loop. An exception partway through
            // therefore leaves the returned list empty.
            albums.addAll(byBucket.values());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return albums;
    }

    public static Bitmap getThumbImage(Context context, int id) {
        try {
            return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
        } catch (Exception e) {
            return null;
        }
    }
}
