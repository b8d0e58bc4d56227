/*
 * Button number and modifiers of a mouse press, held by MouseButtonEvent.
 */
package dorneno.ddrx.client.compat.input;

public record MouseButtonInfo(int button, int modifiers) {
}
