// Stand-in for controlP5's Controller: position, size, colours, caption, lock and tab of a control.
package controlP5;

import processing.core.PApplet;
import processing.core.PFont;

public class Controller<T> {
	final ControlP5 cp5;
	final String name;
	float x, y;
	int w = 100, h = 20;
	float value;
	int colorBackground = 0xff003652, colorForeground = 0xff00698c, colorActive = 0xff08a2cf;
	boolean broadcast = true, lock, mouseOver;
	String tab = "default";
	PFont font;
	final Label caption;

	Controller(ControlP5 cp5, String name) {
		this.cp5 = cp5;
		this.name = name;
		caption = new Label(name);
	}

	@SuppressWarnings("unchecked")
	T me() {
		return (T) this;
	}

	public T setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		return me();
	}

	public T setSize(int w, int h) {
		this.w = w;
		this.h = h;
		return me();
	}

	public T setBroadcast(boolean b) {
		broadcast = b;
		return me();
	}

	public T setValue(float v) {
		value = v;
		if (broadcast) {
			cp5.call(name, (int) v);
		}
		return me();
	}

	public T setFont(PFont f) {
		font = f;
		return me();
	}

	public T setColorBackground(int c) {
		colorBackground = c;
		return me();
	}

	public T setColorActive(int c) {
		colorActive = c;
		return me();
	}

	public T setMouseOver(boolean b) {
		mouseOver = b;
		return me();
	}

	public T setLock(boolean b) {
		lock = b;
		return me();
	}

	/**
	 * Only the name is stored here, so a tab that addTab() never made leaves the controller
	 * hidden; controlP5 creates such a tab.
	 */
	public T moveTo(String tabName) {
		tab = tabName;
		return me();
	}

	public Label getCaptionLabel() {
		return caption;
	}

	boolean inside(float mx, float my) {
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}

	void click(float mx, float my) {
	}

	void draw(PApplet p) {
		mouseOver = !lock && inside(p.mouseX, p.mouseY);
		p.fill(cp5.pressed == this ? colorActive : mouseOver ? colorForeground : colorBackground);
		p.rect(x, y, w, h);
	}
}
