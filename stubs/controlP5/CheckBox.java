// Stand-in for controlP5's CheckBox: a column of toggles, each switched by a click.
package controlP5;

import java.util.ArrayList;

import processing.core.PApplet;

public class CheckBox extends Controller<CheckBox> {
	final ArrayList<Toggle> items = new ArrayList<Toggle>();

	CheckBox(ControlP5 cp5, String name) {
		super(cp5, name);
	}

	/**
	 * theValue is ignored here; controlP5 gives the new toggle that value.
	 */
	public CheckBox addItem(String theName, float theValue) {
		items.add(new Toggle(cp5, theName));
		return this;
	}

	public Toggle getItem(int i) {
		return items.get(i);
	}

	public boolean getState(int i) {
		return items.get(i).state;
	}

	boolean inside(float mx, float my) {
		return mx >= x && mx < x + w && my >= y && my < y + items.size() * (h + 2);
	}

	void click(float mx, float my) {
		Toggle t = items.get((int) ((my - y) / (h + 2)));
		t.state = !t.state;
	}

	void draw(PApplet p) {
		for (int i = 0; i < items.size(); i++) {
			Toggle t = items.get(i);
			p.fill(t.state ? t.colorActive : t.colorBackground);
			p.rect(x, y + i * (h + 2), w, h);
			t.caption.draw(p, x, y + i * (h + 2), w, h, PApplet.RIGHT);
		}
	}
}
