/*
 * Orders hits by the column of their resolved target, looking each one up through the child scan
 * recorded in its IndexedToken.
 */
package com.ixtenor.zoom.loader;

import com.ixtenor.zoom.codec.Delta;
import java.io.IOException;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

class ScanComparator implements Comparator<Delta> {
    
    final MergeScan owner;

    ScanComparator(MergeScan owner) {
        this.owner = owner;
    }
    
    @Override
    public int compare(Delta arg0, Delta arg1) {
        try {
            IndexedToken tok0 = (IndexedToken) arg0.getOwner();
            IndexedToken tok1 = (IndexedToken) arg1.getOwner();
            int col0 = MergeScan.getScans(owner).get(tok0.getScanIndex()).resolveTarget(tok0.getToken()).getColumn();
            int col1 = MergeScan.getScans(owner).get(tok1.getScanIndex()).resolveTarget(tok1.getToken()).getColumn();
            // Compares without subtraction, so large column values cannot overflow.
            return col0 < col1 ? -1 : col0 > col1 ? 1 : 0;
        }
        catch (IOException ex) {
            // An IOException is logged and the two hits count as equal, so the queue keeps them in
            // no set order.
            Logger.getLogger(MergeScan.class.getName()).log(Level.SEVERE, null, ex);
        }
        return 0;
    }
}
