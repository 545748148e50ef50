/*
 * Public final class that declares no members at all.
 */
package water.logue.brush.stroke;

public final class BrushStrokeConstants
{
}
