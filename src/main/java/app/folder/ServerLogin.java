/*
 * Holds the details of one saved server login and turns its password into a hex string for
 * connection URIs. clone copies every field, equals compares all of them, and encryptPassword
 * encrypts with the app's secret key.
 */
package app.folder;

import br.com.telbetix.leitor_manga.utils.Utils;

import app.metadata.util.ConnectionType;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class ServerLogin implements Cloneable {
    public int providerType = 0;
    public int id;
    public String name;
    public String host;
    public String share;
    public int port;
    public String basePath;
    public boolean guest = false;
    public String user;
    public String password;
    public String token;

    @Override
    public ServerLogin clone() {
        var clone = new ServerLogin();
        clone.providerType = this.providerType;
        clone.id = this.id;
        clone.name = this.name;
        clone.host = this.host;
        clone.share = this.share;
        clone.port = this.port;
        clone.basePath = this.basePath;
        clone.guest = this.guest;
        clone.user = this.user;
        clone.password = this.password;
        clone.token = this.token;
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, and every field, password and token included, takes part,
        // so logins differing only in token are unequal.
        if (o == null || getClass() != o.getClass()) return false;
        ServerLogin that = (ServerLogin) o;
        return
                providerType == that.providerType &&
                port == that.port &&
                guest == that.guest &&
                id == that.id &&
                Objects.equals(name, that.name) &&
                Objects.equals(host, that.host) &&
                Objects.equals(share, that.share) &&
                Objects.equals(basePath, that.basePath) &&
                Objects.equals(user, that.user) &&
                Objects.equals(password, that.password) &&
                Objects.equals(token, that.token);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, with id passed through ConnectionType.hashOf;
        // equal logins share an id, so their hashes still match.
        return Objects.hash(providerType, ConnectionType.hashOf(id), name, host, share, port, basePath, guest, user, password, token);
    }

    /**
     * Returns null for a null or empty password and after a caught crypto exception. Otherwise CBC
     * init without parameters picks a new random IV, so each call gives different output: the
     * 16-byte IV becomes 32 hex characters, followed by the hex ciphertext, a multiple of 16 bytes
     * long.
     */
    public String encryptPassword() {
        if (password != null) {
            try {
                if (password.length() > 0) {
                    SecretKey secretKey = Utils.getOrCreateSecretKey();
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                    byte[] encrypted = cipher.doFinal(password.getBytes());
                    String iv = Utils.bytesToHex(cipher.getIV());
                    return iv + Utils.bytesToHex(encrypted);
                }
            } catch (NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException | NoSuchPaddingException | InvalidKeyException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
