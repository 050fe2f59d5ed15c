/*
 * Public key for an HQC parameter set, flagged non-private to the base class, holding its own copy
 * of the encoded bytes.
 */
package app.crypto.hqc;

import app.crypto.AsymmetricKeyParams;

import org.bouncycastle.util.Arrays;

public final class HqcPublicKey extends AsymmetricKeyParams
{
    public final byte[] encoding;

    public HqcPublicKey( HqcParameters params, byte[] encoding )
    {
        super( params, false );

        this.encoding = Arrays.clone( encoding );
    }
}
