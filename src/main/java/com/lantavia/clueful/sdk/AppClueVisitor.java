/*
 * Callback that receives each stored app clue row during iteration.
 */
package com.lantavia.clueful.sdk;

public interface AppClueVisitor
{
    // called once per row; 0 continues, -1 stops the iteration
    public int visit(AppClue clue);
}
