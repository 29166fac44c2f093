/*
 * Build helper for a Gradle-less Android module built by Maven (run by exec-maven-plugin in
 * generate-sources as "java tools/AndroidResources.java key=value ..."; JDK 11+ source launcher).
 *
 *  1. Unpacks every .aar that maven-dependency-plugin copied to aarsMain / aarsTest and puts the
 *     classes of classes.jar and libs/*.jar into classes / testClasses (Maven puts no AAR on a
 *     class path; target/classes is on the compile and the test class path, target/test-classes
 *     on the test class path: that is how androidx.test:monitor reaches Robolectric).
 *  2. Rewrites the few aapt2-only constructs in the libraries' res/ so that Debian's aapt (v1)
 *     accepts them: <macro> (inlined), <id name=".."/>, format= on android: attrs inside
 *     declare-styleable, duplicate attrs in a styleable, percentage <dimen>s; and declares every
 *     id named anywhere (@id/x, @+id/x) in a values file (aapt1 rejects forward @id/ references).
 *  3. publicFromR=R.java: writes values/public.xml from the committed R.java so aapt gives the
 *     app's resources exactly those ids (skipped if the app res has its own values/public.xml).
 *  4. Builds a tiny "framework shim" package (package android, ids 0x01......) holding the public
 *     framework resources newer than API 29 that the resources refer to (android:lStar,
 *     @android:color/system_*...), with their real ids read from the android-all jar, so that
 *     aapt -I framework-res.apk (API 29) can link them. The shim is only used at build time.
 *  5. Runs aapt once: [public.xml], app res (highest priority), then every library's res, into
 *     resources.ap_ (+ R.txt). src/main/assets goes into the same APK.
 *  6. Generates one R.java per library package from that library's R.txt with the ids of the
 *     final table (what AGP does), none for the app package (its R.java is committed: option
 *     committedR, default = manifest package), and with verifyR=R.java fails the build if a
 *     committed id differs from the table.
 *  7. Writes com/android/tools/test_config.properties (android_resource_apk, ...) for Robolectric.
 *
 * Options: aapt, frameworkRes, androidAll, manifest, res (comma list), assets, aarsMain, aarsTest,
 * classes, testClasses, out, gen, publicFromR, verifyR, verifyMode=fail|warn, usedIn, committedR, extraR,
 * applicationId (aapt --rename-manifest-package), verbose=true.
 */
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs as one static pass driven by main. The helper steps report into the shared warnings, notes,
 * staleSymbols and shimCount, and main prints the summary built from them only after all the steps
 * have run.
 */
public class AndroidResources {
    /**
     * Filled by main from the key=value arguments. A key given twice keeps its last value, and
     * path() reads required keys from here.
     */
    static final Map<String, String> opt = new LinkedHashMap<>();
    /**
     * Printed on every run. Notes, by contrast, appear only with verbose=true.
     */
    static final List<String> warnings = new ArrayList<>();
    static final List<String> notes = new ArrayList<>();
    /**
     * staleSymbols is summed over all writeR calls. shimCount is set only when buildFrameworkShim
     * writes a shim, and otherwise stays 0.
     */
    static int staleSymbols, shimCount;

    /**
     * One unpacked AAR. res, rTxt and pkg stay null when the archive has no regular file under
     * res/, an empty or missing R.txt, or no manifest, and callers skip a library on each null.
     */
    static class Lib {
        String name, pkg;
        Path dir, res, rTxt;
    }

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            // Splits at the first '=', so a value may itself contain '='. An argument with no '=',
            // or one starting with '=', is ignored.
            int i = a.indexOf('=');
            if (i > 0) opt.put(a.substring(0, i), a.substring(i + 1));
        }
        long t0 = System.currentTimeMillis();
        Path out = path("out");
        // Wiping out first keeps a previous run's unpacked AARs, shim or R.txt from feeding this
        // run.
        deleteTree(out);
        Files.createDirectories(out);

        // Classes of main AARs go to classes and those of test AARs to testClasses. Only the main
        // AARs' resources take part in the link below.
        List<Lib> libs = unpack(path("aarsMain"), out.resolve("aar/main"), path("classes"));
        List<Lib> testLibs = unpack(path("aarsTest"), out.resolve("aar/test"), path("testClasses"));

        List<Path> appRes = new ArrayList<>();
        // A blank entry, or one that is not an existing directory, is dropped without a warning.
        // The order kept here becomes the -S order, and so the overlay priority among app res
        // dirs.
        for (String r : opt.getOrDefault("res", "").split(",")) {
            if (!r.isBlank() && Files.isDirectory(Paths.get(r.trim()))) appRes.add(Paths.get(r.trim()));
        }
        List<Path> libRes = new ArrayList<>();
        for (Lib l : libs) if (l.res != null) libRes.add(l.res);
        // Test AAR resources never reach aapt; they only produce a note.
        for (Lib l : testLibs) {
            if (l.res != null) notes.add("test AAR " + l.name + " has resources; they are not linked");
        }

        // Runs first, so the public.xml, forward-id and shim scans below read the rewritten XML,
        // with macros already expanded.
        int patched = patchLibraryResources(libRes);
        Path extraRes = out.resolve("extra-res");
        // writePublicXml adds the R.id fields that no XML defines, and writeForwardIds then
        // declares them. That is why public.xml has to be generated before the forward ids.
        Set<String> extraIds = new TreeSet<>();
        Path publicRes = null;
        String committedRJava = opt.get("publicFromR");
        if (committedRJava != null && !committedRJava.isBlank()) {
            publicRes = out.resolve("public-res");
            // When the app ships its own values/public.xml, publicRes goes back to null, so no
            // generated -S dir is passed to aapt.
            if (appRes.stream().anyMatch(r -> Files.exists(r.resolve("values/public.xml")))) {
                notes.add("src res has values/public.xml: not generating one from " + committedRJava);
                publicRes = null;
            } else {
                writePublicXml(Paths.get(committedRJava), concat(appRes, libRes), publicRes, extraIds);
            }
        }
        // Returns the number of ids declared in extra-res, which the summary prints as
        // predeclared.
        int ids = writeForwardIds(concat(appRes, libRes), extraRes, extraIds);

        Path manifest = path("manifest");
        Path frameworkRes = path("frameworkRes");
        if (!Files.isRegularFile(frameworkRes)) {
            throw new IllegalStateException(frameworkRes + " is missing (Debian: apt-get install -y android-framework-res)");
        }
        // Null when every framework resource used is already public in framework-res.apk; then no
        // shim -I is added.
        Path shim = buildFrameworkShim(concat(appRes, libRes), manifest, frameworkRes, out.resolve("framework-shim"));

        // ---- aapt ----
        Path apk = out.resolve("resources.ap_");
        // aapt's own R.java goes to this -J dir and is not read afterwards. The R classes come
        // from the R.txt that --output-text-symbols writes into out.
        Path rTmp = out.resolve("aapt-r");
        Files.createDirectories(rTmp);
        // With --auto-add-overlay, an -S dir after the first may add new resources as well as
        // override existing ones. Earlier -S dirs take priority, so the order below is public.xml,
        // then app res, then libraries, then the forward ids.
        List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f",
                "--auto-add-overlay", "-M", manifest.toString()));
        // The shim, when present, is included ahead of framework-res.apk. It holds only the
        // framework symbols that framework-res lacks.
        if (shim != null) cmd.addAll(List.of("-I", shim.toString()));
        cmd.addAll(List.of("-I", frameworkRes.toString()));
        if (publicRes != null) cmd.addAll(List.of("-S", publicRes.toString()));
        for (Path p : appRes) cmd.addAll(List.of("-S", p.toString()));
        for (Path p : libRes) cmd.addAll(List.of("-S", p.toString()));
        // Always passed last. Its file holds only <item type="id"> declarations.
        cmd.addAll(List.of("-S", extraRes.toString()));
        String assets = opt.get("assets");
        // Assets are skipped without notice when the option is absent or does not name a
        // directory.
        if (assets != null && Files.isDirectory(Paths.get(assets))) cmd.addAll(List.of("-A", assets));
        String appId = opt.get("applicationId");
        if (appId != null && !appId.isBlank()) cmd.addAll(List.of("--rename-manifest-package", appId));
        cmd.addAll(List.of("-F", apk.toString(), "-J", rTmp.toString(), "--output-text-symbols", out.toString()));
        if (Boolean.parseBoolean(opt.getOrDefault("verbose", "false"))) System.out.println("[android-res] " + String.join(" ", cmd));
        run(cmd, "aapt package");

        // ---- R classes ----
        Map<String, String> table = readSymbols(out.resolve("R.txt"));
        String appPkg = manifestPackage(manifest);
        Path gen = path("gen");
        deleteTree(gen);
        // A comma list of packages whose R is committed and must not be generated; it defaults to
        // the manifest package.
        Set<String> committed = new HashSet<>(Arrays.asList(opt.getOrDefault("committedR", appPkg).split(",")));
        Set<String> done = new TreeSet<>();
        for (Lib l : libs) {
            // Skips libraries with no R.txt or package, committed packages, and repeats. A repeat
            // is caught when done.add returns false, so the first AAR in sorted file-name order
            // writes a package's R.
            if (l.rTxt == null || l.pkg == null || committed.contains(l.pkg) || !done.add(l.pkg)) continue;
            // Field names come from the library's own R.txt, while every value comes from the
            // final table. A library's R therefore carries the ids aapt actually assigned.
            writeR(gen, l.pkg, readSymbolNames(l.rTxt), table, l.name);
        }
        // The app's R, written only when it is not committed, carries every symbol in the table.
        if (!committed.contains(appPkg)) writeR(gen, appPkg, new ArrayList<>(table.keySet()), table, "app");
        // packages of the app's own code that name R unqualified besides the manifest package (option extraR)
        for (String pkg : opt.getOrDefault("extraR", "").split(",")) {
            // Each extra package gets an R with the full table, the same as the app's.
            if (!pkg.isBlank()) writeR(gen, pkg.trim(), new ArrayList<>(table.keySet()), table, "app");
        }
        String verify = opt.get("verifyR");
        // Runs after the table is read, and can fail the build after the R files are already
        // written.
        if (verify != null && !verify.isBlank()) verifyCommittedR(Paths.get(verify), table);

        // ---- Robolectric ----
        Path cfg = path("testClasses").resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        String props = "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_custom_package=" + appPkg + "\n";
        Files.writeString(cfg, props);

        if (Boolean.parseBoolean(opt.getOrDefault("verbose", "false"))) {
            for (String n : notes) System.out.println("[android-res] note: " + n);
        }
        for (String w : warnings) System.out.println("[android-res] WARNING " + w);
        // Prints the counts gathered by the steps above: AARs, rewritten res dirs, predeclared
        // ids, shim size, library R packages and stale symbols.
        System.out.printf("[android-res] %d AARs (+%d test), %d libraries rewritten for aapt1, %d ids predeclared, %s, "
                        + "R for %d library packages (%d stale R.txt symbols skipped), %d ms%n",
                libs.size(), testLibs.size(), patched, ids,
                shim == null ? "no framework shim" : "framework shim: " + shimCount + " symbols",
                done.size(), staleSymbols, System.currentTimeMillis() - t0);
    }

    // ------------------------------------------------------------------ AARs
    static List<Lib> unpack(Path aarDir, Path into, Path classes) throws IOException {
        List<Lib> libs = new ArrayList<>();
        // A missing AAR dir yields no libraries, and the classes dir is then not created either.
        if (!Files.isDirectory(aarDir)) return libs;
        Files.createDirectories(classes);
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            // Sorting makes the unpack order repeatable. That order decides which AAR's class
            // files survive when two jars hold the same entry, and which AAR writes a shared
            // package's R.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            Lib l = new Lib();
            l.name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            l.dir = into.resolve(l.name);
            // The whole archive is extracted, so res/, R.txt and the manifest can be read from
            // l.dir below.
            unzip(aar, l.dir, n -> true);
            List<Path> jars = new ArrayList<>();
            if (Files.isRegularFile(l.dir.resolve("classes.jar"))) jars.add(l.dir.resolve("classes.jar"));
            Path jlibs = l.dir.resolve("libs");
            if (Files.isDirectory(jlibs)) {
                try (Stream<Path> s = Files.list(jlibs)) {
                    s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
                }
            }
            for (Path j : jars) {
                // Jar manifests, module-info, multi-release versions/ entries and signature files
                // are left out of the merged class tree. Other entries of a later jar overwrite
                // same-named ones of an earlier jar.
                unzip(j, classes, n -> !n.equals("META-INF/MANIFEST.MF") && !n.endsWith("module-info.class")
                        && !n.startsWith("META-INF/versions/") && !n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)"));
            }
            Path res = l.dir.resolve("res");
            if (Files.isDirectory(res)) {
                try (Stream<Path> s = Files.walk(res)) {
                    // A res dir holding only empty folders counts as no resources.
                    if (s.anyMatch(Files::isRegularFile)) l.res = res;
                }
            }
            Path rTxt = l.dir.resolve("R.txt");
            // An empty R.txt is treated as absent, so no R is generated for that library.
            if (Files.isRegularFile(rTxt) && Files.size(rTxt) > 0) l.rTxt = rTxt;
            Path m = l.dir.resolve("AndroidManifest.xml");
            if (Files.isRegularFile(m)) l.pkg = manifestPackage(m);
            libs.add(l);
        }
        return libs;
    }

    static void unzip(Path zip, Path dest, java.util.function.Predicate<String> accept) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !accept.test(e.getName())) continue;
                // A name that resolves outside dest, such as "../x", fails the build instead of
                // being written.
                Path target = dest.resolve(e.getName()).normalize();
                if (!target.startsWith(dest)) throw new IOException("bad zip entry " + e.getName() + " in " + zip);
                Files.createDirectories(target.getParent());
                // ZipInputStream stops at the end of the current entry, so copy writes exactly
                // that entry's bytes.
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ------------------------------------------------------------------ aapt2 -> aapt1 rewrites
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    /**
     * Matches both forms, <id name="a"/> and <id name="a"></id>; anything inside the element makes
     * it not match.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(?:/>|>\\s*</id>)");
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable\\b[^>]*>(.*?)</declare-styleable>", Pattern.DOTALL);
    /**
     * Catches any android:-named attr, with or without a body. Groups 1 and 3 hold its other
     * attributes, such as format, and are dropped by the rewrite.
     */
    static final Pattern ANDROID_ATTR_WITH_FORMAT = Pattern.compile(
            "<attr\\b([^>]*?)\\bname=\"(android:[^\"]+)\"([^>]*?)(?:/>|>.*?</attr>)", Pattern.DOTALL);
    static final Pattern ATTR_IN_STYLEABLE = Pattern.compile("<attr\\b[^>]*?\\bname=\"([^\"]+)\"[^>]*?(?:/>|>.*?</attr>)", Pattern.DOTALL);
    /**
     * For example, <dimen name="w">50%</dimen> or "10%p". Plain dimensions such as "4dp" do not
     * match and are left alone.
     */
    static final Pattern PERCENT_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");

    /**
     * Works in two passes. Every macro definition from every values file is collected first, so a
     * macro used in one library but defined in another still expands. Files are then rewritten in
     * place. The result counts distinct res dirs changed, the parent of each file's folder, not
     * files.
     */
    static int patchLibraryResources(List<Path> resDirs) throws IOException {
        Map<String, String> macros = new HashMap<>();
        List<Path> xmls = new ArrayList<>();
        for (Path res : resDirs) {
            try (Stream<Path> s = Files.walk(res)) {
                s.filter(p -> p.toString().endsWith(".xml") && Files.isRegularFile(p)).forEach(xmls::add);
            }
        }
        for (Path p : xmls) {
            if (!isValuesFile(p)) continue;
            // Macro names share one map, so when two files define the same name, the one read
            // later wins.
            Matcher m = MACRO.matcher(read(p));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        Set<Path> changedDirs = new TreeSet<>();
        for (Path p : xmls) {
            String s = read(p), o = s;
            if (isValuesFile(p)) {
                // Definitions are deleted here, and only their collected bodies survive, through
                // expandMacros.
                s = MACRO.matcher(s).replaceAll("");
                // For example, <id name="a"/> becomes <item type="id" name="a"/>.
                s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
                // For example, <dimen name="w">50%</dimen> becomes <item name="w" type="dimen"
                // format="fraction">50%</item>.
                s = PERCENT_DIMEN.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                // The attr rewrites apply only inside declare-styleable blocks; top-level <attr>
                // definitions are left as they are.
                s = replace(STYLEABLE, s, m -> {
                    String body = m.group(0);
                    // aapt1 refuses to (re)define the format of a framework attribute.
                    body = replace(ANDROID_ATTR_WITH_FORMAT, body, a -> "<attr name=\"" + a.group(2) + "\"/>");
                    // ... and a styleable listing the same attribute twice.
                    Set<String> seen = new HashSet<>();
                    // seen is per styleable, so the first listing of a name stays and later ones
                    // become empty. The rewrite above has already cut android: attrs down to their
                    // name, so duplicates are compared by name only.
                    body = replace(ATTR_IN_STYLEABLE, body, a -> seen.add(a.group(1)) ? a.group(0) : "");
                    return body;
                });
            }
            // Expansion also covers layouts and other non-values XML, not only values files.
            if (s.contains("@macro/")) s = expandMacros(s, macros, 0);
            if (!s.equals(o)) {
                Files.writeString(p, s);
                // For res/values/x.xml this is the res dir, so several changed files of one
                // library count once.
                changedDirs.add(p.getParent().getParent());
            }
        }
        return changedDirs.size();
    }

    /**
     * Each expanded body is expanded again, and a chain deeper than 10 fails, which stops a loop
     * such as a→b→a. An unknown name stays as written, with a warning. Quotes in the result become
     * &quot;, keeping an inlined value intact inside an attribute.
     */
    static String expandMacros(String s, Map<String, String> macros, int depth) {
        if (depth > 10) throw new IllegalStateException("macro recursion");
        return replace(MACRO_REF, s, m -> {
            String v = macros.get(m.group(1));
            if (v == null) {
                warnings.add("unknown macro " + m.group(1));
                return m.group(0);
            }
            return expandMacros(v, macros, depth + 1).replace("\"", "&quot;");
        });
    }

    /**
     * aapt1 links @id/x only after an @+id/x was seen in the same pass, and checks public.xml before
     * it reads the layouts: declare every id that any XML names (@id/x or @+id/x) in a values file.
     */
    static int writeForwardIds(List<Path> resDirs, Path extraRes, Set<String> extraIds) throws IOException {
        // The lookbehind skips @android:id/x and a @id/ preceded by a word character. For example,
        // "@+id/title" and "@id/a.b" both match, while "@android:id/list" does not.
        Pattern ref = Pattern.compile("(?<![\\w:])@\\+?id/([A-Za-z0-9_.]+)");
        // Starts from the R.id fields that writePublicXml found with no defining XML.
        Set<String> ids = new TreeSet<>(extraIds);
        for (Path res : resDirs) {
            try (Stream<Path> s = Files.walk(res)) {
                for (Path p : (Iterable<Path>) s.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                    Matcher m = ref.matcher(read(p));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        Path values = extraRes.resolve("values");
        Files.createDirectories(values);
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) b.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(values.resolve("aapt1_forward_ids.xml"), b.append("</resources>\n").toString());
        // Equal to the number of distinct ids written, since the TreeSet drops repeats and sorts
        // the output.
        return ids.size();
    }

    // ------------------------------------------------------------------ public.xml from the committed R
    static final Map<String, String> VALUE_TAGS = Map.ofEntries(Map.entry("string-array", "array"),
            Map.entry("integer-array", "array"), Map.entry("array", "array"), Map.entry("declare-styleable", "styleable"));

    /**
     * Writes values/public.xml pinning every field of the committed R.java (type/name = id). Resource
     * names are taken from the res dirs given, the app's and the libraries' (R field Theme_App is style
     * "Theme.App"; the committed R lists some library resources too); an R.id that no XML
     * defines is declared as a plain id. Any other R field without a resource is an error (or, with
     * verifyMode=warn, left out).
     */
    static void writePublicXml(Path rJava, List<Path> appRes, Path dir, Set<String> extraIds) throws IOException {
        // R field names use underscores, so keys replace '.' with '_'. For example, style
        // "Theme.App" becomes the key "style/Theme_App", which maps back to "Theme.App".
        Map<String, String> defined = new HashMap<>(); // "type/field_name" -> resource name
        // Matches any opening tag with a name attribute, nested ones included. An <attr> inside a
        // declare-styleable counts as attr/x, while an untyped <item> inside a style gets a null
        // type and is skipped.
        Pattern valueEl = Pattern.compile("<([a-z-]+)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
        Pattern typeAttr = Pattern.compile("\\btype=\"([a-z]+)\"");
        Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        for (Path res : appRes) {
            try (Stream<Path> s = Files.walk(res)) {
                for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                    String folder = p.getParent().getFileName().toString();
                    // Qualifiers are cut off the folder name: "drawable-hdpi" gives drawable, and
                    // "values-night" gives values.
                    String type = folder.contains("-") ? folder.substring(0, folder.indexOf('-')) : folder;
                    String file = p.getFileName().toString();
                    if (type.equals("values")) {
                        String xml = read(p);
                        // Name matches before the <resources tag are ignored. When there is no
                        // such tag, indexOf gives -1 and nothing is skipped.
                        int depth0 = xml.indexOf("<resources");
                        Matcher m = valueEl.matcher(xml);
                        while (m.find()) {
                            if (m.start() < depth0) continue;
                            String tag = m.group(1), t;
                            if (tag.equals("item")) {
                                Matcher tm = typeAttr.matcher(m.group(2) + m.group(4));
                                t = tm.find() ? tm.group(1) : null;
                            } else {
                                t = VALUE_TAGS.getOrDefault(tag, tag);
                            }
                            if (t == null || t.equals("public") || t.equals("styleable") || t.equals("enum") || t.equals("flag")) continue;
                            // putIfAbsent keeps the first definition met, in the order of the res
                            // dirs and of Files.walk.
                            defined.putIfAbsent(t + "/" + m.group(3).replace('.', '_'), m.group(3));
                        }
                    } else if (!file.startsWith(".")) {
                        // A file resource is named up to its first dot, so "ic_a.9.png" becomes
                        // drawable/ic_a.
                        String name = file.contains(".") ? file.substring(0, file.indexOf('.')) : file;
                        defined.putIfAbsent(type + "/" + name, name);
                    }
                    // Any XML file, layouts and values alike, contributes its @+id/ names as ids.
                    if (file.endsWith(".xml")) {
                        Matcher m = plusId.matcher(read(p));
                        while (m.find()) defined.putIfAbsent("id/" + m.group(1).replace('.', '_'), m.group(1));
                    }
                }
            }
        }
        String src = read(rJava);
        TreeMap<Integer, String> classAt = new TreeMap<>();
        // Maps each "class X {" offset to X. floorEntry then gives a field the nearest class
        // declared before it, which is the inner R class it sits in.
        for (Matcher c = Pattern.compile("class\\s+(\\w+)\\s*\\{").matcher(src); c.find(); ) classAt.put(c.start(), c.group(1));
        // Matches int fields only, as hex or decimal. int[] styleable arrays are not matched and
        // are not pinned.
        Matcher f = Pattern.compile("public\\s+static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|-?\\d+)\\s*;", Pattern.UNICODE_CHARACTER_CLASS).matcher(src);
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from ")
                .append(rJava.getFileName()).append(" by tools/AndroidResources.java -->\n<resources>\n");
        List<String> undefined = new ArrayList<>();
        int n = 0;
        while (f.find()) {
            Map.Entry<Integer, String> owner = classAt.floorEntry(f.start());
            String type = owner == null ? "?" : owner.getValue();
            String name = defined.get(type + "/" + f.group(1));
            // An R.id field with no defining XML is kept and passed on through extraIds, so
            // writeForwardIds declares it.
            if (name == null && type.equals("id")) {
                name = f.group(1);
                extraIds.add(name);
            }
            if (name == null) {
                undefined.add(type + "/" + f.group(1));
                continue;
            }
            // Masks the value to an unsigned 32 bits: "-1" decodes to -1 and prints as 0xffffffff,
            // and 0x7f060000 stays as it is.
            long id = Long.decode(f.group(2)) & 0xffffffffL;
            b.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
            n++;
        }
        if (!undefined.isEmpty()) {
            String msg = undefined.size() + " fields of " + rJava.getFileName() + " have no resource in the app's res: "
                    + String.join(", ", undefined.subList(0, Math.min(50, undefined.size())));
            // Fails unless verifyMode is set to something other than "fail", in which case the
            // fields are left out of public.xml and warned about.
            if (opt.getOrDefault("verifyMode", "fail").equals("fail")) throw new IllegalStateException(msg);
            warnings.add(msg);
        }
        Files.createDirectories(dir.resolve("values"));
        Files.writeString(dir.resolve("values/public.xml"), b.append("</resources>\n").toString());
        System.out.println("[android-res] public.xml generated from " + rJava.getFileName() + ": " + n + " ids");
    }

    // ------------------------------------------------------------------ framework shim
    static final Map<String, String> ATTR_FORMATS = Map.of("lStar", "float");
    static final String ANY_FORMAT = "reference|string|integer|boolean|color|float|dimension|fraction";

    /**
     * Collects the android: resources that the manifest and the res dirs use. It drops those that
     * framework-res.apk marks public, and reads the ids of the rest from android.R in the
     * android-all jar. It then builds an aapt package of placeholder resources pinned to those
     * ids. The result is null when nothing is missing.
     */
    static Path buildFrameworkShim(List<Path> resDirs, Path manifest, Path frameworkRes, Path dir) throws Exception {
        // 1. what the resources (and the manifest) use from package android
        Map<String, String> used = new TreeMap<>(); // "type/name_with_underscores" -> "type/name as written"
        // This matches attribute uses, for example android:lStar="0.5". nameAttr catches
        // name="android:x" in styles and styleables, and shortAttr catches ?android:x with no
        // type.
        Pattern attrName = Pattern.compile("\\bandroid:([A-Za-z_][A-Za-z0-9_]*)\\s*=");
        Pattern nameAttr = Pattern.compile("name=\"android:([A-Za-z0-9_.]+)\"");
        // Matches typed references such as @android:color/system_x and ?android:attr/x, with the
        // type in group 1.
        Pattern ref = Pattern.compile("[@?]android:([a-z]+)/([A-Za-z0-9_.]+)");
        Pattern shortAttr = Pattern.compile("\\?android:([A-Za-z0-9_.]+)(?![/A-Za-z0-9_.])");
        // The manifest is scanned as well as every XML under the res dirs.
        List<Path> files = new ArrayList<>(List.of(manifest));
        for (Path res : resDirs) {
            try (Stream<Path> s = Files.walk(res)) {
                s.filter(p -> p.toString().endsWith(".xml")).forEach(files::add);
            }
        }
        for (Path p : files) {
            String s = read(p);
            for (Pattern pat : List.of(attrName, nameAttr, shortAttr)) {
                Matcher m = pat.matcher(s);
                while (m.find()) used.put("attr/" + m.group(1).replace('.', '_'), "attr/" + m.group(1));
            }
            Matcher m = ref.matcher(s);
            while (m.find()) used.put(m.group(1) + "/" + m.group(2).replace('.', '_'), m.group(1) + "/" + m.group(2));
        }
        // 2. what framework-res.apk (API 29) has as public
        Set<String> known = new HashSet<>();
        // Parses the "spec resource" lines of aapt dump output. Group 3 is the flags word, tested
        // below.
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+)/(\\S+): flags=0x([0-9a-f]+)");
        for (String line : runCapture(List.of(opt.getOrDefault("aapt", "aapt"), "dump", "resources", frameworkRes.toString()))) {
            Matcher m = spec.matcher(line);
            // Only entries with flag bit 0x40000000 set are counted as known; every other used
            // resource stays a candidate for the shim.
            if (m.find() && (Long.parseLong(m.group(3), 16) & 0x40000000L) != 0) {
                known.add(m.group(1) + "/" + m.group(2).replace('.', '_'));
            }
        }
        // 3. ids of the missing ones, from android.R$<type> of the android-all jar
        Map<String, Integer> missing = new TreeMap<>();
        // A null parent makes android.R come only from the android-all jar, not from the JVM
        // running this tool.
        try (URLClassLoader cl = new URLClassLoader(new URL[] {path("androidAll").toUri().toURL()}, null)) {
            for (Map.Entry<String, String> e : used.entrySet()) {
                if (known.contains(e.getKey())) continue;
                String type = e.getKey().substring(0, e.getKey().indexOf('/'));
                String field = e.getKey().substring(type.length() + 1);
                try {
                    Class<?> c = Class.forName("android.R$" + type, false, cl);
                    // The key is the underscore form, which matches the R field name. The value
                    // kept is the name as written, and the shim declares that name.
                    missing.put(e.getValue(), c.getField(field).getInt(null));
                } catch (ClassNotFoundException | NoSuchFieldException x) {
                    // not a public framework resource at all: leave it to aapt to report
                }
            }
        }
        if (missing.isEmpty()) return null;
        // Equal to the number of resources that got an id here, even when some of them are later
        // skipped with a warning.
        shimCount = missing.size();
        StringBuilder values = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Integer> e : missing.entrySet()) {
            String type = e.getKey().substring(0, e.getKey().indexOf('/'));
            String name = e.getKey().substring(type.length() + 1);
            String def;
            // The values are placeholders, and only the <public> entries below pin real ids. A
            // type not listed here gets a warning and no shim entry.
            switch (type) {
                case "attr": def = "<attr name=\"" + name + "\" format=\"" + ATTR_FORMATS.getOrDefault(name, ANY_FORMAT) + "\"/>"; break;
                case "color": def = "<color name=\"" + name + "\">#ff000000</color>"; break;
                case "dimen": def = "<dimen name=\"" + name + "\">0dp</dimen>"; break;
                case "string": def = "<string name=\"" + name + "\">" + name + "</string>"; break;
                case "integer": def = "<integer name=\"" + name + "\">0</integer>"; break;
                case "bool": def = "<bool name=\"" + name + "\">false</bool>"; break;
                case "id": def = "<item type=\"id\" name=\"" + name + "\"/>"; break;
                case "style": def = "<style name=\"" + name + "\" parent=\"\"/>"; break;
                case "drawable": def = "<drawable name=\"" + name + "\">#00000000</drawable>"; break;
                default:
                    warnings.add("framework resource " + e.getKey() + " is newer than framework-res.apk and has no shim");
                    continue;
            }
            values.append("    ").append(def).append('\n');
            pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, e.getValue()));
        }
        Files.createDirectories(dir.resolve("res/values"));
        // Declaring package android makes the shim's symbols answer to @android: references when
        // it is included with -I.
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/values.xml"), values.append("</resources>\n").toString());
        Files.writeString(dir.resolve("res/values/public.xml"), pub.append("</resources>\n").toString());
        Path apk = dir.resolve("framework-shim.apk");
        // -x is aapt1's flag for extended (non-app) resource ids, so the 0x01 ids pinned in
        // public.xml are accepted.
        run(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()), "aapt (framework shim)");
        return apk;
    }

    // ------------------------------------------------------------------ R classes
    /** "type name" -> value, e.g. "color abc_x" -> "0x7f060000", "styleable X" -> "{ 0x1, 0x2 }". */
    static Map<String, String> readSymbols(Path rTxt) throws IOException {
        // Reads lines such as "int color abc_x 0x7f060000" or "int[] styleable X { 0x1, 0x2 }".
        // The split limit of 4 keeps an array's braces and spaces whole in p[3]. Lines with fewer
        // than four tokens are ignored, and a repeated key keeps its last value.
        Map<String, String> m = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] p = line.trim().split(" ", 4);
            if (p.length == 4) m.put(p[1] + " " + p[2], p[3]);
        }
        return m;
    }

    static List<String> readSymbolNames(Path rTxt) throws IOException {
        return new ArrayList<>(readSymbols(rTxt).keySet());
    }

    /**
     * Names without a value in table are left out and counted as stale. Inner classes come out in
     * alphabetical type order through the TreeMap, while fields within a class keep the order of
     * names.
     */
    static void writeR(Path gen, String pkg, List<String> names, Map<String, String> table, String from) throws IOException {
        Map<String, StringBuilder> classes = new TreeMap<>();
        List<String> missing = new ArrayList<>();
        for (String key : names) {
            String v = table.get(key);
            if (v == null) {
                missing.add(key);
                continue;
            }
            String type = key.substring(0, key.indexOf(' ')), name = key.substring(type.length() + 1);
            StringBuilder b = classes.computeIfAbsent(type, t -> new StringBuilder());
            // Table values starting with '{' are styleable arrays, so they become int[] fields;
            // styleable index entries stay plain ints.
            if (v.startsWith("{")) {
                b.append("        public static final int[] ").append(name).append(" = ").append(v).append(";\n");
            } else {
                b.append("        public static final int ").append(name).append(" = ").append(v).append(";\n");
            }
        }
        if (!missing.isEmpty()) {
            // Typically resources of an older version of a dependency that the library was built
            // against (its R.txt is transitive); AGP drops them the same way.
            staleSymbols += missing.size();
            notes.add(missing.size() + " symbols of " + from + " (" + pkg + ") are not in the resource table: "
                    + String.join(", ", missing.subList(0, Math.min(20, missing.size()))));
        }
        StringBuilder src = new StringBuilder("/* Generated by tools/AndroidResources.java from the aapt R.txt. */\n")
                .append("package ").append(pkg).append(";\n\npublic final class R {\n    private R() {}\n");
        for (Map.Entry<String, StringBuilder> e : classes.entrySet()) {
            src.append("\n    public static final class ").append(e.getKey()).append(" {\n        private ")
                    .append(e.getKey()).append("() {}\n").append(e.getValue()).append("    }\n");
        }
        // For example, package com.x.y is written to gen/com/x/y/R.java, replacing any R written
        // earlier for the same package.
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, src.append("}\n").toString());
    }

    /** Fails the build when a committed R field has another id in the compiled table, or (verifyMode=fail) no resource. */
    static void verifyCommittedR(Path rJava, Map<String, String> table) throws IOException {
        String src = read(rJava);
        Pattern cls = Pattern.compile("class\\s+(\\w+)\\s*\\{");
        // This is the same field pattern as writePublicXml, so int[] fields are not checked.
        Pattern fld = Pattern.compile("public\\s+static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|-?\\d+)\\s*;", Pattern.UNICODE_CHARACTER_CLASS);
        TreeMap<Integer, String> classAt = new TreeMap<>();
        for (Matcher c = cls.matcher(src); c.find(); ) classAt.put(c.start(), c.group(1));
        List<String> bad = new ArrayList<>(), mismatched = new ArrayList<>();
        int checked = 0;
        // checked counts every int field, whatever its outcome.
        for (Matcher f = fld.matcher(src); f.find(); checked++) {
            Map.Entry<Integer, String> owner = classAt.floorEntry(f.start());
            String type = owner == null ? "?" : owner.getValue();
            // The committed value is masked to 32 bits before comparison, as in writePublicXml.
            // For example, a field of 0x7f060000 against a table value of 0x7f060001 is
            // mismatched, and one missing from the table is bad.
            long want = Long.decode(f.group(2)) & 0xffffffffL;
            String have = table.get(type + " " + f.group(1));
            if (have == null) bad.add(type + "/" + f.group(1) + " = 0x" + Long.toHexString(want) + " is not in the resource table");
            else if (Long.decode(have) != want) mismatched.add(type + "/" + f.group(1) + " = 0x" + Long.toHexString(want) + " but the table has " + have);
        }
        // A differing id always fails, whatever verifyMode says.
        if (!mismatched.isEmpty()) {
            throw new IllegalStateException(mismatched.size() + " of " + checked + " committed R ids differ from the compiled resources:\n  "
                    + String.join("\n  ", mismatched.subList(0, Math.min(50, mismatched.size()))));
        }
        // a field that the code names (option usedIn: source folders) must have its resource
        Set<String> used = new HashSet<>();
        for (String dir : opt.getOrDefault("usedIn", "").split(",")) {
            if (dir.isBlank() || !Files.isDirectory(Paths.get(dir.trim()))) continue;
            try (Stream<Path> s = Files.walk(Paths.get(dir.trim()))) {
                // Java and Kotlin sources under each usedIn dir are scanned, skipping the
                // committed R.java itself.
                for (Path p : (Iterable<Path>) s.filter(x -> x.toString().matches(".*\\.(java|kt)") && !x.equals(rJava))::iterator) {
                    // The lookbehind skips android.R.x.y. Any other R.type.name text counts as a
                    // use, including text in comments or strings.
                    Matcher m = Pattern.compile("(?<!android\\.)\\bR\\.(\\w+)\\.(\\w+)", Pattern.UNICODE_CHARACTER_CLASS).matcher(read(p));
                    while (m.find()) used.add(m.group(1) + "/" + m.group(2));
                }
            }
        }
        // Each bad entry starts with "type/name " followed by a space, so the text before the
        // first space is the key compared with the uses.
        List<String> usedMissing = bad.stream().filter(b -> used.contains(b.substring(0, b.indexOf(' ')))).collect(Collectors.toList());
        // A field that code uses and no resource backs fails even with verifyMode=warn.
        if (!usedMissing.isEmpty()) {
            throw new IllegalStateException(usedMissing.size() + " committed R ids that the code uses have no resource:\n  "
                    + String.join("\n  ", usedMissing));
        }
        if (!bad.isEmpty()) {
            // A field that no resource backs: an error, or with verifyMode=warn (fields no code uses) a warning.
            String msg = bad.size() + " of " + checked + " committed R ids have no resource:\n  "
                    + String.join("\n  ", bad.subList(0, Math.min(50, bad.size())));
            if (opt.getOrDefault("verifyMode", "fail").equals("fail")) throw new IllegalStateException(msg);
            warnings.add(msg);
        } else {
            // The all-match line is printed only when no field lacks a resource.
            System.out.println("[android-res] committed " + rJava.getFileName() + ": all " + checked + " ids match the resource table");
        }
    }

    // ------------------------------------------------------------------ util
    static String manifestPackage(Path manifest) throws IOException {
        // Returns the first package attribute of the <manifest> tag, or null when there is none.
        Matcher m = Pattern.compile("<manifest\\b[^>]*?\\bpackage=\"([^\"]+)\"", Pattern.DOTALL).matcher(read(manifest));
        return m.find() ? m.group(1) : null;
    }

    static boolean isValuesFile(Path p) {
        // True for "values" and for qualified folders such as "values-night" and "values-v21".
        return p.getParent().getFileName().toString().startsWith("values");
    }

    /**
     * Replaces each match with f's result. quoteReplacement makes any $ or \ in that result
     * literal, unlike the replaceAll calls above, where $1 and $2 name groups.
     */
    static String replace(Pattern p, String s, java.util.function.Function<Matcher, String> f) {
        Matcher m = p.matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(f.apply(m)));
        m.appendTail(b);
        return b.toString();
    }

    static void run(List<String> cmd, String what) throws Exception {
        List<String> lines = new ArrayList<>();
        int rc = exec(cmd, lines);
        // aapt prints a "ResourceType W ... entry count inconsistent" line per lookup that
        // crosses the shim and framework-res.apk (two packages with id 0x01): noise.
        List<String> shown = lines.stream().filter(l -> !l.contains("ResourceType W")).collect(Collectors.toList());
        if (rc != 0) {
            throw new IllegalStateException(what + " failed (exit " + rc + "):\n" + String.join("\n", shown)
                    + "\ncommand: " + String.join(" ", cmd));
        }
        // Blank lines of aapt output are not echoed.
        for (String l : shown) if (!l.isBlank()) System.out.println("[aapt] " + l);
    }

    static List<String> runCapture(List<String> cmd) throws Exception {
        List<String> lines = new ArrayList<>();
        int rc = exec(cmd, lines);
        // Unlike run, the output is returned unfiltered, and a failure message carries every line.
        if (rc != 0) throw new IllegalStateException(String.join(" ", cmd) + " failed:\n" + String.join("\n", lines));
        return lines;
    }

    static int exec(List<String> cmd, List<String> lines) throws Exception {
        Process p;
        try {
            // stderr is merged into stdout, so this one reader takes all output before waitFor. A
            // start failure, such as aapt not installed, is rethrown with an install hint.
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot run " + cmd.get(0)
                    + " (Debian: apt-get install -y aapt android-framework-res)", e);
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String l; (l = r.readLine()) != null; ) lines.add(l);
        }
        return p.waitFor();
    }

    static Path path(String key) {
        String v = opt.get(key);
        // A missing required option stops the build with its name. The path itself is not checked
        // for existence here.
        if (v == null) throw new IllegalArgumentException("missing argument " + key + "=...");
        return Paths.get(v);
    }

    static <T> List<T> concat(List<T> a, List<T> b) {
        // Returns a new list, so neither argument is changed.
        List<T> r = new ArrayList<>(a);
        r.addAll(b);
        return r;
    }

    static String read(Path p) throws IOException {
        // Every XML and R.java read goes through here as UTF-8.
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts a folder's contents before the folder itself, so each directory
            // is empty when it is deleted. A path that does not exist is a no-op.
            for (Path x : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(x);
        }
    }
}
