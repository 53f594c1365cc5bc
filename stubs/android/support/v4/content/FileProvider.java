/*
 * Stand-in for android.support.v4.content.FileProvider (Android support library, not served here):
 * getUriForFile maps a file under one of the roots of the provider's FILE_PROVIDER_PATHS resource to
 * content://<authority>/<root name>/<relative path>, and the provider opens such a uri for reading.
 */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String rootPath = root.getValue().getAbsolutePath();
            if (path.startsWith(rootPath + "/")) {
                return new Uri.Builder().scheme("content").authority(authority)
                        .encodedPath(Uri.encode(root.getKey()) + "/" + Uri.encode(path.substring(rootPath.length() + 1), "/")).build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }

    /** name -> root directory, read from the provider's android.support.FILE_PROVIDER_PATHS meta-data */
    private static Map<String, File> roots(Context context, String authority) {
        Map<String, File> roots = new LinkedHashMap<String, File>();
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        try {
            XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(), "android.support.FILE_PROVIDER_PATHS");
            for (int type; (type = parser.next()) != XmlResourceParser.END_DOCUMENT; ) {
                if (type != XmlResourceParser.START_TAG) continue;
                String tag = parser.getName();
                // Only external-path and external-cache-path count here; the library also maps
                // files-path, cache-path and others.
                File base = "external-path".equals(tag) ? android.os.Environment.getExternalStorageDirectory()
                        : "external-cache-path".equals(tag) ? context.getExternalCacheDir() : null;
                if (base != null) {
                    String sub = parser.getAttributeValue(null, "path");
                    roots.put(parser.getAttributeValue(null, "name"), new File(base, sub == null ? "." : sub).getCanonicalFile());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return roots;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File root = roots(getContext(), uri.getAuthority()).get(uri.getPathSegments().get(0));
        if (root == null) throw new FileNotFoundException(uri.toString());
        String path = uri.getPath().substring(uri.getPathSegments().get(0).length() + 2);
        // Mode is ignored, always read-only here; the library honors it.
        return ParcelFileDescriptor.open(new File(root, path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Only .apk is typed here; the library maps any extension.
        return uri.getPath().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Null here; the library returns display name and size.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Throws here; the library deletes the file.
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
