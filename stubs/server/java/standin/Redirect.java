package standin;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends the outside hosts the app's code names to the stand-in (ApiServer) on 127.0.0.1, path and
 * query kept, and blocks every other host, so nothing a run or test does leaves the machine.
 *
 * URL.setURLStreamHandlerFactory can be set once per JVM, while this class may be loaded by more
 * than one class loader (Robolectric sandboxes), so the "installed" flag and the port live in
 * system properties that every copy of the factory reads. The JDK's own http handler stays
 * reachable through a URL made before the factory is installed: new URL(jdkBase, spec) reuses
 * jdkBase's handler when spec is http.
 */
public final class Redirect {
    public static final Set<String> HOSTS = new HashSet<String>(Arrays.asList(
            "maps.googleapis.com", "log.shoplog.example", "downloads.retailfolders.example"));
    private static final String INSTALLED = "standin.redirect.installed", PORT = "standin.port";
    private static URL jdkBase;

    private Redirect() {}

    public static synchronized void install(int port) {
        System.setProperty(PORT, Integer.toString(port));
        if (System.getProperty(INSTALLED) != null) return; // already set in this JVM: port updated
        try {
            jdkBase = new URL("http://127.0.0.1:" + port + "/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                return "http".equals(protocol) || "https".equals(protocol) ? new Handler(protocol) : null;
            }
        });
        System.setProperty(INSTALLED, "true");
    }

    /** The stand-in's address as an http URL on the JDK's own handler. */
    static URL target(URL u) throws IOException {
        String host = u.getHost() == null ? "" : u.getHost().toLowerCase();
        String local = "http://127.0.0.1:" + System.getProperty(PORT);
        if (HOSTS.contains(host))
            return new URL(jdkBase, local + (u.getFile().isEmpty() ? "/" : u.getFile()));
        // The app's own API address (R.string.AppConstants_apiUrl) names the default port; the
        // stand-in may listen on another one, so that several runs can share the machine.
        if ("http".equals(u.getProtocol()) && (host.equals("127.0.0.1") || host.equals("localhost")))
            return new URL(jdkBase, u.getPort() == ApiServer.DEFAULT_PORT ? local + u.getFile() : u.toString());
        throw new IOException("blocked: no outside network (" + u + ")");
    }

    static final class Handler extends URLStreamHandler {
        private final String protocol;

        Handler(String protocol) {
            this.protocol = protocol;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return target(u).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            // The given proxy is ignored, unlike the JDK's handler, which connects through it. An
            // https URL also gets a plain HttpURLConnection here, not an HttpsURLConnection.
            return target(u).openConnection(Proxy.NO_PROXY);
        }

        @Override
        protected int getDefaultPort() {
            return "https".equals(protocol) ? 443 : 80;
        }
    }
}
