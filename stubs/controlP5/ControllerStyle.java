// Stand-in for controlP5's ControllerStyle: the padding of a caption.
package controlP5;

public class ControllerStyle {
	int paddingLeft;

	public ControllerStyle setPaddingLeft(int n) {
		paddingLeft = n;
		return this;
	}
}
