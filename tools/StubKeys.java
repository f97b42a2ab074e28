// Build step run by pom.xml: makes the stub backend's TLS key (target/stub-keystore.p12), valid for
// every host in stubs/hosts, and a trust store holding its certificate for the test JVM. No key is
// committed. Arguments: <stubs/hosts> <target dir>
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class StubKeys {

    public static void main(String[] args) throws Exception {
        File target = new File(args[1]);
        File keystore = new File(target, "stub-keystore.p12"), truststore = new File(target, "stub-truststore.p12"), cert = new File(target, "stub.pem");
        if (keystore.exists() && truststore.exists()) return;
        keystore.delete();
        truststore.delete();
        StringBuilder san = new StringBuilder("ip:127.0.0.1");
        for (String line : Files.readAllLines(new File(args[0]).toPath())) {
            if (line.startsWith("#") || line.isBlank()) continue;
            String[] names = line.trim().split("\\s+");
            for (int i = 1; i < names.length; i++) san.append(",dns:").append(names[i]);
        }
        run("keytool", "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=shop-backend", "-ext", "SAN=" + san, "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", "changeit");
        run("keytool", "-exportcert", "-rfc", "-alias", "stub", "-keystore", keystore.getPath(), "-storepass", "changeit", "-file", cert.getPath());
        run("keytool", "-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(), "-keystore", truststore.getPath(),
                "-storetype", "PKCS12", "-storepass", "changeit");
    }

    static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(new ArrayList<>(List.of(command))).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", command));
    }
}
