package com.ixtenor.zoom.xml;

/**
 * A simple marker interface.
 */
public interface XmlMarker {
}
