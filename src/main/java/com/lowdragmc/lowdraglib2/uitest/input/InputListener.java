package com.lowdragmc.lowdraglib2.uitest.input;

/**
 * Told of every input the {@link InputDriver} sends, as it is sent. Positions are GUI pixels.
 */
public interface InputListener {
    void mouseDown(float x, float y, int button);

    void mouseUp(float x, float y, int button);

    void scroll(float x, float y, double amount);

    void keyDown(int keyCode, int modifiers);

    void keyUp(int keyCode, int modifiers);

    void charTyped(char codePoint);
}
