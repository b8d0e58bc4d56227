/*
 * Width and height a module reports from measure, in logical GUI units.
 */
package dorneno.ddrx.client.module;

public record ModuleSize(int width, int height) {}
