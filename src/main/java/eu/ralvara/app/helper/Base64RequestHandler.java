/*
 * Picasso request handler for inline image data. canHandleRequest claims every data: URI, and load
 * takes the text after the base64 marker, decodes it and turns the bytes into a bitmap.
 */
package eu.ralvara.app.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Lets Picasso load images given inline as "data:image/...;base64,..." URIs. Other URIs are left
 * to Picasso's own handlers.
 */
public class Base64RequestHandler extends RequestHandler {

    /**
     * The payload starts right after the first occurrence of this marker.
     */
    private static final String BASE64_MARKER = ";base64,";

    @Override
    public boolean canHandleRequest(Request data) {
        // Any data URI is accepted here, even one that is not base64, which load then rejects.
        return data.uri != null && "data".equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String uri = request.uri.toString();
        int start = uri.indexOf(BASE64_MARKER);
        // For example, "data:image/png,raw" has no marker and fails here with an IOException.
        if (start < 0) {
            throw new IOException("not a base64 image");
        }
        byte[] bytes = Base64.decode(uri.substring(start + BASE64_MARKER.length()), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // decodeByteArray returns null when the bytes hold no image format it can decode.
        if (bitmap == null) {
            throw new IOException("no image in the data");
        }
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
