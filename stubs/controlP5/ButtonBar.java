// Stand-in for controlP5's ButtonBar: a row of items; a click sends the item's index.
package controlP5;

import processing.core.PApplet;

public class ButtonBar extends Controller<ButtonBar> {
	String[] items = {};
	int selected = -1;

	ButtonBar(ControlP5 cp5, String name) {
		super(cp5, name);
	}

	/**
	 * Replaces items here; controlP5's ButtonBar appends them to its existing ones.
	 */
	public ButtonBar addItems(String[] theItems) {
		items = theItems;
		return this;
	}

	void click(float mx, float my) {
		selected = (int) ((mx - x) * items.length / w);
		if (broadcast) {
			cp5.call(name, selected);
		}
	}

	void draw(PApplet p) {
		float iw = w / (float) items.length;
		for (int i = 0; i < items.length; i++) {
			p.fill(i == selected ? colorActive : colorBackground);
			p.rect(x + i * iw, y, iw - 1, h);
			caption.setText(items[i]).draw(p, x + i * iw, y, iw, h, PApplet.CENTER);
		}
	}
}
