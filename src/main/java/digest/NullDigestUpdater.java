package digest;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/** A {@link DigestUpdater} implementation that performs no digest update at all. */
public final class NullDigestUpdater implements Key {
    /**
     * It holds no state, so one shared instance serves all callers and leaves every digest
     * unchanged.
     */
    public static final NullDigestUpdater INSTANCE = new NullDigestUpdater();

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
