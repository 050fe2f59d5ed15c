/*
 * Holds a salt and an iteration count and converts them to and from an ASN.1 SEQUENCE of an OCTET
 * STRING and an optional INTEGER. fromObject parses a sequence into a new instance, and
 * toASN1Primitive writes one back with 12 as the default count that the encoding leaves out. A
 * count of 12 therefore round-trips as a one-element sequence.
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
public final class SaltedIterationParams
        extends ASN1Object
{
    public byte[]  salt;
    public int     iterationCount;

    public SaltedIterationParams()
    {
    }

    public SaltedIterationParams(byte[] salt, int iterationCount)
    {
        this.salt = Arrays.clone(salt);
        this.iterationCount = iterationCount;
    }

    /**
     * Returns the same object when it is already this type and null for null. Anything else goes
     * through ASN1Sequence.getInstance, which throws when the object is not a sequence.
     */
    public static SaltedIterationParams fromObject(Object obj)
    {
        if (obj instanceof SaltedIterationParams)
        {
            return (SaltedIterationParams)obj;
        }

        if (obj != null)
        {
            ASN1Sequence seq = ASN1Sequence.getInstance(obj);

            SaltedIterationParams params = new SaltedIterationParams();

            params.salt = ASN1OctetString.getInstance(seq.getObjectAt(0)).getOctets();

            // A one-element sequence means the count was left out, so it takes the default 12 that
            // toASN1Primitive omits.
            if (seq.size() == 2)
            {
                // intValueExact throws when the encoded integer does not fit in an int.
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
        // Example: an 8-byte salt with count 1000 encodes as SEQUENCE { OCTET STRING, INTEGER 1000
        // }, while count 12 writes only the OCTET STRING.
        ASN1EncodableVector seq = new ASN1EncodableVector(2);

        seq.add(new DEROctetString(salt));

        if (iterationCount != 12)        // forming DER encoding
        {
            seq.add(new ASN1Integer(iterationCount));
        }

        return new DERSequence(seq);
    }
}
