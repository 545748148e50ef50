/*
 * Supplies grid cells for a list of GalleryItem paths. Each thumbnail loads from its file path
 * through Universal Image Loader, and a check mark and overlay are drawn while selection mode is
 * on. The constructor builds the loader configuration and initializes the shared ImageLoader
 * singleton, so thumbnails depend on an adapter having been created. Callers switch modes with
 * setSelectionMode, change item flags, and then ask the adapter to refresh.
 */
package water.logue.brush.stroke;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The inflater is static and replaced by each new adapter, so all instances use the most
     * recently created one.
     */
    private static LayoutInflater inflater = null;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private ImageLoaderConfiguration config;
    private ArrayList<GalleryItem> items;
    private Context context;
    private boolean selectionMode = false;

    public GalleryAdapter(Activity activity, ArrayList items, Context context) {
        this.activity = activity;
        this.context = context;
        this.items = items;

        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Thumbnails load at thread priority 3, with one cached size per image in memory,
        // MD5-named disk cache files, and the newest requests served first.
        config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // Images are cached in memory and on disk, rotated by EXIF data, downsampled by powers of
        // two, and decoded as RGB_565 at 2 bytes per pixel instead of 4.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader = ImageLoader.getInstance();
        // ImageLoader applies a configuration only on its first init, so later adapters keep using
        // the one set up first.
        imageLoader.init(config);
    }

    public void setSelectionMode(boolean flg) {
        this.selectionMode = flg;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id refers to whatever item currently sits at that
        // index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GalleryItem item = items.get(position);
        GalleryViewHolder holder = null;

        // A recycled cell keeps its holder in the view tag, so the child views are looked up only
        // when a cell is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_item, null);
            holder = new GalleryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }

        imageLoader.displayImage("file:///" + item.getPath(), holder.image, displayOptions);


        // Selected items show a check and no overlay, unselected items an empty image and the
        // overlay; outside selection mode both are hidden.
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (item.isSelected()) {
                holder.checkBox.setImageResource(R.mipmap.check);
                holder.overlay.setVisibility(View.GONE);
            } else {
                holder.checkBox.setImageResource(0);
                holder.overlay.setVisibility(View.VISIBLE);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.overlay.setVisibility(View.GONE);
        }

        return convertView;
    }

}
