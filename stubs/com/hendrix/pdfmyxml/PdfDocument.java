/*
 * Stand-in for the pdfmyxml library's PdfDocument, which no registry here serves. Written from
 * this project's calls only: each page renderer is drawn into a bitmap and the pages are written
 * as JPEG images into one PDF file, fileName + ".pdf" in the save directory.
 */
package com.hendrix.pdfmyxml;

import android.content.Context;
import android.graphics.Bitmap;

import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects page renderers and settings through setters; createPdf then draws each page to a
 * bitmap, compresses it to JPEG and writes a PDF that shows one full-page image per page, passing
 * the file or the caught exception to the listener. The writer emits the catalog and page tree,
 * then a page, content and image object for each page, counting bytes so that the cross-reference
 * table can give each object's offset.
 */
public class PdfDocument {

    public enum A4_MODE {PORTRAIT, LANDSCAPE}

    public interface Callback {
        void onComplete(File file);

        void onError(Exception e);
    }

    private final List<AbstractViewRenderer> pages = new ArrayList<>();
    private int renderWidth;
    private int renderHeight;
    private A4_MODE orientation = A4_MODE.PORTRAIT;
    private String fileName;
    private File saveDirectory;
    private Callback listener;

    public PdfDocument(Context context) {
    }

    public void addPage(AbstractViewRenderer page) {
        pages.add(page);
    }

    public void setRenderWidth(int renderWidth) {
        this.renderWidth = renderWidth;
    }

    public void setRenderHeight(int renderHeight) {
        this.renderHeight = renderHeight;
    }

    public void setOrientation(A4_MODE orientation) {
        this.orientation = orientation;
    }

    /**
     * The pages are made at once, with no progress dialog, so its texts are not used.
     */
    public void setProgressTitle(int resId) {
    }

    public void setProgressMessage(int resId) {
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSaveDirectory(File saveDirectory) {
        this.saveDirectory = saveDirectory;
    }

    /**
     * The flag is ignored in this stub, while the library uses it to choose the thread that
     * inflates the layouts. Here each layout is inflated on whichever thread calls createPdf.
     */
    public void setInflateOnMainThread(boolean inflateOnMainThread) {
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void createPdf(Context context) {
        File file = new File(saveDirectory, fileName + ".pdf");
        try (OutputStream out = new FileOutputStream(file)) {
            List<byte[]> jpegs = new ArrayList<>();
            for (AbstractViewRenderer page : pages) {
                Bitmap bitmap = page.render(renderWidth, renderHeight);
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                bitmap.recycle();
                jpegs.add(jpeg.toByteArray());
            }
            writePdf(out, jpegs);
        } catch (IOException | RuntimeException e) {
            listener.onError(e);
            return;
        }
        listener.onComplete(file);
    }

    /**
     * Objects: 1 catalog, 2 page tree, then per page its page, content stream and image.
     */
    private void writePdf(OutputStream out, List<byte[]> jpegs) throws IOException {
        boolean portrait = orientation == A4_MODE.PORTRAIT;
        int pageWidth = portrait ? 595 : 842;
        int pageHeight = portrait ? 842 : 595;
        CountingStream pdf = new CountingStream(out);
        List<Integer> offsets = new ArrayList<>();
        pdf.write("%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < jpegs.size(); i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        offsets.add(pdf.count);
        pdf.write("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        offsets.add(pdf.count);
        pdf.write("2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + jpegs.size() + " >>\nendobj\n");
        for (int i = 0; i < jpegs.size(); i++) {
            int page = 3 + 3 * i;
            String content = "q " + pageWidth + " 0 0 " + pageHeight + " 0 0 cm /Im0 Do Q\n";
            offsets.add(pdf.count);
            pdf.write(page + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pageWidth + " " + pageHeight
                    + "] /Resources << /XObject << /Im0 " + (page + 2) + " 0 R >> >> /Contents " + (page + 1)
                    + " 0 R >>\nendobj\n");
            offsets.add(pdf.count);
            pdf.write((page + 1) + " 0 obj\n<< /Length " + content.length() + " >>\nstream\n" + content
                    + "endstream\nendobj\n");
            offsets.add(pdf.count);
            pdf.write((page + 2) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + renderWidth + " /Height "
                    + renderHeight + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length "
                    + jpegs.get(i).length + " >>\nstream\n");
            pdf.write(jpegs.get(i));
            pdf.write("\nendstream\nendobj\n");
        }
        int xref = pdf.count;
        pdf.write("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.write(String.format(java.util.Locale.ROOT, "%010d 00000 n \n", offset));
        }
        pdf.write("trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
    }

    private static class CountingStream {
        private final OutputStream out;
        private int count;

        CountingStream(OutputStream out) {
            this.out = out;
        }

        void write(String text) throws IOException {
            write(text.getBytes(StandardCharsets.ISO_8859_1));
        }

        void write(byte[] bytes) throws IOException {
            out.write(bytes);
            count += bytes.length;
        }
    }
}
