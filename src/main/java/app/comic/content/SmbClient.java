package app.comic.content;

import app.folder.ServerLogin;

import com.hierynomus.ntlm.messages.WindowsVersion;
import com.hierynomus.security.bc.BCSecurityProvider;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.smbj.auth.NtlmAuthenticator;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.File;
import com.hierynomus.smbj.transport.tcp.direct.DirectTcpTransportFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import smb.login.StatusException;

/**
 * Builds the SMB client configuration, connects to login.host and authenticates on it.
 */
public final class SmbClient {
    public Session session;
    public com.hierynomus.smbj.connection.Connection connection;
    public com.hierynomus.smbj.auth.AuthenticationContext auth;
    public ServerLogin login;

    public final void connect() throws IOException, StatusException {
        String address;
        // A dotted IPv4 literal with octets 0-255 is used as given. Any other host name is
        // resolved first, and the result replaces login.host.
        if (!login.host.matches("^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}" +
                "(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$")) {
            address = ActivityHolder.findAddress(login.host);
            // resolveAddress is used only when findAddress returns null.
            if (address == null) address = ActivityHolder.resolveAddress(login.host);
            login.host = address;
        }
        // Client settings: SMB 2.1 only, signing required, DFS on, NTLM through Bouncy Castle,
        // 1 MiB buffers, 60 s timeouts, a two-day socket timeout and a Windows 7 NTLM version.
        final SmbConfig.Builder builder = SmbConfig.builder()
                .withClientGuid(UUID.randomUUID())
                .withTimeout(60L, TimeUnit.SECONDS)
                .withSoTimeout(2L, TimeUnit.DAYS)
                .withSigningRequired(true)
                .withDfsEnabled(true)
                .withSecurityProvider(new BCSecurityProvider())
                .withAuthenticators(new NtlmAuthenticator.Factory())
                .withTransportLayerFactory(new DirectTcpTransportFactory())
                .withReadBufferSize(1048576)
                .withWriteBufferSize(1048576)
                .withTransactBufferSize(1048576)
                .withDialects(com.hierynomus.mssmb2.SMB2Dialect.SMB_2_1);
        builder.withNtlmConfig().withWindowsVersion(new WindowsVersion(WindowsVersion.ProductMajorVersion.WINDOWS_MAJOR_VERSION_6,
                WindowsVersion.ProductMinorVersion.WINDOWS_MINOR_VERSION_1, 7600, WindowsVersion.NtlmRevisionCurrent.NTLMSSP_REVISION_W2K3));
        SMBClient client = new SMBClient(builder.build());
        this.connection = client.connect(login.host);
        // Guests and incomplete credentials use an anonymous login
        if (!login.guest) {
            final String user = login.user;
            final String password;
            // Credentials are sent only when user and password are both non-null.
            if (user != null && (password = login.password) != null) {
                this.auth = new com.hierynomus.smbj.auth.AuthenticationContext(user, password.toCharArray(), login.host);
            } else {
                this.auth = new com.hierynomus.smbj.auth.AuthenticationContext("", new char[0], null);
            }
        } else {
            this.auth = new com.hierynomus.smbj.auth.AuthenticationContext("", new char[0], null);
        }
        this.session = this.connection.authenticate(this.auth);
        // A session whose status check fails is reported as StatusException(2).
        if (!this.session.getConnection().isConnected())
            throw new StatusException(2);
    }

    /**
     * With b set, returns an eight-thread chunked reader. Otherwise returns a buffered stream that
     * closes inputStream with it (kind 1).
     */
    public final synchronized InputStream openStream(final File inputStream, final boolean b) {
        if (b) {
            final ChunkedInputStream chunkedInputStream = new ChunkedInputStream();
            chunkedInputStream.closed = false;
            chunkedInputStream.source = inputStream;
            chunkedInputStream.streamCount = 8;
            return chunkedInputStream;
        }
        return new ClosingBufferedStream(inputStream.getInputStream(), inputStream, 1);
    }

    public final Session getSession() throws IOException, StatusException {
        // The current session is reused while its check passes. Otherwise connect() replaces the
        // connection, auth and session.
        if (this.session.getConnection().isConnected()) {
            return this.session;
        }
        connect();
        return this.session;
    }
}
