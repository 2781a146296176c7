// Stand-in for controlP5's Button: a click sends its value to the sketch's method of its name.
package controlP5;

import processing.core.PApplet;
import processing.core.PImage;

public class Button extends Controller<Button> {
	PImage[] images;

	Button(ControlP5 cp5, String name) {
		super(cp5, name);
	}

	public Button setImages(PImage... imgs) {
		images = imgs;
		return this;
	}

	void click(float mx, float my) {
		setValue(value);
	}

	void draw(PApplet p) {
		if (images == null) {
			super.draw(p);
			caption.draw(p, x, y, w, h, PApplet.CENTER);
			return;
		}
		mouseOver = inside(p.mouseX, p.mouseY);
		PImage img = images[cp5.pressed == this ? 2 : mouseOver ? 1 : 0];
		if (img != null) {
			p.image(img, x, y);
		}
	}
}
