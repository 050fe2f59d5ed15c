package br.com.telbetix.leitor_manga.testing;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Makes the comic files the tests read: pages are small PNGs, each a different solid colour. */
public final class ComicFiles {
    private ComicFiles() {}

    public static final int[] COLOURS = {0xD32F2F, 0x388E3C, 0x1976D2, 0xFBC02D, 0x7B1FA2, 0x00796B};

    /** A width x height PNG in the page's colour. */
    public static byte[] png(int page, int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(COLOURS[page % COLOURS.length]));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Entry name -> bytes for n pages named 01.png .. (plus extra entries such as ComicInfo.xml). */
    public static Map<String, byte[]> pages(int n) {
        Map<String, byte[]> m = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) m.put(String.format("%02d.png", i + 1), png(i, 60, 90));
        return m;
    }

    public static File cbz(File f, Map<String, byte[]> entries) throws IOException {
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue());
                z.closeEntry();
            }
        }
        return f;
    }

    public static File cbt(File f, Map<String, byte[]> entries) throws IOException {
        try (TarArchiveOutputStream t = new TarArchiveOutputStream(new FileOutputStream(f))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                TarArchiveEntry te = new TarArchiveEntry(e.getKey());
                te.setSize(e.getValue().length);
                t.putArchiveEntry(te);
                t.write(e.getValue());
                t.closeArchiveEntry();
            }
        }
        return f;
    }

    public static File cb7(File f, Map<String, byte[]> entries) throws IOException {
        try (SevenZOutputFile z = new SevenZOutputFile(f)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                SevenZArchiveEntry se = new SevenZArchiveEntry();
                se.setName(e.getKey());
                se.setSize(e.getValue().length);
                z.putArchiveEntry(se);
                z.write(e.getValue());
                z.closeArchiveEntry();
            }
        }
        return f;
    }

    /** A RAR 4 archive with stored (uncompressed) entries, per the RAR 4 block layout. */
    public static File cbr(File f, Map<String, byte[]> entries) throws IOException {
        try (OutputStream o = new FileOutputStream(f)) {
            o.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
            o.write(block(0x73, 0, new byte[6]));
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                byte[] name = e.getKey().getBytes(StandardCharsets.US_ASCII);
                byte[] data = e.getValue();
                CRC32 crc = new CRC32();
                crc.update(data);
                ByteArrayOutputStream h = new ByteArrayOutputStream();
                le(h, data.length, 4);             // packed size
                le(h, data.length, 4);             // unpacked size
                h.write(2);                        // host OS: Windows
                le(h, crc.getValue(), 4);          // file CRC
                le(h, (45 << 25) | (1 << 21) | (1 << 16), 4); // DOS time: 2025-01-01
                h.write(20);                       // version needed to unpack
                h.write(0x30);                     // method: store
                le(h, name.length, 2);
                le(h, 0x20, 4);                    // attributes: archive
                h.write(name);
                o.write(block(0x74, 0x8000, h.toByteArray()));
                o.write(data);
            }
            o.write(block(0x7B, 0x4000, new byte[0]));
        }
        return f;
    }

    private static byte[] block(int type, int flags, byte[] rest) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(type);
        le(b, flags, 2);
        le(b, 7 + rest.length, 2);
        b.write(rest);
        byte[] body = b.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        le(out, crc.getValue() & 0xFFFF, 2);
        out.write(body);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream o, long v, int n) {
        for (int i = 0; i < n; i++) o.write((int) (v >>> (8 * i)) & 0xFF);
    }

    /**
     * A PDF of n pages, each a filled rectangle in the page's colour; each title given adds an outline
     * (table of contents) item that goes to the page of the same index.
     */
    public static File pdf(File f, int n, String... outline) throws IOException {
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) kids.append(3 + 2 * i).append(" 0 R ");
        String[] objs = new String[2 + 2 * n + (outline.length > 0 ? 1 + outline.length : 0)];
        objs[0] = "<< /Type /Catalog /Pages 2 0 R" + (outline.length > 0 ? " /Outlines " + (3 + 2 * n) + " 0 R" : "") + " >>";
        objs[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>";
        for (int i = 0; i < n; i++) {
            int c = COLOURS[i % COLOURS.length];
            String stream = String.format(java.util.Locale.ROOT, "%.3f %.3f %.3f rg 0 0 200 300 re f",
                    ((c >> 16) & 255) / 255.0, ((c >> 8) & 255) / 255.0, (c & 255) / 255.0);
            objs[2 + 2 * i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 300] /Contents " + (4 + 2 * i) + " 0 R >>";
            objs[3 + 2 * i] = "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream";
        }
        if (outline.length > 0) {
            int root = 3 + 2 * n, first = root + 1, last = root + outline.length;
            objs[root - 1] = "<< /Type /Outlines /First " + first + " 0 R /Last " + last + " 0 R /Count " + outline.length + " >>";
            for (int i = 0; i < outline.length; i++) {
                objs[root + i] = "<< /Title (" + outline[i] + ") /Parent " + root + " 0 R"
                        + (i > 0 ? " /Prev " + (first + i - 1) + " 0 R" : "") + (i < outline.length - 1 ? " /Next " + (first + i + 1) + " 0 R" : "")
                        + " /Dest [" + (3 + 2 * i) + " 0 R /Fit] >>";
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        long[] offsets = new long[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = out.size();
            out.write(((i + 1) + " 0 obj\n" + objs[i] + "\nendobj\n").getBytes(StandardCharsets.US_ASCII));
        }
        long xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        for (long o : offsets) x.append(String.format("%010d 00000 n \n", o));
        x.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.write(x.toString().getBytes(StandardCharsets.US_ASCII));
        Files.write(f.toPath(), out.toByteArray());
        return f;
    }
}
