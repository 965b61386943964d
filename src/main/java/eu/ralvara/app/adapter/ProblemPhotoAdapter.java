/*
 * Recycler adapter over a list of photo URLs that only grows. addPhoto appends a URL and announces
 * only the new last position. Each bind loads the URL of its position into the row's image view
 * with Picasso.
 */
package eu.ralvara.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import eu.ralvara.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos uploaded for a task's problem report, by their URLs. Smallest form: each photo is
 * loaded into one image view.
 */
public class ProblemPhotoAdapter extends RecyclerView.Adapter<ProblemPhotoAdapter.PhotoViewHolder> {

    private final List<String> mPhotoUrls = new ArrayList<>();

    public void addPhoto(String url) {
        mPhotoUrls.add(url);
        // After the add the new position is size minus one, so the first photo is inserted at 0.
        // Nothing is removed, so existing positions never shift.
        notifyItemInserted(mPhotoUrls.size() - 1);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // Picasso loads the image asynchronously into the holder's view.
        Picasso.with(holder.mPhotoView.getContext()).load(mPhotoUrls.get(position)).into(holder.mPhotoView);
    }

    @Override
    public int getItemCount() {
        return mPhotoUrls.size();
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {

        final ImageView mPhotoView;

        PhotoViewHolder(View view) {
            super(view);
            mPhotoView = (ImageView) view.findViewById(R.id.photo);
        }
    }
}
