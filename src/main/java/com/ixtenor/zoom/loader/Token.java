package com.ixtenor.zoom.loader;

/**
 * A marker class for the context a scan attaches to a hit.
 */
public class Token {
}
