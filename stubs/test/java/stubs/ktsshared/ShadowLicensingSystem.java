/*
 * Stand-in for the licence part of the native library KTSShared (not available here), as a Robolectric
 * shadow of the app's br.com.telbetix.leitor_manga.utils.LicensingSystem. It always refuses a licence;
 * the device identifier is made from this machine's id.
 */
package stubs.ktsshared;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;

@Implements(className = "br.com.telbetix.leitor_manga.utils.LicensingSystem", isInAndroidSdk = false)
public class ShadowLicensingSystem {

    @Implementation
    protected boolean validateLicenseImpl(String issuedAtUnixSeconds, String validUntilUnixSeconds, byte[] licenseSignature) {
        return false;
    }

    @Implementation
    protected byte[] getDeviceIdentifierImpl() {
        try {
            String id;
            if (Files.isReadable(Paths.get("/etc/machine-id"))) {
                id = new String(Files.readAllBytes(Paths.get("/etc/machine-id")), StandardCharsets.US_ASCII).trim();
            } else {
                id = InetAddress.getLocalHost().getHostName();
            }
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(id.getBytes(StandardCharsets.UTF_8)), 16);
        } catch (Exception e) {
            return null;
        }
    }
}
