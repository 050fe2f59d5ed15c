/*
 * Key parameter holder on the McEliece CCA2 key parameter base, adding public fields for a finite
 * field (digest), a polynomial (mode), a permutation (padding) and two integer sizes. The
 * constructor only forwards its flag and key-size string, so every added field starts at zero or
 * null.
 */
package app.crypto.signing;

import org.bouncycastle.pqc.legacy.crypto.mceliece.McElieceCCA2KeyParameters;

import org.bouncycastle.pqc.legacy.math.linearalgebra.GF2mField;
import org.bouncycastle.pqc.legacy.math.linearalgebra.PolynomialGF2mSmallM;
import org.bouncycastle.pqc.legacy.math.linearalgebra.Permutation;

public final class SignatureParameters extends McElieceCCA2KeyParameters
{
    public int blockSize;
    public int keySize;
    public GF2mField digest;
    public PolynomialGF2mSmallM mode;
    public Permutation padding;

    public SignatureParameters( boolean isSigning, String desiredKeySize )
    {
        super( isSigning, desiredKeySize );
    }
}
