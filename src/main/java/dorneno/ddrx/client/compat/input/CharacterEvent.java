/*
 * Typed-character input holding a codepoint and its modifier value.
 */
package dorneno.ddrx.client.compat.input;

public record CharacterEvent(int codepoint, int modifiers) {
}
