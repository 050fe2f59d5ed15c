/*
 * Names six Kyber parameter sets as shared constants, three plain and three with an -aes suffix,
 * and each instance carries only its name. Because equals is not overridden, two instances match
 * only when they are the same object.
 */
package app.pqc.kyber;

import org.bouncycastle.crypto.CipherParameters;

public final class KyberParameters
    implements CipherParameters
{
    public static final KyberParameters KYBER512 = new KyberParameters("kyber512");
    public static final KyberParameters KYBER768 = new KyberParameters("kyber768");
    public static final KyberParameters KYBER1024 = new KyberParameters("kyber1024");

    public static final KyberParameters KYBER512_AES = new KyberParameters("kyber512-aes");
    public static final KyberParameters KYBER768_AES = new KyberParameters("kyber768-aes");
    public static final KyberParameters KYBER1024_AES = new KyberParameters("kyber1024-aes");

    public final String name;

    public KyberParameters(String name)
    {
        this.name = name;
    }
}
