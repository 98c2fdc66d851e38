/*
 * Turns a content or file Uri into a file system path by reading the MediaStore DATA column. From
 * KitKat on, getPath routes through document handling: media documents are looked up by id in
 * external images, downloads documents by a numeric id under the public downloads Uri, other
 * content Uris are queried directly and file Uris give their path. Older releases query the Uri as
 * it is. Each lookup yields null when nothing matches or the query fails.
 */
package com.ym.ecpark.common.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriPathUtils2 {

    /**
     * Reads only the DATA column of the first row; any query error is swallowed, and the cursor is
     * closed in finally so it is released even when reading it throws.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        String res = null;

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                res = cursor.getString(column_index);
            }

        } catch (Exception e) {
            // 查询失败时返回null
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return res;
    }

    /**
     * 根据Uri获取文件路径
     */
    public static String getPath(Context context, Uri uri) {
        // From KitKat on every Uri passes through getPathFromDocument, which also covers plain
        // content and file Uris.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? getPathFromDocument(context, uri) : getPathLegacy(context, uri);
    }


    @SuppressLint({"NewApi"})
    private static String getPathFromDocument(Context context, Uri uri) {
        String path = null;

        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String id;
            // Media document ids have the form "type:id"; the part after the colon is the row id,
            // and the lookup always uses the external images table whatever the type.
            if (isMediaDocument(uri)) {
                id = docId.split(":")[1];
                String[] selectionArgs = new String[]{id};
                path = queryDataColumn(context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                id = docId;
                // The downloads document id is used as a numeric row id; a non-numeric id
                // leaves the path null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    path = queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    path = null;
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = queryDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        }

        return path;
    }

    private static String getPathLegacy(Context context, Uri uri) {
        return queryDataColumn(context, uri, null, null);
    }

    /**
     * Matching on authority identifies the system downloads and media document providers.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

}
