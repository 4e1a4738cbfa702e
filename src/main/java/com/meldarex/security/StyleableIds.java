/*
 * Groups of attribute resource IDs held as int arrays, each array named by its length, in the form
 * obtainStyledAttributes accepts.
 */
package com.meldarex.security;

public final class StyleableIds {


    /**
     * Each array is in ascending order, as obtainStyledAttributes expects, and together the arrays
     * cover one contiguous block without repeats.
     */
    public static final int threeAttrIds[] = {
        0x7f010000, 0x7f010001, 0x7f010002
    };
    public static final int sevenAttrIds[] = {
        0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026
    };
    public static final int fourteenAttrIds[] = {
        0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 
        0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
    };
    public static final int eightAttrIds[] = {
        0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e
    };
    public static final int fourAttrIds[] = {
        0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014
    };
    public static final int elevenAttrIds[] = {
        0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 
        0x7f01001d, 0x7f01001e, 0x7f01001f
    };
}
