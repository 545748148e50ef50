/*
 * Caches the thumbnail, check mark and overlay views of one grid cell so GalleryAdapter looks them
 * up once; thumbnails are center-cropped to fill the cell.
 */
package water.logue.brush.stroke;

import android.view.View;
import android.widget.ImageView;

class GalleryViewHolder {

    ImageView image;
    ImageView checkBox;
    View overlay;

    public GalleryViewHolder(View view) {
        image = view.findViewById(R.id.image_in);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        checkBox = view.findViewById(R.id.cb);
        overlay = view.findViewById(R.id.overlay);
    }
}
