/*
 * Private key for an HQC parameter set, passed to the base class with the private flag true;
 * encoding is a public, mutable field.
 */
package app.crypto.hqc;

import app.crypto.AsymmetricKeyParams;

import org.bouncycastle.util.Arrays;

public final class HqcPrivateKey extends AsymmetricKeyParams
{
    // Encoded form of the private key
    public byte[] encoding;

    public final byte[] getEncoded()
    {
        // Returns a copy, so changing the returned array leaves the stored encoding intact.
        return Arrays.clone( encoding );
    }

    public HqcPrivateKey( HqcParameters params )
    {
        super( params, true );
    }
}
