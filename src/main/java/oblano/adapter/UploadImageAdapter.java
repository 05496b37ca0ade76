/*
 * Binds a RecyclerView of picked image files followed by one add cell. Image cells load their file
 * through Picasso and report taps on the image, or on its delete button, to listeners set by the
 * caller along with the position. The add cell reports taps to a third listener and is hidden once
 * three files are listed. The caller owns the file list.
 */
package oblano.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import oblano.barrierfree.R;

import java.io.File;
import java.util.List;

public class UploadImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adds one to the item count for the add cell at the end.
     */
    private int showFooter = 1;
    private Context context;
    private List<File> files;
    private LayoutInflater inflater;
    private OnDeleteClickListener deleteListener;
    private OnAddClickListener addListener;
    private OnImageClickListener imageClickListener;

    private static final int ITEM = 1;
    private static final int FOOTER = 2;

    public UploadImageAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
        inflater = LayoutInflater.from(context);
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        addListener = listener;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        imageClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: two files give three items, with the add cell at position 2.
        return files.size() + showFooter;
    }

    @Override
    public int getItemViewType(int position) {
        int imagesSize = files.size();
        // Positions below the file count are images, and the last position is the add cell.
        return (showFooter == 0 || position < imagesSize) ? ITEM : FOOTER;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ImageViewHolder) {
            File file = files.get(position);
            // Picasso reads the image straight from the file.
            Picasso.with(context).load(file).into(((ImageViewHolder)holder).imageView);
            ((ImageViewHolder)holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // deleteListener is called without a null check, so it must be set before the
                    // user can tap delete; the same holds for the image and add listeners below.
                    // The position passed is the one captured at this bind.
                    deleteListener.onDeleteClick(((ImageViewHolder)holder).deleteButton, position);
                }
            });
            ((ImageViewHolder)holder).imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClickListener.onImageClick(((ImageViewHolder)holder).imageView, position);
                }
            });
        } else if(holder instanceof AddViewHolder) {
            // From three files on, the add cell is hidden, so it offers no way to add a fourth.
            if(files.size() < 3) {
                ((AddViewHolder)holder).addLayout.setVisibility(View.VISIBLE);
                ((AddViewHolder)holder).imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addListener.onAddClick(((AddViewHolder)holder).imageView);
                    }
                });
            } else {
                ((AddViewHolder) holder).addLayout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only ITEM or FOOTER, so holder is never left null.
        RecyclerView.ViewHolder holder = null;
        if(viewType == ITEM) {
            holder = new ImageViewHolder(inflater.inflate(R.layout.item_image_recycler, parent, false));
        } else if(viewType == FOOTER) {
            holder = new AddViewHolder(inflater.inflate(R.layout.item_image_bottom_recycler, parent, false));
        }
        return holder;
    }

    /**
     * Both holders look up an ImageView with the same id, imageView, each from its own layout.
     */
    private static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageButton deleteButton;
        private ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            deleteButton = (ImageButton) itemView.findViewById(R.id.deleteButton);
        }
    }

    private static class AddViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ConstraintLayout addLayout;
        private AddViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            addLayout = (ConstraintLayout) itemView.findViewById(R.id.addLayout);
        }
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        deleteListener = listener;
    }

    public interface OnImageClickListener {
        void onImageClick(View view, int position);
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(View view, int position);
    }

    public interface OnAddClickListener {
        void onAddClick(View view);
    }
}
