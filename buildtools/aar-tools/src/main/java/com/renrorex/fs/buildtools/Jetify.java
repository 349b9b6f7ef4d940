/*
 * Runs Jetifier in place over each .aar and .jar in the directory named by the first argument,
 * skipping files whose names start with an AndroidX or Material group prefix. Files are handled in
 * sorted name order. Each one is transformed into a sibling temporary file, which is then moved
 * over the original. A hidden stamp file dated one millisecond after the artifact lets a rerun
 * skip that artifact until a newer copy replaces it.
 */
package com.renrorex.fs.buildtools;

import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.*;
import java.util.*;

/**
 * Jetify.main(dir): runs Jetifier (support library -> AndroidX) in place over every *.aar / *.jar in dir
 * whose file name (copy-dependencies with prependGroupId) does not start with an AndroidX/Material group.
 */
public final class Jetify {
  public static void main(String[] args) throws Exception {
    File dir = new File(args[0]);
    Config config = ConfigParser.INSTANCE.loadDefaultConfig();
    File[] files = dir.listFiles();
    // listFiles gives null for a missing or unreadable directory, and then nothing is done.
    if (files == null) return;
    Arrays.sort(files);
    for (File f : files) {
      String n = f.getName();
      if (!(n.endsWith(".aar") || n.endsWith(".jar"))) continue;
      if (n.startsWith("androidx.") || n.startsWith("com.google.android.material.")) continue;
      File stamp = new File(dir, "." + n + ".jetified");
      if (stamp.exists() && stamp.lastModified() >= f.lastModified()) continue;
      File out = new File(dir, n + ".jetify.tmp");
      Processor p = Processor.Companion.createProcessor3(config, false, false, true, false, false, null);
      Set<FileMapping> io = Collections.singleton(new FileMapping(f, out));
      p.transform2(io, true, false);
      // If the processor wrote no output, the original stays as it was but is still stamped.
      if (out.exists()) {
        Files.move(out.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      stamp.createNewFile();
      stamp.setLastModified(f.lastModified() + 1);
    }
  }
}
