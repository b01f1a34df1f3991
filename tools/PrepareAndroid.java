/*
 * Build step run by Maven in generate-sources (JDK single-file program): unpacks the AndroidX AARs that
 * maven-dependency-plugin copied to target/aars, rewrites the resources that Debian's aapt (v1) can't
 * compile, runs aapt to make R and the resource apk, puts the AARs' classes on the class paths and
 * writes the keys Robolectric reads.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.tools.ToolProvider;

/**
 * Unpacked AARs and the lStar apk are reused across runs once present, while the R sources, the
 * resource apk and the Robolectric properties are written again on every run.
 */
public class PrepareAndroid {
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Takes the API level from the end of a resource folder name: "values-v31" gives 31 and
     * "values-night-v8" gives 8, while "drawable" doesn't match.
     */
    private static final Pattern QUALIFIER_VERSION = Pattern.compile("-v(\\d+)$");
    /**
     * Captures a macro's name and text; a body that holds a child element is not matched, because
     * the body may not contain '<'.
     */
    private static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");

    public static void main(String[] args) throws Exception {
        // args[0] is the build's target directory, and its parent is the project root that holds
        // src/main.
        Path target = Path.of(args[0]).toAbsolutePath();
        Path base = target.getParent();
        Path unpacked = target.resolve("aar");
        List<Path> resDirs = new ArrayList<>();
        List<String> extraPackages = new ArrayList<>();
        // Each main AAR adds its res folder as a resource dir and its classes to target/classes;
        // its package joins --extra-packages only when its R.txt exists and is non-empty.
        for (Path aar : list(target.resolve("aars/main"))) {
            Path dir = unpack(aar, unpacked);
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                resDirs.add(res);
            }
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            Path rTxt = dir.resolve("R.txt");
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                extraPackages.add(pkg);
            }
            copyClasses(dir, target.resolve("classes"));
        }
        // Test AARs add only classes; their resources are unpacked and rewritten but never given
        // to aapt.
        for (Path aar : list(target.resolve("aars/test"))) {
            copyClasses(unpack(aar, unpacked), target.resolve("test-classes"));
        }
        Path lStar = lStarApk(target);
        Path rDir = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        // The framework apk and the lStar apk are both passed with -I so android: references
        // resolve; the app's own res dir comes first, then each AAR's res dir in sorted order.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-I", lStar.toString(), "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        cmd.addAll(List.of("--extra-packages", String.join(":", extraPackages),
                "-J", rDir.toString(), "-F", apk.toString()));
        // Clearing rDir first drops R files of packages that are no longer among the AARs.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        run(cmd);
        // Comments are stripped only after aapt has finished writing, so javac reads the smaller
        // files.
        stripComments(rDir);
        // The pom leaves androidx/cardview/R.java out of javac (the first commit holds a copy whose ids
        // aapt v1 can't pin), so aapt's copy is compiled here.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", target.resolve("classes").toString(),
                rDir.resolve("androidx/cardview/R.java").toString()) != 0) {
            throw new IllegalStateException("failed: javac androidx/cardview/R.java");
        }
        // Written under test-classes so it is on the test class path; it names the manifest, the
        // resource apk built above and the package of the app's R class.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=be.rennetra.combowarehouse\n");
    }

    /**
     * A missing directory gives an empty list; only .aar files count, and sorting by path keeps
     * the order of resource dirs the same from run to run.
     */
    private static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /** Unzips an AAR once and rewrites its resources for aapt v1. */
    private static Path unpack(Path aar, Path into) throws IOException {
        // Only a final ".aar" is stripped, so "foo.aar" unpacks into unpacked/foo.
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path dir = into.resolve(name);
        // The marker is written only after unzipping and rewriting finish, so an interrupted run
        // leaves no marker and the next run deletes the partial folder and starts again.
        Path done = dir.resolve(".done");
        if (Files.exists(done)) {
            return dir;
        }
        deleteTree(dir);
        unzip(Files.newInputStream(aar), dir);
        Path res = dir.resolve("res");
        if (Files.isDirectory(res)) {
            rewriteResources(res);
        }
        Files.writeString(done, "");
        return dir;
    }

    private static void rewriteResources(Path res) throws IOException {
        // Macros are gathered from every XML file of the AAR before any file is rewritten, because
        // a macro may be used in a file other than the one that defines it.
        Map<String, String> macros = new HashMap<>();
        List<Path> folders;
        try (Stream<Path> s = Files.list(res)) {
            folders = s.toList();
        }
        // Folders for API level 30 and above are deleted, not converted: values-v31 goes,
        // values-v21 stays.
        for (Path folder : folders) {
            Matcher v = QUALIFIER_VERSION.matcher(folder.getFileName().toString());
            if (v.find() && Integer.parseInt(v.group(1)) >= 30) {
                deleteTree(folder);
            }
        }
        // The walk runs after the deletions, so files in removed folders are never read.
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(f -> f.toString().endsWith(".xml")).toList();
        }
        for (Path file : files) {
            Matcher m = MACRO.matcher(Files.readString(file));
            while (m.find()) {
                macros.put(m.group(1), m.group(2));
            }
        }
        for (Path file : files) {
            String text = Files.readString(file);
            String folder = file.getParent().getFileName().toString();
            String out = text;
            // In values folders, bare and bodied id tags become item type="id", macro definitions
            // are removed (their text was captured above), and dimens whose value ends in % become
            // fraction items.
            if (folder.startsWith("values")) {
                out = out.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<id name=\"([^\"]+)\">[^<]*</id>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "")
                        .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                                "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                out = dropAndroidAttrFormats(out);
            }
            // In layouts each @id/ reference becomes @+id/, so aapt declares an id it has not yet
            // seen.
            if (folder.startsWith("layout")) {
                out = out.replace("\"@id/", "\"@+id/");
            }
            // A macro use is replaced whether a quote or a '<' follows it; with macro m = "4dp",
            // "@macro/m<" becomes "4dp<". Keeping that delimiter in the match stops @macro/ab from
            // being taken for a macro named a.
            for (Map.Entry<String, String> macro : macros.entrySet()) {
                out = out.replace("@macro/" + macro.getKey() + "\"", macro.getValue() + "\"")
                        .replace("@macro/" + macro.getKey() + "<", macro.getValue() + "<");
            }
            if (!out.equals(text)) {
                Files.writeString(file, out);
            }
        }
    }

    /** Inside declare-styleable, an android: attr may not declare a format for aapt v1. */
    private static String dropAndroidAttrFormats(String text) {
        // Only attr tags inside declare-styleable blocks lose their format; top-level attrs keep
        // it. Both orders, name before format and format before name, are handled.
        Matcher styleable = Pattern.compile("(?s)<declare-styleable.*?</declare-styleable>").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (styleable.find()) {
            String block = styleable.group()
                    .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
            // quoteReplacement keeps any $ or backslash in the block literal instead of treating
            // them as group references.
            styleable.appendReplacement(sb, Matcher.quoteReplacement(block));
        }
        styleable.appendTail(sb);
        return sb.toString();
    }

    /** core's ColorStateListItem needs android:lStar, which the Android 10 framework-res lacks. */
    private static Path lStarApk(Path target) throws Exception {
        // Once target/lstar.apk exists it is returned as it is and not rebuilt.
        Path dir = target.resolve("lstar");
        Path apk = target.resolve("lstar.apk");
        if (Files.exists(apk)) {
            return apk;
        }
        Files.createDirectories(dir.resolve("res/values"));
        // The manifest's package "android" puts the attr in the android namespace, and public.xml
        // fixes its resource id instead of leaving it to aapt's numbering.
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/attrs.xml"),
                "<resources><attr name=\"lStar\" format=\"float\"/></resources>\n");
        Files.writeString(dir.resolve("res/values/public.xml"),
                "<resources><public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/></resources>\n");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    private static void copyClasses(Path dir, Path into) throws IOException {
        List<Path> jars = new ArrayList<>();
        // classes.jar is listed even if absent, since the exists check below skips it; jars from
        // libs are unpacked after it, so they overwrite it where entries share a path.
        jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> s = Files.list(libs)) {
                s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            if (Files.exists(jar)) {
                unzip(Files.newInputStream(jar), into);
            }
        }
    }

    private static void unzip(InputStream in, Path into) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entries whose normalized path leaves the target directory are skipped, as is
                // everything under META-INF, so manifests and signature files of different jars
                // don't pile up in the class dirs.
                Path out = into.resolve(entry.getName()).normalize();
                if (!out.startsWith(into) || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parents are created for each file, because a zip need not list its
                    // directories as entries.
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** aapt's comments double javac's time on the generated R files. */
    private static void stripComments(Path dir) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(dir)) {
            files = s.filter(f -> f.toString().endsWith(".java")).toList();
        }
        for (Path file : files) {
            String text = Files.readString(file, StandardCharsets.UTF_8);
            // The non-greedy pattern removes each block comment, then runs of blank lines collapse
            // to one newline; line comments stay.
            Files.writeString(file, text.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("\n\\s*\n", "\n"));
        }
    }

    private static void run(List<String> cmd) throws Exception {
        // stderr is merged into stdout so a single reader drains all output and the process can't
        // stall on a full pipe; lines starting "ResourceType W" are not printed.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (Stream<String> lines = p.inputReader().lines()) {
            lines.filter(line -> !line.startsWith("ResourceType W")).forEach(System.out::println);
        }
        if (p.waitFor() != 0) {
            // The message shows only the first three words of the command, such as "aapt package
            // -f".
            throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, 3)));
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts children before their parents, so each directory is already
            // empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(p);
            }
        }
    }

    private static String manifestPackage(Path manifest) throws IOException {
        // The first package attribute in the file is taken, and "" is returned when there is none.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : "";
    }
}
