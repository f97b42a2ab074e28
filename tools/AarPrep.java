// Build step run by pom.xml before compiling: jetifies the pre-AndroidX AARs, unpacks every AAR,
// puts each AAR's classes on the class path, and runs Debian's aapt over the app's and the AARs'
// resources to make R and the resources apk that Robolectric reads.
// Arguments: <aar dir> <work dir> <classes dir> <test-classes dir> <framework-res.apk> <basedir>
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AarPrep {
    /**
     * Names are AAR file names without ".aar"; each such AAR is first rewritten by the jetifier
     * into "<name>-jetified.aar" in the work dir, and that copy is what gets unpacked.
     */
    static final Set<String> JETIFY = Set.of("calligraphy", "ahbottomnavigation", "library", "qrcodereaderview", "OneSignal");
    /**
     * AARs named here have their classes put in the test-classes dir, and their resources are left
     * out of aapt.
     */
    static final Set<String> TEST_ONLY = Set.of("monitor");

    public static void main(String[] args) throws Exception {
        File aarDir = new File(args[0]), work = new File(args[1]), classes = new File(args[2]), testClasses = new File(args[3]);
        String frameworkRes = args[4];
        File base = new File(args[5]);
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        File[] aars = aarDir.listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting fixes the order, so later archives overwrite earlier files with the same path,
        // and the -S overlay order stays the same from build to build.
        Arrays.sort(aars);
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        for (File aar : aars) {
            String name = aar.getName().replace(".aar", "");
            File out = new File(work, name);
            if (JETIFY.contains(name)) {
                File jetified = new File(work, name + "-jetified.aar");
                processor.transform2(Set.of(new FileMapping(aar, jetified)), true, false);
                aar = jetified;
            }
            unzip(aar, out);
            File target = TEST_ONLY.contains(name) ? testClasses : classes;
            File jar = new File(out, "classes.jar");
            // classes.jar and every jar under libs are flattened into the same class dir as loose
            // class files.
            if (jar.exists()) unzip(jar, target);
            File[] libs = new File(out, "libs").listFiles((d, n) -> n.endsWith(".jar"));
            if (libs != null) for (File lib : libs) unzip(lib, target);
            File res = new File(out, "res");
            // Only a non-empty res dir is passed to aapt. Its package comes from the package="..."
            // attribute of the AAR manifest; if the regex finds none, the resources are still
            // added but no R class is generated for that package.
            if (!TEST_ONLY.contains(name) && res.isDirectory() && res.list().length > 0) {
                resDirs.add(res.getPath());
                String manifest = Files.readString(new File(out, "AndroidManifest.xml").toPath());
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find()) packages.add(m.group(1));
            }
        }
        // Places the generated R sources beside the work dir, under generated-sources/aapt.
        File gen = new File(work, "../generated-sources/aapt");
        gen.mkdirs();
        // With -m, aapt writes R.java under package folders below -J. With --auto-add-overlay, the
        // library -S dirs that follow the app's res may add new resource names.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", new File(base, "src/main/AndroidManifest.xml").getPath(), "-I", frameworkRes,
                "-S", new File(base, "src/main/res").getPath()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        // The library packages are joined with ":" so that aapt writes an R class for each of them
        // next to the app's own R.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", gen.getPath(),
                "-F", new File(work, "resources.ap_").getPath(), "-A", new File(base, "src/main/assets").getPath()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        File config = new File(testClasses, "com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        // Written into test-classes so the test run finds the manifest, resource apk, assets and
        // package for the app.
        Files.writeString(config.toPath(), "android_merged_manifest=" + new File(base, "src/main/AndroidManifest.xml").getAbsolutePath()
                + "\nandroid_resource_apk=" + new File(work, "resources.ap_").getAbsolutePath()
                + "\nandroid_merged_assets=" + new File(base, "src/main/assets").getAbsolutePath()
                + "\nandroid_custom_package=com.obbedor.onlineshop\n");
    }

    static void unzip(File zip, File dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                File f = new File(dest, e.getName());
                // Directory entries are skipped because parent dirs are made for each file.
                // META-INF entries are skipped so jar manifests and signature files never land in
                // the class dirs.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                f.getParentFile().mkdirs();
                Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
