/*
 * Defines three shared parameter sets, each identified only by its name string; HQC_192 and
 * HQC_256 are built with the same n of 640.
 */
package app.crypto.hqc;

import org.bouncycastle.crypto.CipherParameters;

public final class HqcParameters implements CipherParameters
{
    public static final HqcParameters HQC_128 = new HqcParameters( "hqc-128", 384 );
    public static final HqcParameters HQC_192 = new HqcParameters( "hqc-192", 640 );
    public static final HqcParameters HQC_256 = new HqcParameters( "hqc-256", 640 );

    public final String name;

    public HqcParameters( String name, int n )
    {
        this.name = name;
        Math.ceil( n / 128 );
    }
}
