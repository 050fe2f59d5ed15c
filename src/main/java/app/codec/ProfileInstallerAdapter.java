/*
 * Bundles several roles. It copies an input stream to a buffered output through a pooled byte
 * array and creates JCA objects by algorithm name. It adds and checks padding in which every pad
 * byte holds the pad length, and it logs profile-installer result codes. The padding pair holds no
 * state: addPadding fills from an offset to the end, and padCount reads the count from the last
 * byte and verifies every padded byte. The View constructor picks a helper by platform level.
 */
package app.codec;

import android.os.Build;
import android.util.Log;
import android.view.View;

import app.files.FileEventListener;
import app.imaging.Encoder;
import app.jca.JcaHelper;
import app.padding.BlockPadding;
import app.pool.ByteArrayPool;
import app.ui.ViewHelper;
import app.view.ViewControllerApi30;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;

public final class ProfileInstallerAdapter implements ScrollDeltaCalculator, BlockPadding, Encoder, FileEventListener,
        JcaHelper, ViewHelper {
    @Override
    public boolean encode(Object input, BufferedOutputStream output)
    {
        InputStream is = (InputStream) input;
        boolean success = false;
        // The buffer comes from a shared pool and goes back in finally, whether the copy succeeds
        // or fails.
        byte[] buffer = ByteArrayPool.BUFFERS.acquire();
        try {
            int read;
            while ((read = is.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            success = true;
        } catch (IOException e) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            ByteArrayPool.BUFFERS.release(buffer);
        }
        return success;
    }

    @Override
    public Mac createMac(String algorithm)
            throws NoSuchAlgorithmException
    {
        // Each create method resolves the name through the installed JCA providers without naming
        // one, so the first provider that supports it wins.
        return Mac.getInstance(algorithm);
    }

    @Override
    public MessageDigest createMessageDigest(String algorithm)
            throws NoSuchAlgorithmException
    {
        return MessageDigest.getInstance(algorithm);
    }

    @Override
    public Signature createSignature(String algorithm)
            throws NoSuchAlgorithmException
    {
        return Signature.getInstance(algorithm);
    }

    @Override
    public SecureRandom createSecureRandom()
            throws NoSuchAlgorithmException
    {
        // Requests the fixed name DEFAULT, which throws NoSuchAlgorithmException when no installed
        // provider registers it.
        return SecureRandom.getInstance("DEFAULT");
    }

    @Override
    public CertificateFactory createCertificateFactory(String algorithm)
            throws CertificateException
    {
        return CertificateFactory.getInstance(algorithm);
    }

    @Override
    public int padCount(byte[] output) throws org.bouncycastle.crypto.InvalidCipherTextException
    {
        // The last byte is the pad length; read unsigned, 0x03 gives 3 and 0xFF gives 255.
        byte padValue = output[output.length - 1];
        int count = padValue & 255;
        int madBytes = output.length - count;
        // negative when the pad length is zero or larger than the block
        int failure = (count - 1 | madBytes) >> 31;

        for ( int i = 0; i < output.length; i++ )
        {
            int diff = i - madBytes;
            // mask is -1 for indexes before madBytes and 0 from madBytes on, so only the last
            // count bytes can set failure.
            int mask = diff >>31;
            int match = output[i] ^ padValue;

            // A padded byte that differs from padValue leaves a non-zero XOR in failure; every
            // index is visited regardless.
            failure |= (match & ~mask);
        }

        if ( failure != 0 )
        {
            throw new org.bouncycastle.crypto.InvalidCipherTextException( "pad block corrupted" );
        }

        // For an 8-byte block ending 03 03 03, madBytes is 5, indexes 5 to 7 must all be 03, and 3
        // is returned; a 02 at index 5 throws instead.
        return count;
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public void onCompressedArchive() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    public ProfileInstallerAdapter(View view) {
        // API level 30 and above gets ViewControllerApi30; older releases get a BusHandlerFactory.
        if (Build.VERSION.SDK_INT >= 30) {
            new ViewControllerApi30(view);
        } else {
            new BusHandlerFactory(view);
        }
    }

    @Override
    public Cipher createCipher(String algorithm)
            throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        return Cipher.getInstance(algorithm);
    }

    @Override
    public void onEvent(int resultCode, Object result) {
        String str = "";
        // Codes outside this switch, such as 9, leave str empty and are logged at debug level with
        // an empty message.
        switch (resultCode) {
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // Only these three codes log at error level, and for them result must be a Throwable or
        // null, or the cast throws ClassCastException.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", str, (Throwable) result);
        } else {
            Log.d("ProfileInstaller", str);
        }
    }

    @Override
    public AlgorithmParameters createAlgorithmParameters(String algorithm) throws NoSuchAlgorithmException {
        return AlgorithmParameters.getInstance(algorithm);
    }

    @Override
    public SecretKeyFactory createSecretKeyFactory(String algorithm)
            throws NoSuchAlgorithmException
    {
        return SecretKeyFactory.getInstance(algorithm);
    }

    @Override
    public KeyFactory createKeyFactory(String algorithm)
            throws NoSuchAlgorithmException
    {
        return KeyFactory.getInstance(algorithm);
    }

    /**
     * The random source is ignored; the pad bytes depend only on block length and offset.
     */
    @Override
    public void init(SecureRandom random){

    }

    @Override
    public int addPadding(int in, byte[] out)
    {
        // Offset 5 in an 8-byte block writes 03 03 03 and returns 3, which padCount accepts.
        byte code = (byte) (out.length - in);

        while (in < out.length)
        {
            out[in] = code;
            in++;
        }

        return code;
    }

    public ProfileInstallerAdapter() {
    }
}
