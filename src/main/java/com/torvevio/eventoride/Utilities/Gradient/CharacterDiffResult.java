package com.torvevio.eventoride.Utilities.Gradient;

/**
 * Class used by HTextView animation algorithm
 */
public class CharacterDiffResult {
    /**
     * The character that move will cause a modification on
     */
    public char c;
    /**
     * The moveIndex is the destination index of this movement
     * The fromIndex is the index where this movement come from
     */
    public int moveIndex, fromIndex;
}
