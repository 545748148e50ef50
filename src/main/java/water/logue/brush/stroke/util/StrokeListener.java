package water.logue.brush.stroke.util;

/**
 * Callbacks for a Stroke's start, movement and end; start and move return booleans.
 */
public interface StrokeListener
{
    public boolean onStrokeStart (Stroke stroke);
    public boolean onStrokeMove  (Stroke stroke);
    public void    onStrokeEnd   (Stroke stroke);
}
