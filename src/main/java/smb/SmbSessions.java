package smb;

import app.comic.content.StreamFactory;
import app.folder.ServerLogin;

import java.net.MalformedURLException;
import java.util.ArrayList;

import jcifs.CIFSContext;
import jcifs.CIFSException;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbFile;

/**
 * The jcifs sessions, one StreamFactory per login (matched with ServerLogin.equals). A new one is
 * checked by listing the host's shares, so a wrong password or an unreachable host fails here
 * with the CIFSException whose message SmbProvider maps to a status.
 */
public final class SmbSessions {
    public static SmbSessions instance;

    public final ArrayList<StreamFactory> factories = new ArrayList<>();

    public static synchronized SmbSessions getInstance() {
        if (instance == null) {
            instance = new SmbSessions();
        }
        return instance;
    }

    public synchronized StreamFactory getFactory(ServerLogin login) throws CIFSException, MalformedURLException {
        for (StreamFactory factory : this.factories) {
            if (factory.config != null && factory.config.equals(login)) {
                return factory;
            }
        }
        CIFSContext base = new BaseContext(new PropertyConfiguration(System.getProperties()));
        CIFSContext context;
        if (login.guest || login.user == null || login.password == null) {
            context = base.withAnonymousCredentials();
        } else {
            context = base.withCredentials(new NtlmPasswordAuthenticator(null, login.user, login.password));
        }
        new SmbFile("smb://" + login.host + "/", context).list();
        StreamFactory factory = new StreamFactory();
        factory.auth = context;
        factory.config = login.clone();
        this.factories.add(factory);
        return factory;
    }
}
