// Stand-in for controlP5's Toggle, as an item of a CheckBox: an on or off state.
package controlP5;

public class Toggle extends Controller<Toggle> {
	boolean state;

	Toggle(ControlP5 cp5, String name) {
		super(cp5, name);
	}

	public Toggle setState(boolean b) {
		state = b;
		return this;
	}
}
