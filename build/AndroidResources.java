/*
 * Builds one aapt command line while walking the main AARs in name order, then runs it once, so
 * the app's resources and every AAR's resources and packages are linked together. Class unpacking
 * and resource copying each open an AAR separately, and an AAR changes the command only if it
 * yields both a package and a res directory. The test configuration is written only after aapt
 * exits with 0.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in generate-sources (java build/AndroidResources.java BASEDIR TARGET FRAMEWORK_RES):
 * unpacks the classes of the AARs that maven-dependency-plugin copied (target/aars/main into
 * target/classes, the test-only ones of target/aars/all into target/test-classes), links the app's
 * resources with theirs through Debian's aapt into target/resources.ap_ and R.java
 * (target/generated-sources/r), and writes Robolectric's test_config.properties.
 */
public class AndroidResources {
    /**
     * Captures the first package attribute in a manifest, e.g. package="a.b" gives a.b; without a
     * match the AAR's package stays null.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        String frameworkRes = args[2];
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));
        Path gen = Files.createDirectories(target.resolve("generated-sources/r"));
        Path aarRes = target.resolve("aar-res");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path apk = target.resolve("resources.ap_");

        // -m makes package directories under -J for R.java, -I links against the framework
        // resources, -F names the packaged resources file, and --auto-add-overlay lets the AAR -S
        // directories appended below add resources that src/main/res lacks.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkRes, "-J", gen.toString(), "-F", apk.toString(),
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();

        for (Path aar : list(target.resolve("aars/main"))) {
            unpackClasses(aar, classes);
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path res = aarRes.resolve(name);
            String pkg = unpackResources(aar, res);
            // An AAR needs both a manifest package and at least one res/ file to add a -S
            // directory and an extra package; an AAR without them still had its classes unpacked
            // above.
            if (pkg != null && Files.isDirectory(res)) {
                aapt.add("-S");
                aapt.add(res.toString());
                packages.add(pkg);
            }
        }
        for (Path aar : list(target.resolve("aars/all"))) {
            // AARs are matched by file name: one also in aars/main was already unpacked into
            // classes, so it is skipped here.
            if (!Files.exists(target.resolve("aars/main").resolve(aar.getFileName()))) {
                unpackClasses(aar, testClasses);
            }
        }
        // aapt takes the extra packages colon-separated, e.g. a.b:c.d, and writes an R class for
        // each.
        if (!packages.isEmpty()) {
            aapt.add("--extra-packages");
            aapt.add(String.join(":", packages));
        }

        // inheritIO sends aapt's output to the build console; a nonzero exit fails the build, and
        // the message holds the full command.
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", aapt));
        }

        // Robolectric loads com/android/tools/test_config.properties from the test classpath, so
        // the file goes under test-classes.
        Path config = Files.createDirectories(testClasses.resolve("com/android/tools"));
        Files.writeString(config.resolve("test_config.properties"),
                "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                        + "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                        + "android_custom_package=com.lorrirex.vm.disp.test\n");
    }

    /**
     * A missing directory gives an empty list; names are sorted, so AARs are processed, and
     * overwrite one another's classes, in a fixed order.
     */
    private static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /** classes.jar and libs/*.jar of the AAR, unzipped into dir. */
    private static void unpackClasses(Path aar, Path dir) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : zip.stream().toList()) {
                if (e.getName().equals("classes.jar") || e.getName().matches("libs/[^/]+\\.jar")) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            if (c.isDirectory() || !c.getName().endsWith(".class")) continue;
                            Path out = dir.resolve(c.getName());
                            Files.createDirectories(out.getParent());
                            // ZipInputStream stops reading at the end of the current entry, so
                            // this copies only that class; a class of the same name written by an
                            // earlier AAR is replaced.
                            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the AAR's res/ into dir, rewritten where aapt 1 rejects what aapt2 takes; returns the
     * AAR's package.
     */
    private static String unpackResources(Path aar, Path dir) throws IOException {
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : zip.stream().toList()) {
                if (e.getName().equals("AndroidManifest.xml")) {
                    Matcher m = PACKAGE.matcher(read(zip.getInputStream(e)));
                    if (m.find()) pkg = m.group(1);
                } else if (e.getName().startsWith("res/") && !e.isDirectory()) {
                    Path out = dir.resolve(e.getName().substring(4));
                    Files.createDirectories(out.getParent());
                    // Only values XML files are rewritten: <id name="x"/> becomes <item type="id"
                    // name="x"/>, and an android: attr loses its format, as <attr format="color"
                    // name="android:textColor"/> becomes <attr name="android:textColor"/>; every
                    // other file is copied byte for byte.
                    if (e.getName().startsWith("res/values") && e.getName().endsWith(".xml")) {
                        String xml = read(zip.getInputStream(e))
                                .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                .replaceAll("<attr format=\"[^\"]+\" name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
                        Files.writeString(out, xml);
                    } else {
                        Files.copy(zip.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        return pkg;
    }

    private static String read(InputStream in) throws IOException {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
