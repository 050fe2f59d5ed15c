/*
 * Resolves crypto primitives by name. MACs and digests are built directly, while AEAD ciphers, the
 * key derivation function and RC4 come from static factory registries. A missing registry entry
 * throws IllegalArgumentException; a found one creates a new object per call. isSuccess accepts
 * zero and one other fixed status code.
 */
package app.codec;

import app.crypto.AeadCipherRegistry;
import app.crypto.CipherEngine;
import app.crypto.CipherRegistry;
import app.crypto.DerivationFunctionRegistry;
import app.crypto.NamedDigest;
import app.crypto.NamedMac;
import app.factory.Factory;
import app.hmac.DeleteLoginAction;
import app.security.AeadCipher;
import app.security.DerivationFunction;
import app.security.Digest;
import app.security.MacAlgorithm;
import app.security.SecurityProvider;
import app.status.StatusChecker;

import java.util.Objects;

public final class CryptoProviderFactory implements ScrollDeltaCalculator, SecurityProvider, StatusChecker {
    @Override
    public final MacAlgorithm getMac(String algorithm) {
        // Objects.equals tolerates a null name, which falls through to NamedMac; only this one
        // name gets the MD5-based DeleteLoginAction.
        if (Objects.equals(algorithm, "HMACT64")) {
            return new DeleteLoginAction(new NamedDigest("MD5"));
        }

        return new NamedMac(algorithm);
    }

    @Override
    public AeadCipher getAeadCipher(String algorithm) {
        Factory d = (Factory) AeadCipherRegistry.FACTORIES.get(algorithm);
        // The null check runs before create, so an unknown name never reaches a factory.
        if (d == null) {
            throw new IllegalArgumentException("Unknown AEADCipher ".concat(algorithm));
        }
        return (AeadCipher) d.create();
    }

    @Override
    public boolean isSuccess(long errorCode)
    {
        return (errorCode == 0L ||
                errorCode == 2147483693L);
    }

    @Override
    public Digest getDigest(String algorithm) {
        return new NamedDigest(algorithm);
    }

    @Override
    public DerivationFunction getDerivationFunction() {
        Factory d = (Factory) DerivationFunctionRegistry.FACTORIES.get("KDF/Counter/HMACSHA256");
        if (d == null) {
            throw new IllegalArgumentException("Unknown DerivationFunction " + "KDF/Counter/HMACSHA256");
        }
        return (DerivationFunction) d.create();
    }

    @Override
    public CipherEngine getRc4Cipher() {
        Factory d = (Factory) CipherRegistry.FACTORIES.get("RC4");
        if (d == null) {
            throw new IllegalArgumentException("Unknown Cipher " + "RC4");
        }
        return (CipherEngine) d.create();
    }
}
