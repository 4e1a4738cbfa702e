/*
 * Package-private callback interface with a single method for new cloud clue data.
 */
package com.lantavia.clueful.sdk;

import java.util.List;

interface CloudListener {
    // replaces the clue definitions (a list of ClueInfo) and reapplies them
    void applyCloudMetadata(List clueInfos);
}
