/*
 * Carries one scan outcome: a numeric result code, the package name, a threat name and a flag. It
 * is Serializable so that lists of it can travel as intent extras in the scan services' result
 * broadcasts.
 */
package com.lantavia.scanner;

import java.io.Serializable;

public final class ResultInfo implements Serializable {
    
    public int result;
    public String packageName = null;
    public String threatName = null;
    public boolean flagged = false;

    /**
     * The flagged field is not included in this text.
     */
    @Override
    public final String toString() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("ResultInfo =>");
        strBuilder.append(" sPackage: ");
        strBuilder.append(packageName);
        strBuilder.append(" sThreatName: ");
        strBuilder.append(threatName);
        strBuilder.append(" result: ");
        strBuilder.append(result);
        
        return strBuilder.toString();
    }
}
