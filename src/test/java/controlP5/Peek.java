package controlP5;

/**
 * Reads what a controller shows, for the tests' checks.
 */
public class Peek {
	public static String caption(Controller<?> c) {
		return c instanceof Textlabel ? ((Textlabel) c).text : c.caption.text;
	}
}
