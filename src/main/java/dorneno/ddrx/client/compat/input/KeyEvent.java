/*
 * Keyboard input holding key code, scancode and modifiers together.
 */
package dorneno.ddrx.client.compat.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
