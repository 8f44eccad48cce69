// Stand-in for Patchouli 1.20.1's vazkii.patchouli.api.IComponentProcessor: only what NoMoreBook calls (see README, stubs/).
package vazkii.patchouli.api;

public interface IComponentProcessor {
}
