/*
 * Loads the native KTSShared library when the class is initialized and passes license checks to
 * its native validateLicenseImpl through a fresh instance.
 */
package br.com.telbetix.leitor_manga.utils;

public class LicensingSystem {

    static {
        try {
            System.loadLibrary("KTSShared");
        } catch (Exception e) {

        }
    }

    /**
     * The native check is an instance method, so each static call creates a throwaway object to
     * invoke it on.
     */
    public static boolean validateLicense(String issuedAtUnixSeconds, String validUntilUnixSeconds, byte[] licenseSignature) {
        return new LicensingSystem()
                .validateLicenseImpl(issuedAtUnixSeconds, validUntilUnixSeconds, licenseSignature);
    }

    public native boolean validateLicenseImpl(String issuedAtUnixSeconds, String validUntilUnixSeconds, byte[] licenseSignature);
    public native byte[] getDeviceIdentifierImpl();
}
