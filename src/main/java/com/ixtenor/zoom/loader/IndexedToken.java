/*
 * Wraps a hit's token with the index of the scan that produced it, so a merge can send later calls
 * back to that scan.
 */
package com.ixtenor.zoom.loader;

public class IndexedToken
    extends Token {

    private int scanIndex;

    private Token token;

    public IndexedToken(int scanIndex, Token token) {
        this.scanIndex = scanIndex;
        this.token = token;
    }

    public Token getToken() {
        return token;
    }

    public int getScanIndex() {
        return scanIndex;
    }
}
