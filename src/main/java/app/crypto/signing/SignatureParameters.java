package app.crypto.signing;

import pqcparams.BaseKeyParameters;

import settings.DigestSettings;
import settings.ModeSettings;
import settings.PaddingSettings;

/**
 * Mutable holder. The constructor passes only the signing flag and key size to the base; the other
 * fields are set afterwards.
 */
public final class SignatureParameters extends BaseKeyParameters
{
    public int blockSize;
    public int keySize;
    public DigestSettings digest;
    public ModeSettings mode;
    public PaddingSettings padding;

    public SignatureParameters( boolean isSigning, String desiredKeySize )
    {
        super( isSigning, desiredKeySize );
    }
}
