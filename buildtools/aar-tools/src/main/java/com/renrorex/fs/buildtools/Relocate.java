/*
 * Copies a jar entry by entry, rewriting class references inside .class files by the prefix
 * mappings given as from=to arguments after the input and output paths. Other entries are copied
 * byte for byte. Nothing is done when the output is strictly newer than the input.
 */
package com.renrorex.fs.buildtools;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/** Relocate.main(in.jar, out.jar, "from/prefix/=to/prefix/"...) : rewrites class references in a jar. */
public final class Relocate {
  public static void main(String[] args) throws IOException {
    Path in = Paths.get(args[0]), out = Paths.get(args[1]);
    Map<String, String> map = new LinkedHashMap<>();
    for (int i = 2; i < args.length; i++) {
      // The limit of 2 splits on the first '=' only, so a value may itself contain '='. An
      // argument with no '=' leaves kv[1] missing and throws.
      String[] kv = args[i].split("=", 2);
      map.put(kv[0], kv[1]);
    }
    Remapper remapper = new Remapper() {
      // Mappings are tried in argument order and the first matching prefix wins. For example,
      // com/a/=x/ turns com/a/B into x/B.
      @Override public String map(String name) {
        for (Map.Entry<String, String> e : map.entrySet())
          if (name.startsWith(e.getKey())) return e.getValue() + name.substring(e.getKey().length());
        return name;
      }
    };
    if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(in)) > 0) return;
    Files.createDirectories(out.getParent());
    try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(in));
         ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(out))) {
      ZipEntry e;
      while ((e = zin.getNextEntry()) != null) {
        byte[] data = zin.readAllBytes();
        if (e.getName().endsWith(".class")) {
          ClassReader cr = new ClassReader(data);
          ClassWriter cw = new ClassWriter(0);
          cr.accept(new ClassRemapper(cw, remapper), 0);
          data = cw.toByteArray();
        }
        zout.putNextEntry(new ZipEntry(e.getName()));
        zout.write(data);
        zout.closeEntry();
      }
    }
  }
}
