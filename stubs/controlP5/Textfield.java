// Stand-in for controlP5's Textfield: takes focus on a click, then typed characters and Backspace.
package controlP5;

import processing.core.PApplet;

public class Textfield extends Controller<Textfield> {
	String text = "";
	int color = 0xffffffff;

	Textfield(ControlP5 cp5, String name) {
		super(cp5, name);
	}

	public Textfield setText(String t) {
		text = t;
		return this;
	}

	public String getText() {
		return text;
	}

	public Textfield setColor(int c) {
		color = c;
		return this;
	}

	public Textfield setFocus(boolean b) {
		cp5.focus = b ? this : null;
		return this;
	}

	void click(float mx, float my) {
		cp5.focus = this;
	}

	/**
	 * Always appends at the end, unlike controlP5, whose Textfield inserts at a cursor the arrow
	 * keys move.
	 */
	void type(char k) {
		if (k == PApplet.BACKSPACE) {
			text = text.substring(0, Math.max(0, text.length() - 1));
		} else if (k >= ' ' && k != PApplet.DELETE && k != PApplet.CODED) {
			text += k;
		}
	}

	void draw(PApplet p) {
		p.fill(colorBackground);
		p.rect(x, y, w, h);
		p.pushStyle();
		if (font != null) {
			p.textFont(font);
		}
		p.fill(color);
		p.textAlign(PApplet.LEFT, PApplet.CENTER);
		p.text(text + (cp5.focus == this ? "|" : ""), x + 4, y + h / 2);
		p.popStyle();
		caption.draw(p, x, y, w, h, PApplet.BOTTOM);
	}
}
