package app.crypto.signing;

import pqcparams.BaseKeyParameters;

import settings.DigestSpec;

/**
 * Like SignatureParameters, but keeps only block size, key size and a digest spec.
 */
public final class VerificationParameters extends BaseKeyParameters
{
    public int blockSize;
    public int keySize;

    public DigestSpec digest;

    public VerificationParameters( boolean isSigning, String desiredKeySize )
    {
        super( isSigning, desiredKeySize );
    }
}
