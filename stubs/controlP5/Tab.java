// Stand-in for controlP5's Tab: a click on its label shows the controllers moved to it.
package controlP5;

import processing.core.PApplet;

public class Tab extends Controller<Tab> {
	Tab(ControlP5 cp5, String name) {
		super(cp5, name);
	}

	public Tab setColorLabel(int c) {
		caption.setColor(c);
		return this;
	}

	void click(float mx, float my) {
		cp5.activeTab = this;
	}

	void draw(PApplet p) {
		p.fill(cp5.activeTab == this ? colorActive : colorBackground);
		p.rect(x, y, w, h);
		caption.draw(p, x, y, w, h, PApplet.CENTER);
	}
}
