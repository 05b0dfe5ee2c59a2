/*
 * Downloads images over HTTP and keeps their bytes in a record store, with an in-memory Hashtable
 * mapping caller keys to record ids. The single instance from getInstance deletes and recreates
 * the store when it is built, so stored bytes never outlive the instance that wrote them.
 * downloadToCache answers from the store when the key is known. Otherwise it fetches, stores and
 * indexes the bytes, and wipes the store first when they would exceed the free space measured at
 * open time.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.rms.RecordStore;

public final class ImageCache {
    private static ImageCache instance;
    private RecordStore store = null;
    /**
     * Maps a caller key to an Integer record id in store; it must be cleared whenever the store is
     * recreated, because the old ids no longer exist.
     */
    private Hashtable cache = new Hashtable();
    /**
     * Free space measured when the store was last opened; adding records does not update it.
     */
    public int availableSize = 0;

    private ImageCache() {
        openStore();
    }

    private void openStore() {
        // Deleting first means every open starts from an empty store. If opening fails, store
        // keeps its previous value (null on first use) and the error is only printed.
        deleteStore();
        try {
            store = RecordStore.openRecordStore("image_store", true);
            availableSize = store.getSizeAvailable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public final byte[] downloadToCache(String urlString, String key) {
        byte[] imageData = null;
        InputStream inputStream = null;
        HttpConnection httpConnection = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            // Any failure in this lookup falls through to a fresh download.
            Integer idx = (Integer) cache.get(key);
            if (idx != null) {
                return store.getRecord(idx.intValue());
            }
        } catch (Exception e) {
        }

        try {
            // The connection is cast to HttpConnection, so a non-HTTP URL throws here and is
            // caught below, leaving the result null.
            httpConnection = (HttpConnection) Connector.open(new String(urlString));
            inputStream = ((InputConnection) httpConnection).openInputStream();
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }

            imageData = byteArrayOutputStream.toByteArray();
            int storeSize = store.getSize();
            // start over with an empty store when it would overflow
            if ((storeSize + imageData.length) >= availableSize) {
                // Example: 9000 bytes used plus a 2000-byte image, against 10000 available,
                // triggers the reset. openStore recreates an empty store and refreshes
                // availableSize, and clearing the table drops the stale ids. The store is closed
                // first, as an open store cannot be deleted.
                store.closeRecordStore();
                openStore();
                cache.clear();
            }

            int recordId = store.addRecord(imageData, 0, imageData.length);
            cache.put(key, new Integer(recordId));

            inputStream.close();
            httpConnection.close();
            // Nulling them after closing keeps finally from closing them a second time.
            inputStream = null;
            httpConnection = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (httpConnection != null) {
                    httpConnection.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }

        // Null when the download failed before the bytes were collected; if storing failed
        // afterwards, the bytes are still returned but not indexed.
        return imageData;
    }

    public static void deleteStore() {
        try {
            // Errors such as the store not existing are ignored.
            RecordStore.deleteRecordStore("image_store");
        } catch (Exception e) {
        }
    }
}
