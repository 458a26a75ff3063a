// Stand-in for Forge 1.20.1's net.minecraftforge.fluids.capability.IFluidHandler (a stand-in, not Forge's code).
// Only the action type is used; callers only ever execute.
package net.minecraftforge.fluids.capability;

public interface IFluidHandler {
    enum FluidAction {
        EXECUTE
    }
}
