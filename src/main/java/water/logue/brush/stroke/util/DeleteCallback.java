/*
 * Reports whether deleting the image with the given MediaStore id succeeded.
 */
package water.logue.brush.stroke.util;

public interface DeleteCallback 
{
    public void onDeleted(long id);
    public void onDeleteFailed(long id);
}
