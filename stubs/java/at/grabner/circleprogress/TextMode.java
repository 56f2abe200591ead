// Stand-in for the circle progress view's text modes: VALUE shows the current value.
package at.grabner.circleprogress;

public enum TextMode {
    VALUE
}
