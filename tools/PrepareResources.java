/*
 * Prepares the Android inputs for the tests in one run of main. It sorts each AAR in
 * target/aars/all into main or test, unpacks its jars, and copies the resources of main AARs into
 * target/lib-res, rewriting their XML into forms aapt accepts. It then runs aapt over the app's
 * res and those directories. public.xml is swapped before aapt and its outputs are swapped after,
 * so the two swaps cancel for each id. Last it writes the Robolectric config.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Android side of the Maven build, run as {@code java tools/PrepareResources.java <project dir>}.
 * Unpacks each AAR's classes onto the main or test class path, compiles the app's and the
 * libraries' resources with Debian's aapt into R.java files and target/resources.ap_, and writes
 * the config that points Robolectric at them.
 *
 * aapt1 insists that attr is resource type 0x01, while the code's numeric ids put anim at 0x7f01
 * and attr at 0x7f04. aapt therefore gets a public.xml with those two types swapped, and the swap
 * is undone afterwards in the resource table, in every compiled XML and in the R.java files.
 */
public class PrepareResources {

    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "com.apps.ips.teacheraidepro3";

    public static void main(String[] args) throws Exception {
        // The project directory defaults to the working directory, and every path is made absolute
        // so it stays valid on aapt's command line and in the config.
        Path base = Path.of(args.length > 0 ? args[0] : ".").toAbsolutePath();
        Path target = base.resolve("target");
        Path mainAars = target.resolve("aars/main");
        Path allAars = target.resolve("aars/all");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path libRes = target.resolve("lib-res");
        Path gen = target.resolve("generated-sources/r");
        // Old library resources and R files are cleared so an AAR that is gone leaves nothing
        // behind; classes and test-classes are only created, never cleared.
        deleteTree(libRes);
        deleteTree(gen);
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        Files.createDirectories(gen);

        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(allAars)) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            // An AAR in aars/all but not in aars/main counts as test-only: its jars go to
            // test-classes and its resources are skipped.
            boolean test = !Files.exists(mainAars.resolve(aar.getFileName()));
            String name = aar.getFileName().toString().replace(".aar", "");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                var entries = zip.entries();
                boolean hasRes = false;
                while (entries.hasMoreElements()) {
                    ZipEntry e = entries.nextElement();
                    String n = e.getName();
                    // Both classes.jar and any jar under libs/ are unpacked into one directory;
                    // since AARs are sorted by name, a later AAR overwrites an earlier one's class
                    // file of the same name.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), test ? testClasses : classes);
                    } else if (!test && n.startsWith("res/") && !e.isDirectory()) {
                        Path out = libRes.resolve(name).resolve(n);
                        Files.createDirectories(out.getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                        hasRes = true;
                    }
                }
                if (hasRes) {
                    // Only AARs with resources get here. Their manifest package goes to
                    // --extra-packages so aapt writes an R.java for it; a manifest with no package
                    // attribute still has its resources compiled, but without that R.java.
                    String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(),
                            StandardCharsets.UTF_8);
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    if (m.find()) packages.add(m.group(1));
                    resDirs.add(libRes.resolve(name).resolve("res"));
                }
            }
        }

        // aapt1 rejects three aapt2-only forms in library resources.
        Set<String> ids = new TreeSet<>();
        Pattern idRef = Pattern.compile("@\\+?id/([A-Za-z0-9_]+)");
        for (Path dir : resDirs) {
            List<Path> files;
            try (Stream<Path> s = Files.walk(dir)) {
                files = s.filter(p -> p.toString().endsWith(".xml")).toList();
            }
            for (Path f : files) {
                String text = Files.readString(f, StandardCharsets.UTF_8);
                // e.g. <attr name="android:textColor" format="color"/> becomes <attr
                // name="android:textColor"/>, whether format comes after the name or before it.
                String fixed = text.replaceAll("<id name=", "<item type=\"id\" name=")
                        .replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
                // Every id named in any library XML, whether declared with @+id or only referenced
                // with @id, is collected; the TreeSet drops duplicates and keeps the order stable.
                Matcher m = idRef.matcher(fixed);
                while (m.find()) ids.add(m.group(1));
                if (!fixed.equals(text)) Files.writeString(f, fixed, StandardCharsets.UTF_8);
            }
        }
        // The collected ids become one values file under lib-res/_ids, added as the last resource
        // directory, so each referenced id exists as an id resource.
        Path idRes = target.resolve("lib-res/_ids/res/values");
        Files.createDirectories(idRes);
        StringBuilder idXml = new StringBuilder("<resources>\n");
        for (String id : ids) idXml.append("<item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(idRes.resolve("ids.xml"), idXml.append("</resources>\n").toString());
        resDirs.add(idRes.getParent());

        // The app's resources, with anim and attr swapped in public.xml.
        Path appRes = target.resolve("app-res/res");
        // The app's res is copied so the public.xml swap never touches src/main/res; copyTree does
        // nothing when src/main/res is missing.
        deleteTree(appRes.getParent());
        copyTree(base.resolve("src/main/res"), appRes);
        Path pub = appRes.resolve("values/public.xml");
        // Without a public.xml, aapt picks ids freely, yet the later swaps still exchange 0x7f01
        // and 0x7f04 in its output.
        if (Files.exists(pub)) {
            Files.writeString(pub, swapIds(Files.readString(pub, StandardCharsets.UTF_8)));
        }

        Path apk = target.resolve("resources.ap_");
        // -m puts each R.java under its package's directory in gen (-J), -I lets android:
        // references resolve against the framework apk, and --auto-add-overlay admits resources
        // found only in the extra -S directories.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-S", appRes.toString()));
        for (Path dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir.toString());
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt prints to this process's console; a nonzero exit throws before the swap-back,
        // leaving gen and resources.ap_ in aapt's numbering.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        List<Path> rFiles;
        try (Stream<Path> s = Files.walk(gen)) {
            rFiles = s.filter(f -> f.getFileName().toString().equals("R.java")).toList();
        }
        // Each R.java, the app's and each extra package's, gets the text swap.
        for (Path r : rFiles) Files.writeString(r, swapIds(Files.readString(r, StandardCharsets.UTF_8)));
        swapApk(apk);

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The paths written are absolute, taken from base; the custom package names the app's R
        // class.
        Files.writeString(config, "android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /** Swaps 0x7f01xxxx and 0x7f04xxxx in source text. */
    static String swapIds(String text) {
        // Matches 0x7f0 plus 1 or 4 plus four hex digits and flips that digit: 0x7f04000a becomes
        // 0x7f01000a, while 0x7f020001 is left alone. It rewrites any match in the text, comments
        // included.
        Matcher m = Pattern.compile("0x7f0([14])([0-9a-fA-F]{4})").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, "0x7f0" + (m.group(1).equals("1") ? "4" : "1") + m.group(2));
        return m.appendTail(sb).toString();
    }

    static int swap(int id) {
        // Only the top 16 bits are tested, so framework ids such as 0x0101xxxx and other app types
        // pass unchanged; 0x7f01001c gives 0x7f04001c.
        int top = id >>> 16;
        if (top == 0x7f01) return 0x7f040000 | (id & 0xffff);
        if (top == 0x7f04) return 0x7f010000 | (id & 0xffff);
        return id;
    }

    static void swapApk(Path apk) throws IOException {
        // The apk is still open for reading, so the new zip goes to a sibling file and replaces
        // the apk only after every entry is copied.
        Path tmp = apk.resolveSibling("resources.tmp");
        try (ZipFile in = new ZipFile(apk.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            var entries = in.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                byte[] data = in.getInputStream(e).readAllBytes();
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) {
                    swapTable(b);
                } else if (e.getName().endsWith(".xml") && data.length > 8 && b.getShort(0) == 0x0003) {
                    swapXml(b);
                }
                ZipEntry n = new ZipEntry(e.getName());
                n.setMethod(e.getMethod());
                // The patches keep each entry's length. A STORED entry must carry its size and CRC
                // before putNextEntry or ZipOutputStream throws; deflated entries get them
                // computed on write.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    n.setSize(data.length);
                    n.setCompressedSize(data.length);
                    n.setCrc(crc.getValue());
                }
                out.putNextEntry(n);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    /** Rewrites a Res_value at offset if it refers to a resource. */
    static void swapValue(ByteBuffer b, int off) {
        // A Res_value is a 2-byte size, a zero byte, the type byte, then 4 data bytes. Types 0x01
        // and 0x02 are a reference and an attribute reference, and 0x07 and 0x08 are their dynamic
        // forms, so only these hold ids.
        int type = b.get(off + 3) & 0xff;
        if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) {
            b.putInt(off + 4, swap(b.getInt(off + 4)));
        }
    }

    static void swapTable(ByteBuffer b) {
        int headerSize = b.getShort(2) & 0xffff;
        int end = b.getInt(4);
        // Each chunk's size at offset 4 steps to the next child of the table; only package chunks
        // (0x0200) are patched.
        for (int pos = headerSize; pos < end; pos += b.getInt(pos + 4)) {
            if (b.getShort(pos) == 0x0200) swapPackage(b, pos);
        }
    }

    static void swapPackage(ByteBuffer b, int pkg) {
        int headerSize = b.getShort(pkg + 2) & 0xffff;
        int size = b.getInt(pkg + 4);
        // The type string pool's offset sits at byte 268 of the package chunk, after the 8-byte
        // header, the 4-byte id and the 256-byte name.
        int typeStrings = pkg + b.getInt(pkg + 268);
        // Type names are indexed by type id - 1: exchange the offsets of "attr" and "anim".
        int stringsStart = typeStrings + (b.getShort(typeStrings + 2) & 0xffff);
        // The offset array starts after the pool header; entries 0 and 3 lie 12 bytes apart.
        int first = b.getInt(stringsStart);
        b.putInt(stringsStart, b.getInt(stringsStart + 12));
        b.putInt(stringsStart + 12, first);
        for (int pos = pkg + headerSize; pos < pkg + size; pos += b.getInt(pos + 4)) {
            int type = b.getShort(pos) & 0xffff;
            // typeSpec (0x0202) and type (0x0201) chunks keep their type id in byte 8, and 5 - id
            // turns 1 into 4 and 4 into 1. Only type chunks hold values.
            if (type == 0x0202 || type == 0x0201) {
                int id = b.get(pos + 8) & 0xff;
                if (id == 1 || id == 4) b.put(pos + 8, (byte) (5 - id));
            }
            if (type == 0x0201) swapEntries(b, pos);
        }
    }

    static void swapEntries(ByteBuffer b, int chunk) {
        int header = b.getShort(chunk + 2) & 0xffff;
        // In a type chunk, the entry count is at 12 and the entry data's offset is at 16. The
        // per-entry offset array follows the chunk header, and -1 there marks an entry missing for
        // this configuration.
        int count = b.getInt(chunk + 12);
        int entriesStart = chunk + b.getInt(chunk + 16);
        for (int i = 0; i < count; i++) {
            int off = b.getInt(chunk + header + 4 * i);
            if (off == -1) continue;
            int entry = entriesStart + off;
            int entrySize = b.getShort(entry) & 0xffff;
            int flags = b.getShort(entry + 2) & 0xffff;
            // Flag 0x0001 marks a bag. Its parent id at entry+8 is swapped, then each 12-byte map
            // item is a name id, often an attr id, followed by a Res_value. A plain entry has one
            // Res_value right after its header.
            if ((flags & 0x0001) != 0) {
                b.putInt(entry + 8, swap(b.getInt(entry + 8)));
                int maps = b.getInt(entry + 12);
                for (int m = 0, p = entry + entrySize; m < maps; m++, p += 12) {
                    b.putInt(p, swap(b.getInt(p)));
                    swapValue(b, p + 4);
                }
            } else {
                swapValue(b, entry + entrySize);
            }
        }
    }

    static void swapXml(ByteBuffer b) {
        int end = b.getInt(4);
        for (int pos = b.getShort(2) & 0xffff; pos < end; pos += b.getInt(pos + 4)) {
            int type = b.getShort(pos) & 0xffff;
            int header = b.getShort(pos + 2) & 0xffff;
            int size = b.getInt(pos + 4);
            // The resource map is a plain array of attr ids, one per attribute-name string.
            if (type == 0x0180) {
                for (int p = pos + header; p < pos + size; p += 4) b.putInt(p, swap(b.getInt(p)));
            } else if (type == 0x0102) {
                int ext = pos + header;
                // The start-element extension keeps attributeStart, attributeSize and
                // attributeCount at 8, 10 and 12. Each attribute holds namespace, name and raw
                // value (4 bytes each) before its Res_value.
                int start = b.getShort(ext + 8) & 0xffff;
                int attrSize = b.getShort(ext + 10) & 0xffff;
                int attrCount = b.getShort(ext + 12) & 0xffff;
                for (int a = 0; a < attrCount; a++) swapValue(b, ext + start + a * attrSize + 12);
            } else if (type == 0x0104) {
                // A CDATA node holds a string index, then one Res_value.
                swapValue(b, pos + header + 4);
            }
        }
    }

    static void unjar(InputStream jar, Path dest) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            // META-INF entries are skipped, so no jar's manifest or signature files reach the
            // class path.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = dest.resolve(e.getName()).normalize();
            // An entry whose normalized path leaves dest, such as ../x.class, is skipped; an
            // existing file is overwritten.
            if (!out.startsWith(dest)) continue;
            Files.createDirectories(out.getParent());
            try (OutputStream o = Files.newOutputStream(out)) {
                in.transferTo(o);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.exists(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.toList()) {
                // Files.walk lists a directory before its contents, so parents exist before files
                // are copied; resolving a string lets the target be on another file system.
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(out);
                else Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts each entry before its parent directory, so every directory is
            // empty when deleted.
            for (Path p : s.sorted((x, y) -> y.compareTo(x)).toList()) Files.delete(p);
        }
    }
}
