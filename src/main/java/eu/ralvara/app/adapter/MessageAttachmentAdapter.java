/*
 * Displays the attachments of the message being composed. These attachments live in
 * ExtMessageHelper, not in the adapter: counting, binding, adding, renaming and deleting all read
 * or change that shared store and then notify the RecyclerView. Each row shows a Picasso-loaded
 * thumbnail, a label, a rename button and a delete button. Adding a photo registers it with a
 * numbered default label and opens the label dialog at once. After each add or delete,
 * OnNumAttachmentsChangedListener is called so the host can react to the new count.
 */
package eu.ralvara.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.torlerel.android.comp.messages.ExtMessageHelper;
import com.torlerel.rt.core.Trace;
import com.torlerel.rt.core.util.StringUtils;
import com.solmetor.app.android.core.helper.FileAccessHelper;
import com.squareup.picasso.Picasso;

import eu.ralvara.app.R;
import eu.ralvara.app.helper.Base64RequestHandler;
import eu.ralvara.common.model.Attachment;
import eu.ralvara.common.model.Message;

import java.io.File;
import java.util.ArrayList;

public class MessageAttachmentAdapter
        extends RecyclerView.Adapter<MessageAttachmentAdapter.ViewHolder> {

    private Context 	mContext;
    private OnNumAttachmentsChangedListener mOnNumAttachmentsChangedListener;
    /**
     * Shared by all adapter instances and built lazily on the first bind from the application
     * context, with Base64RequestHandler registered as an extra request handler.
     */
    private static Picasso sPicasso;

    public MessageAttachmentAdapter(Context context, OnNumAttachmentsChangedListener onNumAttachmentsChangedListener) {
        mContext   = context;
		mOnNumAttachmentsChangedListener = onNumAttachmentsChangedListener;
    }

    @Override

    public MessageAttachmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_image, parent, false);
        // Phones stretch each tile to the full list width, and other devices size it to its
        // content. The choice comes from the isSmartphone boolean resource.
        boolean isSmartphone = parent.getContext().getResources().getBoolean(R.bool.isSmartphone);
        if (isSmartphone) v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        else v.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The list is fetched again on every bind. If the list is null or the position lies past
        // its end, the row is not bound.
        ArrayList<Attachment> messageAttachments = ExtMessageHelper.getActiveAttachments();

        final Attachment item = (messageAttachments != null && messageAttachments.size() > position)
                ? messageAttachments.get(position) : null;

        if (item != null) {
            final String refid = messageAttachments.get(position).getRefId();
            final String url = messageAttachments.get(position).getUrl();
            final String name = messageAttachments.get(position).getName();

            // A thumbnail is requested only for a non-empty URL. The gallery icon shows while
            // loading, and the cancel icon shows if loading fails.
            if (url!=null&&url.length()>0){
                if (sPicasso == null) {
                    sPicasso = new Picasso.Builder(holder.itemView.getContext().getApplicationContext())
                            .addRequestHandler(new Base64RequestHandler())
                            .build();
                }
                sPicasso
                        .load(url)
                        .placeholder(android.R.drawable.ic_menu_gallery)
                        .error(android.R.drawable.ic_menu_close_clear_cancel)
                        .into(holder.photoImageView);
            }

            holder.photoImageView.setOnClickListener((view) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = null;
                if (url.startsWith("file://")){
                    file = new File(url.substring(7));
                }else{
                    file = new File(url);
                }
                intent.setDataAndType(FileProvider.getUriForFile(holder.itemView.getContext(), holder.itemView.getContext().getApplicationContext().getPackageName() + ".fileProvider", file), "image/*");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
                if (intent.resolveActivity(holder.photoImageView.getContext().getPackageManager()) != null) {
                    holder.photoImageView.getContext().startActivity(intent);
                }
            });

            // Deleting needs a non-empty URL and a yes in the confirmation dialog. Choosing no
            // leaves everything unchanged.
            holder.deleteImage.setOnClickListener((view) -> {

                if (url!=null&&url.length()>0){

                    final Context ctx = holder.deleteImage.getContext();

                    new AlertDialog.Builder(ctx)
                            .setMessage(
                                    ctx.getString(com.solmetor.lib_string_res.R.string.checklistitem_photo_delete_confirm)
                            )
                            .setPositiveButton(ctx.getString(com.solmetor.lib_string_res.R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Trace.i("MessageAttachmentAdapter", "delete picture: "+url);
                                    File tempFile = null;
                                    if (url.startsWith("file://")){
                                        tempFile = new File(url.substring(7));
                                    }else{
                                        tempFile = new File(url);
                                    }
                                    // The result of delete() is not checked, so the attachment is
                                    // removed from the store whether or not the file itself was
                                    // removed.
                                    tempFile.delete();
                                    ExtMessageHelper.removeAttachment(refid);

                                    // The whole list is redrawn, which also refreshes the
                                    // positions of the rows after the removed one.
                                    MessageAttachmentAdapter.this.notifyDataSetChanged();
									mOnNumAttachmentsChangedListener.OnNumAttachmentsChanged();

                                    dialog.dismiss();

                                }
                            })
                            .setNegativeButton(ctx.getString(com.solmetor.lib_string_res.R.string.no), null)
                            .show();


                }

            });

             holder.description.setText(name);

            holder.editDescription.setOnClickListener((view) -> {
                createImageLabelDialog(refid, name);
            });

        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from ExtMessageHelper. A change made there without notifying
        // this adapter leaves the RecyclerView out of step.
        return ExtMessageHelper.getNumAttachments();
    }

    public void addPhoto(String url){

        String filename = url.startsWith("file://") ? new File(url.substring(7)).getName() : new File(url).getName();
        String description = mContext.getResources().getString(com.solmetor.lib_string_res.R.string.photo) + " " + ExtMessageHelper.getNextAttmNumber();

        int pos = ExtMessageHelper.addAttachment(new Attachment(filename, description, url));
        notifyItemInserted(pos);

        //ask for image description
        createImageLabelDialog(filename, description);
        mOnNumAttachmentsChangedListener.OnNumAttachmentsChanged();
    }

    /**
     * Shows an edit box filled with the given label, with the cursor at its end and input capped
     * at Message.MAX_LEN_ATTACHMENT_NAME characters. Save writes the text through
     * editAttachmentName, using filename_pic as the key, and refreshes the row at the position it
     * returns. Dismissing the dialog leaves the label unchanged.
     */
    private void createImageLabelDialog(final String filename_pic, String description) {

        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(mContext, R.style.AlertDialogStyleDiag);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final EditText etNotes = (EditText) inflater.inflate(R.layout.view_edittext, null);

        etNotes.setText((description != null) ? description : "");
        etNotes.setSelection((description != null) ? description.length() : 0);

        InputFilter[] FilterOp = {new InputFilter.LengthFilter(Message.MAX_LEN_ATTACHMENT_NAME) };
        etNotes.setFilters(FilterOp);

        alertDialog.setMessage(mContext.getResources().getString(com.solmetor.lib_string_res.R.string.cf_drv_add_title_for_msg_attachm));

        alertDialog.setView(etNotes);
        alertDialog.setPositiveButton(mContext.getResources().getString(com.solmetor.lib_string_res.R.string.save), (dialog, whichButton) -> {
            // read the entered description
            String newDescription = etNotes.getText().toString();
            int pos = ExtMessageHelper.editAttachmentName(filename_pic, newDescription);
            notifyItemChanged(pos);
        });
        alertDialog.show();
    }

    /**
     * Deletes the stored file of every active attachment that has a URL, skipping null entries and
     * files that do not exist. It then clears the store, redraws the now empty list and reports
     * the new count.
     */
    public void deleteEverything(){
        ArrayList<Attachment> messageAttachments = ExtMessageHelper.getActiveAttachments();
        if (messageAttachments!=null&&messageAttachments.size()>0){
            for (Attachment cai:messageAttachments){
                if (cai!=null&& !StringUtils.isEmpty(cai.getUrl())){
                    File file = FileAccessHelper.getFile(cai.getUrl().startsWith("file://") ? cai.getUrl().substring(7) : cai.getUrl());
                    if (file.exists()) file.delete();
                }
            }
        }
        ExtMessageHelper.resetAttachments();
        notifyDataSetChanged();
		mOnNumAttachmentsChangedListener.OnNumAttachmentsChanged();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView photoImageView;
        public TextView description;
        public ImageView editDescription;
        public ImageView deleteImage;

        public ViewHolder(View v) {
            super(v);

            photoImageView = (ImageView) v.findViewById(R.id.image);
            description = (TextView) v.findViewById(R.id.description);
            editDescription = (ImageView) v.findViewById(R.id.edit_description);
            deleteImage = (ImageView) v.findViewById(R.id.delete);
        }
    }

	/**
	 * Called after each add, each single delete and each full reset, but not after a rename.
	 */
	public interface OnNumAttachmentsChangedListener{
		public void OnNumAttachmentsChanged();
	}
}
