package stubs.smb;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Not a stand-in: the real SMB server the app's SMB provider talks to, Debian's Samba (smbd), run on 127.0.0.1:445
 * with one share ("comics") in a temporary folder and one user. The user is a Unix account made once with useradd,
 * its SMB password set with smbpasswd into the server's own password file. NetBIOS is off (nmbd serves no host
 * that has only the loopback interface). Needs root (port 445, which the app's SMB clients always use; useradd)
 * and the samba package. smbd runs in a session of its own, so close() ends it with the helpers it started.
 * Use: try (SambaServer smb = new SambaServer().start()) { files under smb.share; ... }
 */
public final class SambaServer implements AutoCloseable {
    public static final String HOST = "127.0.0.1";
    public static final String SHARE = "comics";
    public static final String USER = "kurotest";
    public static final String PASSWORD = "kuro-Secret1";

    /** The server's configuration and private folders. */
    public final File dir;
    /** The share's folder: what a test puts here is on the share. */
    public final File share;
    private Process smbd;

    public SambaServer() throws IOException {
        dir = Files.createTempDirectory("samba").toFile();
        share = new File(dir, SHARE);
    }

    public SambaServer start() throws IOException, InterruptedException {
        if (listening()) throw new IllegalStateException("127.0.0.1:445 is taken by another SMB server");
        for (String d : new String[]{"private", "lock", "state", "cache", "pid", "ncalrpc", "log", SHARE}) new File(dir, d).mkdirs();
        // the user reaches the share through the temporary folder
        for (File f : new File[]{dir, share}) {
            f.setReadable(true, false);
            f.setExecutable(true, false);
        }
        share.setWritable(true, false);
        File conf = new File(dir, "smb.conf");
        Files.writeString(conf.toPath(), String.join("\n",
                "[global]",
                "server role = standalone server",
                "interfaces = 127.0.0.1",
                "bind interfaces only = yes",
                "smb ports = 445",
                "disable netbios = yes",
                "passdb backend = tdbsam:" + dir + "/private/passdb.tdb",
                "private dir = " + dir + "/private",
                "lock directory = " + dir + "/lock",
                "state directory = " + dir + "/state",
                "cache directory = " + dir + "/cache",
                "pid directory = " + dir + "/pid",
                "ncalrpc dir = " + dir + "/ncalrpc",
                "log file = " + dir + "/log/%m.log",
                "load printers = no",
                "printcap name = /dev/null",
                "disable spoolss = yes",
                "map to guest = never",
                "create mask = 0666",
                "directory mask = 0777",
                "[" + SHARE + "]",
                "path = " + share,
                "read only = no",
                "browseable = yes",
                ""));
        if (run("id", USER) != 0 && run("useradd", "-M", "-N", "-s", "/usr/sbin/nologin", USER) != 0)
            throw new IllegalStateException("useradd " + USER + " failed (root needed)");
        Process pw = new ProcessBuilder("smbpasswd", "-c", conf.getPath(), "-s", "-a", USER).redirectErrorStream(true)
                .redirectOutput(new File(dir, "log/smbpasswd.out")).start();
        try (OutputStream in = pw.getOutputStream()) {
            in.write((PASSWORD + "\n" + PASSWORD + "\n").getBytes(StandardCharsets.UTF_8));
        }
        if (pw.waitFor() != 0) throw new IllegalStateException("smbpasswd failed: " + read("log/smbpasswd.out"));
        // in the foreground, in a session of its own (no --no-process-group)
        smbd = new ProcessBuilder("/usr/sbin/smbd", "--foreground", "-s", conf.getPath()).redirectErrorStream(true)
                .redirectOutput(new File(dir, "log/smbd.out")).start();
        for (long end = System.currentTimeMillis() + 30_000; !listening(); Thread.sleep(100)) {
            if (!smbd.isAlive() || System.currentTimeMillis() > end) {
                close();
                throw new IllegalStateException("smbd did not start: " + read("log/smbd.out"));
            }
        }
        return this;
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(HOST, 445), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static int run(String... cmd) throws IOException, InterruptedException {
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
    }

    private String read(String name) {
        try {
            return Files.readString(new File(dir, name).toPath());
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    public void close() throws IOException, InterruptedException {
        if (smbd != null) {
            // smbd's session: smbd, its per-client children and the RPC helpers it started on demand
            run("kill", "-TERM", "--", "-" + smbd.pid());
            if (!smbd.waitFor(10, TimeUnit.SECONDS)) run("kill", "-KILL", "--", "-" + smbd.pid());
            smbd.waitFor();
            smbd = null;
        }
        // the RPC helper (samba-dcerpcd) that smbd started on demand runs in a session of its own
        String mine = "--configfile=" + new File(dir, "smb.conf");
        try (Stream<java.nio.file.Path> procs = Files.list(new File("/proc").toPath())) {
            for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) procs::iterator) {
                if (!p.getFileName().toString().matches("[0-9]+")) continue;
                String cmd;
                try {
                    cmd = new String(Files.readAllBytes(p.resolve("cmdline")), StandardCharsets.UTF_8).replace('\0', ' ');
                } catch (IOException gone) {
                    continue;
                }
                if (cmd.contains(mine + " ")) run("kill", "-TERM", p.getFileName().toString());
            }
        }
        try (Stream<java.nio.file.Path> all = Files.walk(dir.toPath())) {
            all.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }
}
