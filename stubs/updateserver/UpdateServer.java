// Stand-in for the update server (https://downloads.example/), which cannot be had here: it serves
// the files under a folder that the run writes, by path, to the app's HTTPS requests for that host;
// a missing file answers 404. The tests and the README's start install it; the app's URL stays.
package updateserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

public final class UpdateServer {
    public static final String HOST = "downloads.example";
    private static File root;

    private UpdateServer() {
    }

    /** Serves folder from now on; the JVM allows the handler to be set once, so later calls only change the folder. */
    public static synchronized void install(File folder) {
        if (root == null) {
            // After this, every https URL in the JVM goes to Handler, so any host other than HOST
            // fails with UnknownHostException.
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
        }
        root = folder;
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!HOST.equalsIgnoreCase(url.getHost())) {
                throw new UnknownHostException(url.getHost());
            }
            // The query is dropped, so only the path picks the file under root.
            return new Connection(url, new File(root, url.getPath()));
        }
    }

    private static final class Connection extends HttpsURLConnection {
        private final File file;

        Connection(URL url, File file) {
            super(url);
            this.file = file;
        }

        @Override
        public void connect() {
            connected = true;
        }

        @Override
        public int getResponseCode() {
            connect();
            return file.isFile() ? HTTP_OK : HTTP_NOT_FOUND;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            if (getResponseCode() != HTTP_OK) {
                throw new FileNotFoundException(url.toString());
            }
            return new FileInputStream(file);
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public String getCipherSuite() {
            throw new UnsupportedOperationException("no TLS in the stand-in");
        }

        @Override
        public Certificate[] getLocalCertificates() {
            throw new UnsupportedOperationException("no TLS in the stand-in");
        }

        @Override
        public Certificate[] getServerCertificates() {
            throw new UnsupportedOperationException("no TLS in the stand-in");
        }
    }
}
