// Part of the server stand-in (stubs/server): reads the first file of a multipart/form-data body.
package com.renrorex.fs.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class MultipartFile {
    static byte[] first(byte[] body, String contentType) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int part = indexOf(body, boundary, 0);
        if (part < 0) return null;
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), part);
        int next = indexOf(body, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
        if (headersEnd < 0 || next < 0) return null;
        return Arrays.copyOfRange(body, headersEnd + 4, next);
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
