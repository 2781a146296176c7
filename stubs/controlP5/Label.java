// Stand-in for controlP5's Label: a controller's caption text, colour, font and alignment.
package controlP5;

import processing.core.PApplet;
import processing.core.PFont;

public class Label {
	String text;
	int color = 0xffffffff;
	PFont font;
	int alignX = -1;
	final ControllerStyle style = new ControllerStyle();

	Label(String text) {
		this.text = text;
	}

	public Label setText(String t) {
		text = t;
		return this;
	}

	public Label setColor(int c) {
		color = c;
		return this;
	}

	public Label setFont(PFont f) {
		font = f;
		return this;
	}

	public Label align(int x, int y) {
		alignX = x;
		return this;
	}

	public ControllerStyle getStyle() {
		return style;
	}

	/**
	 * Draws the caption around the box x, y, w, h: where it is placed unless align() said so.
	 */
	void draw(PApplet p, float x, float y, float w, float h, int where) {
		p.pushStyle();
		if (font != null) {
			p.textFont(font);
		}
		p.fill(color);
		String s = text.toUpperCase();
		if (alignX != -1) {
			where = alignX;
		}
		if (where == ControlP5.LEFT_OUTSIDE) {
			p.textAlign(PApplet.RIGHT, PApplet.CENTER);
			p.text(s, x - 4 + style.paddingLeft, y + h / 2);
		} else if (where == PApplet.RIGHT) {
			p.textAlign(PApplet.LEFT, PApplet.CENTER);
			p.text(s, x + w + 4, y + h / 2);
		} else if (where == PApplet.CENTER) {
			p.textAlign(PApplet.CENTER, PApplet.CENTER);
			p.text(s, x + w / 2, y + h / 2);
		} else {
			p.textAlign(PApplet.LEFT, PApplet.TOP);
			p.text(s, x, y + h + 2);
		}
		p.popStyle();
	}
}
