// Build helper run with `java build/AndroidLibs.java <command> ...` from the Maven build (no Android SDK here).
//   unpack <aarDir> <classesOut> <resOut> <frameworkApk>
//       flattens each AAR's classes.jar and libs/*.jar into classesOut, and keeps its res/ (made readable
//       by aapt 1), R.txt and package name under resOut/<aar>/
//   resources <manifest> <appRes> <resOut> <frameworkApk> <genDir> <apkOut>
//       one aapt run over the app's and the AARs' resources: resources.ap_, the app's R.java and
//       one R class per AAR package, from that AAR's R.txt with the ids aapt gave
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidLibs {
    /**
     * The first argument picks the command and the rest are read by position; any other command
     * name throws IllegalArgumentException carrying that name, and too few arguments throw
     * ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        if (args[0].equals("unpack")) unpack(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]), args[4]);
        else if (args[0].equals("resources")) resources(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]), args[4], Path.of(args[5]), Path.of(args[6]));
        else throw new IllegalArgumentException(args[0]);
    }

    /**
     * Framework attribute names are collected once by one aapt run and reused for every AAR. AARs
     * are handled in sorted path order, and all their jars unpack into the same classesOut with
     * REPLACE_EXISTING, so a class path found in two AARs keeps the copy from the later one.
     */
    static void unpack(Path aarDir, Path classesOut, Path resOut, String frameworkApk) throws Exception {
        Set<String> frameworkAttrs = frameworkAttrs(frameworkApk);
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList(); }
        for (Path aar : aars) {
            // Only a trailing ".aar" is stripped, so "core-1.2.aar" gives the folder
            // resOut/core-1.2.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path libRes = resOut.resolve(name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Because of startsWith, "libs/" also matches nested paths such as
                    // libs/sub/x.jar.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unzipJar(zip.getInputStream(e), classesOut);
                    } else if (n.startsWith("res/")) {
                        // The entry name keeps its "res/" prefix, so files land in
                        // resOut/<name>/res/..., the directory that resources() later passes to
                        // aapt with -S.
                        Path out = libRes.resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        // Only .xml entries are decoded as UTF-8 and rewritten; all other resource
                        // files are copied byte for byte.
                        if (n.endsWith(".xml")) data = fixXml(new String(data, "UTF-8"), frameworkAttrs).getBytes("UTF-8");
                        Files.write(out, data);
                    } else if (n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                        Files.createDirectories(libRes);
                        Files.write(libRes.resolve(n), zip.getInputStream(e).readAllBytes());
                    }
                }
            }
        }
    }

    /**
     * The nested jar is read straight from the AAR's entry stream. Directories, the jar manifest
     * and signature files directly under META-INF are skipped. Every other entry, including the
     * rest of META-INF, is copied and overwrites any earlier file at the same path.
     */
    static void unzipJar(InputStream in, Path out) throws IOException {
        try (ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
                Path p = out.resolve(n);
                Files.createDirectories(p.getParent());
                // On a ZipInputStream, Files.copy reads only the current entry's bytes.
                Files.copy(z, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites what aapt 1 (Android 10) refuses: the id shorthand, aapt2-only tags, framework attributes it lacks. */
    static String fixXml(String xml, Set<String> frameworkAttrs) {
        // The id shorthand comes in two forms, self-closing and an empty open/close pair. For
        // example, <id name="foo"/> becomes <item type="id" name="foo"/>. An <id> tag with content
        // between its tags is left unchanged.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // Self-closing tags are removed first. Otherwise the lazy paired pattern, starting at a
        // self-closing tag, would run on to the next closing tag of that name and delete
        // everything in between. \b stops, for example, "<macroFoo" from matching.
        for (String tag : List.of("macro", "overlayable", "staging-public-group")) {
            xml = xml.replaceAll("(?s)<" + tag + "\\b[^>]*/>", "").replaceAll("(?s)<" + tag + "\\b.*?</" + tag + ">", "");
        }
        StringBuilder sb = new StringBuilder();
        // There are three alternatives: an android: attribute together with its leading
        // whitespace, a style <item> for an android: attribute, and a declare-styleable <attr> for
        // one. A match is kept verbatim when its name is in frameworkAttrs and deleted otherwise.
        // For example, if frameworkAttrs lacks foo, then ` android:foo="1"` disappears along with
        // the space before it.
        Matcher m = Pattern.compile("(?s)\\s+android:([A-Za-z_]+)=\"[^\"]*\"|<item name=\"android:([A-Za-z_]+)\"[^>]*>.*?</item>|<attr name=\"android:([A-Za-z_]+)\"\\s*/>").matcher(xml);
        while (m.find()) {
            // Each match fills exactly one of the three groups, so the first non-null group is the
            // attribute name.
            String attr = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
            // quoteReplacement keeps any $ or \ in the kept text from being read as a group
            // reference or an escape.
            m.appendReplacement(sb, frameworkAttrs.contains(attr) ? Matcher.quoteReplacement(m.group()) : "");
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Each name comes from an aapt dump line of the form "spec resource 0x... android:attr/NAME".
     * If aapt fails, run throws.
     */
    static Set<String> frameworkAttrs(String apk) throws Exception {
        Set<String> out = new HashSet<>();
        Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/([A-Za-z_]+)").matcher(run(List.of("aapt", "dump", "resources", apk)));
        while (m.find()) out.add(m.group(1));
        return out;
    }

    static String run(List<String> cmd) throws Exception {
        // stderr is merged into stdout, so one read drains both. Reading everything before waitFor
        // keeps the child process from blocking on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd) + "\n" + out);
        return out;
    }

    /**
     * Every subdirectory of resOut is treated as an unpacked AAR, in sorted order, so the -S list
     * is the app's res first and then the libraries' res folders by name.
     */
    static void resources(Path manifest, Path appRes, Path resOut, String frameworkApk, Path genDir, Path apkOut) throws Exception {
        List<Path> libs;
        try (Stream<Path> s = Files.list(resOut)) { libs = s.filter(Files::isDirectory).sorted().toList(); }
        // --output-text-symbols takes a directory, so aapt's R.txt is written beside apkOut and
        // read back from there.
        Path rTxtDir = apkOut.getParent();
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest.toString(),
                "-I", frameworkApk, "-S", appRes.toString()));
        for (Path lib : libs) if (Files.isDirectory(lib.resolve("res"))) { cmd.add("-S"); cmd.add(lib.resolve("res").toString()); }
        Files.createDirectories(genDir);
        cmd.addAll(List.of("-J", genDir.toString(), "--output-text-symbols", rTxtDir.toString(), "-F", apkOut.toString()));
        run(cmd);
        Map<String, String> ids = new HashMap<>();
        // The split limit of 4 keeps the value whole. For example, "int string app_name
        // 0x7f0b0001" maps "string/app_name" to "0x7f0b0001". int[] lines are not stored here.
        for (String line : Files.readAllLines(rTxtDir.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f[0].equals("int")) ids.put(f[1] + "/" + f[2], f[3]);
        }
        // The TreeMap merges the R.txt files of AARs that declare the same package into one R
        // class, and it writes the packages in a fixed order. A manifest with no package="..." is
        // skipped.
        Map<String, List<Path>> byPackage = new TreeMap<>();
        for (Path lib : libs) {
            if (!Files.exists(lib.resolve("R.txt")) || !Files.exists(lib.resolve("AndroidManifest.xml"))) continue;
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(lib.resolve("AndroidManifest.xml")));
            if (m.find()) byPackage.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(lib.resolve("R.txt"));
        }
        for (Map.Entry<String, List<Path>> e : byPackage.entrySet()) writeLibraryR(e.getKey(), e.getValue(), ids, genDir);
    }

    /** One R class for a library package: its own R.txt entries with the app's ids; styleables rebuilt sorted by id. */
    static void writeLibraryR(String pkg, List<Path> rTxts, Map<String, String> ids, Path genDir) throws IOException {
        Map<String, Map<String, String>> types = new TreeMap<>();
        Map<String, String[]> arrays = new HashMap<>();
        Map<String, List<String>> children = new LinkedHashMap<>();
        for (Path rTxt : rTxts) {
            for (String line : Files.readAllLines(rTxt)) {
                String[] f = line.split(" ", 4);
                // Lines with fewer than four fields are ignored.
                if (f.length < 4) continue;
                if (f[0].equals("int[]")) {
                    // For example, "int[] styleable Foo { 0x7f010005, 0x0101000e }" stores the two
                    // literals for Foo in their R.txt order.
                    arrays.put(f[2], f[3].replaceAll("[{}\\s]", "").split(","));
                    children.putIfAbsent(f[2], new ArrayList<>());
                } else if (f[1].equals("styleable")) {
                    // The longest matching prefix wins because one styleable name can prefix
                    // another: with Foo and Foo_Bar, "Foo_Bar_x" belongs to Foo_Bar. The array
                    // line must come before its index lines, or orElseThrow fails.
                    String parent = children.keySet().stream().filter(p -> f[2].startsWith(p + "_"))
                            .max(Comparator.comparingInt(String::length)).orElseThrow();
                    children.get(parent).add(f[2] + " " + f[3]);
                } else if (ids.containsKey(f[1] + "/" + f[2])) {
                    types.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], "public static final int " + f[2] + " = " + ids.get(f[1] + "/" + f[2]) + ";");
                }
            }
        }
        Map<String, String> styleables = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : children.entrySet()) {
            String parent = e.getKey();
            List<long[]> attrs = new ArrayList<>(); // {id, original index}
            List<String> names = new ArrayList<>();
            for (String child : e.getValue()) {
                String[] f = child.split(" ");
                int index = Integer.parseInt(f[1].trim());
                String attr = f[0].substring(parent.length() + 1);
                String literal = arrays.get(parent)[index];
                // android_ attributes keep the library's own literal, while every other attribute
                // takes the app's attr id. An attribute with neither is dropped from both the
                // array and the index constants.
                String id = attr.startsWith("android_") ? literal : ids.get("attr/" + attr);
                if (id == null) continue;
                // Long.decode reads the "0x" hex form. The second slot holds the attribute's
                // position in names.
                attrs.add(new long[]{Long.decode(id), names.size()});
                names.add(f[0]);
            }
            // For example, take Foo_a at index 0 with app id 0x7f030002 and Foo_android_b at index
            // 1 with 0x0101000e. After sorting, Foo = {0x101000e, 0x7f030002}, Foo_android_b = 0
            // and Foo_a = 1.
            attrs.sort(Comparator.comparingLong(a -> a[0]));
            StringBuilder sb = new StringBuilder("public static final int[] " + parent + " = {");
            sb.append(attrs.stream().map(a -> "0x" + Long.toHexString(a[0])).collect(Collectors.joining(", "))).append("};");
            styleables.put(parent, sb.toString());
            for (int i = 0; i < attrs.size(); i++) {
                String n = names.get((int) attrs.get(i)[1]);
                styleables.put(n, "public static final int " + n + " = " + i + ";");
            }
        }
        // A styleable class is written only when at least one styleable array was read.
        if (!styleables.isEmpty()) types.put("styleable", styleables);
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, Map<String, String>> t : types.entrySet()) {
            java.append("    public static final class ").append(t.getKey()).append(" {\n");
            for (String field : t.getValue().values()) java.append("        ").append(field).append('\n');
            java.append("    }\n");
        }
        java.append("}\n");
        // The package maps to a path, so com.foo.bar gives genDir/com/foo/bar/R.java.
        Path out = genDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, java.toString());
    }
}
