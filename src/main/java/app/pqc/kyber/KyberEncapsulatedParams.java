/*
 * Carries a Kyber ciphertext and a separate tag together with the parameter set they belong to.
 */
package app.pqc.kyber;

import app.crypto.AsymmetricKeyParams;

import org.bouncycastle.util.Arrays;

public final class KyberEncapsulatedParams
    extends AsymmetricKeyParams
{
    public final byte[] cipherText;
    public final byte[] tag;

    public KyberEncapsulatedParams(KyberParameters params, byte[] cipherText, byte[] tag)
    {
        super(params, false);

        this.cipherText = Arrays.clone(cipherText);
        this.tag = Arrays.clone(tag);
    }

    public KyberEncapsulatedParams(KyberParameters params, byte[] cipherText)
    {
        super(params, false);

        // Splits a combined buffer so the last 32 bytes become the tag and the rest the
        // ciphertext, e.g. 800 bytes give 768 plus 32. The other constructor takes both parts
        // already separated and copies each.
        this.cipherText = Arrays.copyOfRange(cipherText, 0, cipherText.length - 32);
        this.tag = Arrays.copyOfRange(cipherText, cipherText.length - 32, cipherText.length);
    }
}
