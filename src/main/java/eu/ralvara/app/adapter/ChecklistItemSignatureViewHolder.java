/*
 * Binds a checklist item that holds a signature image as base64 text, and lets the user sign a new
 * one. onBind decodes the value to a bitmap and shows either the image or the placeholder, and the
 * button opens a dialog around a SignatureView. On OK the drawing is written to a cache file and
 * read back. It is then base64 encoded without line breaks and passed through the listener as the
 * item's new value, and the file is deleted.
 */
package eu.ralvara.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import eu.ralvara.app.R;
import eu.ralvara.app.widget.SignatureView;
import eu.ralvara.common.model.ChecklistItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Checklist row for a signature. The button opens a signature pad; what is signed there becomes
 * the value, a base64 encoded PNG, and is shown in the row.
 */
class ChecklistItemSignatureViewHolder extends ChecklistAdapter.ChecklistItemViewHolder {
    private final ImageView signature;
    private final TextView placeholder;
    private final TextView asteriskTextView;
    private final TextView label;
    private final View signature_button;

    public ChecklistItemSignatureViewHolder(View view, ChecklistAdapter.OnValuesChangedListener listener,
                                            ChecklistAdapter adapter) {
        super(view, listener, adapter);
        signature = view.findViewById(R.id.signature);
        placeholder = view.findViewById(R.id.placeholder);
        asteriskTextView = view.findViewById(R.id.asterisk);
        label = view.findViewById(R.id.signature_label);
        signature_button = view.findViewById(R.id.signature_button);
    }

    @Override
    public void onBind(ChecklistItem ci, boolean enabled, boolean focus) {
        asteriskTextView.setVisibility(ci.isCompulsory() ? View.VISIBLE : View.INVISIBLE);
        itemView.setTag(ci.getUniqueId());
        label.setText(ci.getName());

        // If the decoded bytes are not an image, BitmapFactory returns null and the placeholder is
        // shown, as it is for an empty value.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(ci.getValue())) {
            byte[] png = Base64.decode(ci.getValue(), Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        }
        // Setting null as well clears a bitmap left on a recycled row from another item.
        signature.setImageBitmap(bitmap);
        signature.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
        placeholder.setVisibility(bitmap != null ? View.GONE : View.VISIBLE);

        signature_button.setEnabled(enabled);
        signature_button.setOnClickListener(v -> openSignaturePad(v.getContext(), ci));

        if (focus)
            signature_button.requestFocus();
    }

    private void openSignaturePad(Context context, ChecklistItem ci) {
        // The view is inflated without a parent because the dialog becomes its container.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_signature, null);
        final SignatureView signatureView = view.findViewById(R.id.signature);
        new AlertDialog.Builder(context)
                .setTitle(com.solmetor.lib_string_res.R.string.ab_title_signature)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        // The file name is fixed, so each save overwrites the file of the save
                        // before.
                        File file = new File(context.getCacheDir(), "checklist-signature.png");
                        signatureView.saveToFile(file);
                        // NO_WRAP keeps the value on one line, and decoding with DEFAULT in onBind
                        // reads it back.
                        String new_value = Base64.encodeToString(readBytes(file), Base64.NO_WRAP);
                        // The file is deleted only after it has been read. If saving or reading
                        // throws, the catch below logs it and the item keeps its old value.
                        file.delete();
                        if (mListener != null && mListener.onValueUpdated(ci, new_value)) {
                            mListener.onValuesChanged();
                            mListener.onValueChanged(ci, new_value);
                        }
                    } catch (Exception e) {
                        Log.e("Idem App", "Error saving signature", e);
                    }
                })
                .setNegativeButton(com.solmetor.lib_string_res.R.string.dialog_abort, null)
                .show();
    }

    /**
     * Copies the whole file into memory in reads of up to 4096 bytes. Try-with-resources closes
     * the stream even when a read throws.
     */
    private static byte[] readBytes(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
