// Stand-in for the Processing Sound library's SinOsc: these machines have no sound device, so
// it prints one line when the tone starts and one when it stops.
package processing.sound;

import processing.core.PApplet;

public class SinOsc {
	float freq = 440;
	boolean playing;

	public SinOsc(PApplet parent) {
	}

	public void freq(float f) {
		freq = f;
	}

	public void play() {
		playing = true;
		System.out.println("tone on " + freq + " Hz");
	}

	public void stop() {
		if (playing) {
			System.out.println("tone off");
		}
		playing = false;
	}
}
