/*
 * Declares an empty package-private class with no members or behaviour.
 */
package water.logue.brush.stroke.widget;

class Placeholder {

}
