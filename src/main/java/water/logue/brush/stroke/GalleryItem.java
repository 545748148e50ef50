/*
 * Holds one gallery image's file path and whether it is selected in edit mode. The path starts
 * null and selection starts false.
 */
package water.logue.brush.stroke;

public class GalleryItem {

    private String path;

    private boolean selected = false;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean flg) {
        this.selected = flg;
    }

    public boolean isSelected() {
        return this.selected;
    }
}
