// Stand-in for controlP5's Textlabel: a line of text in its own colour.
package controlP5;

import processing.core.PApplet;

/**
 * Draws text top-left at x, y; inside() is always false.
 */
public class Textlabel extends Controller<Textlabel> {
	String text = "";
	int colorValue = 0xffffffff;

	Textlabel(ControlP5 cp5, String name) {
		super(cp5, name);
	}

	public Textlabel setText(String t) {
		text = t;
		return this;
	}

	public Textlabel setColorValue(int c) {
		colorValue = c;
		return this;
	}

	boolean inside(float mx, float my) {
		return false;
	}

	void draw(PApplet p) {
		p.pushStyle();
		if (font != null) {
			p.textFont(font);
		}
		p.fill(colorValue);
		p.textAlign(PApplet.LEFT, PApplet.TOP);
		p.text(text, x, y);
		p.popStyle();
	}
}
