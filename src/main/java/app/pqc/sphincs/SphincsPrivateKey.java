/*
 * Wraps BouncyCastle SPHINCS+ private key parameters and optional attributes as a
 * java.security.PrivateKey. equals and hashCode compare keyParams.getEncoded(), getEncoded builds
 * a PKCS#8 PrivateKeyInfo, and Java serialization stores that encoding in place of the transient
 * fields. There is no constructor, so both fields are assigned directly, and keyParams must be set
 * before any of these methods run.
 */
package app.pqc.sphincs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PrivateKey;

import org.bouncycastle.util.Arrays;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

import org.bouncycastle.pqc.crypto.util.PrivateKeyFactory;
import org.bouncycastle.pqc.crypto.util.PrivateKeyInfoFactory;

import org.bouncycastle.pqc.crypto.sphincsplus.SPHINCSPlusPrivateKeyParameters;

public final class SphincsPrivateKey
        implements PrivateKey, Key
{
    public transient SPHINCSPlusPrivateKeyParameters keyParams;
    public transient ASN1Set attributes;

    @Override
    public final boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (o instanceof SphincsPrivateKey)
        {
            SphincsPrivateKey otherKey = (SphincsPrivateKey)o;

            // This compares the raw parameter encoding, not the PKCS#8 form, so keys that differ
            // only in attributes are equal.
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
            return PrivateKeyInfoFactory.createPrivateKeyInfo(keyParams, attributes).getEncoded();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    @Override
    public final String getFormat()
    {
        return "PKCS#8";
    }

    @Override
    public final int hashCode()
    {
        return Arrays.hashCode(keyParams.getEncoded());
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // Reads in the same order writeObject wrote: default fields first, then the PKCS#8 bytes,
        // from which both the attributes and the key parameters are rebuilt.
        in.defaultReadObject();
        byte[] enc = (byte[])in.readObject();
        PrivateKeyInfo info = PrivateKeyInfo.getInstance(enc);
        this.attributes = info.getAttributes();
        this.keyParams = (SPHINCSPlusPrivateKeyParameters)PrivateKeyFactory.createKey(info);
    }

    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
        out.defaultWriteObject();
        out.writeObject(this.getEncoded());
    }
}
