/*
 * Rewrites or unpacks Android library archives as one step of the build. main takes the mode from
 * the first argument and the output directory from the second, and creates that directory if
 * needed. In jetify mode, each input either goes through a Jetifier processor built from its
 * default configuration into a same-named file in the output directory, or is copied there
 * unchanged when its name starts with a listed prefix. In explode mode, each archive is unzipped
 * into a subdirectory named after the file without its .aar suffix.
 */
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * AAR helper for the Maven build, run with the JDK source launcher.
 *   jetify  OUT_DIR SKIP_PREFIXES FILE...  rewrite android.support.* references of pre-AndroidX libraries
 *                                          to AndroidX (AGP's android.enableJetifier); files whose name starts
 *                                          with one of the comma-separated SKIP_PREFIXES are copied unchanged
 *   explode OUT_DIR FILE...                unzip each x.aar into OUT_DIR/x/
 */
public class AarTool {
    public static void main(String[] args) throws Exception {
        File outDir = new File(args[1]);
        outDir.mkdirs();
        if (args[0].equals("jetify")) {
            // An empty SKIP_PREFIXES argument splits into one empty string, which is ignored
            // below, so no file is skipped.
            String[] skip = args[2].split(",");
            Config config = ConfigParser.INSTANCE.loadDefaultConfig();
            Processor processor = Processor.Companion.createProcessor3(config, false /*reversed*/,
                    false /*rewritingSupportLib*/, true /*useFallbackIfTypeIsMissing*/,
                    false /*allowAmbiguousPackages*/, true /*stripSignatures*/, null /*dataBindingVersion*/);
            for (int i = 3; i < args.length; i++) {
                File in = new File(args[i]);
                File out = new File(outDir, in.getName());
                boolean skipped = false;
                // Empty prefixes are excluded because every name starts with the empty string, so
                // "a,,b" skips only names starting with a or b.
                for (String prefix : skip) skipped |= !prefix.isEmpty() && in.getName().startsWith(prefix);
                if (!skipped) processor.transform2(Collections.singleton(new FileMapping(in, out)), true, true);
                // Covers skipped files and any input the processor wrote no output for, so each
                // input lands in OUT_DIR; an output the processor did write is left as is.
                if (!out.exists()) Files.copy(in.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } else if (args[0].equals("explode")) {
            for (int i = 2; i < args.length; i++) {
                File in = new File(args[i]);
                // Only a trailing .aar is dropped: lib.aar unpacks into OUT_DIR/lib, and a name
                // without that suffix is used whole.
                Path dir = outDir.toPath().resolve(in.getName().replaceFirst("\\.aar$", ""));
                try (ZipFile zip = new ZipFile(in)) {
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry e = entries.nextElement();
                        Path target = dir.resolve(e.getName()).normalize();
                        // normalize() folds ".." segments, so an entry like ../x resolves outside
                        // dir and aborts the run instead of being written there.
                        if (!target.startsWith(dir)) throw new IllegalStateException("bad entry " + e.getName());
                        if (e.isDirectory()) { Files.createDirectories(target); continue; }
                        // Archives may omit directory entries, so each file's parent directories
                        // are created before it is written.
                        Files.createDirectories(target.getParent());
                        try (InputStream is = zip.getInputStream(e)) {
                            Files.copy(is, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        } else {
            throw new IllegalArgumentException("usage: jetify|explode ...");
        }
    }
}
