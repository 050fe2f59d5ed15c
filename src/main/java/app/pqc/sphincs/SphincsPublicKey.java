/*
 * Wraps BouncyCastle SPHINCS+ public key parameters as a java.security.PublicKey whose encoding is
 * an X.509 SubjectPublicKeyInfo. equals and hashCode compare the raw parameter encoding, while
 * getEncoded and Java serialization use the SubjectPublicKeyInfo form. keyParams is transient and
 * assigned directly, so it must be set before use.
 */
package app.pqc.sphincs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PublicKey;

import org.bouncycastle.util.Arrays;

import org.bouncycastle.pqc.crypto.util.PublicKeyFactory;
import org.bouncycastle.pqc.crypto.util.SubjectPublicKeyInfoFactory;

import org.bouncycastle.pqc.crypto.sphincsplus.SPHINCSPlusPublicKeyParameters;

public final class SphincsPublicKey
        implements PublicKey, Key
{
    public transient SPHINCSPlusPublicKeyParameters keyParams;

    @Override
    public final boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (o instanceof SphincsPublicKey)
        {
            SphincsPublicKey otherKey = (SphincsPublicKey)o;

            // Compares the parameters' own encoding rather than the SubjectPublicKeyInfo returned
            // by getEncoded, so matching key bytes decide equality.
            return Arrays.areEqual(keyParams.getEncoded(), otherKey.keyParams.getEncoded());
        }

        return false;
    }

    @Override
    public final String getAlgorithm()
    {
        return "SPHINCS+";
    }

    @Override
    public final byte[] getEncoded()
    {
        try
        {
            return SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(keyParams).getEncoded();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    @Override
    public final String getFormat()
    {
        return "X.509";
    }

    @Override
    public final int hashCode()
    {
        return Arrays.hashCode(keyParams.getEncoded());
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        byte[] enc = (byte[])in.readObject();
        // The bytes read are the SubjectPublicKeyInfo that writeObject wrote after the default
        // fields, and PublicKeyFactory turns them back into parameters. The cast fails for any key
        // type other than SPHINCS+.
        keyParams = (SPHINCSPlusPublicKeyParameters)PublicKeyFactory.createKey(enc);
    }

    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
        out.defaultWriteObject();
        out.writeObject(this.getEncoded());
    }
}
