package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;

/**
 * Part of the stand-in server: the TLS side of the broker that stands in for the cloud's. It makes
 * a self-signed certificate for 127.0.0.1 with the JDK's keytool and writes, into one folder,
 * broker.p12 (the key store, also the trust store of the clients: javax.net.ssl.trustStore with
 * password {@link #PASSWORD}), cert.pem and key.pem, and mosquitto.conf (TLS only, on
 * 127.0.0.1:{@link #PORT}). Argument: the folder.
 */
public final class BrokerTls {
    public static final int PORT = 8883;
    public static final String PASSWORD = "changeit";

    private BrokerTls() {
    }

    public static void main(String[] args) throws Exception {
        System.out.println(write(Path.of(args[0]).toAbsolutePath()));
    }

    /** Writes the files into dir and answers the path of mosquitto.conf. */
    public static Path write(Path dir) throws IOException, GeneralSecurityException, InterruptedException {
        Files.createDirectories(dir);
        Path store = dir.resolve("broker.p12");
        Files.deleteIfExists(store);
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "broker", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        Path cert = pem(dir.resolve("cert.pem"), "CERTIFICATE", ks.getCertificate("broker").getEncoded());
        Path key = pem(dir.resolve("key.pem"), "PRIVATE KEY", ks.getKey("broker", PASSWORD.toCharArray()).getEncoded());
        // Started as root, mosquitto would read the files as its own user, which may not reach them.
        return Files.writeString(dir.resolve("mosquitto.conf"), "persistence false\nallow_anonymous true\nuser root\n"
                + "listener " + PORT + " 127.0.0.1\ncertfile " + cert + "\nkeyfile " + key + "\n");
    }

    private static Path pem(Path file, String type, byte[] der) throws IOException {
        String body = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(der);
        return Files.writeString(file, "-----BEGIN " + type + "-----\n" + body + "\n-----END " + type + "-----\n");
    }
}
