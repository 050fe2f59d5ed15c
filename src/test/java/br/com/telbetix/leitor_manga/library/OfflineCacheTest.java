package br.com.telbetix.leitor_manga.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.preference.PreferenceManager;

import app.folder.FileHeader;
import app.offline.CacheListener;
import app.offline.OfflineCache;

import br.com.telbetix.leitor_manga.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job: the offline cache that the reader copies a comic of a storage provider into before opening it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {

    /** A comic on a document provider (SAF), as the file manager hands it to the reader. */
    static FileHeader remote(String name) throws Exception {
        File f = new File(AppStart.context().getCacheDir(), name);
        byte[] bytes = new byte[700 * 1024];
        new Random(name.hashCode()).nextBytes(bytes);
        Files.write(f.toPath(), bytes);
        FileHeader h = FileHeader.fromPath("/tree/primary/" + name, false);
        h.provider = 5;
        h.size = f.length();
        h.uri = Uri.fromFile(f);
        return h;
    }

    /** Opens the header through the cache as the reader does and waits for the copy, if one is made, to finish. */
    static OfflineCache open(FileHeader h) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        OfflineCache cache = new OfflineCache(h);
        cache.listener = new CacheListener() {
            public void onStart() {}
            public void onProgress(int progress) {}
            public void onMessage(String msg) {}
            public void onError(int err) { throw new AssertionError("copy failed: " + err); }
            public void onCacheReady(OfflineCache c) {}
            public void onDone() { done.countDown(); }
        };
        cache.refresh();
        assertTrue(cache.task == null || done.await(20, TimeUnit.SECONDS)); // no task: the stored copy is used as it is
        return cache;
    }

    @Test
    public void copiedFileIsFoundAgainByItsKeyAndTheCacheKeepsToItsSizeLimit() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit()
                .putInt("cache_limiter_type", OfflineCache.LIMITER_MAX_SIZE).putLong("cache_limiter_value_size", 1L).commit(); // 1 MB
        FileHeader first = remote("First.cbz"), second = remote("Second.cbz");
        OfflineCache copied = open(first);
        File copy = new File(copied.entry.path);
        assertEquals(first.size, copy.length());

        OfflineCache again = open(first);
        assertNull(again.task);                         // found by its key: no second copy
        assertEquals(3, again.entry.state);
        assertEquals(copy.getPath(), again.entry.path);

        Thread.sleep(1100);                             // cache dates are in seconds
        open(second);                                   // 1.4 MB in all: the older copy goes
        assertFalse(copy.exists());
        assertEquals(0, new OfflineCache(first).entry.state);
        assertTrue(new File(new OfflineCache(second).entry.path).exists());
    }
}
