/*
 * Declares an empty package-private class with no members.
 */
package com.ixtenor.zoom.fasta;

class FastaMarker {}
