/*
 * Holds a salt and an iteration count and converts them to and from an ASN.1 SEQUENCE of an OCTET
 * STRING and an optional INTEGER. fromObject and toASN1Primitive agree on 12 as the default count,
 * so that value is never written and is restored on parsing.
 */
package app.asn1.params;

import org.bouncycastle.util.Arrays;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

/**
 * Salt and iteration count; the count is left out of the encoding when it is 12.
 */
public final class SaltedIterationParamsV2
        extends ASN1Object
{
    public byte[]  salt;
    public int     iterationCount;

    public SaltedIterationParamsV2()
    {
    }

    public SaltedIterationParamsV2(byte[] salt, int iterationCount)
    {
        this.salt = Arrays.clone(salt);
        this.iterationCount = iterationCount;
    }

    public static SaltedIterationParamsV2 fromObject(Object obj)
    {
        if (obj instanceof SaltedIterationParamsV2)
        {
            return (SaltedIterationParamsV2)obj;
        }

        if (obj != null)
        {
            ASN1Sequence seq = ASN1Sequence.getInstance(obj);

            SaltedIterationParamsV2 params = new SaltedIterationParamsV2();

            params.salt = ASN1OctetString.getInstance(seq.getObjectAt(0)).getOctets();

            // Any size other than 2 leaves the count at the default 12, matching the omission in
            // toASN1Primitive. intValueExact throws if the integer does not fit in an int.
            if (seq.size() == 2)
            {
                params.iterationCount = ASN1Integer.getInstance(seq.getObjectAt(1)).intValueExact();
            }
            else
            {
                params.iterationCount = 12;
            }

            return params;
        }

        return null;
    }
    @Override
    public final ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector seq = new ASN1EncodableVector(2);

        seq.add(new DEROctetString(salt));

        // Under DER a default value is left out. For example, count 2048 adds INTEGER 2048 after
        // the salt, while count 12 adds nothing.
        if (iterationCount != 12)
        {
            seq.add(new ASN1Integer(iterationCount));
        }

        return new DERSequence(seq);
    }
}
