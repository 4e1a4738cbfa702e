/*
 * Mutable record with public fields and no behaviour. Because id is a single bit, a clue falls in
 * this category when its categoryMask & id is nonzero.
 */
package com.lantavia.clueful.sdk;

/**
 * A privacy category from the cloud and table CATEGORIES; id is a bit that a clue's categoryMask
 * carries. ss, sm, ls and lm are the cloud's SS, SM, LS and LM texts; limit is set by the host.
 */
public final class Category {
    public int id;
    public int rank;
    public String ss;
    public String sm;
    public String ls;
    public String lm;
    public int limit;
}
