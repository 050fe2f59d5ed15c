/*
 * Bundles the parts of a Kyber private key (secret, public key bytes and hash, a random seed and a
 * pseudo-random value) with its parameter set. Each array is copied in the constructor, so later
 * changes to the caller's arrays do not reach this object.
 */
package app.pqc.kyber;

import app.crypto.AsymmetricKeyParams;

import org.bouncycastle.util.Arrays;

public final class KyberPrivateParams
    extends AsymmetricKeyParams
{
    public final byte[] secret;
    public final byte[] publicKeyBytes;
    public final byte[] publicKeyHash;
    public final byte[] randomSeed;
    public final byte[] pseudoRandom;

    public KyberPrivateParams(KyberParameters params, byte[] secret, byte[] publicKeyBytes, byte[] publicKeyHash, byte[] randomSeed, byte[] pseudoRandom)
    {
        super(params, true);

        this.secret = Arrays.clone(secret);
        this.publicKeyBytes = Arrays.clone(publicKeyBytes);
        this.publicKeyHash = Arrays.clone(publicKeyHash);
        this.randomSeed = Arrays.clone(randomSeed);
        this.pseudoRandom = Arrays.clone(pseudoRandom);
    }
}
