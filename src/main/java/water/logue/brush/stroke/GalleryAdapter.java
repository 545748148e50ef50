package water.logue.brush.stroke;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.b.a.b.d_2;
import com.b.a.b.f_2;
import com.b.a.b.g_2;

import java.util.ArrayList;

/**
 * Grid adapter over GalleryItem paths; checkbox and overlay show selection state.
 */
public class GalleryAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Static, so every new adapter replaces the inflater all instances share.
     */
    private static LayoutInflater inflater = null;
    private g_2 imageLoader;
    private d_2 displayOptions;
    private com.b.a.b.h config;
    private ArrayList<GalleryItem> items;
    private Context context;
    private boolean selectionMode = false;

    public GalleryAdapter(Activity activity, ArrayList items, Context context) {
        this.activity = activity;
        this.context = context;
        // The list is kept, not copied; caller changes appear after a notify call.
        this.items = items;

        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        config = new com.b.a.b.j(context)
                .a(3)
                .a()
                .a(new com.b.a.a.a.b.c())
                .a(com.b.a.b.a.h.LIFO)
                .b();

        // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, with no alpha channel.
        displayOptions = new f_2()
                .a(true)
                .b(true)
                .c(true)
                .a(com.b.a.b.a.e.IN_SAMPLE_POWER_OF_2)
                .a(Bitmap.Config.RGB_565)
                .a();

        imageLoader = g_2.a();
        imageLoader.a(config);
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
        // Ids are positions, so they shift when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GalleryItem item = items.get(position);
        GalleryViewHolder holder = null;

        // Recycled rows carry their holder in the view tag; only new rows inflate.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_item, null);
            holder = new GalleryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }

        // Runs on every bind so a recycled row shows its new item's image.
        imageLoader.a("file:///" + item.getPath(), holder.image, displayOptions);


        // Every branch sets both checkbox and overlay, since a recycled row keeps the previous
        // item's state otherwise.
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
