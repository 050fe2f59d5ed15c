package app.crypto;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

/**
 * A private or public key of one scheme, with the parameter set it belongs to.
 */
public abstract class AsymmetricKeyParams extends AsymmetricKeyParameter {
    public final CipherParameters parameters;

    protected AsymmetricKeyParams(CipherParameters parameters, boolean privateKey) {
        super(privateKey);
        this.parameters = parameters;
    }
}
