package app.asn1.params;

import org.bouncycastle.util.Arrays;

import asn1.AsnVector;
import asn1.AsnInteger;
import asn1.AsnObject;
import asn1.AsnOctetString;
import asn1.AsnPrimitive;
import asn1.DerOctetString;
import asn1.AsnSequence;
import asn1.DerSequence;

/**
 * Salt and iteration count; the count is left out of the encoding when it is 12.
 */
public final class SaltedIterationParams
        extends AsnObject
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
     * Returns the argument itself when it is already parsed, and null for null. Anything else must
     * parse as a sequence whose first element is the salt octet string.
     */
    public static SaltedIterationParams fromObject(Object obj)
    {
        if (obj instanceof SaltedIterationParams)
        {
            return (SaltedIterationParams)obj;
        }

        if (obj != null)
        {
            AsnSequence seq = AsnSequence.getInstance(obj);

            SaltedIterationParams params = new SaltedIterationParams();

            params.salt = AsnOctetString.getInstance(seq.getObjectAt(0)).octets;

            // A one-element sequence means the count was left out, so it takes the default 12 that
            // toAsnPrimitive omits.
            if (seq.size() == 2)
            {
                params.iterationCount = AsnInteger.getInstance(seq.getObjectAt(1)).intValue();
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
    public final AsnPrimitive toAsnPrimitive()
    {
        AsnVector seq = new AsnVector(2);

        seq.add(new DerOctetString(salt, 0));

        // Encoder and decoder must share the default 12. For example, (salt, 12) encodes as
        // SEQUENCE { salt } and reads back as 12, while (salt, 2048) writes both elements.
        if (iterationCount != 12)        // forming DER encoding
        {
            seq.add(new AsnInteger(iterationCount));
        }

        DerSequence derSeq = new DerSequence(seq, 0);
        derSeq.cachedLength = -1;
        return derSeq;
    }
}
