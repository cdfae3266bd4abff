/*
 * Prepares Android library archives and the app's resources so that a plain JVM build can compile
 * and test against them, all driven from main. main first has aapt dump the framework APK into
 * fwRes and fwPublic, and gathers every macro into macros. Both must be filled before any
 * sanitizeResDir or sanitizeXml call, because fixAttrs, fixValues and badFwRef read them.
 * Sanitizing writes corrected copies of each resource tree and adds to placeholderAttrs and fixes,
 * which main reads afterwards to write a placeholder values folder and a summary line. One aapt
 * package run then links all trees, and its R.txt feeds writeR, which fills missingLog before main
 * writes that log and the test configuration.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;
import org.w3c.dom.*;

/**
 * Single-file Java program (run as: java buildtools/AarTool.java BASEDIR TARGETDIR FRAMEWORK_RES_APK),
 * called by exec-maven-plugin in generate-sources. Needs only the JDK and Debian's aapt.
 *
 *  1. unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,all};
 *  2. extracts their classes.jar and libs/*.jar into target/classes (compile/runtime AARs) or
 *     target/test-classes (test-only AARs such as androidx.test:monitor), so every later
 *     compiler / surefire class path sees them;
 *  3. copies the app's res/ + manifest and each main AAR's res/ to target/aar/res/NAME with fixes
 *     for aapt 1 (Debian's aapt, linking against the API 29 framework-res.apk), see fixValues/fixAttrs;
 *  4. runs aapt once over all of them (one id space) -> target/resources.ap_ (binary resources APK)
 *     and R.txt; then writes R.java for the app package (every symbol) and for each library package
 *     (the symbols of that AAR's R.txt, like the Android Gradle plugin) into
 *     target/generated-sources/aapt;
 *  5. writes com/android/tools/test_config.properties (read by Robolectric 4.18.1's
 *     DefaultManifestFactory: android_merged_manifest, android_resource_apk, android_custom_package).
 */
public class AarTool {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String TOOLS_NS = "http://schemas.android.com/tools";
    /**
     * Matches a numeric version qualifier that ends the folder name or is followed by another
     * qualifier, so "values-v31" yields 31, while a folder without "-v<digits>" does not match.
     */
    static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)(?=$|-)");
    /**
     * Group 1 is the private star, group 2 the optional type and group 3 the name:
     * "@*android:drawable/x" gives star, drawable, x, and "?android:x" gives no star, no type, x.
     */
    static final Pattern FW_REF = Pattern.compile("^[@?](\\*)?android:(?:(\\w+)/)?([\\w.]+)$");
    /**
     * Applied to raw manifest text rather than parsed XML, so the first package="..." anywhere in
     * the file is taken.
     */
    static final Pattern PKG = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

    /**
     * Set once at the top of main, before any helper that resolves paths against them runs.
     */
    static Path base, target;
    /**
     * Taken from the AAPT environment variable, else "aapt" looked up on the PATH; used both for
     * the framework dump and for packaging.
     */
    static String aapt = System.getenv().getOrDefault("AAPT", "aapt");
    /**
     * Resource folders whose -vN qualifier is above this number are skipped whole in
     * sanitizeResDir.
     */
    static int fwApi = 29;
    /** "type/name" of every framework resource aapt can see (public or not) */
    static final Set<String> fwRes = new HashSet<>();
    /**
     * Subset of fwRes whose spec flags carry the bit that loadFramework treats as public; android:
     * attributes and non-starred references are checked only against this set.
     */
    static final Set<String> fwPublic = new HashSet<>();
    /**
     * Incremented once per change made while sanitizing or per skipped folder, and used only in
     * the progress message.
     */
    static int fixes = 0;
    /** aapt2 <macro name="x">value</macro>, inlined wherever @macro/x is used (aapt 1 has no macros) */
    static final Map<String, String> macros = new HashMap<>();
    /**
     * A TreeSet, so the generated placeholders.xml is sorted and lists each name once even when
     * several AARs need it.
     */
    static final Set<String> placeholderAttrs = new TreeSet<>();
    /**
     * Each entry is "package type name", written to missing-symbols.txt after all R classes exist.
     */
    static final List<String> missingLog = new ArrayList<>();
    static final Pattern MACRO_REF = Pattern.compile("@macro/([\\w.]+)");

    /**
     * Expects BASEDIR, TARGETDIR and the framework APK path, plus an optional fourth argument of
     * extra R packages; a missing required argument ends in an ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        long t0 = System.currentTimeMillis();
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        // The framework APK, used first for the resource dump and later as aapt's -I include.
        Path fw = Paths.get(args[2]);
        if (!Files.isRegularFile(fw)) die(fw + " not found: apt-get install -y aapt android-framework-res");
        // Must run before any sanitizing: with empty sets every android: attribute would count as
        // unknown and be dropped.
        loadFramework(fw);

        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path unpacked = target.resolve("aar/unpacked"), resOut = target.resolve("aar/res");
        Path gen = target.resolve("generated-sources/aapt");
        Path cfgDir = target.resolve("generated-test-resources/robolectric/com/android/tools");
        // Only these three trees are cleared, so stale output from a removed AAR disappears;
        // classes, test-classes and cfgDir are only created, and extracted jar entries overwrite
        // what is already there.
        for (Path p : List.of(unpacked, resOut, gen)) deleteTree(p);
        for (Path p : List.of(unpacked, resOut, gen, cfgDir, target.resolve("classes"), target.resolve("test-classes")))
            Files.createDirectories(p);

        // Sorted names ending in ".aar"; membership in this set decides below whether an AAR is
        // treated as main or test-only.
        Set<String> mainAars = list(target.resolve("aar/main"));
        List<String> resArgs = new ArrayList<>();
        Map<String, Map<String, String[]>> libSymbols = new TreeMap<>();   // library package -> its R.txt symbols
        Set<String> allAars = list(target.resolve("aar/all"));
        // Each AAR is unpacked into a folder named without its ".aar" suffix (the last four
        // characters), e.g. "core-1.0.aar" becomes unpacked/core-1.0.
        for (String aar : allAars) unzip(target.resolve("aar/all").resolve(aar), unpacked.resolve(aar.substring(0, aar.length() - 4)), n -> true);
        // All macros are collected before any file is sanitized, because expandMacros throws on an
        // unknown name and the map is shared, so a use in one tree can resolve a definition from
        // another.
        for (String aar : mainAars) collectMacros(unpacked.resolve(aar.substring(0, aar.length() - 4)).resolve("res"));
        collectMacros(base.resolve("src/main/res"));
        // aapt: the first -S wins on duplicates. An AAR's R.txt lists its dependencies' symbols too, so
        // sorting by R.txt size (largest first) puts dependents before their dependencies, as AGP does.
        List<String> ordered = new ArrayList<>(allAars);
        // An AAR without R.txt counts as size 0 and so sorts after every AAR that has one.
        Map<String, Long> rSize = new HashMap<>();
        for (String aar : ordered) {
            Path r = unpacked.resolve(aar.substring(0, aar.length() - 4)).resolve("R.txt");
            rSize.put(aar, Files.isRegularFile(r) ? Files.size(r) : 0L);
        }
        // Sizes are negated to sort largest first, and ties fall back to the file name, so the
        // order is fixed from run to run; e.g. 5000 bytes sorts before 200 bytes.
        ordered.sort(Comparator.comparing((String a) -> -rSize.get(a)).thenComparing(a -> a));
        for (String aar : ordered) {
            String name = aar.substring(0, aar.length() - 4);
            Path dir = unpacked.resolve(name);
            boolean main = mainAars.contains(aar);
            // Test-only AARs go to test-classes so they reach only the test class path.
            Path classesOut = target.resolve(main ? "classes" : "test-classes");
            List<Path> jars = new ArrayList<>();
            if (Files.isRegularFile(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
            // Jars are extracted with REPLACE_EXISTING in the sorted order, so when two jars hold
            // the same entry the later one stays; manifests, module-info and multi-release version
            // folders are left out.
            for (Path j : jars)
                unzip(j, classesOut, n -> !n.equals("META-INF/MANIFEST.MF") && !n.endsWith("module-info.class")
                        && !n.startsWith("META-INF/versions/"));
            // Test-only AARs contribute classes only: no resources and no R class.
            if (!main) continue;
            Path res = dir.resolve("res");
            // An empty res folder is not passed to aapt at all.
            if (Files.isDirectory(res) && !isEmptyDir(res)) {
                Path out = resOut.resolve(name);
                // The corrected copy, not the AAR's own res, becomes this AAR's -S argument.
                sanitizeResDir(res, out);
                resArgs.add("-S"); resArgs.add(out.toString());
            }
            Path m = dir.resolve("AndroidManifest.xml");
            Path rtxt = dir.resolve("R.txt");
            // The R.txt lists the fields this library's R class must have; an empty or missing one
            // means no R class is generated for the package.
            if (Files.isRegularFile(m) && Files.isRegularFile(rtxt) && Files.size(rtxt) > 0) {
                Matcher pm = PKG.matcher(Files.readString(m));
                // Keyed by the manifest's package, so two AARs with the same package share one R
                // class; putAll lets the later AAR's entry win for a repeated key.
                if (pm.find()) libSymbols.computeIfAbsent(pm.group(1), k -> new LinkedHashMap<>()).putAll(readRTxt(rtxt));
            }
        }
        // the app's own res and manifest get the same fixes (newer android: attrs, tools: attrs)
        Path appRes = resOut.resolve("_app");
        // An empty _app folder is created when the app has no res, so its -S argument in the aapt
        // command still names an existing directory.
        if (Files.isDirectory(base.resolve("src/main/res"))) sanitizeResDir(base.resolve("src/main/res"), appRes);
        else Files.createDirectories(appRes);
        Path aaptManifest = target.resolve("aar/AndroidManifest.xml");
        // The manifest goes through fixAttrs (values=false), which drops tools: and unknown
        // android: attributes; the unmodified manifest is still the one named in the test
        // configuration.
        sanitizeXml(manifest, aaptManifest, false);
        // Runs only after all sanitizing, because fixValues fills placeholderAttrs while
        // processing declare-styleable blocks.
        if (!placeholderAttrs.isEmpty()) {
            Path ph = resOut.resolve("_placeholders/values");
            Files.createDirectories(ph);
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String a : placeholderAttrs) sb.append("    <attr name=\"").append(a).append("\"/>\n");
            Files.writeString(ph.resolve("placeholders.xml"), sb.append("</resources>\n"));
            // aapt takes the res root, so the parent of the values folder is passed.
            resArgs.add("-S"); resArgs.add(ph.getParent().toString());
        }
        // The package is read from the original manifest, not the sanitized copy.
        Matcher am = PKG.matcher(Files.readString(manifest));
        if (!am.find()) die("no package= in " + manifest);
        String appPkg = am.group(1);

        // The app's res is the first -S, so on duplicate names its resources win over every
        // library's.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-0", "arsc", "-M", aaptManifest.toString(), "-S", appRes.toString()));
        cmd.addAll(resArgs);
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // aapt's own R.java output lands in this scratch folder and is not used; the R classes
        // below are written from R.txt instead.
        Path rScratch = target.resolve("aar/r-aapt");
        deleteTree(rScratch); Files.createDirectories(rScratch);
        cmd.addAll(List.of("-I", fw.toString(), "-J", rScratch.toString(),
                "--output-text-symbols", target.resolve("aar").toString(),
                "-F", target.resolve("resources.ap_").toString()));
        // resArgs holds "-S" and a path per folder, so half its size is the folder count,
        // including the placeholder folder when present.
        System.out.println("AarTool: aapt over app res + " + (resArgs.size() / 2) + " library res dirs, " + fixes + " aapt1 fixes");
        Files.writeString(target.resolve("aar/aapt-command.txt"), String.join(" ", cmd) + "\n");
        // inheritIO sends aapt's messages straight to the build log; a non-zero exit ends the run.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) die("aapt failed (command in target/aar/aapt-command.txt)");

        // R classes: app package gets every symbol; each library package gets the symbols of its own
        // R.txt (as the Android Gradle plugin does), all with the ids of this one aapt run
        Map<String, String[]> merged = readRTxt(target.resolve("aar/R.txt"));
        writeR(gen, appPkg, merged, merged);
        // further R packages of the app's own code (args[3], comma-separated) share the app's symbols and ids
        if (args.length > 3) for (String pkg : args[3].split(",")) writeR(gen, pkg.trim(), merged, merged);
        int missing = 0;
        for (Map.Entry<String, Map<String, String[]>> lib : libSymbols.entrySet()) {
            // Skipped because the app's R already holds every symbol; writing it again with the
            // library subset would overwrite the app's R.java.
            if (lib.getKey().equals(appPkg)) continue;
            missing += writeR(gen, lib.getKey(), merged, lib.getValue());
        }
        // Written even when empty, so an old list does not survive.
        Files.write(target.resolve("aar/missing-symbols.txt"), missingLog);
        System.out.println("AarTool: wrote R for " + appPkg + " + " + libSymbols.size() + " library packages"
                + (missing > 0 ? " (" + missing + " library symbols absent after aapt1 fixes: id 0)" : ""));

        // The original manifest path is used, while the resource APK is the one aapt just built.
        String cfg = "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + appPkg + "\n";
        Files.writeString(cfgDir.resolve("test_config.properties"), cfg);
        System.out.println("AarTool: done in " + (System.currentTimeMillis() - t0) + " ms");
    }

    // ---------------------------------------------------------------- framework resources
    static void loadFramework(Path fw) throws Exception {
        // stderr is merged into stdout, so the single reader sees error text too and the process
        // cannot stall on an unread error stream.
        Process p = new ProcessBuilder(aapt, "dump", "resources", fw.toString()).redirectErrorStream(true).start();
        // Parses lines shaped like "spec resource 0x... android:TYPE/NAME: flags=0x...", turning
        // TYPE and NAME into the key "TYPE/NAME".
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/([\\w.]+): flags=0x([0-9a-f]+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line;
            while ((line = r.readLine()) != null) {
                Matcher m = spec.matcher(line);
                if (m.find()) {
                    String key = m.group(1) + "/" + m.group(2);
                    fwRes.add(key);
                    // The flags are parsed as a long so any hex value fits; when the 0x40000000
                    // bit is set the resource is also recorded as public.
                    if ((Long.parseLong(m.group(3), 16) & 0x40000000L) != 0) fwPublic.add(key);
                }
            }
        }
        // The output is fully read before waitFor; an empty set is also treated as failure, since
        // every later check would fail.
        if (p.waitFor() != 0 || fwRes.isEmpty()) die("aapt dump resources " + fw + " failed");
    }

    /**
     * Only public framework attributes count, so an android: attribute that exists only privately
     * is still treated as unknown.
     */
    static boolean fwAttrKnown(String name) { return fwPublic.contains("attr/" + name); }

    /** true if value is a reference to a framework resource that this framework-res.apk lacks */
    static boolean badFwRef(String value, String defaultType) {
        // Values that do not match FW_REF after trimming, such as plain text or app references,
        // are never bad.
        if (value == null) return false;
        Matcher m = FW_REF.matcher(value.trim());
        if (!m.matches()) return false;
        // The type comes from the reference itself, else "attr" for a "?" reference, else
        // defaultType; e.g. "@android:Foo" with defaultType "style" checks "style/Foo", while with
        // a null defaultType it is kept.
        String type = m.group(2) != null ? m.group(2) : (value.trim().startsWith("?") ? "attr" : defaultType);
        if (type == null) return false;
        // Starred references are checked against every framework resource, the others only against
        // public ones; e.g. "@android:color/x" that exists only privately counts as missing.
        boolean priv = m.group(1) != null; // @*android: may use private resources
        return !(priv ? fwRes : fwPublic).contains(type + "/" + m.group(3));
    }

    // ---------------------------------------------------------------- R classes
    /** "type name" -> {javaType, value}; lines look like: int attr foo 0x7f010001 / int[] styleable Bar { 0x.., 0x.. } */
    static Map<String, String[]> readRTxt(Path f) throws IOException {
        Map<String, String[]> out = new LinkedHashMap<>();
        for (String line : Files.readAllLines(f)) {
            // A limit of 4 keeps an array value in one piece: "int[] styleable Bar { 0x1, 0x2 }"
            // gives key "styleable Bar" and value {"int[]", "{ 0x1, 0x2 }"}; shorter lines are
            // skipped and a repeated key keeps the last value.
            String[] p = line.trim().split(" ", 4);
            if (p.length < 4) continue;
            out.put(p[1] + " " + p[2], new String[] {p[0], p[3]});
        }
        return out;
    }

    /** returns how many requested symbols had no value in the merged table */
    static int writeR(Path gen, String pkg, Map<String, String[]> merged, Map<String, String[]> own) throws IOException {
        // A TreeMap, so the nested classes come out sorted by type name, while fields keep the
        // order of the own table.
        Map<String, List<String>> byType = new TreeMap<>();
        int missing = 0;
        for (String key : own.keySet()) {
            String type = key.substring(0, key.indexOf(' ')), name = key.substring(key.indexOf(' ') + 1);
            String[] v = merged.get(key);
            String decl;
            // The Java type comes from the merged table, and array braces are tightened, e.g. "{
            // 0x1, 0x2 }" becomes "{0x1, 0x2}".
            if (v != null && v[0].equals("int[]")) decl = "public static final int[] " + name + " = " + v[1].replace("{ ", "{").replace(" }", "}") + ";";
            else if (v != null) decl = "public static final int " + name + " = " + v[1] + ";";
            else {
                // in the library's R.txt but not in this link (stale transitive symbols, or resources
                // that exist only in -v30+ folders): keep the field so classes still link; value 0 / {}
                missing++; missingLog.add(pkg + " " + key);
                // The declared type here comes from the library's own R.txt, since the merged
                // table has no entry.
                decl = own.get(key)[0].equals("int[]") ? "public static final int[] " + name + " = {};"
                        : "public static final int " + name + " = 0;";
            }
            byType.computeIfAbsent(type, k -> new ArrayList<>()).add(decl);
        }
        StringBuilder sb = new StringBuilder("/* generated by buildtools/AarTool.java from aapt's R.txt */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, List<String>> t : byType.entrySet()) {
            sb.append("  public static final class ").append(t.getKey()).append(" {\n");
            for (String d : t.getValue()) sb.append("    ").append(d).append('\n');
            sb.append("  }\n");
        }
        sb.append("}\n");
        // One R.java per package, in folders from the dotted name, e.g. a.b becomes a/b/R.java.
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb);
        return missing;
    }

    // ---------------------------------------------------------------- res sanitizing for aapt 1
    static void collectMacros(Path res) throws Exception {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            // Only XML files whose folder name starts with "values" are read, such as values or
            // values-night.
            for (Path f : s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                // A plain text check avoids parsing files that cannot hold a macro.
                if (!Files.readString(f).contains("<macro")) continue;
                Document doc = parse(f);
                // Only direct children of the root are read; a name defined twice keeps the last
                // one seen, and the app's tree is scanned last.
                for (Element e : children(doc.getDocumentElement()))
                    if (e.getTagName().equals("macro")) macros.put(e.getAttribute("name"), e.getTextContent().trim());
            }
        }
    }

    static String expandMacros(String v) {
        // Repeated passes resolve macros that point at macros, e.g. a → "@macro/b", b → "@dimen/x"
        // needs two passes; at most 10 passes are made.
        for (int i = 0; i < 10 && v.contains("@macro/"); i++) {
            Matcher m = MACRO_REF.matcher(v);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String rep = macros.get(m.group(1));
                // An unknown name aborts the whole run with this exception.
                if (rep == null) throw new IllegalStateException("unknown macro " + m.group());
                // quoteReplacement keeps any "$" or "\" in the macro value literal.
                m.appendReplacement(sb, Matcher.quoteReplacement(rep));
            }
            m.appendTail(sb);
            v = sb.toString();
        }
        return v;
    }

    /** replace @macro/x in every attribute value and text node */
    static boolean inlineMacros(Node n) {
        boolean changed = false;
        if (n instanceof Element) {
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr a = (Attr) attrs.item(i);
                if (a.getValue().contains("@macro/")) { a.setValue(expandMacros(a.getValue())); fixes++; changed = true; }
            }
        } else if (n instanceof Text && n.getNodeValue().contains("@macro/")) {
            n.setNodeValue(expandMacros(n.getNodeValue())); fixes++; changed = true;
        }
        // Recurses into every child, so nested elements and text nodes are rewritten too; any
        // change makes the whole result true.
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) changed |= inlineMacros(c);
        return changed;
    }

    static Document parse(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so that getNamespaceURI and getLocalName in fixAttrs
        // return values.
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(f.toFile());
    }

    /**
     * Only one level of subfolders is read; plain files directly under res are not copied.
     */
    static void sanitizeResDir(Path res, Path out) throws Exception {
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res)) {
            for (Path d : dirs) {
                if (!Files.isDirectory(d)) continue;
                String dn = d.getFileName().toString();
                Matcher v = VERSION_QUALIFIER.matcher(dn);
                // E.g. with fwApi 29, "values-v31" is skipped entirely while "values-v29" is kept.
                if (v.find() && Integer.parseInt(v.group(1)) > fwApi) { fixes++; continue; } // needs a newer framework
                Path od = out.resolve(dn);
                Files.createDirectories(od);
                try (DirectoryStream<Path> files = Files.newDirectoryStream(d)) {
                    for (Path f : files) {
                        Path of = od.resolve(f.getFileName().toString());
                        // Values folders get fixValues, other XML (layouts, drawables, the
                        // manifest) gets fixAttrs, and non-XML files are copied as they are.
                        if (f.toString().endsWith(".xml")) sanitizeXml(f, of, dn.startsWith("values"));
                        else Files.copy(f, of, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    static void sanitizeXml(Path in, Path out, boolean values) throws Exception {
        Document doc = parse(in);
        boolean changed = inlineMacros(doc.getDocumentElement());
        changed |= values ? fixValues(doc.getDocumentElement()) : fixAttrs(doc.getDocumentElement());
        // Unchanged files are copied byte for byte, so only files that were actually fixed are
        // reserialized.
        if (!changed) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); return; }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.transform(new DOMSource(doc), new StreamResult(out.toFile()));
    }

    /** layouts, drawables, colors, animators...: drop android:X attributes the API 29 framework lacks */
    static boolean fixAttrs(Element e) {
        boolean changed = false;
        NamedNodeMap attrs = e.getAttributes();
        // Walks from the last index down because removing an attribute shifts the indices after
        // it, which would skip the next one in a forward walk.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            // Rules in order: an android: attribute the framework does not expose publicly, any
            // tools: attribute, then a value referring to a missing framework resource.
            boolean drop = ANDROID_NS.equals(a.getNamespaceURI()) && !fwAttrKnown(a.getLocalName());
            if (!drop) drop = TOOLS_NS.equals(a.getNamespaceURI());
            if (!drop) drop = badFwRef(a.getValue(), null);
            if (drop) { e.removeAttributeNode(a); fixes++; changed = true; }
            else if (a.getValue().startsWith("@id/")) {     // aapt 1 rejects forward references to ids
                // E.g. "@id/title" becomes "@+id/title", which also declares the id if nothing
                // else does.
                a.setValue("@+id/" + a.getValue().substring(4)); fixes++; changed = true;
            }
        }
        // Recursion reaches every nested element of layouts and drawables.
        for (Element c : children(e)) changed |= fixAttrs(c);
        return changed;
    }

    /**
     * Looks only at direct children of resources; each branch either rewrites or removes one
     * child.
     */
    static boolean fixValues(Element resources) {
        boolean changed = false;
        Document doc = resources.getOwnerDocument();
        // children() returns a list made up front, so removeChild and replaceChild inside the loop
        // do not change what is visited.
        for (Element e : children(resources)) {
            String tag = e.getTagName();
            // Safe to drop only because inlineMacros has already run on this document and
            // collectMacros stored the value.
            if (tag.equals("macro")) {                      // inlined by inlineMacros()
                resources.removeChild(e);
                fixes++; changed = true;
            } else if (tag.equals("id")) {                  // aapt2 shorthand <id name=".."/>
                // E.g. <id name="x"/> becomes <item type="id" name="x"/>.
                Element item = doc.createElement("item");
                item.setAttribute("type", "id");
                item.setAttribute("name", e.getAttribute("name"));
                resources.replaceChild(item, e);
                fixes++; changed = true;
            } else if (tag.equals("dimen") && e.getTextContent().trim().matches(".*%p?")) {
                // aapt 1: "Fraction types not allowed" in <dimen>; aapt 2 accepts 30%
                Element item = doc.createElement("item");
                // E.g. <dimen name="w">30%</dimen> becomes <item type="dimen" format="fraction"
                // name="w">30%</item>; a value ending in "%p" is handled the same way.
                item.setAttribute("type", "dimen");
                item.setAttribute("format", "fraction");
                item.setAttribute("name", e.getAttribute("name"));
                item.setTextContent(e.getTextContent().trim());
                resources.replaceChild(item, e);
                fixes++; changed = true;
            } else if (tag.equals("declare-styleable")) {
                // Tracks attr names within one styleable only; the same name in another styleable
                // is kept.
                Set<String> seen = new HashSet<>();
                for (Element a : children(e)) {
                    String n = a.getAttribute("name");
                    // The first occurrence stays and each later repeat is removed.
                    boolean drop = !seen.add(n);             // duplicate attr in one styleable
                    if (!drop && n.startsWith("android:")) {
                        // Strips the "android:" prefix (8 characters), e.g. "android:lStar" gives
                        // "lStar".
                        String fwName = n.substring(8);
                        if (!fwAttrKnown(fwName)) {
                            // framework attr newer than API 29 (e.g. android:lStar): keep the styleable
                            // index (library code reads R.styleable.X_android_lStar) via an app attr
                            // "android_lStar" that nothing sets -> TypedArray.hasValue() is false
                            Element ph = doc.createElement("attr");
                            // The name is also added to placeholderAttrs, so main declares it in
                            // placeholders.xml.
                            ph.setAttribute("name", "android_" + fwName);
                            e.replaceChild(ph, a);
                            placeholderAttrs.add("android_" + fwName);
                            fixes++; changed = true;
                            continue;
                        } else if (a.hasAttribute("format") || a.hasChildNodes()) { // can't redefine a framework attr
                            // A known framework attribute given a format or child values is
                            // replaced by a bare reference to it.
                            Element plain = doc.createElement("attr");
                            plain.setAttribute("name", n);
                            e.replaceChild(plain, a);
                            fixes++; changed = true;
                            continue;
                        }
                    }
                    // Duplicates are removed here; placeholder and plain replacements have already
                    // continued.
                    if (drop) { e.removeChild(a); fixes++; changed = true; }
                }
            } else if (tag.equals("style")) {
                // Each style item is checked by its attribute name and its value.
                for (Element item : children(e)) {
                    String n = item.getAttribute("name");
                    boolean drop = n.startsWith("android:") && !fwAttrKnown(n.substring(8));
                    // An item whose value refers to a framework resource the APK lacks is removed.
                    if (!drop) drop = badFwRef(item.getTextContent(), null);
                    if (drop) { e.removeChild(item); fixes++; changed = true; }
                }
                // A parent such as "@android:style/Foo" that the APK lacks is removed, leaving the
                // style with no parent.
                if (badFwRef(e.getAttribute("parent"), "style")) { e.removeAttribute("parent"); fixes++; changed = true; }
            } else if (!tag.equals("attr") && !tag.equals("eat-comment") && !tag.equals("skip")) {
                // For <item> the type attribute gives the type, for other tags the tag itself,
                // e.g. <color> checks "color/NAME".
                String type = tag.equals("item") ? e.getAttribute("type") : tag;
                // The whole resource is removed, not just its value.
                if (badFwRef(e.getTextContent(), type)) { resources.removeChild(e); fixes++; changed = true; }
            }
        }
        return changed;
    }

    /**
     * Only element nodes are kept, so text and comments between tags are ignored, and the list is
     * a copy.
     */
    static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) out.add((Element) n);
        return out;
    }

    // ---------------------------------------------------------------- files
    interface NameFilter { boolean accept(String name); }

    static void unzip(Path zip, Path dest, NameFilter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                if (!filter.accept(e.getName())) continue;
                // Entries whose normalized path lands outside dest, such as "../x", are skipped.
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest.normalize())) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // Copies only the current entry's bytes, since the stream stops at the entry's
                // end.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * A missing folder gives an empty set, so an absent aar/main or aar/all simply means no AARs.
     */
    static Set<String> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new TreeSet<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".aar")).collect(Collectors.toCollection(TreeSet::new));
        }
    }

    static boolean isEmptyDir(Path d) throws IOException {
        try (Stream<Path> s = Files.list(d)) { return s.findAny().isEmpty(); }
    }

    /**
     * Reverse path order puts children before their parents, so each folder is empty when it is
     * deleted.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }

    /**
     * Exits with status 1, which fails the build step.
     */
    static void die(String msg) { System.err.println("AarTool: " + msg); System.exit(1); }
}
