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
public final class SaltedIterationParamsV2
        extends AsnObject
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

    /**
     * Returns the argument itself when it is already this type, and null for null. Any other input
     * is read as a sequence holding the salt first and an optional count second.
     */
    public static SaltedIterationParamsV2 fromObject(Object obj)
    {
        if (obj instanceof SaltedIterationParamsV2)
        {
            return (SaltedIterationParamsV2)obj;
        }

        if (obj != null)
        {
            AsnSequence seq = AsnSequence.getInstance(obj);

            SaltedIterationParamsV2 params = new SaltedIterationParamsV2();

            params.salt = AsnOctetString.getInstance(seq.getObjectAt(0)).octets;

            // The count is present only when the sequence has exactly two elements. Otherwise it
            // reads back as 12.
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

        // 12 is written by omission. For example, count 12 gives a one-element sequence and count
        // 1000 a two-element one, and fromObject restores both values exactly.
        if (iterationCount != 12)
        {
            seq.add(new AsnInteger(iterationCount));
        }

        DerSequence derSeq = new DerSequence(seq, 0);
        derSeq.cachedLength = -1;
        return derSeq;
    }
}
