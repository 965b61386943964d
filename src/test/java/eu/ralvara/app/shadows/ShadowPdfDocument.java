/*
 * Replaces PdfDocument's native backend under Robolectric. nativeCreateDocument hands back a
 * nonzero handle, so the document counts as open. startPage gives each page a RecordingCanvas over
 * a white bitmap, nativeFinishPage moves that canvas into mPages, and nativeWriteTo has PdfWriter
 * turn all finished pages into the file's bytes. Calls must come in the real API's order: start,
 * draw and finish for each page, then writeTo. RecordingCanvas captures every drawText and
 * drawTextRun with its position mapped by the canvas's current matrix, and PdfWriter emits each
 * page as an image with an invisible text layer on top.
 */
package eu.ralvara.app.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * PdfDocument under Robolectric, whose native PDF backend is missing: each page is drawn into a
 * bitmap (real pixels with @GraphicsMode(NATIVE)), and writeTo writes a real PDF file with each
 * page as an image plus the texts drawn on it as an invisible text layer (uncompressed, so a test
 * can find them in the file's bytes, as a PDF reader's search would).
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument
{
    @RealObject
    private PdfDocument mRealDocument;

    private final List<RecordingCanvas> mPages = new ArrayList<>();
    private RecordingCanvas mCurrentCanvas;

    @Implementation
    protected long nativeCreateDocument()
    {
        // Any nonzero value works; PdfDocument treats a zero handle as a closed document.
        return 1;
    }

    @Implementation
    protected void nativeClose(long document)
    {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo)
    {
        Bitmap bitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        mCurrentCanvas = new RecordingCanvas(bitmap);
        // Page's constructor is not public, hence the reflection. Passing the recording canvas
        // makes page.getCanvas() draw into it.
        PdfDocument.Page page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, mCurrentCanvas), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        // This method replaces the real startPage completely, so it must itself record the page in
        // mCurrentPage, which finishPage compares against.
        ReflectionHelpers.setField(mRealDocument, "mCurrentPage", page);
        return page;
    }

    @Implementation
    protected void nativeFinishPage(long document)
    {
        // Pages are kept in the order they are finished. A page that is started but never finished
        // is not written.
        mPages.add(mCurrentCanvas);
        mCurrentCanvas = null;
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException
    {
        // The chunk buffer is not used: the whole file is built in memory and written at once.
        out.write(new PdfWriter().write(mPages));
    }

    /** A bitmap canvas that keeps the texts drawn on it with their place on the page. */
    static class RecordingCanvas extends Canvas
    {
        final Bitmap mBitmap;
        /**
         * mTextPlaces runs parallel to mTexts, one {x, y, text size} entry per recorded text.
         */
        final List<float[]> mTextPlaces = new ArrayList<>();
        final List<String> mTexts = new ArrayList<>();

        RecordingCanvas(Bitmap bitmap)
        {
            super(bitmap);
            mBitmap = bitmap;
        }

        private void record(CharSequence text, float x, float y, Paint paint)
        {
            // Only the first point (x, y) is mapped; the size stays as it is. For example, text at
            // (10, 20) of size 12 on a canvas translated by (0, 100) is stored as {10, 120, 12}.
            float[] place = {x, y, paint.getTextSize()};
            // The current matrix includes the translations that views apply while drawing into the
            // canvas, so the stored place is in page coordinates.
            Matrix matrix = getMatrix();
            matrix.mapPoints(place, 0, place, 0, 1);
            mTextPlaces.add(place);
            mTexts.add(text.toString());
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint)
        {
            // Every override records first and then draws through super, so the bitmap still gets
            // the real pixels. Only the drawn range (index/count or start/end) is recorded.
            record(new String(text, index, count), x, y, paint);
            super.drawText(text, index, count, x, y, paint);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint)
        {
            record(text, x, y, paint);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint)
        {
            record(text.substring(start, end), x, y, paint);
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint)
        {
            record(text.subSequence(start, end), x, y, paint);
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y,
                boolean isRtl, Paint paint)
        {
            record(new String(text, index, count), x, y, paint);
            super.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y,
                boolean isRtl, Paint paint)
        {
            record(text.subSequence(start, end), x, y, paint);
            super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
        }
    }

    /** A plain PDF 1.4 file: catalog, pages, Helvetica, and per page its image and text layer. */
    private static class PdfWriter
    {
        private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
        private final List<Integer> mOffsets = new ArrayList<>();

        /**
         * Object numbers are fixed: 1 is the catalog, 2 the page tree, 3 the font, then three per
         * page from 4 on (page, content stream, image). For two pages that gives pages 4 and 7,
         * contents 5 and 8, images 6 and 9, and Kids "4 0 R 7 0 R".
         */
        byte[] write(List<RecordingCanvas> pages) throws IOException
        {
            ascii("%PDF-1.4\n");
            int first = 4;
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < pages.size(); i++)
            {
                // Kids is computed up front because the page tree is written before any page.
                kids.append(first + 3 * i).append(" 0 R ");
            }
            object(1, "<< /Type /Catalog /Pages 2 0 R >>");
            object(2, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
            object(3, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
            for (int i = 0; i < pages.size(); i++)
            {
                RecordingCanvas page = pages.get(i);
                int number = first + 3 * i;
                int width = page.mBitmap.getWidth();
                int height = page.mBitmap.getHeight();
                object(number, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Contents "
                        + (number + 1) + " 0 R /Resources << /Font << /F1 3 0 R >> /XObject << /Im1 " + (number + 2)
                        + " 0 R >> >> >>");
                // cm scales the image's unit square to the whole page. Text rendering mode 3 makes
                // the text invisible, so it is searchable without covering the image.
                StringBuilder content = new StringBuilder("q " + width + " 0 0 " + height + " 0 0 cm /Im1 Do Q\nBT 3 Tr\n");
                for (int t = 0; t < page.mTexts.size(); t++)
                {
                    float[] place = page.mTextPlaces.get(t);
                    // The PDF y axis grows upward from the bottom, the canvas's grows downward. A
                    // baseline at y 100 on an 842-high page therefore becomes 742. Locale.US keeps
                    // the decimal separator a dot.
                    content.append(String.format(java.util.Locale.US, "/F1 %.1f Tf 1 0 0 1 %.1f %.1f Tm (%s) Tj\n",
                            place[2], place[0], height - place[1], escape(page.mTexts.get(t))));
                }
                content.append("ET\n");
                // The content stream is written uncompressed, so the parenthesized texts appear
                // verbatim in the file.
                stream(number + 1, "", content.toString().getBytes(StandardCharsets.ISO_8859_1));
                // The dictionary declares FlateDecode because rgb() deflates the pixel bytes.
                stream(number + 2, "/Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode", rgb(page.mBitmap));
            }
            // The xref entry at position n must belong to object n. This holds because the objects
            // are written in ascending number without gaps, in the same order their offsets are
            // collected.
            int xref = mOut.size();
            ascii("xref\n0 " + (mOffsets.size() + 1) + "\n0000000000 65535 f \n");
            for (int offset : mOffsets)
            {
                // A 10-digit offset plus " 00000 n " and the newline makes each entry 20 bytes,
                // the same as the free entry written for object 0.
                ascii(String.format("%010d 00000 n \n", offset));
            }
            // /Size counts object 0 as well, hence the extra one.
            ascii("trailer\n<< /Size " + (mOffsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
            return mOut.toByteArray();
        }

        private void object(int number, String body)
        {
            // The offset is taken before the "n 0 obj" header, which is where the xref must point.
            mOffsets.add(mOut.size());
            ascii(number + " 0 obj\n" + body + "\nendobj\n");
        }

        private void stream(int number, String dictionary, byte[] data) throws IOException
        {
            mOffsets.add(mOut.size());
            ascii(number + " 0 obj\n<< " + dictionary + " /Length " + data.length + " >>\nstream\n");
            mOut.write(data);
            ascii("\nendstream\nendobj\n");
        }

        private void ascii(String text)
        {
            // ISO-8859-1 turns each char below 256 into exactly one byte, so mOut.size() stays an
            // accurate byte offset.
            byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
            mOut.write(bytes, 0, bytes.length);
        }

        private static String escape(String text)
        {
            StringBuilder sb = new StringBuilder();
            for (char c : text.toCharArray())
            {
                // Backslash and parentheses are escaped as PDF literal strings require. Chars
                // outside 32..255 become '?', so "a(b)€" is written as "a\(b\)?".
                if (c == '\\' || c == '(' || c == ')')
                {
                    sb.append('\\');
                }
                sb.append(c < 256 && c >= 32 ? c : '?');
            }
            return sb.toString();
        }

        private static byte[] rgb(Bitmap bitmap) throws IOException
        {
            // Pixels run row by row from the top, the sample order of a PDF image; alpha is
            // dropped. A 2x1 bitmap gives 6 bytes before compression.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // try-with-resources closes the deflater, which finishes the compressed stream before
            // its bytes are read.
            try (DeflaterOutputStream out = new DeflaterOutputStream(bytes))
            {
                for (int pixel : pixels)
                {
                    out.write(Color.red(pixel));
                    out.write(Color.green(pixel));
                    out.write(Color.blue(pixel));
                }
            }
            return bytes.toByteArray();
        }
    }
}
