/*
 * Counterpart key parameter holder on the McEliece CCA2 base, adding two integer sizes and a GF(2)
 * matrix named digest; the constructor leaves all three at zero or null.
 */
package app.crypto.signing;

import org.bouncycastle.pqc.legacy.crypto.mceliece.McElieceCCA2KeyParameters;

import org.bouncycastle.pqc.legacy.math.linearalgebra.GF2Matrix;

public final class VerificationParameters extends McElieceCCA2KeyParameters
{
    public int blockSize;
    public int keySize;

    public GF2Matrix digest;

    public VerificationParameters( boolean isSigning, String desiredKeySize )
    {
        super( isSigning, desiredKeySize );
    }
}
