// Stand-in for Patchouli 1.20.1's vazkii.patchouli.api.ICustomComponent: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.api;

/** Type only: the mod casts to it and reads the implementation's fields by name. */
public interface ICustomComponent {
}
