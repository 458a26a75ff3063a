// Stand-in for Minecraft 1.20.1's net.minecraft.gametest.framework.GameTestAssertException (a stand-in, not the game's code).
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
