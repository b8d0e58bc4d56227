/*
 * Mouse press pairing cursor position with button info; button() reads through.
 */
package dorneno.ddrx.client.compat.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
	public int button() {
		return buttonInfo.button();
	}
}
