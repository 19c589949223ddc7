/*
 * Decides whether anything needs doing by comparing a SHA-256 stamp of all inputs with the stamp
 * saved by the last successful run, and otherwise rebuilds target/android from nothing. Data moves
 * in one direction through main: AAR lists, then unpacked dirs and manifests, then the first aapt
 * pass's resource names, then the pinned ids read from the R.java files, then public.xml, then the
 * second aapt pass, then a check of its ids. The static fields target, work and frameworkRes are
 * set at the start of main, and aapt and run read them, so the helpers that call aapt work only
 * after main has assigned them.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The build's resource step (run by exec-maven-plugin): unpacks the library AARs (their classes into target/classes,
 * test-only ones into target/test-classes), merges their manifests into the app's, compiles the app's res/ with the
 * AARs' res/ through Debian's aapt v1, pins every id of the hand-written R.java files with a generated public.xml,
 * writes R classes for the library packages, and fails when a pinned id differs in the compiled table.
 * Usage: java build/AndroidResources.java <target dir> <framework-res.apk>
 */
public class AndroidResources {
    /**
     * target is the absolute build output directory. work is its android subdirectory and holds
     * every intermediate file of a run; main deletes it before each full rebuild.
     */
    static Path target, work;
    /**
     * Path of the framework resource apk; each aapt package call passes it with -I so references
     * to android resources resolve.
     */
    static String frameworkRes;
    /**
     * Replaces ${applicationId} in library manifests before their permissions and components are
     * copied into the app's manifest.
     */
    static final String APP_PACKAGE = "com.ralledor.maxis7567.filmjazab2";
    static final Map<String, Integer> TYPE_IDS = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        target = Paths.get(args[0]).toAbsolutePath();
        frameworkRes = args[1];
        work = target.resolve("android");
        List<Path> mainAars = readList(target.resolve("aar-lists/main.txt"));
        // The test list holds every AAR, the main ones included, so the test-only set is the test
        // list minus the main list; an AAR listed in both counts as main.
        List<Path> allAars = readList(target.resolve("aar-lists/test.txt"));
        List<Path> testAars = new ArrayList<>(allAars);
        testAars.removeAll(mainAars);
        List<Path> handR = handWrittenRFiles();

        // The stamp alone is not enough to skip: resources.ap_ must also still exist. The stamp is
        // written only after verification passes, so a failed run always leads to a full rerun.
        String stamp = stamp(mainAars, testAars, handR);
        Path stampFile = work.resolve("stamp");
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(work.resolve("resources.ap_"))) {
            System.out.println("[android-resources] up to date");
            return;
        }
        // Clears earlier outputs so that resources, classes lists and library R classes from AARs
        // that were removed or renamed do not linger.
        deleteTree(work);
        deleteTree(target.resolve("generated-sources/aapt-r"));
        Files.createDirectories(work);

        // 1. unpack the AARs
        List<Path> resDirs = new ArrayList<>(), assetDirs = new ArrayList<>(), manifests = new ArrayList<>();
        List<String> libPackages = new ArrayList<>();
        Set<String> rRefs = new TreeSet<>();
        int n = 0;
        for (Path aar : allAars) {
            boolean test = testAars.contains(aar);
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            // A three-digit counter prefix keeps AARs with the same file name apart; for example
            // the second AAR, foo.aar, unpacks to aar/002-foo.
            Path dir = work.resolve(String.format("aar/%03d-%s", ++n, name));
            unzip(aar, dir);
            Path classesOut = target.resolve(test ? "test-classes" : "classes");
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
            // Only main jars feed rRefs. Test jars pass null, so R references in test code never
            // produce library R classes.
            for (Path jar : jars) unzipClasses(jar, classesOut, test ? null : rRefs);
            // Test AARs contribute classes only: no manifest, resources or assets.
            if (test) continue;
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                manifests.add(manifest);
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                // A package is recorded only when its AAR also has res/, and only the first
                // package attribute in the manifest is used.
                if (m.find() && Files.isDirectory(dir.resolve("res"))) libPackages.add(m.group(1));
            }
            // Resources are rewritten in place before aapt reads them. resDirs keeps the AARs'
            // order, and aapt receives them in that order as -S overlays.
            if (Files.isDirectory(dir.resolve("res"))) { sanitize(dir.resolve("res")); resDirs.add(dir.resolve("res")); }
            if (Files.isDirectory(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets"));
        }

        // 2. the merged manifest
        Path merged = work.resolve("AndroidManifest.xml");
        Files.writeString(merged, mergeManifests(Paths.get("src/main/AndroidManifest.xml"), manifests));

        // 3. aapt pass 1, to learn the real resource names
        Path appRes = work.resolve("app-res");
        // The app's res is copied into work, so the generated public.xml files go into the copy
        // and src/main/res is never modified.
        copyTree(Paths.get("src/main/res"), appRes);
        // App assets are put first, so aapt receives them before any library assets.
        if (Files.isDirectory(Paths.get("src/main/assets"))) assetDirs.add(0, Paths.get("src/main/assets").toAbsolutePath());
        // This pass has no public.xml and no assets. Its only job is to let dumpNames read the
        // real names, such as a style Theme.App whose R field is Theme_App.
        aapt(merged, appRes, resDirs, null, work.resolve("pass1.ap_"), false);
        Map<String, Set<String>> names = dumpNames(work.resolve("pass1.ap_"));

        // 4. public.xml from the hand-written R files
        Map<String, Map<String, Integer>> pinned = readHandWritten(handR);
        // Maps each id, as hex, to the type/name that claimed it, so two different resources
        // pinned to one id are caught across all R files.
        Map<String, String> byId = new HashMap<>();
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // type -> real resource name -> pinned id. It is sorted, so public.xml and the
        // verification step always visit entries in the same order.
        Map<String, Map<String, Integer>> expected = new TreeMap<>();
        Set<Integer> usedTypeIds = new HashSet<>();
        int warned = 0;
        for (var e : pinned.entrySet()) {
            String type = e.getKey();
            Map<String, String> fieldToName = new HashMap<>();
            // An R field name is the resource name with '.' and ':' turned into '_', so this
            // reverse map recovers the real name. For example the field Widget_App_Button maps
            // back to Widget.App.Button. If two real names give the same field, the one later in
            // dump order wins.
            for (String real : names.getOrDefault(type, Set.of())) fieldToName.put(real.replace('.', '_').replace(':', '_'), real);
            for (var f : e.getValue().entrySet()) {
                String real = fieldToName.get(f.getKey());
                // A field with no compiled resource is counted and skipped rather than pinned, so
                // aapt is never asked to pin a name it does not have.
                if (real == null) { warned++; System.out.println("[android-resources] warning: no resource " + type + "/" + f.getKey()); continue; }
                String key = type + "/" + real;
                String other = byId.put(Integer.toHexString(f.getValue()), key);
                // One id given to the same name in two R files is accepted. One id given to two
                // different names stops the build.
                if (other != null && !other.equals(key)) throw new IllegalStateException("two names with one id: " + other + ", " + key);
                Integer before = expected.computeIfAbsent(type, t -> new TreeMap<>()).put(real, f.getValue());
                // A name pinned twice must carry the same id both times.
                if (before != null && !before.equals(f.getValue())) throw new IllegalStateException("one name with two ids: " + key);
                // Keeps the type byte, bits 16 to 23 of the id. For 0x7f020005 that byte is 0x02.
                usedTypeIds.add((f.getValue() >> 16) & 0xff);
            }
        }
        for (var e : expected.entrySet())
            for (var f : e.getValue().entrySet()) {
                pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", e.getKey(), f.getKey(), f.getValue()));
                // Each pinned id also gets an item declaration in public-ids.xml, so the id
                // resource exists even when no layout creates it with @+id.
                if (e.getKey().equals("id")) ids.append("    <item type=\"id\" name=\"").append(f.getKey()).append("\"/>\n");
            }
        // every other type gets a fixed type id, so that aapt v1 leaves slot 0x01 empty ("First type is not attr!")
        Map<String, Integer> typeIds = new HashMap<>();
        // Only the first pinned id of each type, in name order, supplies that type's byte.
        for (var e : expected.entrySet()) typeIds.put(e.getKey(), (e.getValue().values().iterator().next() >> 16) & 0xff);
        // Free type bytes are handed out from 0x02 upward, skipping every byte already taken by a
        // pinned type.
        int next = 2;
        // Types known only from the compiled table are visited alphabetically, so the same set of
        // names always gets the same type bytes.
        for (String type : new TreeSet<>(names.keySet())) {
            if (typeIds.containsKey(type)) continue;
            while (usedTypeIds.contains(next)) next++;
            usedTypeIds.add(next);
            typeIds.put(type, next);
            String first = names.get(type).iterator().next();
            // Pins the type's first name at entry 0 with the chosen byte. For example, next = 3
            // gives 0x7f030000. This fixes the type's id while its other entries stay unpinned.
            pub.append(String.format("    <!-- type id only --><public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/>\n", type, first, next));
        }
        Files.createDirectories(appRes.resolve("values"));
        Files.writeString(appRes.resolve("values/public.xml"), pub.append("</resources>\n").toString());
        Files.writeString(appRes.resolve("values/public-ids.xml"), ids.append("</resources>\n").toString());

        // 5. aapt pass 2: the resource apk and R
        Path gen = target.resolve("generated-sources/aapt-r");
        Files.createDirectories(gen);
        // The second pass adds assets and public.xml. It writes resources.ap_ and one shared R
        // class in package aapt.generated.
        aapt(merged, appRes, resDirs, assetDirs, work.resolve("resources.ap_"), true);
        Path shared = gen.resolve("aapt/generated/R.java");
        // The nested classes of the shared R lose their final modifier so that each library R
        // below can extend them.
        Files.writeString(shared, Files.readString(shared).replace("public static final class", "public static class"));
        Set<String> rPackages = new TreeSet<>(libPackages);
        // A package needs an R class if a main AAR with res declares it, or if the main classes
        // refer to its R.
        rPackages.addAll(rRefs);
        Set<String> handPackages = new HashSet<>();
        for (Path p : handR) handPackages.add(packageOf(p));
        // Packages that have their own R.java keep it, and the android package and the shared
        // package are never generated.
        rPackages.removeAll(handPackages);
        rPackages.remove("android");
        rPackages.remove("aapt.generated");
        Set<String> types = new TreeSet<>();
        Matcher tm = Pattern.compile("public static class (\\w+)").matcher(Files.readString(shared));
        while (tm.find()) types.add(tm.group(1));
        for (String pkg : rPackages) {
            StringBuilder r = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            // Each nested class of a library R extends the shared one. So pkg.R.layout.foo
            // resolves to the static field inherited from aapt.generated.R.layout, and every
            // library sees a single set of ids.
            for (String t : types) r.append("    public static final class ").append(t).append(" extends aapt.generated.R.").append(t).append(" {}\n");
            Path out = gen.resolve(pkg.replace('.', '/') + "/R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, r.append("}\n").toString());
        }

        // 6. verify the pinned ids in the compiled table
        Map<String, Integer> compiled = dumpIds(work.resolve("resources.ap_"));
        int verified = 0;
        List<String> wrong = new ArrayList<>();
        for (var e : expected.entrySet())
            for (var f : e.getValue().entrySet()) {
                Integer got = compiled.get(e.getKey() + "/" + f.getKey());
                // A pinned name that is missing from the compiled table is also reported as wrong.
                if (got == null || !got.equals(f.getValue())) wrong.add(e.getKey() + "/" + f.getKey() + " wants 0x" + Integer.toHexString(f.getValue()) + ", has " + (got == null ? "none" : "0x" + Integer.toHexString(got)));
                else verified++;
            }
        // All mismatches are reported together. The stamp is then not written, so the next run
        // starts over.
        if (!wrong.isEmpty()) throw new IllegalStateException("pinned ids differ:\n" + String.join("\n", wrong));
        System.out.println("[android-resources] " + rPackages.size() + " library R classes; verified " + verified
                + " hand-written R ids; " + warned + " hand-written fields have no resource yet");
        // Written last, so only a run that passed verification marks its inputs as up to date.
        Files.writeString(stampFile, stamp);
    }

    /**
     * Splits on newlines and the platform path separator, so either a list file or a
     * classpath-style line works. A missing file gives an empty list, and blank entries are
     * skipped.
     */
    static List<Path> readList(Path p) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(p)) return out;
        for (String s : Files.readString(p).split("[\\n" + File.pathSeparator + "]"))
            if (!s.isBlank()) out.add(Paths.get(s.trim()));
        return out;
    }

    /**
     * Paths are relative to the working directory. Sorting gives stamp and readHandWritten a fixed
     * order, and when two files define the same field, the later file's value is the one kept.
     */
    static List<Path> handWrittenRFiles() throws IOException {
        List<Path> out = new ArrayList<>();
        for (String root : List.of("src/main/java", "stubs/lib")) {
            if (!Files.isDirectory(Paths.get(root))) continue;
            try (Stream<Path> s = Files.walk(Paths.get(root))) { s.filter(p -> p.getFileName().toString().equals("R.java")).forEach(out::add); }
        }
        Collections.sort(out);
        return out;
    }

    /**
     * Returns the name in the first package declaration, or an empty string when there is none.
     */
    static String packageOf(Path rFile) throws IOException {
        Matcher m = Pattern.compile("package\\s+([\\w.]+)\\s*;").matcher(Files.readString(rFile));
        return m.find() ? m.group(1) : "";
    }

    /**
     * Hashes each input's path, and its bytes if it exists, in a fixed order: the AARs, the R
     * files, this script, the app manifest and every regular file under src/main/res and
     * src/main/assets, sorted. The main count is hashed last because main + test alone can look
     * the same after a move. For example, main [a,b] with test [c] and main [a] with test [b,c]
     * give the same sequence, but the counts 2 and 1 differ.
     */
    static String stamp(List<Path> main, List<Path> test, List<Path> handR) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        List<Path> inputs = new ArrayList<>(main);
        inputs.addAll(test);
        inputs.addAll(handR);
        inputs.add(Paths.get("build/AndroidResources.java"));
        inputs.add(Paths.get("src/main/AndroidManifest.xml"));
        for (String dir : List.of("src/main/res", "src/main/assets"))
            if (Files.isDirectory(Paths.get(dir)))
                try (Stream<Path> s = Files.walk(Paths.get(dir))) { s.filter(Files::isRegularFile).sorted().forEach(inputs::add); }
        for (Path p : inputs) {
            md.update(p.toString().getBytes(StandardCharsets.UTF_8));
            if (Files.exists(p)) md.update(Files.readAllBytes(p));
        }
        md.update(String.valueOf(main.size()).getBytes());
        return HexFormat.of().formatHex(md.digest());
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // An entry whose normalized path lands outside dir is skipped.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                // Parents are created for every file because an archive need not contain entries
                // for its directories.
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Matches a slash-separated class path ending in /R$ followed by a lowercase nested name, as
     * class files spell R's inner classes. Group 1 is the package path, so a/b/R$id yields a/b.
     */
    static final Pattern R_REF = Pattern.compile("([a-z][\\w]*(?:/[A-Za-z_][\\w]*)*)/R\\$[a-z]+");

    /** Copies a library jar's classes out, noting the packages whose R they refer to (pkg/R$type in the constant pool). */
    static void unzipClasses(Path jar, Path dir, Set<String> rRefs) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directories and META-INF are skipped, but META-INF/services is kept because
                // ServiceLoader reads its registration files from there.
                if (e.isDirectory() || e.getName().startsWith("META-INF/") && !e.getName().startsWith("META-INF/services/")) continue;
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                // The entry is read whole because its bytes are both written out and scanned.
                byte[] bytes = in.readAllBytes();
                Files.write(out, bytes);
                if (rRefs == null || !e.getName().endsWith(".class")) continue;
                // ISO-8859-1 maps every byte to exactly one char, so class names in the constant
                // pool can be matched without decoding errors.
                Matcher m = R_REF.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
                while (m.find()) {
                    String pkg = m.group(1);
                    rRefs.add(pkg.replace('/', '.'));
                }
            }
        }
    }

    /** Rewrites AAR resource XML that aapt v1 rejects. */
    static void sanitize(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
        for (Path f : files) {
            String dir = f.getParent().getFileName().toString();
            String text = Files.readString(f), out = text;
            if (dir.startsWith("values")) {
                // In values folders a bare id tag becomes an item of type id.
                out = out.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // Declarations of framework attrs (android:...) drop their format attribute. The
                // two patterns cover format written before the name and after it.
                out = out.replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
                out = out.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
            } else if (dir.startsWith("layout")) {
                // A layout that refers to an id with @id/ gets @+id/, so the id is created even
                // when no values file declares it.
                out = out.replace("\"@id/", "\"@+id/");
            }
            // Files are rewritten only when something changed.
            if (!out.equals(text)) Files.writeString(f, out);
        }
    }

    /** A minimal merge: the libraries' permissions and application components go into the app's manifest. */
    static String mergeManifests(Path app, List<Path> libs) throws IOException {
        String text = Files.readString(app);
        StringBuilder perms = new StringBuilder(), comps = new StringBuilder();
        Set<String> seen = new HashSet<>();
        // The app's own permission names seed seen, so each other permission name is added at most
        // once across all libraries.
        Matcher own = Pattern.compile("<uses-permission[^>]*android:name=\"([^\"]+)\"").matcher(text);
        while (own.find()) seen.add(own.group(1));
        for (Path lib : libs) {
            // Comments are removed first so that commented-out elements are not merged.
            String l = Files.readString(lib).replaceAll("(?s)<!--.*?-->", "").replace("${applicationId}", APP_PACKAGE);
            Matcher p = Pattern.compile("(?s)<uses-permission\\b[^>]*?/>").matcher(l);
            while (p.find()) {
                Matcher nm = Pattern.compile("android:name=\"([^\"]+)\"").matcher(p.group());
                // tools: attributes are dropped from each copied permission because they only
                // direct manifest merging.
                if (nm.find() && seen.add(nm.group(1))) perms.append("    ").append(p.group().replaceAll("\\s+tools:\\w+=\"[^\"]*\"", "")).append('\n');
            }
            Matcher a = Pattern.compile("(?s)<application\\b[^>]*?(/>|>(.*?)</application>)").matcher(l);
            // Only an application element with a body contributes. For a self-closing one, group 2
            // is null.
            if (a.find() && a.group(2) != null) comps.append(a.group(2).replaceAll("\\s+tools:\\w+=\"[^\"]*\"", "")).append('\n');
        }
        // The collected permissions go just before the app's first application tag.
        // quoteReplacement keeps any $ or \ in them literal.
        text = text.replaceFirst("(<application\\b)", Matcher.quoteReplacement(perms.toString()) + "\n    $1");
        int end = text.lastIndexOf("</application>");
        // Components go just before the last closing application tag, so the app manifest must
        // contain </application>; without it lastIndexOf returns -1 and substring throws.
        return text.substring(0, end) + joinSameNamed(comps.toString()) + text.substring(end);
    }

    /** Components declared by several libraries under one name become one, holding all their children (e.g. Firebase's registrars). */
    static String joinSameNamed(String comps) {
        // Matches service, provider, activity and receiver elements, either self-closing or with a
        // body up to the closing tag of the same kind.
        Matcher m = Pattern.compile("(?s)<(service|provider|activity|receiver)\\b([^>]*?)(/>|>(.*?)</\\1>)").matcher(comps);
        Map<String, String[]> byName = new LinkedHashMap<>();
        StringBuilder rest = new StringBuilder();
        int last = 0;
        while (m.find()) {
            // Text between matches, such as other elements and whitespace, stays in rest in its
            // original order.
            rest.append(comps, last, m.start());
            last = m.end();
            Matcher nm = Pattern.compile("android:name=\"([^\"]+)\"").matcher(m.group(2));
            // An element without android:name is keyed by its whole text, so only identical
            // unnamed elements merge.
            String name = nm.find() ? nm.group(1) : m.group();
            String inner = m.group(4) == null ? "" : m.group(4);
            String[] seen = byName.get(name);
            if (seen == null) byName.put(name, new String[]{m.group(1), m.group(2), inner});
            else seen[2] += inner;
        }
        rest.append(comps.substring(last));
        StringBuilder out = new StringBuilder(rest);
        // Merged components follow the remaining text in first-seen order, and each is always
        // written with a body and a closing tag.
        for (String[] c : byName.values())
            out.append("        <").append(c[0]).append(c[1]).append(">").append(c[2]).append("</").append(c[0]).append(">\n");
        return out.toString();
    }

    /**
     * Passes the app's res copy first, then each library res dir as an overlay; --auto-add-overlay
     * lets overlays add new resources instead of only overriding. assets is read only on the
     * second pass, so the first pass may pass null. The second pass also writes the shared R under
     * generated-sources/aapt-r, writes text symbols into work, and saves the command line to
     * resources.ap_.cmd.
     */
    static void aapt(Path manifest, Path appRes, List<Path> resDirs, List<Path> assets, Path out, boolean second) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-crunch",
                "-M", manifest.toString(), "-I", frameworkRes, "-F", out.toString(), "-S", appRes.toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (second) {
            for (Path a : assets) { cmd.add("-A"); cmd.add(a.toString()); }
            cmd.addAll(List.of("-m", "-J", target.resolve("generated-sources/aapt-r").toString(),
                    "--custom-package", "aapt.generated", "--output-text-symbols", work.toString()));
            Files.writeString(work.resolve("resources.ap_.cmd"), String.join(" ", cmd) + "\n");
        }
        run(cmd, null);
    }

    /**
     * Stderr is merged into stdout, and the output is read fully before waitFor, so a full pipe
     * cannot stall the child process. A non-zero exit prints the output and throws with the first
     * two words of the command and the exit code.
     */
    static String run(List<String> cmd, Path stdout) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        Process p = pb.start();
        String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (rc != 0) {
            System.out.println(text);
            throw new IllegalStateException(cmd.get(0) + " " + cmd.get(1) + " failed with " + rc);
        }
        return text;
    }

    /**
     * Matches an entry line of aapt dump resources, with or without a leading spec. Group 1 is the
     * hex id, group 2 the type and group 3 the name, taken from the package:type/name: part.
     */
    static final Pattern DUMP = Pattern.compile("^\\s*(?:spec )?resource (0x[0-9a-f]{8}) [^:]+:([\\w-]+)/([^:\\s]+):");

    /**
     * type -> names in dump order. The LinkedHashSet keeps that order, which main uses when it
     * takes a type's first name.
     */
    static Map<String, Set<String>> dumpNames(Path apk) throws Exception {
        Map<String, Set<String>> out = new TreeMap<>();
        for (String line : run(List.of("aapt", "dump", "resources", apk.toString()), null).split("\n")) {
            Matcher m = DUMP.matcher(line);
            if (m.find()) out.computeIfAbsent(m.group(2), t -> new LinkedHashSet<>()).add(m.group(3));
        }
        return out;
    }

    /**
     * Maps type/name to id. parseUnsignedInt accepts ids with the top bit set, such as 0x80000000,
     * which parseInt would reject. If a name appears on several lines, the last id is kept.
     */
    static Map<String, Integer> dumpIds(Path apk) throws Exception {
        Map<String, Integer> out = new HashMap<>();
        for (String line : run(List.of("aapt", "dump", "resources", apk.toString()), null).split("\n")) {
            Matcher m = DUMP.matcher(line);
            if (m.find()) out.put(m.group(2) + "/" + m.group(3), Integer.parseUnsignedInt(m.group(1).substring(2), 16));
        }
        return out;
    }

    /** type -> field -> id, from every hand-written R.java (styleable left out). */
    static Map<String, Map<String, Integer>> readHandWritten(List<Path> files) throws IOException {
        Map<String, Map<String, Integer>> out = new TreeMap<>();
        // Classes are tracked line by line, and the outer R is skipped, so each field belongs to
        // the most recent nested class header. Values may be hex or decimal, with or without
        // final.
        Pattern cls = Pattern.compile("class\\s+(\\w+)\\s*\\{"), field = Pattern.compile("public static (?:final )?int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        for (Path f : files) {
            String type = null;
            for (String line : Files.readAllLines(f)) {
                Matcher c = cls.matcher(line);
                if (c.find() && !c.group(1).equals("R")) type = c.group(1);
                Matcher m = field.matcher(line);
                if (m.find() && type != null && !type.equals("styleable"))
                    out.computeIfAbsent(type, t -> new TreeMap<>()).put(m.group(1), (int) Long.decode(m.group(2)).longValue());
            }
        }
        return out;
    }

    /**
     * Creates to even when from does not exist. Files.walk visits each directory before its
     * contents, so parents always exist before files are copied.
     */
    static void copyTree(Path from, Path to) throws IOException {
        Files.createDirectories(to);
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(out);
                else Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Deletes p and everything under it. Reverse path order puts children before their parent, so
     * every directory is already empty when it is deleted.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(x);
        }
    }
}
