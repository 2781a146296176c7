// Stand-in for the controlP5 GUI library, which no registry reached here serves: only the
// members the sketch calls. It draws its controllers after the sketch's draw() and calls the
// sketch's public method named like a clicked controller with an int value.
package controlP5;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

public class ControlP5 {
	public static final int LEFT_OUTSIDE = 10;

	final PApplet papplet;
	final ArrayList<Controller<?>> controllers = new ArrayList<Controller<?>>();
	final ArrayList<Tab> tabs = new ArrayList<Tab>();
	Tab activeTab;
	Textfield focus;
	Controller<?> pressed;
	PFont font;
	boolean visible = true;

	public ControlP5(PApplet theApplet) {
		papplet = theApplet;
		activeTab = addTab("default");
		addTab("global").setSize(0, 0);
		papplet.registerMethod("draw", this);
		papplet.registerMethod("mouseEvent", this);
		papplet.registerMethod("keyEvent", this);
	}

	public void setFont(PFont theFont) {
		font = theFont;
	}

	<C extends Controller<?>> C add(C c) {
		controllers.add(c);
		return c;
	}

	public Button addButton(String name) {
		return add(new Button(this, name));
	}

	public ButtonBar addButtonBar(String name) {
		return add(new ButtonBar(this, name));
	}

	public CheckBox addCheckBox(String name) {
		return add(new CheckBox(this, name));
	}

	public Textfield addTextfield(String name) {
		return add(new Textfield(this, name));
	}

	public Textlabel addTextlabel(String name) {
		return add(new Textlabel(this, name));
	}

	public Tab addTab(String name) {
		Tab t = new Tab(this, name);
		tabs.add(t);
		return t;
	}

	public Controller<?> getController(String name) {
		for (Controller<?> c : controllers) {
			if (c.name.equals(name)) {
				return c;
			}
		}
		return null;
	}

	public <C> C get(Class<C> type, String name) {
		return type.cast(getController(name));
	}

	public void hide() {
		visible = false;
	}

	public void show() {
		visible = true;
	}

	public boolean isVisible() {
		return visible;
	}

	boolean shown(Controller<?> c) {
		return c.tab.equals("global") || c.tab.equals(activeTab.name);
	}

	void call(String name, int value) {
		try {
			// Only a public handler taking one int is found here; controlP5 also calls handlers
			// taking a float or no argument, and controlEvent().
			papplet.getClass().getMethod(name, int.class).invoke(papplet, value);
		} catch (NoSuchMethodException e) {
			// a controller without a handler
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public void draw() {
		if (!visible) {
			return;
		}
		papplet.pushStyle();
		papplet.rectMode(PApplet.CORNER);
		papplet.noStroke();
		if (font != null) {
			papplet.textFont(font);
		}
		if (tabs.size() > 2) {
			float x = 0;
			for (Tab t : tabs) {
				if (!t.name.equals("global")) {
					t.setPosition(x, 0).setSize((int) papplet.textWidth(t.name) + 12, 18);
					t.draw(papplet);
					x += t.w + 2;
				}
			}
		}
		for (Controller<?> c : controllers) {
			if (shown(c)) {
				c.draw(papplet);
			}
		}
		papplet.popStyle();
	}

	public void mouseEvent(MouseEvent e) {
		if (!visible) {
			return;
		}
		if (e.getAction() == MouseEvent.PRESS) {
			focus = null;
			pressed = null;
			for (Controller<?> c : controllers) {
				if (shown(c) && !c.lock && c.inside(e.getX(), e.getY())) {
					pressed = c;
				}
			}
			for (Tab t : tabs) {
				if (tabs.size() > 2 && t.inside(e.getX(), e.getY())) {
					pressed = t;
				}
			}
		} else if (e.getAction() == MouseEvent.RELEASE && pressed != null) {
			Controller<?> c = pressed;
			pressed = null;
			if (c.inside(e.getX(), e.getY())) {
				c.click(e.getX(), e.getY());
			}
		}
	}

	public void keyEvent(KeyEvent e) {
		if (visible && focus != null && shown(focus) && e.getAction() == KeyEvent.PRESS) {
			focus.type(e.getKey());
		}
	}
}
