/*
 * Runs SMB network work for SmbLoginFragment off the UI thread, in one of two modes. Mode 0 reads
 * the login form, builds a ServerLogin and tests it through SmbProvider, then posts the outcome to
 * the activity. Any other mode sweeps the last octet of a local IPv4 address. It probes each host
 * with jcifs and appends every host that answers to the adapter it captured at start. The sweep
 * ends when the fragment sets scanCancelled or installs a different networkAdapter, and it
 * finishes by posting a ViewVisibilityRunnable to update the screen.
 */
package smb.login;

import app.reader.TaskRunnable;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.util.Pair;

import app.cover.ViewTaskRunnable;

import app.pridatro.ItemAdapter;

import app.folder.ServerLogin;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Iterator;

import app.util.ConnectionFactory;

import smb.SmbProvider;

import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.context.CIFSContextCredentialWrapper;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbFile;

public final class NetworkScanThread extends Thread {
    /**
     * 0 selects the login test; any other value selects the subnet sweep.
     */
    public final int mode;
    public final SmbLoginFragment fragment;

    public NetworkScanThread(SmbLoginFragment smbLoginFragment, int mode) {
        this.mode = mode;
        this.fragment = smbLoginFragment;
    }

    @Override
    public final void run() {
        // Last octet for the sweep; starting at 1 means the .0 address is never probed.
        int i = 1;
        switch (this.mode) {
            case 0:
                SmbLoginFragment smbLoginFragment = this.fragment;
                String name = smbLoginFragment.connectionName.getEditText().getText().toString().trim();
                String host = smbLoginFragment.hostLayout.getEditText().getText().toString().trim();
                String path = smbLoginFragment.pathLayout.getEditText().getText().toString().trim();
                String user = smbLoginFragment.usernameLayout.getEditText().getText().toString().trim();
                String password = smbLoginFragment.passwordLayout.getEditText().getText().toString().trim();
                ServerLogin serverLogin = new ServerLogin();
                serverLogin.id = 4;
                serverLogin.name = name;
                serverLogin.host = host;
                serverLogin.basePath = path;
                serverLogin.guest = smbLoginFragment.anonymousCheckBox.isChecked();
                serverLogin.user = user;
                serverLogin.password = password;
                try {
                    SmbProvider smbProvider = new SmbProvider();
                    smbProvider.login = serverLogin.clone();
                    // Code 21 and the login are posted only when isConnected returns true; when it
                    // returns false the thread ends without posting anything.
                    if (smbProvider.isConnected()) {
                        smbLoginFragment.getActivity().runOnUiThread(new TaskRunnable(this, 21, serverLogin));
                        return;
                    }
                    return;
                } catch (StatusException e) {
                    smbLoginFragment.getActivity().runOnUiThread(new TaskRunnable(this, 22, e));
                    e.printStackTrace();
                    return;
                }
            default:
                SmbLoginFragment scanFragment = this.fragment;
                // A later scan installs its own adapter, which ends this one.
                ItemAdapter ownAdapter = scanFragment.networkAdapter;
                ConnectivityManager connectivityManager = (ConnectivityManager) KuroReaderApp.getInstance().getApplicationContext().getApplicationContext().getSystemService("connectivity");
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // Setting "smb_scan_local_ip" gives the address whose /24 is scanned (127.0.0.1 keeps the
                // scan on loopback); unset, the device's own address is looked up as below.
                String localIp = ((android.content.SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("smb_scan_local_ip", null);
                // only Wi-Fi or Ethernet networks are scanned
                if (localIp == null && activeNetworkInfo != null && (connectivityManager.getActiveNetworkInfo().getType() == 1 || connectivityManager.getActiveNetworkInfo().getType() == 9)) {
                    // Link addresses of the active network are scanned in iteration order, and the
                    // first qualifying one sets localIp.
                    LinkProperties linkProperties = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());
                    if (linkProperties != null) {
                        Iterator<LinkAddress> it = linkProperties.getLinkAddresses().iterator();
                        while (it.hasNext()) {
                            InetAddress address = it.next().getAddress();
                            // isSiteLocalAddress accepts the private ranges 10/8, 172.16/12 and
                            // 192.168/16, so public and link-local addresses are passed over.
                            if ((address instanceof Inet4Address) && !address.isLoopbackAddress() && address.isSiteLocalAddress()) {
                                localIp = address.getHostAddress();
                                break;
                            }
                        }
                    }
                }
                // Cleared before the sweep so a cancel left from an earlier scan or from the
                // manual switch does not stop this one; superseded scans still end through the
                // adapter check.
                scanFragment.scanCancelled = false;
                if (localIp != null) {
                    String prefix = localIp.substring(0, localIp.lastIndexOf(46) + 1);
                    // scanCancelled and the adapter are checked once per address, so a cancel or a
                    // new scan takes effect only between probes.
                    for (; i <= 255 && !scanFragment.scanCancelled && scanFragment.networkAdapter == ownAdapter; i++) {
                        String ip = prefix.concat(String.valueOf(i));
                        String url = ConnectionFactory.concat("smb://", ip, "/");
                        BaseContext context = null;
                        SmbFile target = null;
                        try {
                            // Each address gets a fresh jcifs context built from the JVM system
                            // properties, so no session carries over between hosts; the finally
                            // block closes both context and file.
                            PropertyConfiguration config = new PropertyConfiguration(System.getProperties());
                            context = new BaseContext(config);
                            target = new SmbFile(url, new CIFSContextCredentialWrapper(context, context.getCredentials()));
                            try {
                                // A null listing counts as no server, and so does any failure
                                // other than SmbAuthException; continue still runs the finally
                                // block, so resources are released for skipped hosts too.
                                if (target.list() == null) {
                                    continue;
                                }
                            } catch (SmbAuthException ignored) {
                                // this failure still lists the host
                            } catch (Exception e) {
                                continue;
                            }
                            // The first NetBIOS name returned for the address becomes the label.
                            // If the lookup throws or returns an empty array, the outer catch
                            // prints the error and the host is not added.
                            String hostName = context.getNameServiceClient().getNbtAllByAddress(ip)[0].getHostName();
                            ItemAdapter itemAdapter = ownAdapter;
                            Pair pair = new Pair(ip, hostName);
                            // Appending under the adapter's own lock guards items against other
                            // threads locking the same object; the refresh runnable goes to the
                            // activity held in imageLoader.
                            synchronized (itemAdapter) {
                                itemAdapter.items.size();
                                itemAdapter.items.add(pair);
                                ((Activity) itemAdapter.imageLoader).runOnUiThread(new ViewTaskRunnable(20, itemAdapter));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Target and context are closed in separate try blocks, so a failure
                            // closing one still lets the other close.
                            if (target != null) {
                                try {
                                    target.close();
                                } catch (Exception ignored) {
                                }
                            }
                            if (context != null) {
                                try {
                                    context.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                    try {
                        // The searching message is hidden only if this scan still owns the
                        // adapter, so a superseded scan leaves that view to the newer one; any
                        // exception here is swallowed.
                        if (scanFragment.getActivity() != null && scanFragment.networkAdapter == ownAdapter) {
                            scanFragment.getActivity().runOnUiThread(new ViewVisibilityRunnable(scanFragment, 0));
                            return;
                        }
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                // No usable address was found, so the no-IP tip replaces the scan list if the
                // fragment is still attached.
                if (scanFragment.getActivity() != null) {
                    scanFragment.getActivity().runOnUiThread(new ViewVisibilityRunnable(scanFragment, 1));
                    return;
                }
                return;
        }
    }
}
