// Stand-in for controlP5's Textarea: the sketch declares one and never uses it.
package controlP5;

public class Textarea {
}
