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
        /* Left out: the shrinker inlined SmbConfig.Builder and new SMBClient(config) here:
        final d2_2 builder = new d2_2(2);
        final ob.b_2 config = new ob.b_2();
        builder.b = config;
        final k_2 version = new k_2();
        version.a = i_2.WINDOWS_MAJOR_VERSION_6;
        version.b = j_2.WINDOWS_MINOR_VERSION_1;
        version.c = 7600;
        version.d = h_2.b;
        final byte[] bytes = new byte[32];
        config.d.nextBytes(bytes);
        final UUID randomUUID = UUID.randomUUID();
        if (randomUUID == null)
            throw new IllegalArgumentException("Client GUID may not be null");
        config.e = randomUUID;
        config.h = new ra.b_2();
        config.c = new fb.a_2();
        config.f = false;
        config.g = false;
        config.i = 1048576;
        config.k = 1048576;
        config.l = 1048576;
        final e0_2 transportFactory = ob.b_2.t;
        if (transportFactory == null)
            throw new IllegalArgumentException("Transport layer factory may not be null");
        config.m = transportFactory;
        builder.w(0L, ob.b_2.r);
        // Dialects are listed from newest to oldest.
        ua.f_2[] dialects = new ua.f_2[]{ua.f_2.SMB_3_1_1,
                ua.f_2.SMB_3_0_2,
                ua.f_2.SMB_3_0,
                ua.f_2.SMB_2_1,
                ua.f_2.SMB_2_0_2};
        builder.v(dialects);
        final ArrayList<cb.d_2> list = new ArrayList<>();
        if (!ob.b_2.u) {
            try {
                list.add((cb.d_2) pb.h_2.class.newInstance());
            } catch (InstantiationException | IllegalAccessException | ClassCastException e) {
                throw new qb.a_2(e);
            }
        }
        list.add(new pb.e_2());
        builder.u(list);
        final TimeUnit s = ob.b_2.s;
        config.j = s.toMillis(60L);
        s.toMillis(60L);
        config.n = s.toMillis(60L);
        config.o = new w_2();
        builder.w(2L, TimeUnit.DAYS);
        // The fields f, g, h, m and i are set again here, so config keeps these later values.
        config.f = true;
        BouncyCastleProvider bouncyCastleProvider = new BouncyCastleProvider();
        config.h = new uh.a_2(bouncyCastleProvider);
        builder.u(Arrays.asList(new cb.d_2[]{new pb.e_2()}));
        config.g = true;
        config.m = new e0_2();
        config.i = 1048576;
        builder.v(ua.f_2.SMB_2_1);
        Set<ua.f_2> configuredDialects = config.a;
        // Fails before the copy if no dialect ended up configured.
        if (configuredDialects.isEmpty())
            throw new IllegalStateException("At least one SMB dialect should be specified");
        com.google.android.gms.internal.auth.t_2 versionSettings = new com.google.android.gms.internal.auth.t_2(5);
        versionSettings.c = version;
        versionSettings.b = true;
        config.p = versionSettings;
        // The client receives this copy. The dialect set and b are copied with addAll rather than
        // shared by reference.
        ob.b_2 configCopy = new ob.b_2();
        configCopy.a.addAll(configuredDialects);
        configCopy.b.addAll(config.b);
        configCopy.c = config.c;
        configCopy.d = config.d;
        configCopy.e = config.e;
        configCopy.f = config.f;
        configCopy.h = config.h;
        configCopy.i = config.i;
        configCopy.j = config.j;
        configCopy.k = config.k;
        configCopy.l = config.l;
        configCopy.n = config.n;
        configCopy.m = config.m;
        configCopy.q = config.q;
        configCopy.g = config.g;
        configCopy.o = config.o;
        configCopy.p = config.p;
        // Reads static state so both classes are initialised first
        Object clientState = ob.a_2.h;
        Object dispatcherState = tb.b_2.b;
        hf.a_2 handlerSource = new hf.a_2(1);
        ef.b_2 bus = new ef.b_2(handlerSource);
        tb.b_2 dispatcher = new tb.b_2();
        dispatcher.a = bus;
        ob.a_2 client = new ob.a_2();
        client.a = new ConcurrentHashMap<>();
        l_2 lockedMap = new l_2(18);
        lockedMap.b = new ReentrantLock();
        lockedMap.c = new HashMap<>();
        client.b = lockedMap;
        client.c = configCopy;
        client.d = dispatcher;
        // The dispatcher is linked to the client before any connection is opened.
        dispatcher.a(client);
        */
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
        if (this.connection != null) {
            try {
                this.connection.close(true);
            } catch (IOException ignored) {
            }
        }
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
